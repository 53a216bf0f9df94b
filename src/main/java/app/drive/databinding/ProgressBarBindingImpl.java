package app.drive.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public class ProgressBarBindingImpl extends RelativeLayoutBinding {

    public long mDirtyFlags = -1L;

    public ProgressBarBindingImpl(
            final d.k.d_2 bindingComponent, final View root) {
        // There is a single slot: element 0 is the root layout, and no id map is used.
        super(bindingComponent, root, 0
        , (RelativeLayout) ViewDataBinding.a(bindingComponent, root, 1, null, null)[0]
        );
        this.rootLayout.setTag(null);
        root.setTag(d.k.g.a.dataBinding, this);
        e();
    }

    @Override
    public void a() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean d() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void e() {
        synchronized (this) {
            // Bit 1 is the only flag. a() binds nothing and just clears it, so d() is true only
            // until the first pass.
            mDirtyFlags = 1;
        }
        f();
    }

    @Override
    public boolean a(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
