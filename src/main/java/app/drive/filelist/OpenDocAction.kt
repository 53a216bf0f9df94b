/*
 * Logs the click and opens the recent item at that index through fragment.openDoc, passing its
 * objtId, objtNm and onpstId. Here the index is used without shifting.
 */
package app.drive.filelist

import app.upload.progress.AppLogger
import com.lansabex.brity.drive.fragment.home.HomeFragment

class OpenDocAction(val fragment: HomeFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        AppLogger.error("HomeFragment", "clicked at $index")
        AppLogger.error("HomeFragment", "changing file to pdf started")
        fragment.openDoc(
            fragment.recentItems[index].drive?.objtId!!,
            fragment.recentItems[index].drive?.objtNm!!,
            fragment.recentItems[index].drive?.onpstId!!, fragment
        )
    }
}
