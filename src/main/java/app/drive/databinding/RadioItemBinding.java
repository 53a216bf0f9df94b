/*
 * Binds one selectable row: a radio button shows an item's name and checked state, and a click
 * reports the row's position to a selection callback. Setting item, position or callback each ORs
 * in its own dirty bit and requests a rebind. executeBindings updates the button only when the
 * item changed or on a full invalidation, when it also attaches the click listener. Position and
 * callback are never pushed into views; onClick reads them when the button is pressed.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.drive.base.ui.generated.callback.ClickListener;
import e.g.a.a.g.manage.IntValueListener;
import com.lansabex.brity.drive.data.base.MoreItem;

public class RadioItemBinding extends AbstractRadioItemBinding implements ClickListener.ClickCallbackHandler {

  /**
   * Bits: 0x1 item, 0x2 position, 0x4 callback, 0x8 full invalidation.
   */
  public long dirtyFlags = -1L;
  public final ConstraintLayout rootLayout;
  public final View.OnClickListener clickListener;

  public RadioItemBinding(DataBindingComponent bindingComponent, View root) {
    // Two views are mapped by tag: the root at index 0 and the radio button at index 1, with no
    // includes or id lookups.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  private RadioItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (RadioButton) bindings[1]
    );
    this.radioButton.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Source id 1 is passed to onClick, which handles a single button and ignores the id.
    this.clickListener = new ClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Ids 11, 24 and 12 select item, position and callback; any other id returns false.
    if (11 == variableId) {
      setItem((MoreItem) variable);
    } else if (24 == variableId) {
      setPosition((Integer) variable);
    } else if (12 == variableId) {
      setSelectionCallback((IntValueListener) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(MoreItem Item) {
    this.item = Item;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  public void setPosition(Integer Position) {
    this.position = Position;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(24);
    super.requestRebind();
  }

  public void setSelectionCallback(IntValueListener SelectionCallback) {
    this.selectionCallback = SelectionCallback;
    synchronized (this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String itemName = null;
    boolean itemSelected = false;

    MoreItem item = this.item;

    // Mask 0x9 is item or full invalidation; changing only the position or callback leaves the
    // text and checked state untouched.
    if ((dirtyFlags & 0x9L) != 0) {

      // A null item leaves the name null and selected false, so the button is cleared and shown
      // unchecked.
      if (item != null) {
        // read item.name
        itemName = item.getName();
        // read item.selected
        itemSelected = item.getSelected();
      }
    }
    if ((dirtyFlags & 0x9L) != 0) {

      // Comparing first skips setChecked when the state already matches, so the button's own
      // change listeners do not fire for a no-op.
      if (this.radioButton.isChecked() != itemSelected) {
        this.radioButton.setChecked(itemSelected);
      }
    TextViewBindingAdapter.setText((TextView) this.radioButton, (CharSequence) itemName);
    }


    // The click listener is attached only on a full invalidation, which the constructor triggers,
    // so it is set once per binding.
    if ((dirtyFlags & 0x8L) != 0) {

      this.radioButton.setOnClickListener(this.clickListener);
    }
  }

  // Listener Stub Implementations
  @Override
  public final void onClick(int sourceId, View callbackArg0) {

    // Position and callback are read at click time. Example: after setPosition(3), the next press
    // sends 3 to onIntSelected without any rebind.
    Integer position = this.position;
    // selectionCallback != null
    boolean selectionCallbackJavaLangObjectNull = false;
    // selectionCallback
    IntValueListener selectionCallback = this.selectionCallback;


    selectionCallbackJavaLangObjectNull = (selectionCallback) != (null);
    // A press with no callback set does nothing.
    if (selectionCallbackJavaLangObjectNull) {


      selectionCallback.onIntSelected(position);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
