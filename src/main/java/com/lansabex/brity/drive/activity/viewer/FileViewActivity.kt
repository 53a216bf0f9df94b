package com.lansabex.brity.drive.activity.viewer

import android.os.Bundle

import com.lansabex.docviewer.activity.DocumentActivity

import e.g.a.a.g.passcode.PasscodeMarker

/**
 * The secure flag is put on the intent before super.onCreate, so it is already present when the
 * base class's onCreate runs.
 */
class FileViewActivity : DocumentActivity(),
    PasscodeMarker {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("EXTRA_SECURE", true)
        super.onCreate(savedInstanceState)
    }
}
