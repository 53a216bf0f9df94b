/*
 * Binds a toolbar layout that has no variables. The constructor maps the root toolbar and ten
 * child views by id, and the dirty flag only records whether the pass after invalidateAll has run.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class ToolbarBindingImpl extends ToolbarBinding {

    public static final SparseIntArray sViewIds;
    static {
        // Children are found by id and numbered 1 to 10; index 0 is the root toolbar, so
        // mapBindings needs 11 slots.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.ivCancel, 1);
        sViewIds.put(R.id.ivBack, 2);
        sViewIds.put(R.id.toolbar_title, 3);
        sViewIds.put(R.id.ivSend, 4);
        sViewIds.put(R.id.ivInfo, 5);
        sViewIds.put(R.id.search, 6);
        sViewIds.put(R.id.ivfilter, 7);
        sViewIds.put(R.id.ivAdd, 8);
        sViewIds.put(R.id.ivTick, 9);
        sViewIds.put(R.id.moreIv, 10);
    }

    public long mDirtyFlags = -1L;

    public ToolbarBindingImpl(
            final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, sViewIds));
    }

    // Receives the views mapped once by the public constructor.
    private ToolbarBindingImpl(
            final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Arguments follow ToolbarBinding's parameter order, not index order. For example, ivAdd
        // comes first as index 8, and the toolbar root at index 0 is the tenth argument.
        super(bindingComponent, root, 0
                , (ImageView) bindings[8]
                , (ImageView) bindings[2]
                , (ImageView) bindings[1]
                , (ImageView) bindings[5]
                , (ImageView) bindings[4]
                , (ImageView) bindings[9]
                , (ImageView) bindings[7]
                , (ImageView) bindings[10]
                , (ImageView) bindings[6]
                , (Toolbar) bindings[0]
                , (TextView) bindings[3]
        );
        // Clears the mapping tag on the root toolbar once it has been found.
        this.mToolbar.setTag(null);
        // Registering on the root lets the data binding library find this binding from the view
        // again.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // There are no variables to bind. Clearing the flags is what makes hasPendingBindings() report false after
        // the first pass.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag used; it overwrites the initial -1, and executeBindings
            // clears it.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
