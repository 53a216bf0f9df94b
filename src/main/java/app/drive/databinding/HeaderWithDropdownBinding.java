/*
 * Binds a header whose container nests two included layouts, a title-dropdown bar and a
 * folder-options bar. The public constructor maps six views, and the private one stores them and
 * registers both includes as child bindings. It then calls invalidateAll, which marks this binding
 * and both children dirty and requests a rebind. executeBindings consumes the flag, sets the
 * folder name, then runs both children, and hasPendingBindings checks all three.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class HeaderWithDropdownBinding extends AbstractHeaderBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewIds;

    static {
        // Six slots match the six mapped views; the includes sit inside view 0 (the container) and
        // view 1 (the dropdown container).
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"layout_header_title_options"}, new int[]{4}, new int[]{R.layout.layout_header_title_options});
        sIncludes.setIncludes(1, new String[]{"layout_header_with_title_dropdown"}, new int[]{3}, new int[]{R.layout.layout_header_with_title_dropdown});
        sViewIds = new SparseIntArray();
        // The frame layout carries no binding tag, so it is found by its id and placed at index 5.
        sViewIds.put(R.id.framelayout, 5);
    }

    public final FolderOptionsBinding titleOptions;
    public final LinearLayout dropdownContainer;
    public final TitleBarBinding titleDropdown;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x1.
     */
    public long dirtyFlags = -1L;

    public HeaderWithDropdownBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewIds));
    }

    private HeaderWithDropdownBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 5 is the frame layout, 2 the content layout and 0 the container, in the order the
        // base constructor expects.
        super(bindingComponent, root, 0, (FrameLayout) bindings[5], (LinearLayout) bindings[2], (RelativeLayout) bindings[0]);
        this.contentLayout.setTag(null);
        this.titleOptions = (FolderOptionsBinding) bindings[4];
        setContainedBinding(this.titleOptions);
        this.dropdownContainer = (LinearLayout) bindings[1];
        this.dropdownContainer.setTag(null);
        this.titleDropdown = (TitleBarBinding) bindings[3];
        setContainedBinding(this.titleDropdown);
        this.containerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared under the lock, so a change made while views are being
        // updated sets its bit again and is applied on the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Bit 0x1 is set only by invalidateAll, so the folder name is reset from the shared_to_me
        // string after a full invalidation, not on every pass.
        if ((dirtyFlags & 0x1L) != 0) {
            this.titleOptions.setFolderName(getRoot().getResources().getString(R.string.shared_to_me));
        }
        // Running the children after this binding's own step also flushes any changes pending in
        // the two included bindings.
        executeBindingsOn(this.titleDropdown);
        executeBindingsOn(this.titleOptions);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A dirty child counts as pending too, so callers waiting on this binding do not miss
        // updates held by the includes.
        if (titleDropdown.hasPendingBindings()) {
            return true;
        }
        if (titleOptions.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        titleDropdown.invalidateAll();
        titleOptions.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
