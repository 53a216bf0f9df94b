/*
 * Abstract binding base for a title bar layout. The constructor takes nine child views plus a
 * ConstraintLayout, hands the root and field count to ViewDataBinding, and keeps only
 * mergeToolBarFlcmFile as rootLayout.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBinding extends ViewDataBinding {
    /**
     * TitleBarBindingImpl fills this from slot 0 and clears its tag right after construction.
     */
    public final ConstraintLayout rootLayout;

    public TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              LinearLayout addLl, LinearLayout addLlcreate, LinearLayout filterLl,
                              ImageView ivBackShare, ImageView ivFilterFlcm, ImageView ivTickDone,
                              LinearLayout searchLl, LinearLayout title_ll, TextView titleTv,
                              ConstraintLayout mergeToolBarFlcmFile) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = mergeToolBarFlcmFile;
    }

}
