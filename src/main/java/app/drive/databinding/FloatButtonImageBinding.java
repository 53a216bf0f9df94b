package app.drive.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import d.k.d_2;

/**
 * This binding has no bound variables. Its only dirty bit is 1, set by e(), and a() just clears
 * it.
 */
public class FloatButtonImageBinding extends MergeFloatButtonBinding {
    public long dirtyFlags;

    public FloatButtonImageBinding(d_2 bindingComponent, View view) {
        super(bindingComponent, view, 0, (AppCompatImageView) ViewDataBinding.a(bindingComponent, view, 1, null, null)[0]);
        this.dirtyFlags = -1;
        this.mIconView.setTag((Object) null);
        view.setTag(d.k.g.a.dataBinding, this);
        e();
    }

    @Override
    public boolean d() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void e() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        f();
    }

    @Override
    public boolean a(int i, Object obj) {
        return true;
    }

    @Override
    public void a() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
