/*
 * Casts both elements to DriveItem and compares their "is FOLDER" flags with the arguments
 * swapped, so true sorts before false and items of the same kind compare equal.
 */
package drive.share

import com.lansabex.brity.drive.data.common.DriveItem

import java.util.Comparator

// Orders folders before files.
class FolderFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as DriveItem).drive?.objtSectCd == "FOLDER", (o1 as DriveItem).drive?.objtSectCd == "FOLDER")
    }
}
