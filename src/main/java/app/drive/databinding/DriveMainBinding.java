/*
 * Binds a drive main screen whose content is split across five included layout bindings, plus one
 * ActionListener variable. The constructor maps 26 slots, gives the list containers to
 * DriveListBaseBinding, links each included binding as contained, and ends with invalidateAll(). A
 * full refresh sets the header's folder name from the my_files string and passes the viewModel to
 * the expired-sheet binding. A call to setViewModel() alone repeats only the second step.
 * invalidateAll(), hasPendingBindings() and executeBindings() each visit the five includes in the
 * same order, so the whole tree is refreshed and reported together.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout;

import androidx.databinding.DataBindingComponent;
import e.g.a.a.g.callback.ActionListener;

public class DriveMainBinding extends DriveListBaseBinding {
    /**
     * The root in slot 0 includes the header options, bottom_sheet_to_be_expired and progress
     * layouts in slots 10 to 12. Slot 1 includes the recycler header in slot 8, and slot 6
     * includes the float button in slot 9.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(26);
    public static final SparseIntArray VIEW_IDS;
    public final LinearLayout bottomBar;
    public final RelativeLayout folderPathLayout;
    public final LinearLayout footerBar;
    public final SelectionBinding expiredSheetBinding;
    public final MergeFloatButtonBinding floatButtonBinding;
    public final FolderOptionsBinding headerBinding;
    /**
     * Bit 1 marks a new viewModel and bit 2 a full refresh. Both are read and cleared only under
     * synchronized (this).
     */
    public long dirtyFlags;
    public final RelativeLayoutBinding progressBinding;
    public final InfoCardBinding recyclerHeaderBinding;

    static {
        INCLUDES.setIncludes(0, new String[]{"layout_header_title_options", "bottom_sheet_to_be_expired", "layout_progress_bar"}, new int[]{10, 11, 12}, new int[]{R.layout.layout_header_title_options, R.layout.bottom_sheet_to_be_expired, R.layout.layout_progress_bar});
        INCLUDES.setIncludes(1, new String[]{"layout_recyle_header_with_title"}, new int[]{8}, new int[]{R.layout.layout_recyle_header_with_title});
        INCLUDES.setIncludes(6, new String[]{"merge_float_button"}, new int[]{9}, new int[]{R.layout.merge_float_button});
        // Lists views with no bound expression and their slots. Slots 0 to 6 are the tagged
        // containers whose tags the constructor clears, and slots 8 to 12 are the includes.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.driveRecycleBinShimmer, 7);
        VIEW_IDS.put(R.id.toolbar_fragmnet, 13);
        VIEW_IDS.put(R.id.selectAll, 14);
        VIEW_IDS.put(R.id.selectedItemCount, 15);
        VIEW_IDS.put(R.id.clearAll, 16);
        VIEW_IDS.put(R.id.swipePullToRefresh, 17);
        VIEW_IDS.put(R.id.rlFolderPath, 18);
        VIEW_IDS.put(R.id.tvRoot, 19);
        VIEW_IDS.put(R.id.breadcrumb, 20);
        VIEW_IDS.put(R.id.folderInfo, 21);
        VIEW_IDS.put(R.id.recentFilesRV, 22);
        VIEW_IDS.put(R.id.progressBar, 23);
        VIEW_IDS.put(R.id.spaceBottom, 24);
        VIEW_IDS.put(R.id.lLDriveOptions, 25);
    }

    public DriveMainBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 26, INCLUDES, VIEW_IDS));
    }

    private DriveMainBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // Slots 6, 5 and 4 become headerContainer, listContainer and bottomContainer in the base
        // class, and slot 0 becomes rootLayout. The other views are passed on to its constructor.
        super(bindingComponent, view, 0, (LinearLayout) objArr[6], (BreadcrumbLayout) objArr[20], (LinearLayout) objArr[5], (ImageView) objArr[16], (View) objArr[7], (ImageView) objArr[21], (LinearLayout) objArr[25], (LinearLayout) objArr[4], (ProgressBar) objArr[23], (RecyclerView) objArr[22], (LinearLayout) objArr[18], (ImageView) objArr[14], (TextView) objArr[15], (Space) objArr[24], (SwipeRefreshLayout) objArr[17], (LinearLayout) objArr[13], (ConstraintLayout) objArr[0], (TextView) objArr[19]);
        this.dirtyFlags = -1;
        this.headerContainer.setTag((Object) null);
        this.listContainer.setTag((Object) null);
        this.bottomContainer.setTag((Object) null);
        // included layouts are linked back to this binding as their container
        this.headerBinding = (FolderOptionsBinding) objArr[10];
        if (this.headerBinding != null) {
            setContainedBinding(this.headerBinding);
        }
        this.expiredSheetBinding = (SelectionBinding) objArr[11];
        if (this.expiredSheetBinding != null) {
            setContainedBinding(this.expiredSheetBinding);
        }
        this.progressBinding = (RelativeLayoutBinding) objArr[12];
        if (this.progressBinding != null) {
            setContainedBinding(this.progressBinding);
        }
        // The remaining tagged containers in slots 1, 2 and 3 are stored here as bottomBar,
        // footerBar and folderPathLayout.
        this.bottomBar = (LinearLayout) objArr[1];
        this.bottomBar.setTag((Object) null);
        this.recyclerHeaderBinding = (InfoCardBinding) objArr[8];
        if (this.recyclerHeaderBinding != null) {
            setContainedBinding(this.recyclerHeaderBinding);
        }
        this.footerBar = (LinearLayout) objArr[2];
        this.footerBar.setTag((Object) null);
        this.folderPathLayout = (RelativeLayout) objArr[3];
        this.folderPathLayout.setTag((Object) null);
        this.floatButtonBinding = (MergeFloatButtonBinding) objArr[9];
        if (this.floatButtonBinding != null) {
            setContainedBinding(this.floatButtonBinding);
        }
        this.rootLayout.setTag((Object) null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Called last, after every include field has been assigned, because invalidateAll() calls
        // invalidateAll() on each of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 drives the folder name and, through 3 & j, the viewModel push in executeBindings(), so a
            // full refresh resends both.
            this.dirtyFlags = 2;
        }
        // Each include is marked fully dirty, so the next pass rebinds all of it and not just this
        // layout's two bits.
        this.recyclerHeaderBinding.invalidateAll();
        this.floatButtonBinding.invalidateAll();
        this.headerBinding.invalidateAll();
        this.expiredSheetBinding.invalidateAll();
        this.progressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Checked in the same order as in invalidateAll(). The first include with pending work
        // ends the scan.
        if (this.recyclerHeaderBinding.hasPendingBindings()) {
            return true;
        }
        if (this.floatButtonBinding.hasPendingBindings()) {
            return true;
        }
        if (this.headerBinding.hasPendingBindings()) {
            return true;
        }
        if (this.expiredSheetBinding.hasPendingBindings()) {
            return true;
        }
        if (this.progressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Only variable id 1 is handled: it is cast to ActionListener and passed to
        // setViewModel(). Any other id returns false.
        if (1 != i) {
            return false;
        }
        setViewModel((ActionListener) obj);
        return true;
    }

    public void setViewModel(ActionListener actionListener) {
        this.viewModel = actionListener;
        synchronized (this) {
            // Example: setViewModel() alone gives j = 1 in the next pass. Then 3 & j is 1, so
            // setFileItem() runs, while j & 2 is 0 and the folder name is left as it is.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long j;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ActionListener actionListener = this.viewModel;
        long j2 = 3 & j;
        if ((j & 2) != 0) {
            // The folder name is a fixed string resource, looked up through the root view's
            // resources on each full refresh.
            this.headerBinding.setFolderName(getRoot().getResources().getString(R.string.my_files));
        }
        if (j2 != 0) {
            // Passes the listener as it is, which is null if setViewModel() has not been called.
            this.expiredSheetBinding.setFileItem(actionListener);
        }
        // The includes run after this binding's own writes, so the folder name and file item just
        // set are bound in this same pass rather than in a later one.
        executeBindingsOn(this.recyclerHeaderBinding);
        executeBindingsOn(this.floatButtonBinding);
        executeBindingsOn(this.headerBinding);
        executeBindingsOn(this.expiredSheetBinding);
        executeBindingsOn(this.progressBinding);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
