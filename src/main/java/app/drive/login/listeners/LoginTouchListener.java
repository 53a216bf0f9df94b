/*
 * Touch listener that passes each touch event with its view to LoginActivity.onViewTouch and
 * returns false, so the view's own touch handling still runs.
 */
package app.drive.login.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.lansabex.brity.drive.activity.auth.login.LoginActivity;

// Callback class for LoginActivity
public final class LoginTouchListener implements View.OnTouchListener {
    private final LoginActivity activity;

    public LoginTouchListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.activity.onViewTouch(view, event);
        return false;
    }
}
