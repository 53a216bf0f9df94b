/*
 * Holds one process-wide, mutable FourFieldListener reference, null until assigned.
 */
package app.media.files

import e.g.a.a.g.callback.FourFieldListener

object ImageTargetHolder {
    @JvmField
    var target: FourFieldListener? = null
}
