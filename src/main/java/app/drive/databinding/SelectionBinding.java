/*
 * Abstract binding for a selection layout holding five child bindings. The constructor stores the
 * child bindings, registers each non-null one with setContainedBinding, and keeps
 * driveActionLayout as rootLayout; the other views it receives are not stored. Subclasses
 * implement setFileItem, which FilesLayoutBinding calls with its item whenever bit 1 or 2 of its
 * flags is set.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import e.g.a.a.g.callback.ActionListener;

public abstract class SelectionBinding extends ViewDataBinding {
    public ActionListener item;
    public final FileItemBaseBinding barBinding;
    public final FileItemBaseBinding selectAllBinding;
    public final FileItemBaseBinding countBinding;
    public final FileItemBaseBinding clearBinding;
    public final FileItemBaseBinding shareBinding;
    public final LinearLayout rootLayout;

    /**
     * Fields take parameters under other names: barBinding gets clearAllBinding, selectAllBinding
     * floatButtonFDBinding, countBinding floatButtonFFBinding, clearBinding floatButtonFCBinding
     * and shareBinding floatButtonFRBinding. Five parameters share the type FileItemBaseBinding,
     * so a swapped argument still compiles.
     */
    public SelectionBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clearAllSelection,
                               FileItemBaseBinding clearAllBinding, ImageView downArrow, LinearLayout mergeFloatButtonLayout,
                               FileItemBaseBinding floatButtonFCBinding, FileItemBaseBinding floatButtonFDBinding,
                               FileItemBaseBinding floatButtonFFBinding, FileItemBaseBinding floatButtonFRBinding,
                               LinearLayout driveActionLayout, TextView selectedItemCount, View recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);

        this.barBinding = clearAllBinding;
        // Missing children are skipped, and present ones get this binding as their container.
        if (this.barBinding != null) {
            setContainedBinding(this.barBinding);
        }
        this.selectAllBinding = floatButtonFDBinding;
        if (this.selectAllBinding != null) {
            setContainedBinding(this.selectAllBinding);
        }
        this.countBinding = floatButtonFFBinding;
        if (this.countBinding != null) {
            setContainedBinding(this.countBinding);
        }
        this.clearBinding = floatButtonFCBinding;
        if (this.clearBinding != null) {
            setContainedBinding(this.clearBinding);
        }
        this.shareBinding = floatButtonFRBinding;
        if (this.shareBinding != null) {
            setContainedBinding(this.shareBinding);
        }
        this.rootLayout = driveActionLayout;
    }

    public abstract void setFileItem(ActionListener item);

}
