/*
 * Keeps one process-wide PlayerControlListener in a mutable singleton field, null until set.
 */
package app.media.files

import e.g.a.a.g.player.PlayerControlListener

object StateHolder {
    var cachedSetting: PlayerControlListener? = null
}
