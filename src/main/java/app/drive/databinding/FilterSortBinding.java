/*
 * Declares the binding for a screen with a keyword field, an included toolbar, an info button and
 * two lists, one of filter choices and one of sort choices. Each list is driven by two bound
 * values, an item list and a selection listener, held in the public fields below. The abstract
 * setters are how the implementation records a change to one of these four values and schedules a
 * rebind.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.data.base.MoreItem;

import java.util.ArrayList;

import e.g.a.a.g.manage.IntValueListener;

public abstract class FilterSortBinding extends ViewDataBinding {
    public final EditText keywordEdit;
    public final ToolbarHeaderBinding mobileTopBar;
    public final ImageButton infoButton;
    public final RecyclerView filterRecycler;
    public final RecyclerView sortRecycler;

    /**
     * Receives every view of the layout in a fixed order from the subclass but keeps only the
     * keyword field, the toolbar binding, the info button and both lists; the other views are
     * accepted and dropped.
     */
    public FilterSortBinding(Object obj, View view, int i, Button button, Button button2, View view2, LinearLayout linearLayout, View view3, EditText editText, ImageView imageView, ImageView imageView2, ToolbarHeaderBinding toolbarHeaderBinding, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageButton imageButton, ImageView imageView6, LinearLayout linearLayout2, RelativeLayout relativeLayout, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, RecyclerView recyclerView, RecyclerView recyclerView2, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        super(obj, view, i);
        this.keywordEdit = editText;
        this.mobileTopBar = toolbarHeaderBinding;
        // Registers the toolbar's own binding as a child of this one, so the included layout is
        // bound as part of this binding.
        setContainedBinding(this.mobileTopBar);
        this.infoButton = imageButton;
        this.filterRecycler = recyclerView;
        this.sortRecycler = recyclerView2;
    }

    /**
     * The setters store their value here first; executeBindings later reads these fields, not the
     * setter arguments.
     */
    public ArrayList<MoreItem> sortItems;
    public IntValueListener filterSelection;
    public ArrayList<MoreItem> filterItems;
    public IntValueListener sortSelection;

    public abstract void setSortSelection(IntValueListener sortSelection);

    public abstract void setSortItems(ArrayList<MoreItem> sortItems);

    public abstract void setFilterSelection(IntValueListener filterSelection);

    public abstract void setFilterItems(ArrayList<MoreItem> filterItems);
}
