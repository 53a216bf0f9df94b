package app.drive.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.ViewDataBinding;

import e.g.a.a.g.manage.IntValueListener;
import com.lansabex.brity.drive.data.base.MoreItem;

/**
 * This is a abstract class for a binding layout file only.
 * Not a regular view binding class.
 */
public abstract class AbstractCheckableItemBinding extends ViewDataBinding {
  /**
   * Layout variables, null until set. checkBox is the only view this class keeps.
   */
  public MoreItem item;
  public Integer position;
  public IntValueListener selectionCallback;
  public final CheckBox checkBox;
  public AbstractCheckableItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
  }

}
