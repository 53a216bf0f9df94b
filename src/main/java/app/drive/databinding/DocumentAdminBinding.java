/*
 * Concrete binding for the document administration screen. The constructor maps 40 view slots,
 * including one toolbar layout included under the root, passes them to
 * FragmentChangeRetentionBinding, clears the tags on the root, title and subtitle views and calls
 * invalidateAll(). The next executeBindings() fills the title and subtitle from string resources
 * and runs the toolbar's bindings; passes without bit 0x2 only run the toolbar's bindings.
 * hasPendingBindings() and invalidateAll() both reach into toolbarInclude too, so the included
 * binding is kept in step with this one.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.helper.widget.AppSpinner;

import androidx.databinding.DataBindingComponent;

public class DocumentAdminBinding extends FragmentChangeRetentionBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewIds;
    /**
     * invalidateAll() overwrites this at the end of the constructor, so the all-bits value only holds until
     * that call.
     */
    public long dirtyFlags = -1L;
    public final ConstraintLayout rootLayout;

    static {
        // 40 slots, matching the count given to mapBindings. The one include sits inside the view
        // at slot 0 (the root), is inflated from common_toolbar_layout, and its binding lands in
        // slot 3.
        includes = new ViewDataBinding.IncludedLayouts(40);
        includes.setIncludes(0, new String[]{"common_toolbar_layout"}, new int[]{3}, new int[]{R.layout.common_toolbar_layout});
        // Ids for the views without bound expressions, in slots 4 to 39; slots 0 to 3 are the
        // root, the two directly bound text views and the toolbar include, which have no entry
        // here.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.svContent, 4);
        viewIds.put(R.id.clParent, 5);
        viewIds.put(R.id.tvCategoryLabel, 6);
        viewIds.put(R.id.tvCategoryName, 7);
        viewIds.put(R.id.llInfo, 8);
        viewIds.put(R.id.tvBatchInfo, 9);
        viewIds.put(R.id.tvSelectedFileLabel, 10);
        viewIds.put(R.id.tvFileName, 11);
        viewIds.put(R.id.tvViewAll, 12);
        viewIds.put(R.id.tvModifiedExpirationDateLabel, 13);
        viewIds.put(R.id.rlCalender, 14);
        viewIds.put(R.id.tvCalender, 15);
        viewIds.put(R.id.divider, 16);
        viewIds.put(R.id.ivCalender, 17);
        viewIds.put(R.id.tvCalenderLabel, 18);
        viewIds.put(R.id.spaceModifiedDate, 19);
        viewIds.put(R.id.llDocumentAdministratorLabel, 20);
        viewIds.put(R.id.flDocumentAdministrator, 21);
        viewIds.put(R.id.spinnerDocumentAdministrator, 22);
        viewIds.put(R.id.clDocumentAdministrator, 23);
        viewIds.put(R.id.tvDocumentAdministrator, 24);
        viewIds.put(R.id.pbAdministrators, 25);
        viewIds.put(R.id.iVDropDown, 26);
        viewIds.put(R.id.tvDocumentAdministratorNote, 27);
        viewIds.put(R.id.llRequestReasonLabel, 28);
        viewIds.put(R.id.flDocumentReason, 29);
        viewIds.put(R.id.spinnerDocumentReason, 30);
        viewIds.put(R.id.clDocumentReason, 31);
        viewIds.put(R.id.tvDocumentReason, 32);
        viewIds.put(R.id.pbReason, 33);
        viewIds.put(R.id.iVReasonDropDown, 34);
        viewIds.put(R.id.etEnterReason, 35);
        viewIds.put(R.id.tvTextCounter, 36);
        viewIds.put(R.id.tvReasonNote, 37);
        viewIds.put(R.id.llFileList, 38);
        viewIds.put(R.id.rvFiles, 39);
    }

    public DocumentAdminBinding(DataBindingComponent bindingComponent, View root) {
        // The array has 40 entries: slots 0 to 2, the include at slot 3 and the ids in viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 40, includes, viewIds));
    }

    // Receives the views found in the inflated layout.
    private DocumentAdminBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count; onFieldChange() still returns false for every field.
        // Each argument is cast from its slot in the order FragmentChangeRetentionBinding's
        // constructor takes them, for example slot 3 is the ToolbarHeaderBinding and slot 39 the
        // RecyclerView.
        super(bindingComponent, root, 1,
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[23], (androidx.constraintlayout.widget.ConstraintLayout) bindings[31], (androidx.constraintlayout.widget.ConstraintLayout) bindings[5],
                (android.view.View) bindings[16],
                (androidx.appcompat.widget.AppCompatEditText) bindings[35],
                (android.widget.FrameLayout) bindings[21], (android.widget.FrameLayout) bindings[29],
                (androidx.appcompat.widget.AppCompatImageView) bindings[26], (androidx.appcompat.widget.AppCompatImageView) bindings[34],
                (android.widget.ImageView) bindings[17],
                (android.widget.LinearLayout) bindings[20], (android.widget.LinearLayout) bindings[38], (android.widget.LinearLayout) bindings[8],
                (android.widget.LinearLayout) bindings[28], (android.widget.ProgressBar) bindings[25],
                (android.widget.ProgressBar) bindings[33], (android.widget.RelativeLayout) bindings[14],
                (androidx.recyclerview.widget.RecyclerView) bindings[39],
                (android.widget.Space) bindings[19], (AppSpinner) bindings[22], (AppSpinner) bindings[30],
                (android.widget.ScrollView) bindings[4],
                (ToolbarHeaderBinding) bindings[3], (android.widget.TextView) bindings[9],
                (android.widget.TextView) bindings[15],
                (android.widget.TextView) bindings[18], (android.widget.TextView) bindings[6],
                (android.widget.TextView) bindings[7],
                (android.widget.TextView) bindings[24], (android.widget.TextView) bindings[1],
                (android.widget.TextView) bindings[27],
                (android.widget.TextView) bindings[32], (android.widget.TextView) bindings[11],
                (android.widget.TextView) bindings[13],
                (android.widget.TextView) bindings[37], (android.widget.TextView) bindings[2],
                (android.widget.TextView) bindings[10],
                (android.widget.TextView) bindings[36], (android.widget.TextView) bindings[12]);
        // Slot 0 is the root ConstraintLayout, kept in this class rather than the base class.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root, title and subtitle views are the ones executeBindings() writes to.
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        // Stores this binding on the root view under androidx.databinding.library.R.id.dataBinding so it can be looked up
        // from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Sets the first-pass bit, invalidates the toolbar include and schedules a rebind;
        // executeBindings() runs later, not inside this constructor.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock, so a setter or invalidateAll() that runs
        // during this pass leaves its bits for the next pass instead of losing them.
        long _dirtyFlags = 0;
        synchronized (this) {
            _dirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        // Only invalidateAll() sets bit 0x2, so the title and subtitle strings are applied on the first pass
        // after invalidateAll() and not on later passes.
        if ((_dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, (CharSequence)(this.titleView.getResources().getString(R.string.documents_administrator)));
            TextViewBindingAdapter.setText(this.subtitleView, (CharSequence)(this.subtitleView.getResources().getString(R.string.request_reasons)));
        }
        // Runs on every pass, whatever the flags, after this binding's title and subtitle are set.
        executeBindingsOn(this.toolbarInclude);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every id as handled and stores nothing.
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A pending pass in the included toolbar counts as pending here too, even when this
        // binding's own flags are 0.
        if (this.toolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping any pending bits; 0x2 is the only bit
            // executeBindings() tests.
            dirtyFlags = 0x2L;
        }
        // The toolbar is invalidated before this binding asks for a rebind, so it is already dirty
        // when executeBindingsOn() reaches it.
        this.toolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field asks for a rebind.
        return false;
    }
}
