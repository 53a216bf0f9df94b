/*
 * Abstract binding base whose constructor passes only the root and field count to ViewDataBinding;
 * the four views it receives are not stored.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentBindingBase extends ViewDataBinding {

    public FragmentBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView folderName, ImageView icCancel, RecyclerView rvAuthority, TextView tvMessageAuthorityguide) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
