package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.lansabex.brity.drive.helper.widget.DriveEditText;

public abstract class SearchBinding extends ViewDataBinding {
    /**
     * Only these seven views are stored. searchView, the logos and the other views passed in are
     * not kept.
     */
    public final TextView titleView;
    public final TextView subtitleView;
    public final RelativeLayout searchRow;
    public final TextView closeView;
    public final View doneView;
    public final TextView clearButton;
    public final TextView companyNameView;
    /**
     * query and hint are public and are never assigned here.
     */
    public String query;
    public String hint;

    public SearchBinding(Object _bindingComponent, View _root, int _localFieldCount, Button clearButton, TextView titleView, LinearLayout listLabel, LinearLayout listRoot, DriveEditText searchView, ImageView secondaryLogo, LinearLayout selectionLayout, TextView selectionRoot, TextView subtitleView, RelativeLayout searchRow, ScrollView titleLayout, AppCompatImageView logoView, TextView closeView, TextView totalSelected, TextView doneView, TextView tvHintText, TextView tvSearchText) {
        super(_bindingComponent, _root, _localFieldCount);

        // The parameters are named after other views than the slots they receive: titleView is the
        // hint text (subtitleView's slot), clearButton the cancel button (titleView's slot),
        // companyNameView the company text (doneView's slot) and doneView the loading view
        // (searchRow's slot).
        this.titleView = subtitleView;
        this.subtitleView = subtitleView;
        this.searchRow = searchRow;
        this.closeView = closeView;
        this.doneView = searchRow;
        this.clearButton = titleView;
        this.companyNameView = doneView;
    }

    /**
     * Implementations decide how title and subtitle reach the views.
     */
    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);

}
