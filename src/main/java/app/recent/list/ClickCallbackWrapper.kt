package app.recent.list

// Forwards a clicked position to the owning adapter's click listener
class ClickCallbackWrapper(private val owner: RecentFilesAdapter.FrequentFoldersViewHolder) :
    (Int) -> Unit {
    /**
     * Passes the position unchanged to the owning adapter's clickListener.
     */
    override fun invoke(position: Int) {
        owner.adapter.clickListener(position)
    }
}
