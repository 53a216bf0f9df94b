/*
 * Click listener that captures a dialog's state when built and, on each click, hands all nine
 * captured values plus the clicked view to CommonBaseActivity.Companion.confirmCreateFolder, which
 * does the work. The text field is the String fixed at construction, while the EditText is passed
 * as an object whose current contents the callee can read.
 */
package app.drive.common.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.lansabex.brity.drive.activity.common.CommonBaseActivity;

import app.drive.viewmodel.DriveApiViewModel;
import e.g.a.a.g.callback.ResultCallback;

import kotlin.jvm.functions.Function1;

// Callback class for CommonBaseActivity
public final class CommonClickListener implements View.OnClickListener {
    private final CommonBaseActivity activity;
    private final EditText editText;
    private final String text;
    private final LifecycleOwner owner;
    /**
     * The field named selection holds the DriveApiViewModel and viewModel holds a Function1, so
     * callers must match the constructor by type and position, not by name.
     */
    private final DriveApiViewModel selection;
    private final Function1 viewModel;
    private final ResultCallback item;
    private final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    private final TextView hintView;

    public CommonClickListener(CommonBaseActivity activity, EditText editText, String text,
                               LifecycleOwner owner, DriveApiViewModel selection,
                               Function1 viewModel, ResultCallback item, com.google.android.material.bottomsheet.BottomSheetDialog dialog, TextView hintView) {
        this.activity = activity;
        this.editText = editText;
        this.text = text;
        this.owner = owner;
        this.selection = selection;
        this.viewModel = viewModel;
        this.item = item;
        this.dialog = dialog;
        this.hintView = hintView;
    }

    @Override
    public final void onClick(View view) {
        CommonBaseActivity.Companion.confirmCreateFolder(this.activity, this.editText, this.text, this.owner, this.selection, this.viewModel, this.item, this.dialog, this.hintView, view);
    }
}
