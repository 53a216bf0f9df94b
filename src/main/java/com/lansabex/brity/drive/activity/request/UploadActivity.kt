/*
 * Hosts the upload and download lists as two tabs. Each tab swaps its fragment into R.id.container
 * and recolours the two titles to mark which one is active. onCreate wires the listeners and
 * launches a main-dispatcher coroutine that runs CheckNDaysDeletePolicyCoroutine over entries
 * whose fileStatus is 4, then opens the first tab. The coroutine's Job is created in onCreate and
 * cancelled in onDestroy, so coroutineContext must not be read before onCreate.
 */
package com.lansabex.brity.drive.activity.request

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.viewmodel.ProfileViewModel
import app.drive.folderdetail.UploadFragment
import app.request.search.CheckNDaysDeletePolicyCoroutine
import app.download.ui.DownloadFragment
import app.device.identity.DriveHelper as ThemeUtils
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.common.DbBaseActivity
import com.lansabex.brity.drive.activity.common.SuperBaseActivity
import com.lansabex.brity.drive.common.InterceptTouchRelativeLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class UploadActivity : DbBaseActivity(), View.OnClickListener, CoroutineScope,
    InterceptTouchRelativeLayout.SwipeListener {
    lateinit var job: Job
    /**
     * Styles the Download title as selected and the Upload title as unselected, then replaces the
     * current fragment with a new DownloadFragment instance on every call.
     */
    fun showDownloadFragment() {
        findViewById<TextView>(R.id.tvTitleTwo).setTextColor(
            ThemeUtils.getThemeColor(
                this,
                R.attr.toolbar_text_color,
                "default"
            )
        )
        findViewById<TextView>(R.id.tvTitleOne).setTextColor(
            ThemeUtils.getThemeColor(
                this,
                R.attr.toolbar_text_color_unselect,
                "default"
            )
        )
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragment = DownloadFragment()
        fragmentTransaction.replace(R.id.container, fragment, null)
        fragmentTransaction.commit()
    }

    /**
     * Counterpart of showDownloadFragment for the Upload tab.
     */
    fun showUploadFragment() {
        findViewById<TextView>(R.id.tvTitleOne).setTextColor(
            ThemeUtils.getThemeColor(
                this,
                R.attr.toolbar_text_color,
                "default"
            )
        )
        findViewById<TextView>(R.id.tvTitleTwo).setTextColor(
            ThemeUtils.getThemeColor(
                this,
                R.attr.toolbar_text_color_unselect,
                "default"
            )
        )
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragment = UploadFragment()
        fragmentTransaction.replace(R.id.container, fragment, null)
        fragmentTransaction.commit()
    }

    /**
     * Left swipes are ignored, while a right swipe on the root layout acts as back.
     */
    override fun onSwipeLeft() {
    }

    override fun onSwipeRight() {
        onBackPressed()
    }


    /**
     * Reading this before onCreate assigns job throws UninitializedPropertyAccessException.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> onBackPressed()
            R.id.tvTitleOne -> {
                showUploadFragment()
            }

            R.id.tvTitleTwo -> {
               showDownloadFragment()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config = resources.configuration
        applyFontScale(config, fontScale = 1f)
        setContentView(R.layout.activity_upload)
        job = Job()
        // DbBaseActivity stores and deletes the rows through shareViewModel's repository
        shareViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        findViewById<InterceptTouchRelativeLayout>(R.id.rootUploadDownload).swipeListener = this
        findViewById<TextView>(R.id.tvTitleOne)?.text = getString(R.string.Upload)
        findViewById<TextView>(R.id.tvTitleTwo)?.text = getString(R.string.Download)
        findViewById<TextView>(R.id.tvTitleOne)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tvTitleTwo)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.img_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFilter)?.visibility = View.GONE

        // Null entries are dropped, and a null uploadFileList value leaves completeDlList null.
        val completeDlList = SuperBaseActivity.uploadFileList.value?.filterNotNull()?.filterTo(ArrayList()) {
            it.fileStatus == 4
        }

        val completeFailedDl =
            BaseActivity.pendingUploadFiles.filterTo(ArrayList()) { it.fileStatus == 4 }

        // Runs as a child of job, so cancelling job in onDestroy also cancels it.
        launch { CheckNDaysDeletePolicyCoroutine(completeDlList, completeFailedDl, this@UploadActivity).invokeSuspend(this) }

        // Upload opens when uploadFileList has items, else Download when pendingUploadFiles has
        // items, else Upload. Example: an empty upload list with two pending files opens Download.
        if(SuperBaseActivity.uploadFileList.value != null && SuperBaseActivity.uploadFileList.value?.isNotEmpty() == true) {
            showUploadFragment()
        }else if(BaseActivity.pendingUploadFiles.isNotEmpty()){
            showDownloadFragment()
        }else{
            showUploadFragment()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
