/*
 * Binds a single caption text view from three variables: a tag string, an optional top icon and
 * the caption text. Each setter stores its value in the base class, sets its own bit (tag 0x1,
 * icon 0x2, text 0x4), notifies and requests a rebind. executeBindings applies only the parts
 * whose bit, or the refresh-all bit 0x8, is set, so changing the text does not reload the icon.
 */
package app.drive.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public class TextCaptionBinding extends TextCaptionBindingBase {

    // views
    @NonNull
    public final ConstraintLayout rootLayout;

    public TextCaptionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, and both views carry binding tags: slot 0 is the root and slot 1 is the
        // caption view. No includes or id lookups are needed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
    }

    private TextCaptionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the binding tag. After the first pass the view's tag holds tagValue instead.
        this.optionLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the refresh-all bit and lies in each of the three masks used by
            // executeBindings.
            dirtyFlags = 0x8L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (27 == variableId) {
            setTagValue((String) variable);
        } else if (10 == variableId) {
            // A null Integer is accepted. A value of another type throws ClassCastException.
            setIconRes((Integer) variable);
        } else if (16 == variableId) {
            setTextValue((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTagValue(@Nullable String TagValue) {
        this.tagValue = TagValue;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    public void setIconRes(@Nullable Integer IconRes) {
        this.iconRes = IconRes;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setTextValue(@Nullable String TextValue) {
        this.textValue = TextValue;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String tagValue = this.tagValue;
        Integer iconRes = this.iconRes;
        String textValue = this.textValue;
        // 0xa is the icon bit plus refresh-all.
        if ((dirtyFlags & 0xaL) != 0) {
            // the icon is drawn above the caption text
            int iconResId = iconRes == null ? 0 : iconRes.intValue();
            Drawable drawable = iconResId == 0 ? null : getRoot().getContext().getDrawable(iconResId);
            TextView textView = this.optionLayout;
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds. They are set to its
                // intrinsic size first; otherwise the icon keeps whatever bounds it has, which can
                // be empty.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            // Keeps the existing left, right and bottom drawables and replaces only the top one at
            // index 1.
            textView.setCompoundDrawables(compoundDrawables[0], drawable, compoundDrawables[2], compoundDrawables[3]);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // 0x9 is the tag bit or refresh-all. A null tagValue leaves the view with a null tag.
            this.optionLayout.setTag(tagValue);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // 0xc is the text bit or refresh-all. A null text is passed on as null.
            TextViewBindingAdapter.setText((TextView) this.optionLayout, (CharSequence) textValue);
        }
    }

    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
