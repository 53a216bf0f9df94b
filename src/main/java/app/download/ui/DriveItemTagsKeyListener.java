/*
 * Key listener bound to one DriveItemTagsFragment that forwards every key event to its onInputKey.
 * It returns false whatever that call does, so the key still reaches the view's default handling.
 */
package app.download.ui;

import android.view.KeyEvent;
import android.view.View;

import com.lansabex.brity.drive.activity.activitybase.base.DriveItemTagsFragment;

// Callback class for DriveItemTagsFragment
public final class DriveItemTagsKeyListener implements View.OnKeyListener {

    private final DriveItemTagsFragment fragment;

    public DriveItemTagsKeyListener(DriveItemTagsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        this.fragment.onInputKey(view, keyCode, keyEvent);
        return false;
    }
}
