/*
 * Declares the caption binding's one view, set in the constructor, and its three variables.
 * TextCaptionBinding's setters store those variables and its executeBindings reads them.
 */
package app.drive.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TextCaptionBindingBase extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView optionLayout;

    public TextCaptionBindingBase(Object bindingComponent, View root, int localFieldCount
            , AppCompatTextView optionLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.optionLayout = optionLayout;
    }

    public abstract void setTagValue(String value_);

    @Nullable
    public String tagValue;

    public abstract void setIconRes(Integer iconRes);

    /**
     * Boxed so it can be null. TextCaptionBinding treats null the same as 0, meaning no top icon.
     */
    @Nullable
    public Integer iconRes;

    public abstract void setTextValue(String textValue);

    @Nullable
    public String textValue;
}
