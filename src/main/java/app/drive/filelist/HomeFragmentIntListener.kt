/*
 * Turns each Int it receives into openFrequentFolder(fragment, value) on the HomeFragment it
 * holds.
 */
package app.drive.filelist

import com.lansabex.brity.drive.fragment.home.HomeFragment

class HomeFragmentIntListener(private val fragment: HomeFragment) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        fragment.openFrequentFolder(fragment, p1)
    }
}
