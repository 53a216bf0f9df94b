package app.drive.databinding;

import android.view.View;
import android.widget.RadioButton;

import androidx.databinding.ViewDataBinding;

import e.g.a.a.g.manage.IntValueListener;
import com.lansabex.brity.drive.data.base.MoreItem;

/**
 * This is a abstract class for a binding layout file only.
 * Not a regular view binding class.
 */
public abstract class AbstractRadioItemBinding extends ViewDataBinding {
  /**
   * These hold the layout variables. They stay null until set and are read by subclasses at bind
   * and click time.
   */
  public MoreItem item;
  public Integer position;
  public IntValueListener selectionCallback;
  public final RadioButton radioButton;

  public AbstractRadioItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton radioButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButton = radioButton;
  }
}
