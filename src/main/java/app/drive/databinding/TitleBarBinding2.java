/*
 * Declares the binding for a bar layout of three LinearLayouts and a TextView under a
 * ConstraintLayout root, keeping only the root as a field and declaring no bound variables.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBinding2 extends ViewDataBinding {
    public final ConstraintLayout rootLayout;

    public TitleBarBinding2(Object obj, View view, int i, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, TextView textView, ConstraintLayout constraintLayout) {
        super(obj, view, i);
        this.rootLayout = constraintLayout;
    }
}
