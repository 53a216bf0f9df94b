/*
 * Binds a label and an icon onto a file item row and turns a click on the row into an
 * ActionListener call. Each setter stores a value and marks one dirty bit: 1 for badge count, 2
 * for icon, 4 for label and 8 for viewModel, with 16 for a full refresh. executeBindings() writes
 * the label and icon when their own bit or bit 16 is set, and attaches the click listener only on
 * bit 16. Badge count and viewModel are never pushed to views; onClick() reads them, together with
 * the label, at click time.
 */
package app.drive.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingComponent;
import e.g.a.a.g.callback.ActionListener;
import app.drive.base.ui.generated.callback.ClickListener;

public class FileItemBinding extends FileItemBaseBinding implements ClickListener.ClickCallbackHandler {
    public final View.OnClickListener clickListener;
    public long dirtyFlags;

    public FileItemBinding(DataBindingComponent bindingComponent, View view) {
        // Maps three slots with no includes and no id map: slot 0 is the root LinearLayout, 1 the
        // icon and 2 the title.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, null));
    }

    private FileItemBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0, (TextView) objArr[2], (ImageView) objArr[1], (LinearLayout) objArr[0]);
        // Replaced with 16 by invalidateAll() at the end of this constructor.
        this.dirtyFlags = -1;
        this.titleView.setTag((Object) null);
        this.iconView.setTag((Object) null);
        this.rootLayout.setTag((Object) null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The listener is created before invalidateAll(), so it already exists when the first full refresh
        // attaches it.
        this.clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Each known variable id goes to its setter and returns true, and an unknown id returns
        // false. The casts throw ClassCastException on a value of the wrong type.
        if (24 == i) {
            setBadgeCount((Integer) obj);
        } else if (10 == i) {
            setIcon((Drawable) obj);
        } else if (16 == i) {
            setLabel((String) obj);
        } else if (1 != i) {
            return false;
        } else {
            setViewModel((ActionListener) obj);
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public void setBadgeCount(Integer num) {
        this.badgeCount = num;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setIcon(Drawable drawable) {
        this.icon = drawable;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setLabel(String str) {
        this.label = str;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setViewModel(ActionListener actionListener) {
        this.viewModel = actionListener;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long j;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Drawable drawable = this.icon;
        String str = this.label;
        // Example: setLabel() alone gives j = 4, so j & 20 is 4 and the title is written, while j
        // & 18 is 0 and the icon is kept. setBadgeCount() alone gives j = 1 and writes nothing.
        long j2 = j & 18;
        long j3 = j & 20;
        if (j3 != 0) {
            TextViewBindingAdapter.setText(this.titleView, (CharSequence) str);
        }
        if (j2 != 0) {
            this.iconView.setImageDrawable(drawable);
        }
        // the click listener is attached only on a full refresh
        if ((j & 16) != 0) {
            this.rootLayout.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onClick(int i, View view) {
        Integer num = this.badgeCount;
        String str = this.label;
        ActionListener actionListener = this.viewModel;
        if (actionListener != null) {
            actionListener.performAction(str, num);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
