/*
 * Declares a toolbar binding that receives the toolbar with its icon and title views, keeping the
 * Toolbar itself as mToolbar.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {


    public final Toolbar mToolbar;


    //Constructor for binding view with layout attributes.
    public ToolbarBinding(
            final Object bindingComponent, final View root, final int localFieldCount
            ,final ImageView ivAdd,final ImageView ivBack
            ,final ImageView ivCancel,final ImageView ivInfo
            ,final ImageView ivSend,final ImageView ivTick
            ,final ImageView filter,final ImageView moreIv,final ImageView ivSearch
            ,final Toolbar toolbar,final TextView tvTitle
    ) {
        super(bindingComponent, root, localFieldCount);
        // ToolbarBindingImpl passes the view at index 0, the layout root, so mToolbar is the
        // layout's outermost view.
        this.mToolbar = toolbar;
    }
}
