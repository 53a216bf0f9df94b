/*
 * Declares the binding for an options layout of four row-and-icon pairs under a root LinearLayout,
 * exposing that root as optionsLayout and a folderName value that the subclass turns into two
 * labels.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FolderOptionsBinding extends ViewDataBinding {
    public String folderName;
    public final LinearLayout optionsLayout;

    public abstract void setFolderName(String folderName);

    public FolderOptionsBinding(Object obj, View view, int i, LinearLayout linearLayout, ImageView imageView, LinearLayout linearLayout2, ImageView imageView2, LinearLayout linearLayout3, ImageView imageView3, LinearLayout linearLayout4, ImageView imageView4, LinearLayout linearLayout5) {
        super(obj, view, i);
        this.optionsLayout = linearLayout;
    }
}
