/*
 * Abstract binding base that keeps one view: the RelativeLayout given as taskbar becomes
 * rootLayout, and the root and field count go to ViewDataBinding.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class RelativeLayoutBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;

    public RelativeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    RelativeLayout taskbar) {
        super(_bindingComponent, _root, _localFieldCount);

        this.rootLayout = taskbar;
    }

}
