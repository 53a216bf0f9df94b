/*
 * Maps a five-slot layout onto its views with no bound values, so a binding pass only clears the
 * bit that invalidateAll sets. The constructor maps slots 0 to 4, tags the root with this binding
 * and schedules that single empty pass.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class TitleBarBindingImpl2 extends TitleBarBinding2 {
    public static final SparseIntArray viewsWithIds;
    /**
     * Starts at -1 so the binding reports pending work until invalidateAll sets it to 1 and a pass
     * clears it.
     */
    public long dirtyFlags = -1;

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewsWithIds = sparseIntArray;
        // Slot 0 is the root ConstraintLayout; slots 1 to 4 come from these ids.
        sparseIntArray.put(R.id.title_ll, 1);
        viewsWithIds.put(R.id.titleTv, 2);
        viewsWithIds.put(R.id.searchLl, 3);
        viewsWithIds.put(R.id.addLl, 4);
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
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and keeps nothing; no variable setters exist here.
        return true;
    }

    public TitleBarBindingImpl2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewsWithIds));
    }

    private TitleBarBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 4, 3 and 1 go to the three LinearLayout parameters in that order, slot 2 to the
        // TextView and slot 0 to rootLayout.
        super(bindingComponent, root, 0, (LinearLayout) bindings[4], (LinearLayout) bindings[3], (LinearLayout) bindings[1], (TextView) bindings[2], (ConstraintLayout) bindings[0]);
        // Field initializers run after super(...) returns, so -1 is already set here;
        // invalidateAll then replaces it with 1.
        this.dirtyFlags = -1;
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
