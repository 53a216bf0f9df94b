/*
 * Key listener that passes each key event, with the EditText and TextView captured at
 * construction, to CommonBaseActivity.Companion.updateCounterOnKey. It returns false, so the key
 * is not consumed and the EditText still applies it.
 */
package app.drive.common.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansabex.brity.drive.activity.common.CommonBaseActivity;

public final class CommonBaseKeyListener implements View.OnKeyListener {
    private final EditText editText;
    private final TextView hintView;

    public CommonBaseKeyListener(EditText editText, TextView hintView) {
        this.editText = editText;
        this.hintView = hintView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        CommonBaseActivity.Companion.updateCounterOnKey(this.editText, this.hintView, view, keyCode, keyEvent);
        return false;
    }
}
