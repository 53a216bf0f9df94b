/*
 * Concrete verification binding that shows mailText and smsText in two TextViews and hosts a
 * toolbar include. The constructor maps 14 view slots, clears the tags on the bound views and
 * calls invalidateAll(). Each setter stores its text, ORs its own dirty bit and requests a rebind;
 * executeBindings() writes a view when its text's bit or the first-pass bit is set, then runs the
 * toolbar's bindings. hasPendingBindings() and invalidateAll() also cover the toolbar include.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.common.CustomNestedScrollView;

import androidx.databinding.DataBindingComponent;

public class VerificationBinding extends VerificationBaseBinding  {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewIds;
    static {
        // 14 slots. The include sits inside the view in slot 1 (the ConstraintLayout), comes from
        // common_toolbar_layout, and its binding lands in slot 4.
        includes = new ViewDataBinding.IncludedLayouts(14);
        includes.setIncludes(1, new String[]{"common_toolbar_layout"}, new int[]{4}, new int[]{R.layout.common_toolbar_layout});
        // Ids for the unbound views, in slots 5 to 13; slots 0 to 4 hold the scroll root, the
        // ConstraintLayout, the SMS and mail text views and the toolbar include.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.tvHeaderTitle, 5);
        viewIds.put(R.id.tvVerificationIns, 6);
        viewIds.put(R.id.clSMSVerification, 7);
        viewIds.put(R.id.ivSmsIcon, 8);
        viewIds.put(R.id.cLayoutSMS, 9);
        viewIds.put(R.id.tvSMS, 10);
        viewIds.put(R.id.clMailVerification, 11);
        viewIds.put(R.id.ivEmailIcon, 12);
        viewIds.put(R.id.tvKnoxMail, 13);
    }

    public final CustomNestedScrollView scrollRoot;
    public final ConstraintLayout rootLayout;
    /**
     * Bits: 0x2 is mailText, 0x4 is smsText, and 0x8 is the first pass set by invalidateAll().
     */
    public long dirtyFlags = -1L;

    public VerificationBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, viewIds));
    }

    // Receives the views found in the inflated layout.
    private VerificationBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        // One local field is passed. The casts follow VerificationBaseBinding's parameter order:
        // slot 4 is the toolbar binding, slot 3 becomes mailView and slot 2 becomes smsView.
        super(bindingComponent, root, 1,
                (ToolbarHeaderBinding) bindings[4], (androidx.constraintlayout.widget.ConstraintLayout) bindings[9], (androidx.constraintlayout.widget.ConstraintLayout) bindings[11], (androidx.constraintlayout.widget.ConstraintLayout) bindings[7], (android.widget.ImageView) bindings[12], (android.widget.ImageView) bindings[8], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[13], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[6]);
        this.scrollRoot = (CustomNestedScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.mailView.setTag(null);
        this.smsView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 19 and 21 match the ids the two setters pass to notifyPropertyChanged(); other ids
        // return false, and a non-String value fails the cast.
        if (19 == variableId) {
            setMailText((java.lang.String) variable);
        }
        else if (21 == variableId) {
            setSmsText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A pending pass in the toolbar include counts as pending here as well.
        if (toolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits. The toolbar's invalidateAll() runs before this binding's requestRebind().
            dirtyFlags = 0x8L;
        }
        toolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public void setMailText(String MailText) {
        this.mailText = MailText;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setSmsText(String SmsText) {
        this.smsText = SmsText;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Both texts are read after the flags are taken, so a setter running during this pass has
        // its value either written now or flagged again for the next pass.
        java.lang.String mailText = this.mailText;
        java.lang.String smsText = this.smsText;

        // 0xa is the mail bit or the first-pass bit, 0xc the SMS bit or the first-pass bit.
        // Example: after construction the flags are 0x8, and setMailText() makes them 0xa; both
        // tests pass, so the first pass also writes smsText, null if never set. A later
        // setSmsText() alone gives 0x4, which updates only smsView.
        if ((dirtyFlags & 0xaL) != 0) {

                TextViewBindingAdapter.setText(this.mailView, (CharSequence)mailText);
        }
        if ((dirtyFlags & 0xcL) != 0) {

                TextViewBindingAdapter.setText(this.smsView, (CharSequence)smsText);
        }
        // Runs on every pass, after the mail and SMS views are written.
        executeBindingsOn(toolbarInclude);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field asks for a rebind.
        return false;
    }
}
