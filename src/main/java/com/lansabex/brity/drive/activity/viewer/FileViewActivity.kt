/*
 * Opens the document viewer in secure mode. When a user is signed in, it also adds a watermark
 * made of that user's department, name and a stored preference value.
 */
package com.lansabex.brity.drive.activity.viewer

import android.os.Bundle

import app.auth.TokenHolder
import app.security.storage.AppPreferences
import com.lansabex.docviewer.activity.DocumentActivity
import com.lansabex.docviewer.activity.DocumentFragment

import e.g.a.a.g.passcode.PasscodeMarker

class FileViewActivity : DocumentActivity(),
    PasscodeMarker {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("EXTRA_SECURE", true)
        // the viewer's watermark carries the app's watermark text, as WatermarkService builds it
        TokenHolder.getUser()?.let { intent.putExtra(DocumentFragment.ARGUMENT_WATERMARK_TEXT, "${it.deptNm} / ${it.userNm}/ ${AppPreferences.mainPrefs?.getString("is_watermark_time", "")}") }
        // Both extras are put on the intent before the base onCreate runs.
        super.onCreate(savedInstanceState)
    }
}
