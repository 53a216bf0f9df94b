/*
 * Binds four strings to four text views of a compose-mail layout and passes rebinds on to an
 * included toolbar binding. The constructor maps the inflated view tree into 26 slots and hands
 * them to the superclass. It ends with invalidateAll(), so the first pass pushes every text. Each
 * setter stores its value, marks one dirty bit and requests a rebind. executeBindings() then takes
 * and clears the bits under the object lock and writes only the texts whose own bit, or the
 * full-refresh bit, was set.
 */
package app.drive.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.helper.widget.DriveEditText;

import androidx.databinding.DataBindingComponent;

/**
 * Dirty bits are 2 for description, 4 for note, 8 for rename, 16 for folder name and 32 for full
 * refresh. Each setter marks its own bit, and executeBindings() clears every bit while pushing the matching
 * texts.
 */
public class ComposeMailBinding extends FileActionsBinding {
    /**
     * Slot 0 is the root, and its include of common_toolbar_layout fills slot 5 with a binding.
     * The private constructor passes that binding to the superclass as a ToolbarHeaderBinding.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(26);
    /**
     * Maps the ids of views that have no bound expression to slot indices 6 to 25, so
     * mapBindings() places them where the private constructor reads them.
     */
    public static final SparseIntArray VIEW_IDS;
    /**
     * Read and replaced only inside synchronized (this) blocks. A setter that runs during a
     * binding pass lands either before the snapshot or stays marked for the next pass.
     */
    public long dirtyFlags;
    public final ConstraintLayout container;

    static {
        INCLUDES.setIncludes(0, new String[]{"common_toolbar_layout"}, new int[]{5}, new int[]{R.layout.common_toolbar_layout});
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.progressBarOTOInq, 6);
        VIEW_IDS.put(R.id.clContainerView, 7);
        VIEW_IDS.put(R.id.clRecipientTitle, 8);
        VIEW_IDS.put(R.id.clCCTitle, 9);
        VIEW_IDS.put(R.id.clSentTitle, 10);
        VIEW_IDS.put(R.id.clMailTitle, 11);
        VIEW_IDS.put(R.id.tvTitle, 12);
        VIEW_IDS.put(R.id.etMailTitle, 13);
        VIEW_IDS.put(R.id.clErrorMessage, 14);
        VIEW_IDS.put(R.id.tvErrorMsg, 15);
        VIEW_IDS.put(R.id.clMailDesc, 16);
        VIEW_IDS.put(R.id.nestedScrollDesc, 17);
        VIEW_IDS.put(R.id.etMailDesc, 18);
        VIEW_IDS.put(R.id.clAttachedFilesTitle, 19);
        VIEW_IDS.put(R.id.btnAddFiles, 20);
        VIEW_IDS.put(R.id.rvAttachedFilesList, 21);
        VIEW_IDS.put(R.id.tvAttacmentIns, 22);
        VIEW_IDS.put(R.id.llActions, 23);
        VIEW_IDS.put(R.id.btnCancel, 24);
        VIEW_IDS.put(R.id.btnOk, 25);
    }

    public ComposeMailBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings() walks the view tree once and returns the 26-slot array, which both
        // super(...) and the field assignments in the private constructor read.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 26, INCLUDES, VIEW_IDS));
    }

    private ComposeMailBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 1, (ToolbarHeaderBinding) objArr[5], (Button) objArr[20], (Button) objArr[24], (Button) objArr[25], (ConstraintLayout) objArr[19], (ConstraintLayout) objArr[9], (ConstraintLayout) objArr[7], (ConstraintLayout) objArr[14], (ConstraintLayout) objArr[16], (ConstraintLayout) objArr[11], (ConstraintLayout) objArr[8], (ConstraintLayout) objArr[10], (EditText) objArr[2], (EditText) objArr[18], (DriveEditText) objArr[13], (EditText) objArr[1], (EditText) objArr[3], (LinearLayout) objArr[23], (NestedScrollView) objArr[17], (RelativeLayout) objArr[6], (RecyclerView) objArr[21], (TextView) objArr[22], (TextView) objArr[15], (TextView) objArr[4], (TextView) objArr[12]);
        // -1 sets every bit, and invalidateAll() then narrows this to the full-refresh bit 32.
        this.dirtyFlags = -1;
        // The bound views and the root have their layout tags cleared. The root view then gets
        // this binding as its dataBinding tag, so the binding can be found from the view.
        this.mNameInput.setTag((Object) null);
        this.mEmailInput.setTag((Object) null);
        this.mCodeInput.setTag((Object) null);
        this.container = (ConstraintLayout) objArr[0];
        this.container.setTag((Object) null);
        this.mErrorText.setTag((Object) null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int i, Object obj) {
        // Routes a variable id to its setter and returns true. Any other id returns false and
        // changes nothing. A value of another type makes the String cast throw ClassCastException.
        if (29 == i) {
            setDescriptionText((String) obj);
        } else if (28 == i) {
            setNoteText((String) obj);
        } else if (2 == i) {
            setRenameText((String) obj);
        } else if (9 != i) {
            return false;
        } else {
            setFolderName((String) obj);
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 32 is set, and every text check in executeBindings() includes it, so all four texts are
            // pushed on the next pass.
            this.dirtyFlags = 32;
        }
        // The toolbar include is marked fully dirty as well, so a full refresh rebinds it too on
        // the next pass.
        this.mToolbarInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toolbar also counts, so the binding reports as dirty until
        // both it and the toolbar are settled.
        if (this.mToolbarInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setDescriptionText(String str) {
        this.mDescriptionText = str;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        // Notifies observers with id 29, the same id that setVariable() routes to this setter,
        // before scheduling the rebind.
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setFolderName(String str) {
        this.mFolderName = str;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setNoteText(String str) {
        this.mNoteText = str;
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public void setRenameText(String str) {
        this.mRenameText = str;
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long j;
        synchronized (this) {
            // Snapshot and clear happen in one locked step. Setters that run after this point mark
            // bits for the following pass.
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String str = this.mDescriptionText;
        String str2 = this.mNoteText;
        String str3 = this.mRenameText;
        String str4 = this.mFolderName;
        // each bit combined with the full-refresh bit (32) selects one text to push to its view
        long j2 = j & 34;
        long j3 = j & 36;
        long j4 = j & 48;
        // Example: after setRenameText() alone, j is 8, so j & 40 is 8 and only mNameInput is
        // written, while j & 34, j & 48 and j & 36 are all 0. Rename text goes to mNameInput,
        // description to mEmailInput, folder name to mCodeInput and note to mErrorText.
        if ((j & 40) != 0) {
            TextViewBindingAdapter.setText((TextView) this.mNameInput, (CharSequence) str3);
        }
        if (j2 != 0) {
            TextViewBindingAdapter.setText((TextView) this.mEmailInput, (CharSequence) str);
        }
        if (j4 != 0) {
            TextViewBindingAdapter.setText((TextView) this.mCodeInput, (CharSequence) str4);
        }
        if (j3 != 0) {
            TextViewBindingAdapter.setText(this.mErrorText, (CharSequence) str2);
        }
        // The toolbar binding runs last, after this layout's own texts are written.
        executeBindingsOn(this.mToolbarInclude);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
