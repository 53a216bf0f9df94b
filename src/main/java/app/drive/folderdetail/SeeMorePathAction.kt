package app.drive.folderdetail

/** Shows the upload path of the item at the given position. */
class SeeMorePathAction(private val fragment: UploadFragment) : (Int) -> Unit {

    override fun invoke(pos: Int) {
        // A null uploadPath becomes an empty string; pos must be a valid index.
        val filePath = fragment.fileListUpload[pos].uploadPath ?: ""
        fragment.seeMorePath(filePath)
    }
}
