package app.drive.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Data Binding implementation for the merge_float_button.xml layout file.
 */
public abstract class MergeFloatButtonBinding extends ViewDataBinding {


    public final AppCompatImageView mIconView;

    /**
     * Constructor for binding view with layout attributes.
     */
    public MergeFloatButtonBinding(final Object bindingComponent, final View root, final int localFieldCount , final AppCompatImageView ivIcon) {
        super(bindingComponent, root, localFieldCount);
        // The icon is the only view this binding keeps, stored as mIconView.
        this.mIconView = ivIcon;
    }
}
