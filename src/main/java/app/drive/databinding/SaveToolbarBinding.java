/*
 * Concrete binding for a toolbar layout with a back icon, title and save button and no bound
 * expressions. The constructor maps the views, passes them to ToolbarBinding2, tags the root with
 * this binding and marks one pending pass, which executeBindings() only clears.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

import androidx.databinding.DataBindingComponent;

public class SaveToolbarBinding extends ToolbarBinding2 {

    /**
     * Slots 1 to 3 hold the back icon, title and save button; slot 0 is the Toolbar root.
     */
    public static final SparseIntArray viewIds;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.ivBack, 1);
        viewIds.put(R.id.toolbar_title, 2);
        viewIds.put(R.id.ivSave, 3);
    }

    public long dirtyFlags = -1L;

    public SaveToolbarBinding(final DataBindingComponent bindingComponent, final View root) {
        // Four slots: the root plus the three ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIds));
    }

    // Receives the views found in the inflated layout.
    private SaveToolbarBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // The casts follow ToolbarBinding2's parameters: slot 1 as the back ImageView, slot 3 as
        // the save button, slot 0 as the Toolbar and slot 2 as the title.
        super(bindingComponent, root, 0,
                (android.widget.ImageView) bindings[1], (androidx.appcompat.widget.AppCompatImageButton) bindings[3], (androidx.appcompat.widget.Toolbar) bindings[0], (android.widget.TextView) bindings[2]);
        this.toolbar.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // No bound expressions; only the pending flags are cleared.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every id is reported as handled; nothing is stored.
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
            // 0x1 keeps hasPendingBindings() true until the next executeBindings() clears it.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
