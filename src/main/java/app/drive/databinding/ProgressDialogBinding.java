/*
 * Binds a progress dialog: an outer button bar holds a content layout, which nests an included
 * progress-bar layout, and a title view shows the message string. setMessage stores the text,
 * flags it and requests a rebind. executeBindings then copies the message into the title view and
 * runs the progress-bar binding. invalidateAll and hasPendingBindings cover both this binding and
 * the included one.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class ProgressDialogBinding extends AbstractDialogBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewIds;

    static {
        // Seven slots: index 1, the content layout, includes the progress bar at slot 3, and the
        // three views found by id fill slots 4 to 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(1, new String[]{"layout_progress_bar"}, new int[]{3}, new int[]{R.layout.layout_progress_bar});
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.tvTitle, 4);
        sViewIds.put(R.id.tvNote, 5);
        sViewIds.put(R.id.tvOk, 6);
    }

    public final LinearLayout buttonBar;
    public final ConstraintLayout contentLayout;
    public long dirtyFlags = -1L;

    public ProgressDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewIds));
    }

    private ProgressDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The included progress bar is slot 3 and the title view slot 2; slots 5, 6 and 4 follow
        // in the order the base constructor declares.
        super(bindingComponent, root, 1, (RelativeLayoutBinding) bindings[3], (AppCompatTextView) bindings[2],
                (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[6], (AppCompatTextView) bindings[4]);
        // Slot 0 is the root, so the button bar is the dialog's outermost view.
        this.buttonBar = (LinearLayout) bindings[0];
        this.buttonBar.setTag(null);
        this.contentLayout = (ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.titleView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String message = this.message;

        // Mask 0x6 covers 0x2 from setMessage and 0x4 from invalidateAll, so the text is written
        // after either; a null message is passed to the adapter as is.
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText((TextView) this.titleView, (CharSequence) message);
        }

        // The included progress bar is flushed on every pass, even when this binding had no flags
        // set.
        executeBindingsOn(progressBar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (progressBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0x4 is set, and the executeBindings mask includes it, so a full
            // invalidation still rewrites the title from the current message.
            dirtyFlags = 0x4L;
        }
        progressBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 17 is the message variable; other ids return false so the caller knows they were not
        // handled.
        if (17 == variableId) {
            setMessage((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMessage(String Message) {
        this.message = Message;
        synchronized (this) {
            // Example: setMessage("Uploading") ORs in 0x2, and the next executeBindings sees 0x2 &
            // 0x6 != 0 and writes "Uploading" into the title view.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
