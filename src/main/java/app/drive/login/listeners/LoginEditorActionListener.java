/*
 * Editor action listener that, on every call, forwards the action to the listener returned by
 * LoginActivity.getEditorActionListener().
 */
package app.drive.login.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lansabex.brity.drive.activity.auth.login.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    private final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The delegate's boolean is discarded, and returning false lets the framework still run
        // its default editor action.
        this.activity.getEditorActionListener().onEditorAction(textView, actionId, keyEvent);
        return false;
    }
}
