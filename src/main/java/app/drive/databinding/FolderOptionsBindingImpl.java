/*
 * Shows two labels whose text depends on whether the bound folder name equals the shared_to_me
 * string resource. setFolderName stores the name, sets bit 1 and requests a rebind; invalidateAll
 * sets bit 2 for a full refresh. executeBindings takes and clears the bits and, when either bit is
 * set, chooses one pair of label texts or the other and writes both text views together.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.R;

public class FolderOptionsBindingImpl extends FolderOptionsBinding {
    public static final SparseIntArray viewsWithIds = new SparseIntArray();
    /**
     * Slot 2 of the layout; this class fills it and clears its tag in the constructor, not the
     * superclass.
     */
    public final TextView statusText;
    public final TextView sectionText;
    /**
     * Bit 1 marks a new folderName and bit 2 a full refresh; executeBindings tests both at once
     * through the mask 3.
     */
    public long dirtyFlags;

    static {
        // Slots 3 to 10 are the four rows and their icons; slot 0 is the root and slots 1 and 2
        // the two labels, which have no id entry.
        viewsWithIds.put(R.id.optionOneLl, 3);
        viewsWithIds.put(R.id.optionOneIv, 4);
        viewsWithIds.put(R.id.optionThreeLl, 5);
        viewsWithIds.put(R.id.optionThreeIv, 6);
        viewsWithIds.put(R.id.optionTwoLl, 7);
        viewsWithIds.put(R.id.optionTwoIv, 8);
        viewsWithIds.put(R.id.optionFourLl, 9);
        viewsWithIds.put(R.id.optionFourIv, 10);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean z = true;
        // 18 is the only variable id this layout takes; any other id returns false.
        if (18 == variableId) {
            setFolderName((String) variable);
        } else {
            z = false;
        }
        return z;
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
            // Assigned, not ORed, since bit 2 alone makes executeBindings rebuild both labels.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    public FolderOptionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, null, viewsWithIds));
    }

    private FolderOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, becomes optionsLayout; slots 3 to 10 go to row and icon parameters the
        // superclass receives but does not keep.
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (ImageView) bindings[10], (LinearLayout) bindings[9], (ImageView) bindings[4], (LinearLayout) bindings[3], (ImageView) bindings[6], (LinearLayout) bindings[5], (ImageView) bindings[8], (LinearLayout) bindings[7]);
        this.dirtyFlags = -1;
        this.optionsLayout.setTag(null);
        this.sectionText = (TextView) bindings[1];
        this.sectionText.setTag(null);
        this.statusText = (TextView) bindings[2];
        this.statusText.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void setFolderName(String folderName) {
        this.folderName = folderName;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        boolean equals;
        boolean flag;
        String detLabel;
        String mBandSubTitle;
        // Zero, the baseline every mask test below compares against.
        long dirtyFlags3 = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = dirtyFlags3;
        }
        equals = false;
        String folderName = this.folderName;
        flag = false;
        String str = null;
        // Example: after only setFolderName the bits are 1, and 1 & 3 = 1, so the labels are
        // recomputed; after a pass with no new calls the bits are 0 and the labels keep their old
        // text.
        if ((dirtyFlags & 3) != dirtyFlags3) {
            // Both labels switch depending on whether the shown section is "shared to me"
            if (folderName != null) {
                // Each label's flag compares the name with the shared_to_me text loaded through
                // that label's own view Resources.
                equals = folderName.equals(this.statusText.getResources().getString(R.string.shared_to_me));
                flag = folderName.equals(this.sectionText.getResources().getString(R.string.shared_to_me));
            }
            if ((dirtyFlags & 3) != dirtyFlags3) {
                if (equals) {
                    // The branch bits 8/4 and 32/16 are set only in this local copy, to note which
                    // label text was chosen.
                    dirtyFlags = dirtyFlags | 8;
                } else {
                    dirtyFlags = dirtyFlags | 4;
                }
            }
            if ((dirtyFlags & 3) != dirtyFlags3) {
                if (flag) {
                    dirtyFlags = dirtyFlags | 32;
                } else {
                    dirtyFlags = dirtyFlags | 16;
                }
            }
            // Example: a name equal to shared_to_me gives shared_files here and Workgroups below;
            // any other name gives to_be_expired_files and my_files.
            detLabel = this.statusText.getResources().getString(equals ? R.string.shared_files : R.string.to_be_expired_files);
            if (flag) {
                mBandSubTitle = this.sectionText.getResources().getString(R.string.Workgroups);
            } else {
                mBandSubTitle = this.sectionText.getResources().getString(R.string.my_files);
            }
        } else {
            detLabel = null;
            mBandSubTitle = null;
        }
        if ((dirtyFlags & 3) != dirtyFlags3) {
            // Both labels are written in the same pass, so they always reflect the same
            // folderName.
            TextViewBindingAdapter.setText(this.sectionText, (CharSequence) mBandSubTitle);
            TextViewBindingAdapter.setText(this.statusText, (CharSequence) detLabel);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
