/*
 * Declares the views and the item listener shared by the drive screen binding. Subclasses map the
 * views, store the listener through setFileItem and hand it on during their binding pass.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansabex.brity.drive.breadcrumb.BreadcrumbLayout;

import e.g.a.a.g.callback.ActionListener;

public abstract class DriveFragmentBinding extends ViewDataBinding {


    public final LinearLayout itemContainer;
    public final LinearLayout mActionContainer;
    public final LinearLayout headerContainer;
    public final ConstraintLayout titleLayout;

    /**
     * Holds the last listener given to setFileItem; it is null until one is set and is read by the
     * subclass when bindings run.
     */
    public ActionListener mFileItem;

    public abstract void setFileItem(ActionListener fileItem);

    public DriveFragmentBinding(
            final Object bindingComponent, final View root, final int localFieldCount
            ,final  LinearLayout itemContainer,final  BreadcrumbLayout toolbarLayout,
            final  LinearLayout ivMy,final  ImageView clearAll, final  View commonDriveShimmer, final  View flcmShimmer, final  ImageView folderInfo,
            final LinearLayout llDriveOptions, final  LinearLayout includeBottomSheet,
            final  ProgressBar progressBar, final  RecyclerView recentFilesRV, final  LinearLayout rlFolderPath,
            final  ImageView selectAll, final  TextView selectedItemCount, final  Space spaceBottom, final  SwipeRefreshLayout swipePullToRefresh,
            final  LinearLayout toolbarLayoutDrive, final  ConstraintLayout titleLayout, final  TextView tvRoot
    ) {
        // Keeps four of the passed views as fields. ivMy becomes mActionContainer and
        // includeBottomSheet becomes headerContainer, so callers use those names, not the
        // parameter names.
        super(bindingComponent, root, localFieldCount);

        this.itemContainer = itemContainer;
        this.mActionContainer = ivMy;
        this.headerContainer = includeBottomSheet;
        this.titleLayout = titleLayout;
    }
}
