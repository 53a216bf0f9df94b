/*
 * Abstract base for a toolbar binding. It keeps three of the views its subclass passes in: the
 * Toolbar, the title text and the third image.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarHeaderBinding extends ViewDataBinding {
    public final ImageView icon;
    public final Toolbar toolbar;
    public final TextView title;

    /**
     * In ToolbarActionsBinding the third image argument is the ivBack view. The int is passed to
     * ViewDataBinding unchanged.
     */
    public ToolbarHeaderBinding(Object bindingComponent, View view, int i, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7, ImageView imageView8, ImageView imageView9, ImageView imageView10, ImageView imageView11, LinearLayout linearLayout, ImageView imageView12, ImageView imageView13, ImageView imageView14, Toolbar toolbar2, TextView textView) {
        super(bindingComponent, view, i);
        this.icon = imageView3;
        this.toolbar = toolbar2;
        this.title = textView;
    }
}
