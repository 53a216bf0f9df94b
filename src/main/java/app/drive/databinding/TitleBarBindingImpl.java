/*
 * Data binding for a title bar layout with ten mapped views and no variables. mapBindings fills
 * slot 0 with the tagged root and slots 1 to 9 with views found by id through sparseIds; the
 * private constructor passes them to TitleBarBinding, which keeps only slot 0. pendingFlags is the
 * only state: invalidateAll sets it to 1 and requests a rebind, hasPendingBindings reports it
 * while it is non-zero, and executeBindings clears it with nothing to write.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class TitleBarBindingImpl extends TitleBarBinding {
    /**
     * Each number here is the index the private constructor casts from, so changing a slot means
     * changing the matching cast.
     */
    public static final SparseIntArray sparseIds = new SparseIntArray();
    /**
     * Every bit starts set, so hasPendingBindings() reports pending work until executeBindings() clears it.
     */
    public long pendingFlags = -1L;

    static {
        sparseIds.put(R.id.title_ll, 1);
        sparseIds.put(R.id.ivBackShare, 2);
        sparseIds.put(R.id.titleTv, 3);
        sparseIds.put(R.id.searchLl, 4);
        sparseIds.put(R.id.addLl, 5);
        sparseIds.put(R.id.ivTickDone, 6);
        sparseIds.put(R.id.addLlcreate, 7);
        sparseIds.put(R.id.filterLl, 8);
        sparseIds.put(R.id.ivFilterFlcm, 9);
    }

    public TitleBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sparseIds));
    }

    // The layout's views are mapped once and picked by index
    private TitleBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow TitleBarBinding's parameter order, not slot order: slot 5 is addLl, 7
        // addLlcreate, 8 filterLl, 2 ivBackShare, 9 ivFilterFlcm, 6 ivTickDone, 4 searchLl, 1
        // title_ll, 3 titleTv and 0 the root.
        super(bindingComponent, root, 0, (LinearLayout) bindings[5], (LinearLayout) bindings[7],
                (LinearLayout) bindings[8], (ImageView) bindings[2], (ImageView) bindings[9],
                (ImageView) bindings[6], (LinearLayout) bindings[4], (LinearLayout) bindings[1],
                (TextView) bindings[3], (ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
