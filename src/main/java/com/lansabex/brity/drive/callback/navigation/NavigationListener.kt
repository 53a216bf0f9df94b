package com.lansabex.brity.drive.callback.navigation

import e.g.a.a.g.player.PlayerControlListener

/** The dashboard as a navigation target: back to its start page, or on to the next page ([onPlay]). */
interface NavigationListener : PlayerControlListener {
    fun goBackToDashboard()
}
