/*
 * Debounced tap handler that passes a terms row's position to the adapter's mListener.
 */
package app.ui.terms

import android.view.View

import app.ui.click.DebouncedClickListener

internal class TermsItemClickListener(private val adapter: TermsAdapter, private val position: Int) : DebouncedClickListener() {

    override fun onSingleClick(v: View) {
        adapter.mListener.performAction("", position)
    }
}
