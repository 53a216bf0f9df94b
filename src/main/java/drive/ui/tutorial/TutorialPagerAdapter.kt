/*
 * Pages through a list of tutorial HTML assets, one WebView per page. Each list entry is a path
 * under the app's asset folder. instantiateItem inflates the page layout, configures and loads its
 * WebView, and adds it to the pager container. It returns the root view as the page key, which
 * isViewFromObject and destroyItem rely on.
 */
package drive.ui.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.adapter.tutorial.TutorialWebViewClient
import java.util.Locale

class TutorialPagerAdapter(mContext: Context, stringArray: List<String>) : PagerAdapter() {
    private val pages: List<String> = stringArray
    /**
     * Starts as the device's default language code and is not read within this class; the web view
     * client receives the adapter itself.
     */
    var language: String = Locale.getDefault().language
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getCount(): Int = pages.size

    /**
     * The page key is the inflated root view, so an identity check is enough; the root of
     * pager_item must be a ConstraintLayout or the cast throws.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj as ConstraintLayout

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater.inflate(R.layout.pager_item, container, false).apply {
            val wv = findViewById<View>(R.id.wv) as WebView
            val filePath: String = pages[position]
            wv.apply {
                webViewClient = WebViewClient()
                webViewClient = TutorialWebViewClient(this@TutorialPagerAdapter)
                isScrollContainer = false
                setInitialScale(1)
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true // more zoomed out
                settings.javaScriptEnabled = true
                isVerticalFadingEdgeEnabled = false
                isHorizontalScrollBarEnabled = false
                setBackgroundColor(0x00000000)

                setLayerType(WebView.LAYER_TYPE_SOFTWARE, null)
                loadUrl("file:///android_asset/$filePath")
            }
            container.addView(this)
            // Returns from instantiateItem itself, not just from the apply block, handing back the
            // inflated root.
            return this
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as ConstraintLayout)
}
