/*
 * Displays the image_viewer layout on top of the shared base activity and adds no behaviour of its
 * own.
 */
package com.lansabex.brity.drive.activity.viewer

import android.os.Bundle

import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity

class ImageViewerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_viewer)
    }
}
