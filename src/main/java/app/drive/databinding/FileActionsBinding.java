/*
 * Declares the fields shared by a file-action form binding: four text values with getters and
 * abstract setters, plus a few input views kept as fields. The constructor receives every mapped
 * view, links the included toolbar binding as a child, and keeps the name, verification id and
 * verification code inputs and the name error text.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.helper.widget.DriveEditText;

public abstract class FileActionsBinding extends ViewDataBinding {

    /**
     * The four text fields start null, as Java object fields do, and the getters below return them
     * as stored.
     */
    public String mDescriptionText;

    public String mRenameText;

    public String mFolderName;

    public String mNoteText;

    public abstract void setDescriptionText(String descriptionText);

    public abstract void setRenameText(String renameText);

    public abstract void setFolderName(String folderName);

    public abstract void setNoteText(String noteText);

    public String getDescriptionText() {
        return mDescriptionText;
    }

    public String getRenameText() {
        return mRenameText;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public String getNoteText() {
        return mNoteText;
    }


    /**
     * mEmailInput holds the etVerificationId view and mCodeInput holds the etVerificationcode
     * view, so the field names differ from the parameter names.
     */
    public final ToolbarHeaderBinding mToolbarInclude;
    public final EditText mNameInput;
    public final EditText mCodeInput;
    public final EditText mEmailInput;
    public final TextView mErrorText;

    /**
     * Constructor for binding view with layout attributes.
     */
    public FileActionsBinding(final Object bindingComponent, final View root, final int localFieldCount
            , final ToolbarHeaderBinding toolbarInclude, final Button btCreate, final Button btReset, final Button btSubmit,
                                 final ConstraintLayout clDescription, final ConstraintLayout clFolderName, final ConstraintLayout clNote,
                                 final ConstraintLayout clResetNote, final ConstraintLayout clVerificationId, final ConstraintLayout clVerificationcode,
                                 final ConstraintLayout errorView, final ConstraintLayout clName, final EditText etName, final EditText etNote, final DriveEditText etRequestNote,
                                 final EditText etVerificationId, final EditText etVerificationcode, final LinearLayout llButton,
                                 final NestedScrollView scrollView, final RelativeLayout sheetTitleLayout, final RecyclerView tRecyclerView,
                                 final TextView tvDescription, final TextView tvFolderName, final TextView tvNameError,  final TextView tvNameTitle
    ) {
        super(bindingComponent, root, localFieldCount);
        // The toolbar include may be null. The field keeps the value either way, but it is linked
        // as a child only when present.
        this.mToolbarInclude = toolbarInclude;
        // Link the included toolbar binding to this one.
        if (toolbarInclude != null) {
            setContainedBinding(toolbarInclude);
        }
        this.mNameInput = etName;
        this.mEmailInput = etVerificationId;
        this.mCodeInput = etVerificationcode;
        this.mErrorText = tvNameError;
    }
}
