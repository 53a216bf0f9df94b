/*
 * Extends the AppCompat spinner to report when its popup closes and to notify the item-selected
 * listener again when the current item is chosen a second time. performClick marks the popup open.
 * The next gain of window focus while it is open counts as the close and calls the registered
 * SpinnerEventsListener.
 */
package com.lansabex.brity.drive.helper.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

class AppSpinner : AppCompatSpinner {

    interface SpinnerEventsListener {
        fun onSpinnerClosed(spinner: AppSpinner?)
    }

    /**
     * Holds the last position passed to either setSelection. The two-argument overload compares
     * against it to spot a repeat.
     */
    var lastPosition: Int = 0
    private var spinnerEventsListener: SpinnerEventsListener? = null
    var isOpened: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * A focus gain while isOpened is true is taken as the popup closing. The flag is cleared
     * before the listener runs, so one close notifies once.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (isOpened && hasWindowFocus) {
            // Popup Window closed
            isOpened = false
            spinnerEventsListener?.onSpinnerClosed(this)
        }
    }

    override fun performClick(): Boolean {
        // Popup Window Opened
        isOpened = true
        return super.performClick()
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: SpinnerEventsListener) {
        spinnerEventsListener = onSpinnerEventsListener
    }

    override fun setSelection(position: Int) {
        // This must be compared before super.setSelection, which updates selectedItemPosition. The
        // manual call lets listeners hear a reselection of the same item, with a null view and id
        // 0.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) {
            onItemSelectedListener?.onItemSelected(this, null, position, 0)
        }

        lastPosition = position
    }

    override fun setSelection(position: Int, animate: Boolean) {
        super.setSelection(position, animate)

        // if previous position is same position is set from lastPosition, call onItemSelected()
        if (position == lastPosition) {
            onItemSelectedListener?.onItemSelected(this, null, position, 0)
        }

        lastPosition = position
    }

}
