/*
 * Abstract base for a drive list screen binding. It keeps four layout containers taken from the
 * views its subclass passes in, and holds the viewModel that subclass setters assign.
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

public abstract class DriveListBaseBinding extends ViewDataBinding {
    public final LinearLayout bottomContainer;
    public final LinearLayout headerContainer;
    public final LinearLayout listContainer;
    public final ConstraintLayout rootLayout;
    /**
     * Assigned by subclass setters such as DriveMainBinding.setViewModel(), and null until one
     * runs.
     */
    public ActionListener viewModel;

    /**
     * Stores the first, second and fourth LinearLayout arguments and the ConstraintLayout. The int
     * is handed straight to ViewDataBinding with the bindingComponent.
     */
    public DriveListBaseBinding(Object bindingComponent, View view, int i, LinearLayout linearLayout, BreadcrumbLayout breadcrumbLayout, LinearLayout linearLayout2, ImageView imageView, View view2, ImageView imageView2, LinearLayout linearLayout3, LinearLayout linearLayout4, ProgressBar progressBar, RecyclerView recyclerView, LinearLayout linearLayout5, ImageView imageView3, TextView textView, Space space, SwipeRefreshLayout swipeRefreshLayout, LinearLayout linearLayout6, ConstraintLayout constraintLayout, TextView textView2) {
        super(bindingComponent, view, i);
        this.headerContainer = linearLayout;
        this.listContainer = linearLayout2;
        this.bottomContainer = linearLayout4;
        this.rootLayout = constraintLayout;
    }
}
