/*
 * Declares the binding for a form layout of text fields, spinners, text views and a scroll view,
 * keeping only two text views as fields and declaring no bound variables.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.helper.widget.AppSpinner;
import com.lansabex.brity.drive.helper.widget.DriveEditText;

public abstract class FindPasswordBinding extends ViewDataBinding {
    public final TextView confirmButton;
    public final TextView invalidUserText;

    /**
     * The fifth text-view argument becomes confirmButton and the seventh invalidUserText;
     * FindPasswordBindingImpl fills them from slots 16 and 14.
     */
    public FindPasswordBinding(Object obj, View view, int i, TextView textView, TextView textView2, Spinner spinner, TextView textView3, FrameLayout frameLayout, DriveEditText driveEditText, DriveEditText driveEditText2, LinearLayout linearLayout, AppSpinner appSpinner, TextView textView4, LinearLayout linearLayout2, TextView textView5, RelativeLayout relativeLayout, DriveEditText driveEditText3, ScrollView scrollView2, AppCompatImageView appCompatImageView, TextView textView6, TextView textView7, TextView textView8, TextView textView9) {
        super(obj, view, i);
        this.confirmButton = textView5;
        this.invalidUserText = textView7;
    }
}
