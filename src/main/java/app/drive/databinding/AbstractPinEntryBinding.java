/*
 * Abstract base binding for a PIN-entry layout. It keeps two buttons, a message view and an input
 * field as public final fields from the views a subclass passes in, so screens can reach them
 * without looking them up.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.helper.widget.DriveEditText;

/**
 * This is a abstract class for a binding layout file only.
 * Not a regular view binding class.
 */
public abstract class AbstractPinEntryBinding extends ViewDataBinding {
  public final Button firstButton;
  public final Button secondButton;
  public final TextView messageView;
  public final DriveEditText inputField;
  /**
   * Subclasses cast each view from their mapped-bindings array and pass it in this fixed order, so
   * reordering the parameters would silently swap views of the same type.
   */
  public AbstractPinEntryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button firstButton, Button secondButton, DriveEditText pinEditText,
      LinearLayout selectedPassword1, FrameLayout flPin, ImageView imageviewPasscode1,
      ImageView imageviewPasscode2, ImageView imageviewPasscode3, ImageView imageviewPasscode4,
      ImageView imageviewPasscode5, ImageView imageviewPasscode6, ImageView imageviewPasscode7,
      ImageView imageviewPasscode8, ImageView imageviewPasscode9, ImageView imageviewPasscode10,
      ImageView imageviewPasscode11,
      LinearLayout llSetPinCode, LinearLayout llVeriPinCode, LinearLayout llErrorPinCode,
      TextView messageView, DriveEditText inputField, RelativeLayout relativeLayoutFrDetails,
      TextView tvDetailsTitle, TextView tvErrorPinCode, LinearLayout selectedPassword2,
      TextView title3PinEntryView, TextView title4PinEntryView, TextView tvPassword0,
      TextView tvPassword1, TextView tvPassword2, LinearLayout selectedPassword3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.messageView = messageView;
    this.inputField = inputField;
  }
}
