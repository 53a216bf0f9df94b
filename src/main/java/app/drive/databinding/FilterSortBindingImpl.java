/*
 * Maps a filter-and-sort layout onto its views and keeps its two lists in step with the bound
 * items and listeners. Each setter stores its value, sets one bit in dirtyFlags under a lock,
 * notifies the property id and requests a rebind. executeBindings later takes and clears the bits,
 * rebinds only the lists whose bits are set, then runs the included toolbar's bindings. The
 * full-refresh bit comes from invalidateAll, which the constructor calls once the views are
 * mapped.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.data.base.MoreItem;

import java.util.ArrayList;

import e.g.a.a.g.manage.IntValueListener;

public class FilterSortBindingImpl extends FilterSortBinding {
    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    public final ConstraintLayout rootLayout;
    /**
     * Pending-change bits: 2 filter listener, 4 sort listener, 8 filter items, 16 sort items, 32
     * full refresh; the setters, invalidateAll, hasPendingBindings and executeBindings access it
     * under synchronized(this).
     */
    public long dirtyFlags = -1;
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean z = true;
        // Routes each variable id to its setter and returns false for ids this layout does not
        // declare; a value of the wrong type throws ClassCastException at the cast.
        if (6 == variableId) {
            setFilterSelection((IntValueListener) variable);
        } else if (4 == variableId) {
            setSortSelection((IntValueListener) variable);
        } else if (5 == variableId) {
            setFilterItems((ArrayList) variable);
        } else if (3 == variableId) {
            setSortItems((ArrayList) variable);
        } else {
            z = false;
        }
        return z;
    }

    static {
        // The layout has 29 binding slots: 0 the root, 1 and 2 the two lists, 3 the included
        // toolbar, 4 to 28 the views listed by id below.
        ViewDataBinding.IncludedLayouts includesLocal = new ViewDataBinding.IncludedLayouts(29);
        // The toolbar layout sits inside the root (slot 0) and its binding is stored at slot 3,
        // which the constructor passes on as mobileTopBar.
        includesLocal.setIncludes(0, new String[]{"common_toolbar_layout"}, new int[]{3}, new int[]{R.layout.common_toolbar_layout});
        includes = includesLocal;
        SparseIntArray sparseIntArray = new SparseIntArray();
        sparseIntArray.put(R.id.llKeyword, 4);
        sparseIntArray.put(R.id.ivKeyword, 5);
        sparseIntArray.put(R.id.etKeyword, 6);
        sparseIntArray.put(R.id.llDateContainer, 7);
        sparseIntArray.put(R.id.llDate, 8);
        sparseIntArray.put(R.id.ivDate, 9);
        sparseIntArray.put(R.id.dateContainer, 10);
        sparseIntArray.put(R.id.rel_calender, 11);
        sparseIntArray.put(R.id.tvStartDate, 12);
        sparseIntArray.put(R.id.calDivider1, 13);
        sparseIntArray.put(R.id.img_calender, 14);
        sparseIntArray.put(R.id.rel_calender_2, 15);
        sparseIntArray.put(R.id.tvEndDate, 16);
        sparseIntArray.put(R.id.divider, 17);
        sparseIntArray.put(R.id.img_calender_2, 18);
        sparseIntArray.put(R.id.llDataType, 19);
        sparseIntArray.put(R.id.tvRequestStatus, 20);
        sparseIntArray.put(R.id.ivDataType, 21);
        sparseIntArray.put(R.id.llCurrentUsage, 22);
        sparseIntArray.put(R.id.tvInfo, 23);
        sparseIntArray.put(R.id.ivInfo, 24);
        sparseIntArray.put(R.id.ivCurrentUsage, 25);
        sparseIntArray.put(R.id.llActions, 26);
        sparseIntArray.put(R.id.btnReset, 27);
        sparseIntArray.put(R.id.btnApplyFLCM, 28);
        viewsWithIds = sparseIntArray;
    }

    @Override
    public void setFilterSelection(IntValueListener filterSelection) {
        this.filterSelection = filterSelection;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        // Uses id 6, the same id setVariable routes to this setter.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Also reports pending work while the included toolbar still has unapplied changes, since
        // executeBindings runs its bindings too.
        if (this.mobileTopBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed: 32 alone is enough because both list masks, 42 and 52,
            // contain it.
            this.dirtyFlags = 32;
        }
        // The toolbar is invalidated too, so the next pass rebinds it in full.
        this.mobileTopBar.invalidateAll();
        requestRebind();
    }

    @Override
    public void setSortSelection(IntValueListener sortSelection) {
        this.sortSelection = sortSelection;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setFilterItems(ArrayList<MoreItem> filterItems) {
        this.filterItems = filterItems;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setSortItems(ArrayList<MoreItem> sortItems) {
        this.sortItems = sortItems;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlagsLocal;
        synchronized (this) {
            // Copying and clearing the bits under the lock means a setter that runs during this
            // pass sets fresh bits and is picked up by a later pass.
            dirtyFlagsLocal = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        IntValueListener filterItemSelection2 = this.filterSelection;
        IntValueListener sortItemSelection2 = this.sortSelection;
        ArrayList<MoreItem> filterItemsLocal2 = this.filterItems;
        ArrayList<MoreItem> sortItemsLocal3 = this.sortItems;
        // Each list is rebound when its items, its listener or the whole binding changed
        long dirtyFlagsLocal2 = dirtyFlagsLocal & 52;
        // Example: after only setSortItems the bits are 16; 16 & 42 = 0 so the filter list is
        // skipped, while 16 & 52 = 16 so the sort list is rebound. After invalidateAll (32) both
        // masks match.
        long dirtyFlagsLocal3 = dirtyFlagsLocal & 42;
        if (dirtyFlagsLocal3 != 0) {
            // Both lists use the same row layout and differ only in the items and listener passed
            // in.
            ListBindingAdapter.setItems(this.filterRecycler, filterItemsLocal2, R.layout.row_flcm_filter_sorting, filterItemSelection2);
        }
        if (dirtyFlagsLocal2 != 0) {
            ListBindingAdapter.setItems(this.sortRecycler, sortItemsLocal3, R.layout.row_flcm_filter_sorting, sortItemSelection2);
        }
        // The toolbar's pending bindings run after both lists.
        executeBindingsOn(this.mobileTopBar);
    }

    public FilterSortBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root view and fills a 29-slot array using the include table and
        // the id table from the static block.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 29, includes, viewsWithIds));
    }

    private FilterSortBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match FilterSortBinding's constructor parameters: slot 2 ends up in
        // filterRecycler and slot 1 in sortRecycler.
        super(bindingComponent, root, 1, (Button) bindings[28], (Button) bindings[27], (View) bindings[13], (LinearLayout) bindings[10], (View) bindings[17], (EditText) bindings[6], (ImageView) bindings[14], (ImageView) bindings[18], (ToolbarHeaderBinding) bindings[3], (ImageView) bindings[25], (ImageView) bindings[21], (ImageView) bindings[9], (ImageButton) bindings[24], (ImageView) bindings[5], (LinearLayout) bindings[26], (RelativeLayout) bindings[22], (LinearLayout) bindings[19], (LinearLayout) bindings[8], (LinearLayout) bindings[7], (LinearLayout) bindings[4], (RelativeLayout) bindings[11], (RelativeLayout) bindings[15], (RecyclerView) bindings[2], (RecyclerView) bindings[1], (TextView) bindings[16], (TextView) bindings[23], (TextView) bindings[20], (TextView) bindings[12]);
        this.dirtyFlags = -1;
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the layout tags by which mapBindings found these views.
        this.rootLayout.setTag(null);
        this.filterRecycler.setTag(null);
        this.sortRecycler.setTag(null);
        // Stores this binding on the root under the dataBinding tag id so it can be looked up from
        // the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Sets the full-refresh bit so the first pass binds both lists and the toolbar.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
