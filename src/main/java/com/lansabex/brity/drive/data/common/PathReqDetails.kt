/*
 * Lists path request items, and each override only delegates to ArrayList, so it behaves exactly
 * like a plain ArrayList.
 */
package com.lansabex.brity.drive.data.common

class PathReqDetails: ArrayList<PathReqDetailsItem>() {
    override val size: Int get() = super.size
    override fun contains(element: PathReqDetailsItem): Boolean = super.contains(element)
    override fun indexOf(element: PathReqDetailsItem): Int = super.indexOf(element)
    override fun lastIndexOf(element: PathReqDetailsItem): Int = super.lastIndexOf(element)
    /**
     * An out-of-range index throws IndexOutOfBoundsException, as ArrayList does.
     */
    override fun removeAt(index: Int): PathReqDetailsItem = super.removeAt(index)
    /**
     * Removes only the first equal item, and data-class equality compares objtId.
     */
    override fun remove(element: PathReqDetailsItem): Boolean = super.remove(element)
}
