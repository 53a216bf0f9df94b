/*
 * Binds a layout made of six copies of one included row layout. The same item listener goes to
 * every row, and each row gets a fixed icon, label and badge count. setFileItem marks dirty bit
 * 32, invalidateAll marks bit 64, and executeBindings reads a snapshot of those bits before
 * running each row binding's own pass. Invalidation and pending checks are forwarded to all six
 * row bindings.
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

import e.g.a.a.g.callback.ActionListener;

public class BottomSheetBindingImpl extends SelectionBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewIds;

    static {
        // Capacity 13 matches the count given to mapBindings: index 0 is the root, 1 the row
        // container, 2 to 7 the included rows, and 8 to 12 the views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(
                13);
        // All six row includes sit inside the view at index 1 and take indices 2 to 7 in array
        // order, so the three arrays must stay the same length.
        sIncludes.setIncludes(
                1
                , new String[] {"row_bottom_sheet", "row_bottom_sheet", "row_bottom_sheet", "row_bottom_sheet", "row_bottom_sheet", "row_bottom_sheet"}
                , new int[] {2, 3, 4, 5, 6, 7}
                , new int[] {R.layout.row_bottom_sheet, R.layout.row_bottom_sheet, R.layout.row_bottom_sheet, R.layout.row_bottom_sheet, R.layout.row_bottom_sheet, R.layout.row_bottom_sheet});
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.clFileReturned, 8);
        sViewIds.put(R.id.llFileName, 9);
        sViewIds.put(R.id.ivFile, 10);
        sViewIds.put(R.id.tvFileName, 11);
        sViewIds.put(R.id.viewDivider, 12);
    }

    public final LinearLayout mRootLayout;
    /**
     * The included row at index 7; the rows at indices 2 to 6 go to the superclass constructor.
     */
    public final FileItemBaseBinding mRowBinding;

    public long mDirtyFlags = -1L;

    public BottomSheetBindingImpl(
            final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewIds));
    }

    // Receives the views mapped once by the public constructor.
    private BottomSheetBindingImpl(
            final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Indices must match the static tables; for example, index 10 is the view registered for
        // ivFile and index 0 is the root.
        super(bindingComponent, root, 5, (ConstraintLayout) bindings[8],
                (FileItemBaseBinding) bindings[6], (ImageView) bindings[10],
                (LinearLayout) bindings[9],
                (FileItemBaseBinding) bindings[2],
                (FileItemBaseBinding) bindings[4],
                (FileItemBaseBinding) bindings[3],
                (FileItemBaseBinding) bindings[5], (LinearLayout) bindings[0],
                (TextView) bindings[11], (View) bindings[12]
        );
        this.mRootLayout = (LinearLayout) bindings[1];
        this.mRootLayout.setTag(null);
        this.mRowBinding = (FileItemBaseBinding) bindings[7];
        // Link the included binding to this one.
        if (mRowBinding != null) {
            setContainedBinding(mRowBinding);
        }
        this.rootLayout.setTag(null);
        // Registering on the root lets the data binding library find this binding from the view
        // again.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since bit 64 already triggers everything bit 32 would.
            mDirtyFlags = 64;
        }
        this.selectAllBinding.invalidateAll();
        this.clearBinding.invalidateAll();
        this.countBinding.invalidateAll();
        this.shareBinding.invalidateAll();
        this.barBinding.invalidateAll();
        this.mRowBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.selectAllBinding.hasPendingBindings()) {
            return true;
        }
        if (this.clearBinding.hasPendingBindings()) {
            return true;
        }
        if (this.countBinding.hasPendingBindings()) {
            return true;
        }
        if (this.shareBinding.hasPendingBindings()) {
            return true;
        }
        if (this.barBinding.hasPendingBindings()) {
            return true;
        }
        if (this.mRowBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 1 is handled. A value that is not an ActionListener makes the cast throw
        // ClassCastException, and any other id returns false.
        if (1 == variableId) {
            setFileItem((ActionListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFileItem(ActionListener item) {
        // The field is written before the dirty bit, so the pass that clears bit 32 sees the new
        // listener.
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 32;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a setter called during this pass sets a fresh
        // bit and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ActionListener item = this.item;
        // Mask 96 is bits 32 and 64. After setFileItem alone the flags are 32, so the listener
        // goes to all six rows; since 32 & 64 is 0, the constant setup below is skipped.
        if ((dirtyFlags & 96) != 0) {
            this.barBinding.setViewModel(item);
            this.mRowBinding.setViewModel(item);
            this.selectAllBinding.setViewModel(item);
            this.countBinding.setViewModel(item);
            this.clearBinding.setViewModel(item);
            this.shareBinding.setViewModel(item);
        }
        // Only a full invalidation sets icons, labels and badge counts, because they come from
        // resources and fixed numbers, not from the item.
        if ((dirtyFlags & 64) != 0) {
            this.barBinding.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_bottom_sheet_info_icon));
            this.barBinding.setLabel(getRoot().getResources().getString(R.string.info_history));
            this.barBinding.setBadgeCount(1);
            this.mRowBinding.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_bottom_sheet_delete_icon));
            this.mRowBinding.setLabel(getRoot().getResources().getString(R.string.delete));
            this.mRowBinding.setBadgeCount(2);
            this.selectAllBinding.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_non_compliance_words));
            this.selectAllBinding.setLabel(getRoot().getResources().getString(R.string.non_compliance_words));
            this.selectAllBinding.setBadgeCount(3);
            this.countBinding.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_cancel_manage_request));
            this.countBinding.setLabel(getRoot().getResources().getString(R.string.cancel_request));
            this.countBinding.setBadgeCount(0);
            this.clearBinding.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_bottom_sheet_change_request));
            this.clearBinding.setLabel(getRoot().getResources().getString(R.string.change_request));
            this.clearBinding.setBadgeCount(0);
            this.shareBinding.setIcon(getDrawableFromResource(getRoot(), R.drawable.ic_request_exception));
            this.shareBinding.setLabel(getRoot().getResources().getString(R.string.request_exception));
            this.shareBinding.setBadgeCount(0);
        }
        // Row passes always run, even when nothing here was dirty, so pending changes inside a row
        // are applied too.
        executeBindingsOn(this.selectAllBinding);
        executeBindingsOn(this.clearBinding);
        executeBindingsOn(this.countBinding);
        executeBindingsOn(this.shareBinding);
        executeBindingsOn(this.barBinding);
        executeBindingsOn(this.mRowBinding);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no change reported here marks this binding dirty.
        return false;
    }
}
