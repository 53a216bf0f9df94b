/*
 * Hosts a DocumentFragment full screen, passes its launch extras on, and shows an error dialog
 * when a load-error event arrives for its own content id. It registers for events in onCreate and
 * unregisters in onDestroy, so handleUiEvent only fires while the activity exists.
 */
package com.lansabex.docviewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lansabex.docviewer.R;
import com.lansabex.docviewer.util.DocEventHandler;
import com.lansabex.docviewer.view.DocViewerErrorDialog;

import java.util.Arrays;

/**
 * Activity DocumentActivity.java.
 */
public class DocumentActivity extends AppCompatActivity implements DocEventHandler.Callback {
    /**
     * A missing extra defaults to true, so the window is secure unless the caller passes false.
     */
    public static final String EXTRA_SECURE = "EXTRA_SECURE";

    /**
     * UI_EVENT_ERROR_LOAD_DOCUMENT is the only event handleUiEvent reacts to; keep this filter and the switch in step.
     */
    public final DocEventHandler.EventFilter mEventFilter = new DocEventHandler.EventFilter(
            Arrays.asList(DocEventHandler.UI_EVENT_ERROR_LOAD_DOCUMENT)
    );

    /**
     * Holds -1 until onCreate reads the content id from the launch intent.
     */
    public int mContentId = -1;

    /**
     * Override method handleUiEvent.
     *
     * @param what event type
     * @param msg  Message
     */
    @Override
    public void handleUiEvent(int what, Message msg) {
        switch (what) {
            case DocEventHandler.UI_EVENT_ERROR_LOAD_DOCUMENT:
                // Events carry the content id in arg1. An error for another document is ignored,
                // for example arg1 5 while mContentId is 7.
                if (mContentId == msg.arg1) {
                    DocViewerErrorDialog errorDialog = new DocViewerErrorDialog();
                    errorDialog.show(getSupportFragmentManager(), "ERROR");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Override method onCreate.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocEventHandler.registerReceiver(this, mEventFilter);
        Intent i = getIntent();
        // Any exception here is only printed, and setup continues with the layout below.
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (i.getBooleanExtra(EXTRA_SECURE, true)) {
                // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
                params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            } else {
                params.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
            }
            getWindow().setAttributes(params);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_document);

        mContentId = i.getIntExtra(
                DocumentFragment.ARGUMENT_CONTENT_ID,
                -1
        );
        // After recreation the fragment manager restores the existing DocumentFragment, so adding
        // another would stack a second copy. mContentId has already been read above.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new DocumentFragment();
        // All intent extras become fragment arguments, so the content id and watermark text reach
        // DocumentFragment under the same keys.
        fragment.setArguments(i.getExtras());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_fragment_fullscreen_area, fragment, DocumentFragment.TAG);
        transaction.commit();
    }

    /**
     * Override method onDestroy.
     */
    @Override
    public void onDestroy() {
        DocEventHandler.unregisterReceiver(this);
        super.onDestroy();
    }

}
