/*
 * Binds the drive screen layout, which includes five other bindings: folder options, a bottom
 * sheet, a progress bar, a title dropdown and a float button. The listener set through setFileItem
 * is passed to the bottom sheet, and a full pass also gives the header the my_files string as
 * folder name. Dirty bit 1 marks a new listener and bit 2 a full invalidation. Invalidation and
 * pending checks are forwarded to all five includes, and executeBindings runs their own passes
 * after updating them.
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

public class DriveFragmentBindingImpl extends DriveFragmentBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewIds;
    static {
        // Capacity 27 matches mapBindings: indices 0 to 6 are layout views, 7, 8 and 14 to 26 come
        // from ids, and 9 to 13 are the includes.
        sIncludes = new ViewDataBinding.IncludedLayouts(
                27);
        // The header, bottom sheet and progress bar are included directly in the root at index 0,
        // taking indices 11, 12 and 13.
        sIncludes.setIncludes(
                0
                , new String[] {"layout_header_title_options", "bottom_sheet_to_be_expired", "layout_progress_bar"}
                , new int[] {11, 12, 13}
                , new int[] {R.layout.layout_header_title_options,
                        R.layout.bottom_sheet_to_be_expired, R.layout.layout_progress_bar});
        // The title dropdown is included inside the view at index 1, which the constructor keeps
        // as mExpiryLayout.
        sIncludes.setIncludes(
                1
                , new String[] {"layout_header_with_title_dropdown"}
                , new int[] {9}
                , new int[] {R.layout.layout_header_with_title_dropdown});
        // The float button is included inside the view at index 6, which becomes itemContainer.
        sIncludes.setIncludes(
                6,
                new String[]{"merge_float_button"},
                new int[]{10},
                new int[]{R.layout.merge_float_button});
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.flcmShimmer, 7);
        sViewIds.put(R.id.commonDriveShimmer, 8);
        sViewIds.put(R.id.toolbar_fragmnet, 14);
        sViewIds.put(R.id.selectAll, 15);
        sViewIds.put(R.id.selectedItemCount, 16);
        sViewIds.put(R.id.clearAll, 17);
        sViewIds.put(R.id.swipePullToRefresh, 18);
        sViewIds.put(R.id.rlFolderPath, 19);
        sViewIds.put(R.id.tvRoot, 20);
        sViewIds.put(R.id.breadcrumb, 21);
        sViewIds.put(R.id.folderInfo, 22);
        sViewIds.put(R.id.recentFilesRV, 23);
        sViewIds.put(R.id.progressBar, 24);
        sViewIds.put(R.id.spaceBottom, 25);
        sViewIds.put(R.id.lLDriveOptions, 26);
    }

    public final FolderOptionsBinding mHeaderBinding;
    public final SelectionBinding mBottomSheetBinding;
    public final RelativeLayoutBinding mProgressBinding;
    public final LinearLayout mExpiryLayout;
    public final TitleBarBinding mTitleDropdown;
    public final LinearLayout mFooterLayout;
    public final RelativeLayout mOverlayLayout;
    public final MergeFloatButtonBinding mFloatButton;

    public long mDirtyFlags = -1L;

    public DriveFragmentBindingImpl(
            final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewIds));
    }

    // Receives the views mapped once by the public constructor.
    private DriveFragmentBindingImpl(
            final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // Arguments follow DriveFragmentBinding's parameter order. The superclass keeps indices 6,
        // 5, 4 and 0 as itemContainer, mActionContainer, headerContainer and titleLayout.
        super(bindingComponent, root, 0
        , (LinearLayout) bindings[6],
             (BreadcrumbLayout) bindings[21],
             (LinearLayout) bindings[5],
             (ImageView) bindings[17],
             (View) bindings[8],
             (View) bindings[7],
             (ImageView) bindings[22],
             (LinearLayout) bindings[26],
             (LinearLayout) bindings[4],
             (ProgressBar) bindings[24],
             (RecyclerView) bindings[23],
             (LinearLayout) bindings[19],
             (ImageView) bindings[15],
             (TextView) bindings[16],
             (Space) bindings[25],
             (SwipeRefreshLayout) bindings[18],
             (LinearLayout) bindings[14],
             (ConstraintLayout) bindings[0],
             (TextView) bindings[20]
        );
        this.itemContainer.setTag(null);
        this.mActionContainer.setTag(null);
        this.headerContainer.setTag(null);
        // Included bindings are linked to this one.
        this.mHeaderBinding = (FolderOptionsBinding) bindings[11];
        if (mHeaderBinding != null) {
            setContainedBinding(mHeaderBinding);
        }
        this.mBottomSheetBinding = (SelectionBinding) bindings[12];
        if (mBottomSheetBinding != null) {
            setContainedBinding(mBottomSheetBinding);
        }
        this.mProgressBinding = (RelativeLayoutBinding) bindings[13];
        if (mProgressBinding != null) {
            setContainedBinding(mProgressBinding);
        }
        // Index 1 is the parent of the title dropdown include; like the other plain views, its
        // mapping tag is cleared.
        this.mExpiryLayout = (LinearLayout) bindings[1];
        this.mExpiryLayout.setTag(null);
        this.mTitleDropdown = (TitleBarBinding) bindings[9];
        if (mTitleDropdown != null) {
            setContainedBinding(mTitleDropdown);
        }
        this.mFooterLayout = (LinearLayout) bindings[2];
        this.mFooterLayout.setTag(null);
        this.mOverlayLayout = (RelativeLayout) bindings[3];
        this.mOverlayLayout.setTag(null);
        this.mFloatButton = (MergeFloatButtonBinding) bindings[10];
        if (mFloatButton != null) {
            setContainedBinding(mFloatButton);
        }
        this.titleLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags with bit 2 alone, which executeBindings treats as covering
            // everything bit 1 triggers.
            mDirtyFlags = 2;
        }
        mTitleDropdown.invalidateAll();
        mFloatButton.invalidateAll();
        mHeaderBinding.invalidateAll();
        mBottomSheetBinding.invalidateAll();
        mProgressBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mTitleDropdown.hasPendingBindings()) {
            return true;
        }
        if (mFloatButton.hasPendingBindings()) {
            return true;
        }
        if (mHeaderBinding.hasPendingBindings()) {
            return true;
        }
        if (mBottomSheetBinding.hasPendingBindings()) {
            return true;
        }
        if (mProgressBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 1 is handled, as an ActionListener. A value of another type throws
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
    public void setFileItem(ActionListener fileItem) {
        // The listener is stored before bit 1 is set, so whichever pass clears the bit sees it.
        this.mFileItem = fileItem;
        synchronized (this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        String tvFolderNameJavaLangStringTvFolderNameAndroidStringMyFiles;
        // Copying and clearing under the lock keeps a setter called during the pass from being
        // lost; it sets a new bit and schedules another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ActionListener fileItem = this.mFileItem;
        // Mask 3 is bits 1 and 2. The inner test limits the folder name to full passes, since it
        // comes from a resource and does not depend on the listener.
        if ((dirtyFlags & 3) != 0) {
            if ((dirtyFlags & 2) != 0) {
                tvFolderNameJavaLangStringTvFolderNameAndroidStringMyFiles = getRoot().getResources().getString(R.string.my_files);
                this.mHeaderBinding.setFolderName(tvFolderNameJavaLangStringTvFolderNameAndroidStringMyFiles);
            }
        }
        // Example: after setFileItem the flags are 1, so 1 & 3 passes here and the bottom sheet
        // gets the listener, while 1 & 2 is 0 and the header's folder name is left alone.
        if ((dirtyFlags & 3) != 0) {
            this.mBottomSheetBinding.setFileItem(fileItem);
        }
        // Included passes always run, even with no local changes, so pending work inside any
        // include is applied in this same pass.
        executeBindingsOn(this.mTitleDropdown);
        executeBindingsOn(this.mFloatButton);
        executeBindingsOn(this.mHeaderBinding);
        executeBindingsOn(this.mBottomSheetBinding);
        executeBindingsOn(this.mProgressBinding);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
