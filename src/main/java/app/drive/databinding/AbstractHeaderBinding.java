package app.drive.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

/**
 * This is a abstract class for a binding layout file only.
 * Not a regular view binding class.
 */
public abstract class AbstractHeaderBinding extends ViewDataBinding {
    /**
     * The content and container layouts are the only views kept. The FrameLayout argument is not
     * stored.
     */
    public final LinearLayout contentLayout;
    public final RelativeLayout containerLayout;

    public AbstractHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    FrameLayout frameLayout, LinearLayout _contentLayout, RelativeLayout _containerLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = _contentLayout;
        this.containerLayout = _containerLayout;
    }
}
