/*
 * Wraps an optional payload of any type with an optional message and an integer result code.
 */
package com.lansabex.brity.drive.data.base

data class ApiResponse<T>(val message: String?, val data: T?, val resultCode: Int) {

}
