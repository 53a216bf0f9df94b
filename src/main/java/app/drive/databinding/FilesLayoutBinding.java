/*
 * Concrete binding for the files screen, built on DriveLayoutBinding. mapBindings fills 27 slots:
 * 0 to 6 are tagged views, 7, 8 and 14 to 26 are found by id through sparseIds, and 9 to 13 hold
 * bindings of the layouts listed in includeIds. The constructor casts slots to fields, registers
 * the five child bindings and then invalidates everything. Changes flow through pendingFlags:
 * setItem sets bit 1, and invalidateAll sets bit 2 and invalidates each child. executeBindings
 * reads and clears the flags, updates the header and progress children as the bits require, then
 * executes every child.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout;

import e.g.a.a.g.callback.ActionListener;

public class FilesLayoutBinding extends DriveLayoutBinding {
    public static final ViewDataBinding.IncludedLayouts includeIds = new ViewDataBinding.IncludedLayouts(27);
    public static final SparseIntArray sparseIds;
    public final FolderOptionsBinding headerBinding;
    public final LinearLayout folderLayout2;
    public final TitleBarBinding floatButtonBinding;
    public final SelectionBinding progressBinding;
    public final LinearLayout driveLayout;
    public final RelativeLayoutBinding optionsBinding;
    public final RelativeLayout relativeLayout;
    public final MergeFloatButtonBinding shimmerBinding;
    /**
     * Every bit starts set, so the first executeBindings() runs both the title step and the item step.
     */
    public long pendingFlags = -1L;

    static {
        // The three layouts included under slot 0 land in slots 11, 12 and 13, in the order of the
        // names and layout ids given; slot 1 includes one layout into slot 9, and slot 6 one into
        // slot 10.
        includeIds.setIncludes(0, new String[]{"layout_header_title_options", "bottom_sheet_to_be_expired", "layout_progress_bar"}, new int[]{11, 12, 13},
                new int[]{R.layout.layout_header_title_options, R.layout.bottom_sheet_to_be_expired, R.layout.layout_progress_bar});
        includeIds.setIncludes(1, new String[]{"layout_header_with_title_dropdown"}, new int[]{9}, new int[]{R.layout.layout_header_with_title_dropdown});
        includeIds.setIncludes(6, new String[]{"merge_float_button"}, new int[]{10}, new int[]{R.layout.merge_float_button});
        sparseIds = new SparseIntArray();
        // Views reached by id rather than by tag; each number is the slot the private constructor
        // casts from.
        sparseIds.put(R.id.flcmShimmer, 7);
        sparseIds.put(R.id.commonDriveShimmer, 8);
        sparseIds.put(R.id.toolbar_fragmnet, 14);
        sparseIds.put(R.id.selectAll, 15);
        sparseIds.put(R.id.selectedItemCount, 16);
        sparseIds.put(R.id.clearAll, 17);
        sparseIds.put(R.id.swipePullToRefresh, 18);
        sparseIds.put(R.id.rlFolderPath, 19);
        sparseIds.put(R.id.tvRoot, 20);
        sparseIds.put(R.id.breadcrumb, 21);
        sparseIds.put(R.id.folderInfo, 22);
        sparseIds.put(R.id.recentFilesRV, 23);
        sparseIds.put(R.id.progressBar, 24);
        sparseIds.put(R.id.spaceBottom, 25);
        sparseIds.put(R.id.lLDriveOptions, 26);
    }

    public FilesLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, includeIds, sparseIds));
    }

    // The layout's views are mapped once and picked by index
    private FilesLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go to the DriveLayoutBinding constructor in its parameter order, so slot 6 becomes
        // headerLayout, slot 5 folderLayout, slot 4 progressLayout and slot 0 rootLayout.
        super(bindingComponent, root, 0, (LinearLayout) bindings[6], (BreadcrumbLayout) bindings[21],
                (LinearLayout) bindings[5], (ImageView) bindings[17], (View) bindings[8], (View) bindings[7],
                (ImageView) bindings[22], (LinearLayout) bindings[26], (LinearLayout) bindings[4],
                (ProgressBar) bindings[24], (RecyclerView) bindings[23], (LinearLayout) bindings[19],
                (ImageView) bindings[15], (TextView) bindings[16], (Space) bindings[25],
                (SwipeRefreshLayout) bindings[18], (LinearLayout) bindings[14], (ConstraintLayout) bindings[0],
                (TextView) bindings[20]);
        // These fields were set by the superclass constructor, and their tags, which mapBindings
        // used to locate them, are cleared here like those of slots 1, 2 and 3 below.
        this.headerLayout.setTag(null);
        this.folderLayout.setTag(null);
        this.progressLayout.setTag(null);
        // headerBinding is slot 11, the layout_header_title_options include; progressBinding comes
        // from slot 12 and optionsBinding from slot 13.
        this.headerBinding = (FolderOptionsBinding) bindings[11];
        // A child binding that is absent is skipped, and a present one gets this binding as its container.
        if (this.headerBinding != null) {
            setContainedBinding(this.headerBinding);
        }
        this.progressBinding = (SelectionBinding) bindings[12];
        if (this.progressBinding != null) {
            setContainedBinding(this.progressBinding);
        }
        this.optionsBinding = (RelativeLayoutBinding) bindings[13];
        if (this.optionsBinding != null) {
            setContainedBinding(this.optionsBinding);
        }
        this.folderLayout2 = (LinearLayout) bindings[1];
        this.folderLayout2.setTag(null);
        // floatButtonBinding takes slot 9, the layout_header_with_title_dropdown include, and
        // shimmerBinding takes slot 10, the merge_float_button include.
        this.floatButtonBinding = (TitleBarBinding) bindings[9];
        if (this.floatButtonBinding != null) {
            setContainedBinding(this.floatButtonBinding);
        }
        this.driveLayout = (LinearLayout) bindings[2];
        this.driveLayout.setTag(null);
        this.relativeLayout = (RelativeLayout) bindings[3];
        this.relativeLayout.setTag(null);
        this.shimmerBinding = (MergeFloatButtonBinding) bindings[10];
        if (this.shimmerBinding != null) {
            setContainedBinding(this.shimmerBinding);
        }
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // This call must stay after every child is assigned, because invalidateAll() calls invalidateAll() on each child.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 1 is accepted and routed to setItem; any other id changes nothing and
        // returns false.
        boolean variableSet = true;
        if (1 == variableId) {
            this.setItem((ActionListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        // This binding's own flags are checked first under the lock, then each child in turn, and
        // the first child with pending work ends the search.
        synchronized (this) {
            if (this.pendingFlags != 0) {
                return true;
            }
        }
        if (this.floatButtonBinding.hasPendingBindings()) {
            return true;
        }
        if (this.shimmerBinding.hasPendingBindings()) {
            return true;
        }
        if (this.headerBinding.hasPendingBindings()) {
            return true;
        }
        if (this.progressBinding.hasPendingBindings()) {
            return true;
        }
        if (this.optionsBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // The flags are assigned rather than ORed, so a pending bit 1 is replaced, but bit 2 alone
        // still makes executeBindings push item.
        synchronized (this) {
            // Bit 2 marks a full rebind, on which executeBindings() sets the header title and pushes item.
            this.pendingFlags = 2L;
        }
        // Each included layout is invalidated too, so a full invalidation reaches every child
        // binding.
        this.floatButtonBinding.invalidateAll();
        this.shimmerBinding.invalidateAll();
        this.headerBinding.invalidateAll();
        this.progressBinding.invalidateAll();
        this.optionsBinding.invalidateAll();
        this.requestRebind();
    }

    public void setItem(ActionListener Item) {
        // item is written before the flag so the next executeBindings reads this value. Bit 1 is
        // ORed in, keeping any pending bit 2, and requestRebind schedules a pass instead of
        // running one now.
        this.item = Item;
        synchronized (this) {
            this.pendingFlags |= 1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Flags are copied and cleared under the lock, so a setItem arriving during this pass sets
        // bit 1 again and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.pendingFlags;
            this.pendingFlags = 0;
        }
        ActionListener item = this.item;
        // Masks bits 1 and 2. For example, flags 1 after setItem alone gives 1, which pushes item
        // but skips the title; flags 2 after invalidateAll gives 2, which does both; flags 0 skips
        // both.
        long dirtyFlagsOnePointFive = 3L & dirtyFlags;

        // Initial bind: the header shows the "my files" title
        if ((dirtyFlags & 2L) != 0) {
            this.headerBinding.setFolderName(getRoot().getResources().getString(R.string.my_files));
        }
        if (dirtyFlagsOnePointFive != 0) {
            this.progressBinding.setFileItem(item);
        }
        // Children are executed on every pass, whatever the flags.
        executeBindingsOn(this.floatButtonBinding);
        executeBindingsOn(this.shimmerBinding);
        executeBindingsOn(this.headerBinding);
        executeBindingsOn(this.progressBinding);
        executeBindingsOn(this.optionsBinding);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
