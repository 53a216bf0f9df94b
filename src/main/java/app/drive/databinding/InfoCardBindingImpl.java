package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class InfoCardBindingImpl extends InfoCardBinding {

    public static final SparseIntArray sViewIds;
    static {
        // Ids fill slots 1 to 3, and the root is slot 0. The count 4 passed by the public
        // constructor is one above the highest slot.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.titleTv, 1);
        sViewIds.put(R.id.infoL1, 2);
        sViewIds.put(R.id.addLl, 3);
    }
    // Dirty flags; -1 marks every binding as dirty.
    public long mDirtyFlags = -1L;

    /**
     * Constructor for binding view with layout attributes.
     */
    public InfoCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewIds));
    }

    // Receives the views mapped once by the public constructor.
    private InfoCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional: addLl is slot 3, infoL1 slot 2, titleTv slot 1 and infoRoot
        // slot 0.
        super(bindingComponent, root, 0 , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[2]
                , (TextView) bindings[1]
                , (ConstraintLayout) bindings[0]
        );
        this.mInfoRoot.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * Marks all bindings dirty and schedules a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag. executeBindings() binds nothing and just clears it, so hasPendingBindings() stays true
            // until the first pass.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Gives information to Data Binding whether there are any pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the passed value to the variable with the given id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
