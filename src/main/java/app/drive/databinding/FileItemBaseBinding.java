/*
 * Abstract base for a file list item binding. It stores the title text, icon image and root layout
 * given by the subclass, and declares four bound values whose setters the subclass implements and
 * binds to those views.
 */
package app.drive.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import e.g.a.a.g.callback.ActionListener;

public abstract class FileItemBaseBinding extends ViewDataBinding {
    /**
     * Bound values kept for the subclass. Each stays null until its setter runs.
     */
    public Integer badgeCount;
    public Drawable icon;
    public String label;
    public final ImageView iconView;
    public final LinearLayout rootLayout;
    public final TextView titleView;
    public ActionListener viewModel;

    public abstract void setBadgeCount(Integer num);

    public abstract void setIcon(Drawable drawable);

    public abstract void setLabel(String str);

    public abstract void setViewModel(ActionListener actionListener);

    public FileItemBaseBinding(Object bindingComponent, View view, int i, TextView textView, ImageView imageView, LinearLayout linearLayout) {
        super(bindingComponent, view, i);
        this.titleView = textView;
        this.iconView = imageView;
        this.rootLayout = linearLayout;
    }
}
