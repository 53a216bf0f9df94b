/*
 * Shows a title and a status message on a verification form. setTitle and setSubtitle store text
 * and mark dirty bits 8 and 16, and invalidateAll marks bit 32 for a full pass. executeBindings
 * copies the bits, writes the title into closeView and the message into titleView, and hides
 * titleView unless the message matches one of three status strings from resources. During a pass
 * it also records each branch it takes in higher bits of its local copy; those bits never reach
 * mDirtyFlags.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.helper.widget.DriveEditText;
import com.lansabex.docviewer.R;

public class CodeVerificationBindingImpl extends SearchBinding {

    public static final SparseIntArray sViewIds;
    static {
        // Indices 3 to 17 are filled by id. Indices 0 to 2 are absent here, and mapBindings fills
        // them from the layout's own binding tags.
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.scrollView, 3);
        sViewIds.put(com.lansabex.brity.drive.R.id.temp1, 4);
        sViewIds.put(com.lansabex.brity.drive.R.id.tvSelectedCompany, 5);
        sViewIds.put(com.lansabex.brity.drive.R.id.ivCompanyArrow, 6);
        sViewIds.put(com.lansabex.brity.drive.R.id.progressBar, 7);
        sViewIds.put(com.lansabex.brity.drive.R.id.ll_text, 8);
        sViewIds.put(com.lansabex.brity.drive.R.id.tvHeaderTitle, 9);
        sViewIds.put(com.lansabex.brity.drive.R.id.tvVerificationIns, 10);
        sViewIds.put(com.lansabex.brity.drive.R.id.userEmailAddress, 11);
        sViewIds.put(com.lansabex.brity.drive.R.id.clCodeVerificationfwd, 12);
        sViewIds.put(com.lansabex.brity.drive.R.id.clEnterCode, 13);
        sViewIds.put(com.lansabex.brity.drive.R.id.etVerificationCode, 14);
        sViewIds.put(com.lansabex.brity.drive.R.id.btReSend, 15);
        sViewIds.put(com.lansabex.brity.drive.R.id.cancelBtn, 16);
        sViewIds.put(com.lansabex.brity.drive.R.id.okButton, 17);
    }
    public final RelativeLayout mRootLayout;
    // Dirty flags; -1 marks every binding as dirty.
    public long mDirtyFlags = -1L;

    /**
     * Constructor for binding view with layout attributes.
     */
    public CodeVerificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, null, sViewIds));
    }

    // Receives the views mapped once by the public constructor.
    private CodeVerificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0 , (Button) bindings[15]
                , (TextView) bindings[16]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[13]
                , (DriveEditText) bindings[14]
                , (ImageView) bindings[6]
                , (LinearLayout) bindings[8]
                , (TextView) bindings[17]
                , (TextView) bindings[2]
                , (RelativeLayout) bindings[7]
                , (ScrollView) bindings[3]
                , (AppCompatImageView) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[9]
                , (TextView) bindings[5]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
        );
        this.mRootLayout = (RelativeLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // titleView and closeView are the two views whose text is bound; their mapping tags are
        // cleared like the root's.
        this.titleView.setTag(null);
        this.closeView.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // This replaces the -1 initial flags with bit 32 alone, the full-rebind bit, so the first
        // executeBindings() pass takes every branch.
        invalidateAll();
    }

    /**
     * Marks all bindings dirty and schedules a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 32;
        }
        requestRebind();
    }

    /**
     * Gives information to Data Binding whether there are any pending bindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the passed value to the variable with the given id.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 20 and 23 reach the title and subtitle setters, ids 22, 15 and 14 also return true,
        // and any other id returns false.
        if (22 == variableId) {
            String query = (String) variable;
        } else if (15 == variableId) {
            String destination = (String) variable;
        } else if (14 == variableId) {
            String hintText = (String) variable;
        } else if (20 == variableId) {
            setTitle((java.lang.String) variable);
        } else if (23 == variableId) {
            setSubtitle((java.lang.String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSubtitle(String subtitle) {
        // The subtitle is kept in hint, which executeBindings() shows in titleView. The value is written before
        // the bit, so any pass that clears bit 16 reads the new text.
        this.hint = subtitle;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setTitle(String title) {
        // The title is kept in query and shown in closeView whenever bit 8 or 32 is set.
        this.query = title;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void executeBindings() {
        long dirtyFlags;
        String title;
        String subtitle;
        synchronized (this) {
            // Copying and clearing under the lock means a setter called during this pass sets a
            // fresh bit and triggers another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        title = this.query;
        subtitle = this.hint;

        boolean hintTextInputExpired = false;
        boolean hintTextInvalidCode = false;
        boolean hintTextNotMatch = false;
        boolean viewToBexpired = true;
        // Defaults to VISIBLE and is only replaced with GONE inside the mask-48 branch below.
        int androidxAppcompatWidgetAppCompatTextViewAndroidTextViewGoneVisibility = View.VISIBLE;
        // Mask 48 is bits 16 and 32: a new subtitle or a full invalidation. A null subtitle leaves
        // all three tests false, so titleView ends up GONE with no text.
        if ((dirtyFlags & 48) != 0) {
            if (subtitle != null) {
                // This is an exact match with the expiry string; the two later tests use contains
                // instead.
                hintTextInputExpired = subtitle.equals(titleView.getResources().getString(com.lansabex.brity.drive.R.string.input_time_expire));
            }
            if ((dirtyFlags & 48) != 0) {
                if (hintTextInputExpired) {
                    // Bits 64 to 2048 only mark, in this local copy, which branch of each test
                    // ran. Here 256 means the expiry test failed and the invalid-code test must
                    // run.
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
        }
        if ((dirtyFlags & 256) != 0) {
            if (subtitle != null) {
                hintTextInvalidCode = subtitle.contains(titleView.getResources().getString(com.lansabex.brity.drive.R.string.incorrect_verification_code));
            }
        }
        if ((dirtyFlags & 48) != 0) {
            // Expiry forces the invalid-code flag true, so the not-match test is skipped, as with
            // a short-circuit OR.
            if (hintTextInputExpired) {
                hintTextInvalidCode = true;
            }
            if ((dirtyFlags & 48) != 0) {
                if (hintTextInvalidCode) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }
        } else {
            // Without bit 16 or 32 the flag stays false, and the visibility block below is skipped
            // anyway.
            hintTextInvalidCode = false;
        }
        if ((dirtyFlags & 1024) != 0) {
            if (subtitle != null) {
                hintTextNotMatch = subtitle.contains(titleView.getResources().getString(com.lansabex.brity.drive.R.string.incorrect_code));
            }
        }
        // viewToBexpired ends true if any of the three tests passed. Example: a subtitle
        // containing the incorrect_verification_code text sets bit 256, then hintTextInvalidCode
        // becomes true, so bit 2048 skips the incorrect_code test and the view stays VISIBLE. A
        // subtitle matching none of the three gives GONE.
        if ((dirtyFlags & 48) != 0) {
            if (!hintTextInvalidCode) {
                viewToBexpired = hintTextNotMatch;
            }
            if ((dirtyFlags & 48) != 0) {
                if (viewToBexpired) {
                    dirtyFlags |= 128;
                } else {
                    dirtyFlags |= 64;
                }
            }
            if (!viewToBexpired) {
                androidxAppcompatWidgetAppCompatTextViewAndroidTextViewGoneVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 48) != 0) {
            TextViewBindingAdapter.setText(this.titleView, (CharSequence)(subtitle));
            this.titleView.setVisibility(androidxAppcompatWidgetAppCompatTextViewAndroidTextViewGoneVisibility);
        }
        // Mask 40 is bits 8 and 32, so a subtitle-only change (bit 16) leaves closeView untouched.
        if ((dirtyFlags & 40) != 0) {
            TextViewBindingAdapter.setText(this.closeView, (CharSequence)title);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
