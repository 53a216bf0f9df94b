/*
 * Maps a 21-slot form layout onto its views without binding any values. With no variables, the
 * only dirty bit is the one invalidateAll sets, and executeBindings does nothing but clear it. The
 * constructor maps the views, tags the root with this binding and calls invalidateAll, which
 * schedules that single pass.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.helper.widget.AppSpinner;
import com.lansabex.brity.drive.helper.widget.DriveEditText;
import com.lansabex.docviewer.R;

public class FindPasswordBindingImpl extends FindPasswordBinding {
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    public final RelativeLayout rootLayout;
    /**
     * After construction only invalidateAll writes a nonzero value (1); the constructor holds -1
     * briefly before that call.
     */
    public long dirtyFlags;

    static {
        // Slots 1 to 20 give each view's position in the array mapBindings returns; slot 0 is the
        // root, which needs no id entry.
        viewsWithIds.put(R.id.scrollView, 1);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.temp1, 2);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.progressBarFpwd, 3);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.ll_text, 4);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.tvHeaderTitle, 5);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.tvVerificationIns, 6);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.pwdInputEditTextViewFwd, 7);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.idInputEditTextViewFwd, 8);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.atrateTextViewFpwd, 9);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.tvDomainValFPass, 10);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.domainSpinnerFwd, 11);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.domainTextViewFwd, 12);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.inputDomainEdittextFwd, 13);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.tvErrorFpw, 14);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.cancelBtn, 15);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.oktextview, 16);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.languageLinearLayout, 17);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.languageSpinnerNew, 18);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.languageTextViewNew, 19);
        viewsWithIds.put(com.lansabex.brity.drive.R.id.full_page_fl, 20);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    public FindPasswordBindingImpl(DataBindingComponent bindingComponent, View root) {
        // No included layouts, so the include table is null.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, null, viewsWithIds));
    }

    private FindPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the FindPasswordBinding constructor expects at that
        // position; a view of another type in that slot would throw ClassCastException here.
        super(bindingComponent, root, 0, (TextView) bindings[9], (TextView) bindings[15], (Spinner) bindings[11], (TextView) bindings[12], (FrameLayout) bindings[20], (DriveEditText) bindings[8], (DriveEditText) bindings[13], (LinearLayout) bindings[17], (AppSpinner) bindings[18], (TextView) bindings[19], (LinearLayout) bindings[4], (TextView) bindings[16], (RelativeLayout) bindings[3], (DriveEditText) bindings[7], (ScrollView) bindings[1], (AppCompatImageView) bindings[2], (TextView) bindings[10], (TextView) bindings[14], (TextView) bindings[5], (TextView) bindings[6]);
        // The binding counts as pending until invalidateAll replaces -1 with 1 and a pass clears
        // it.
        this.dirtyFlags = -1;
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
