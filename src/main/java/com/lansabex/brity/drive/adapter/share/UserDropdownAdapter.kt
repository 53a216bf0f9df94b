/*
 * Declares an empty class whose only member is a one-constant enum.
 */
package com.lansabex.brity.drive.adapter.share

class UserDropdownAdapter {

    enum class Founder {
        FOUND_IN_NAME
    }
}
