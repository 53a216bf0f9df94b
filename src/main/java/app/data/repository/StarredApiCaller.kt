/*
 * Singleton that inherits BaseApiCaller's enqueue and failure logging unchanged.
 */
package app.data.repository

object StarredApiCaller: BaseApiCaller()
