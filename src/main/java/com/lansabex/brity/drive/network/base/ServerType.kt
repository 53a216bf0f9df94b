/*
 * Lists three named server environments as enum constants.
 */
package com.lansabex.brity.drive.network.base

/**
 * Server Type
 */

enum class ServerType {
    DEV,
    STAGING,
    PRODUCTION
}
