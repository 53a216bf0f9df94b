/*
 * Shared stateless touch listener that passes each touch and its view to
 * ChangeRetentionFragment.disallowParentIntercept. It returns false, leaving the event unconsumed,
 * so the view's own touch handling still runs.
 */
package app.download.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lansabex.brity.drive.activity.activitybase.base.ChangeRetentionFragment;

// Callback class for ChangeRetentionFragment
public final class ChangeRetentionTouchListener implements View.OnTouchListener {

    public static final ChangeRetentionTouchListener INSTANCE = new ChangeRetentionTouchListener();

    private ChangeRetentionTouchListener() {}

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ChangeRetentionFragment.disallowParentIntercept(view, motionEvent);
        return false;
    }
}
