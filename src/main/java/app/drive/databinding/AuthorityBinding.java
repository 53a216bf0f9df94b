/*
 * Data binding for a layout with five mapped views and no variables. mapBindings fills a five-slot
 * array: slot 0 is the tagged root LinearLayout, and slots 1 to 4 are views found by id through
 * sparseIds. The private constructor hands slots 1 to 4 to FragmentBindingBase and keeps slot 0.
 * pendingFlags is the only state: invalidateAll sets it to 1 and requests a rebind,
 * hasPendingBindings reports it while it is non-zero, and executeBindings just clears it because
 * nothing is written into the views.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.R;

public class AuthorityBinding extends FragmentBindingBase {
    /**
     * Maps each view id to its slot in the array mapBindings returns, and the casts in the private
     * constructor depend on these exact slot numbers.
     */
    public static final SparseIntArray sparseIds = new SparseIntArray();
    /**
     * Every bit starts set, so hasPendingBindings() reports pending work until executeBindings() clears it.
     */
    public long pendingFlags = -1L;
    public final LinearLayout rootLayout;

    static {
        sparseIds.put(R.id.ic_cancel, 1);
        sparseIds.put(R.id.folderName, 2);
        sparseIds.put(R.id.tv_message_authorityguide, 3);
        sparseIds.put(R.id.rvAuthority, 4);
    }

    public AuthorityBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sparseIds));
    }

    // The layout's views are mapped once and picked by index
    private AuthorityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[2], (ImageView) bindings[1],
                (RecyclerView) bindings[4], (TextView) bindings[3]);

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean varSet = true;
        return varSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
