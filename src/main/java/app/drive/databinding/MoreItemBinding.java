/*
 * Binds one checkable list row: a MoreItem's name and selected state go to the checkbox, and the
 * checkbox gets clickListener, whose onClick() passes the stored position to the stored
 * IntValueListener. Each setter stores its value, ORs its own dirty bit and requests a rebind.
 * executeBindings() writes the checkbox only when the item bit or the first-pass bit is set, and
 * attaches the listener only on the first pass. Position and callback are read at click time, so
 * changing only them needs no view update.
 */
package app.drive.databinding;

import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.data.base.MoreItem;

import androidx.databinding.DataBindingComponent;
import e.g.a.a.g.manage.IntValueListener;
import app.drive.base.ui.generated.callback.ClickListener;

public class MoreItemBinding extends AbstractCheckableItemBinding implements ClickListener.ClickCallbackHandler {

    public final ConstraintLayout rootLayout;
    /**
     * Built once in the constructor from this binding and the id 1, and attached to the checkbox
     * on the first pass.
     */
    public final android.view.View.OnClickListener clickListener;
    /**
     * Bits: 0x1 is item, 0x2 is position, 0x4 is callback, and 0x8 is the first pass set by invalidateAll().
     */
    public long dirtyFlags = -1L;

    public MoreItemBinding(final DataBindingComponent bindingComponent, final View root) {
        // Two slots, the root at 0 and the checkbox at 1; no includes or id table are passed.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    // Receives the views found in the inflated layout.
    private MoreItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0,
                (android.widget.CheckBox) bindings[1]);
        this.checkBox.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Assigned before invalidateAll() so the listener is in place before any pass can attach
        // it.
        this.clickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 11, 24 and 12 match the notifyPropertyChanged() ids used by setItem(), setPosition()
        // and setCallback(); any other id returns false. A value of the wrong type fails the cast
        // with ClassCastException.
        if (11 == variableId) {
            setItem((MoreItem) variable);
        } else if (24 == variableId) {
            setPosition((java.lang.Integer) variable);
        } else if (12 == variableId) {
            setCallback((IntValueListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    public void setItem(MoreItem Item) {
        this.item = Item;
        synchronized (this) {
            // Bit 0x1 is ORed in, so it stays alongside other pending bits until executeBindings()
            // takes them all.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    public void setPosition(Integer Position) {
        this.position = Position;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    public void setCallback(IntValueListener Callback) {
        this.selectionCallback = Callback;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int itemSelected = 0;
        boolean itemSelectedGet = false;
        java.lang.String itemName = null;
        MoreItem item = this.item;

        // 0x9 is the item bit or the first-pass bit. Example: after construction the flags are
        // 0x8, and setItem() makes them 0x9, so this pass reads the item; a later setPosition()
        // alone gives 0x2, which skips the checkbox entirely.
        itemSelected = ((dirtyFlags & 0x9L) != 0) ? 1 : 0;
        if (itemSelected != 0) {



                // A null item leaves the name null and selected false, which unchecks the checkbox
                // and clears its text.
                if (item != null) {
                    // read item.name and item.selected
                    itemName = item.getName();
                    itemSelectedGet = item.getSelected();
                }
        }
        if ((dirtyFlags & 0x9L) != 0) {
            if (this.checkBox.isChecked() != itemSelectedGet) {
                this.checkBox.setChecked(itemSelectedGet);
            }
            TextViewBindingAdapter.setText(this.checkBox, (CharSequence)itemName);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached once, on the first pass; later item updates keep the same listener.
            this.checkBox.setOnClickListener(this.clickListener);
        }
    }
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // Position and callback are read at click time, so the latest values set are used even
        // before the next executeBindings() pass.
        java.lang.Integer position = this.position;


        boolean callbackNonNull = false;
        IntValueListener selectionCallback = this.selectionCallback;


        // With no callback set, the click does nothing.
        callbackNonNull = (selectionCallback != null) ? true : false;
        if (callbackNonNull) {

            selectionCallback.onIntSelected(position);
        }

    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
