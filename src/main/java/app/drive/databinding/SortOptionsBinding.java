/*
 * Binds the sort-options sheet, which has the same layout shape as the filter sheet: a toolbar
 * include, a list of MoreItem rows and two action buttons. setSelectedOption and setMoreItems
 * store their value in the base class, set a dirty bit, notify and request a rebind.
 * executeBindings then passes both current values and the row_filter_sorting layout to
 * ListBindingAdapter.setItems. The toolbar's bindings run at the end of every pass.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.R;

import e.g.a.a.g.manage.IntValueListener;

public class SortOptionsBinding extends SortOptionsBaseBinding {

    /**
     * Eight slots. The toolbar include is declared on slot 0, the root layout, and its binding
     * sits in slot 2.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(8);
    @Nullable
    public static final SparseIntArray SPARSE_VIEWS;

    static {
        INCLUDES.setIncludes(0, new String[]{"common_toolbar_layout"}, new int[]{2}, new int[]{R.layout.common_toolbar_layout});
        // Slots 3 to 7 are found by view id. Slots 0 and 1 carry binding tags, and slot 1 is the
        // list.
        SPARSE_VIEWS = new SparseIntArray();
        SPARSE_VIEWS.put(R.id.llDataType, 3);
        SPARSE_VIEWS.put(R.id.ivDataType, 4);
        SPARSE_VIEWS.put(R.id.llActions, 5);
        SPARSE_VIEWS.put(R.id.btnReset, 6);
        SPARSE_VIEWS.put(R.id.btnApply, 7);
    }

    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public SortOptionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, INCLUDES, SPARSE_VIEWS));
    }

    private SortOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the base constructor: the apply button from slot 7, reset from slot 6, the
        // toolbar from slot 2 and the RecyclerView from slot 1.
        super(bindingComponent, root, 1
                , (Button) bindings[7]
                , (Button) bindings[6]
                , (ToolbarHeaderBinding) bindings[2]
                , (ImageView) bindings[4]
                , (LinearLayout) bindings[5]
                , (LinearLayout) bindings[3]
                , (RecyclerView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the list's binding tag once it has been mapped.
        this.recyclerView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the refresh-all bit and sits inside the 0xe mask, so the list is built on the
            // first pass.
            dirtyFlags = 0x8L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 8 goes to the listener setter and id 7 to the list setter. Any other id returns
        // false.
        if (8 == variableId) {
            setSelectedOption((IntValueListener) variable);
        } else if (7 == variableId) {
            setMoreItems((java.util.ArrayList<com.lansabex.brity.drive.data.base.MoreItem>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSelectedOption(@Nullable IntValueListener SelectedOption) {
        this.selectedOption = SelectedOption;
        synchronized (this) {
            // 0x2 marks a new listener.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setMoreItems(@Nullable java.util.ArrayList<com.lansabex.brity.drive.data.base.MoreItem> MoreItems) {
        this.moreItems = MoreItems;
        synchronized (this) {
            // 0x4 marks a new list.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and reset under the lock, so a bit set by a setter during this pass
            // survives for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        IntValueListener selectedOption = this.selectedOption;
        java.util.ArrayList<com.lansabex.brity.drive.data.base.MoreItem> moreItems = this.moreItems;
        // 0xe joins 0x2, 0x4 and 0x8. For example, after setSelectedOption alone the flags are
        // 0x2, and 0x2 & 0xe = 0x2, so setItems runs again with the current list and the new
        // listener.
        if ((dirtyFlags & 0xeL) != 0) {
            ListBindingAdapter.setItems(this.recyclerView, moreItems, R.layout.row_filter_sorting, selectedOption);
        }
        // Runs regardless of the mask, after the list update.
        executeBindingsOn(toolbar);
    }

    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
