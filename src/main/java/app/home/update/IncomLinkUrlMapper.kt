/*
 * Maps a FileFolderInfo to its incomLinkUrl, and throws NullPointerException when that field is
 * null.
 */
package app.home.update

import com.lansabex.brity.drive.data.file.FileFolderInfo

/**
 * `FileFolderInfo.incomLinkUrl` 필드를 추출하는 매퍼.
 */
internal object IncomLinkUrlMapper : (FileFolderInfo) -> String {
    override fun invoke(info: FileFolderInfo): String = info.incomLinkUrl!!
}
