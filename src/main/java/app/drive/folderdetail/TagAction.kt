package app.drive.folderdetail

/**
 * Passes the given [tag] to [FolderDetailBaseFragment.handleMultiSelectMenu].
 */
class TagAction(private val fragment: FolderDetailBaseFragment) : (String) -> Unit {
    /**
     * No checks here; every tag goes straight to handleMultiSelectMenu.
     */
    override fun invoke(tag: String) {
        fragment.handleMultiSelectMenu(tag)
    }
}
