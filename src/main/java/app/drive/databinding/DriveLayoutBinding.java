/*
 * Abstract binding base for the files screen layout. The constructor takes the root plus many
 * views in a fixed order and passes the root and local field count to ViewDataBinding. It keeps
 * only headerLayout, folderLayout, progressLayout and rootLayout, so a subclass that needs any
 * other view must hold its own reference. FilesLayoutBinding supplies these from its mapped slots
 * and also writes and reads the item field.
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

public abstract class DriveLayoutBinding extends ViewDataBinding {
    /**
     * This field is public and non-final. FilesLayoutBinding.setItem writes it and its executeBindings() reads
     * it.
     */
    public ActionListener item;
    public final LinearLayout headerLayout;
    public final LinearLayout folderLayout;
    public final LinearLayout progressLayout;
    public final ConstraintLayout rootLayout;

    /**
     * Parameters are positional and several share a type (LinearLayout, ImageView, View), so a
     * call that swaps two of them still compiles and binds the wrong view.
     */
    public DriveLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 LinearLayout headerLayout, BreadcrumbLayout breadcrumb,
                                 LinearLayout folderLayout, ImageView clearAll, View commonDriveShimmer,
                                 View flcmShimmer, ImageView folderInfo, LinearLayout lLDriveOptions,
                                 LinearLayout progressLayout, ProgressBar progressBar,
                                 RecyclerView recentFilesRV, LinearLayout rlFolderPath, ImageView selectAll,
                                 TextView selectedItemCount, Space spaceBottom, SwipeRefreshLayout swipePullToRefresh,
                                 LinearLayout toolbar_fragmnet, ConstraintLayout rootLayout, TextView tvRoot) {
        super(_bindingComponent, _root, _localFieldCount);

        this.headerLayout = headerLayout;
        this.folderLayout = folderLayout;
        this.progressLayout = progressLayout;
        this.rootLayout = rootLayout;
    }

}
