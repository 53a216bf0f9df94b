package app.drive.folderdetail

/** Shows the upload path of the item at the given position. */
class SeeMorePathAction(private val fragment: UploadFragment) : (Int) -> Unit {

    override fun invoke(pos: Int) {
        // pos is the row's place in the adapter's sorted list; a null uploadPath becomes "".
        val filePath = fragment.uploadAdapter.sortedUploads[pos].uploadPath ?: ""
        fragment.seeMorePath(filePath)
    }
}
