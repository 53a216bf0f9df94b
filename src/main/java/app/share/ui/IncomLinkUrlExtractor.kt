/*
 * Function object that returns an item's incomLinkUrl, throwing NullPointerException when it is
 * null.
 */
package app.share.ui

import com.lansabex.brity.drive.data.file.FileFolderInfo

object IncomLinkUrlExtractor: (FileFolderInfo) -> String {
    override fun invoke(itemInfo: FileFolderInfo): String {
        return itemInfo.incomLinkUrl!!
    }
}
