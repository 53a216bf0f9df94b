/*
 * Binds a toolbar layout that has no variables. The constructor maps 17 slots, and
 * ToolbarHeaderBinding keeps three of them: the root Toolbar, the toolbar_title text and the
 * ivBack image. invalidateAll() marks bit 1 and executeBindings() only clears it, so a rebind
 * changes no view.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lansabex.brity.drive.R;

import androidx.databinding.DataBindingComponent;

public class ToolbarActionsBinding extends ToolbarHeaderBinding {
    /**
     * Maps the sixteen child view ids to slots 1 to 16. Slot 0 is the root Toolbar, the only view
     * whose tag the constructor clears.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    public long dirtyFlags;

    static {
        VIEW_IDS.put(R.id.ivCancel, 1);
        VIEW_IDS.put(R.id.ivBack, 2);
        VIEW_IDS.put(R.id.toolbar_title, 3);
        VIEW_IDS.put(R.id.ivSend, 4);
        VIEW_IDS.put(R.id.ivInfo, 5);
        VIEW_IDS.put(R.id.ivfilter, 6);
        VIEW_IDS.put(R.id.ivAddCopyMove, 7);
        VIEW_IDS.put(R.id.ivTick, 8);
        VIEW_IDS.put(R.id.moreIv, 9);
        VIEW_IDS.put(R.id.llPartnerButton, 10);
        VIEW_IDS.put(R.id.ivTickPartner, 11);
        VIEW_IDS.put(R.id.ivCancelPartnerDept, 12);
        VIEW_IDS.put(R.id.search, 13);
        VIEW_IDS.put(R.id.ivInfoLink, 14);
        VIEW_IDS.put(R.id.ivAdd, 15);
        VIEW_IDS.put(R.id.moreIvQuick, 16);
    }

    public ToolbarActionsBinding(DataBindingComponent bindingComponent, View view) {
        // No IncludedLayouts are passed because this binding has no includes.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 17, null, VIEW_IDS));
    }

    private ToolbarActionsBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // The views go to ToolbarHeaderBinding in its parameter order, not slot order. Slot 2
        // (ivBack) lands in the third image parameter, which it keeps as icon, and slot 3 becomes
        // title.
        super(bindingComponent, view, 0, (ImageView) objArr[15], (ImageView) objArr[7], (ImageView) objArr[2], (ImageView) objArr[1], (ImageView) objArr[12], (ImageView) objArr[5], (ImageView) objArr[14], (ImageView) objArr[4], (ImageView) objArr[8], (ImageView) objArr[11], (ImageView) objArr[6], (LinearLayout) objArr[10], (ImageView) objArr[9], (ImageView) objArr[16], (ImageView) objArr[13], (Toolbar) objArr[0], (TextView) objArr[3]);
        this.dirtyFlags = -1;
        this.toolbar.setTag((Object) null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Called last, so the binding starts with bit 1 set and hasPendingBindings() returns true
        // until the first pass clears it.
        invalidateAll();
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
    public boolean setVariable(int i, Object obj) {
        // Any variable id is reported as handled, and nothing is stored.
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
