/*
 * Key listener that forwards each key event, with the stored EditText and TextView, to
 * CommonBaseActivity.Companion.updateCounterOnDelete. Unlike CommonBaseKeyListener, it calls that
 * method instead of updateCounterOnKey, and it also returns false to leave the key unconsumed.
 */
package app.drive.common.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansabex.brity.drive.activity.common.CommonBaseActivity;

public final class CommonKeyListener implements View.OnKeyListener {
    private final EditText editText;
    private final TextView hintView;

    public CommonKeyListener(EditText editText, TextView hintView) {
        this.editText = editText;
        this.hintView = hintView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        CommonBaseActivity.Companion.updateCounterOnDelete(this.editText, this.hintView, view, keyCode, keyEvent);
        return false;
    }
}
