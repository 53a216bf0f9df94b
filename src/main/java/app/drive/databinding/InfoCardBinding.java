/*
 * Declares an info card binding whose one kept field is its root ConstraintLayout.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class InfoCardBinding extends ViewDataBinding {


    public final ConstraintLayout mInfoRoot;

    //Constructor for binding view with layout attributes.
    public InfoCardBinding(
            final Object bindingComponent, final View root, final int localFieldCount
            ,final  LinearLayout addLl, final  LinearLayout infoL1,final  TextView titleTv, final  ConstraintLayout infoRoot
    ) {
        super(bindingComponent, root, localFieldCount);

        // InfoCardBindingImpl passes the view at index 0, the layout root, so mInfoRoot is the
        // card's outermost layout.
        this.mInfoRoot = infoRoot;
    }
}
