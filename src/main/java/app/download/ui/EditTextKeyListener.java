/*
 * Key listener that hands each key event, with the EditText and TextView fixed at construction, to
 * the static ManageRequestFragment2.onMessageDialogKey. It then returns false, so the view still
 * processes the key normally.
 */
package app.download.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//Callback class for ManageRequestFragment
public final class EditTextKeyListener implements View.OnKeyListener {

    private final EditText editText;
    private final TextView hintView;

    public EditTextKeyListener(EditText editText, TextView hintView) {
        this.editText = editText;
        this.hintView = hintView;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        ManageRequestFragment2.onMessageDialogKey(editText, hintView, view, keyCode, keyEvent);
        return false;
    }

}
