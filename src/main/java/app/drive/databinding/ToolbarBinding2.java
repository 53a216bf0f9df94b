/*
 * Abstract base for a toolbar layout binding: it forwards the binding component, root view and
 * local field count to ViewDataBinding and keeps the Toolbar as its only view field.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding2 extends ViewDataBinding {

    public final Toolbar toolbar;

    public ToolbarBinding2(final Object bindingComponent, final View root, final int localFieldCount,
            final ImageView ivBack, final AppCompatImageButton ivSave, final Toolbar toolbar, final TextView toolbarTitle) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
    }
}
