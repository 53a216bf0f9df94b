/*
 * Declares the sort-options binding: a toolbar binding and a list view fixed at construction, plus
 * the selected-option listener and option list variables. SortOptionsBinding's setters store these
 * and its executeBindings passes them to the list.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.data.base.MoreItem;

import e.g.a.a.g.manage.IntValueListener;

import java.util.ArrayList;

public abstract class SortOptionsBaseBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ToolbarHeaderBinding toolbar;

    public SortOptionsBaseBinding(Object bindingComponent, View root, int localFieldCount
            , Button btnApply
            , Button btnReset
            , ToolbarHeaderBinding toolbar
            , ImageView ivDataType
            , LinearLayout llActions
            , LinearLayout llDataType
            , RecyclerView recyclerView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        // Only a non-null toolbar is made a contained binding, so its rebinds route through this
        // one.
        if (this.toolbar != null) {
            setContainedBinding(this.toolbar);
        }
        this.recyclerView = recyclerView;
    }

    public abstract void setSelectedOption(IntValueListener selectedOption);

    /**
     * Null until SortOptionsBinding's setSelectedOption stores a listener.
     */
    @Nullable
    public IntValueListener selectedOption;

    public abstract void setMoreItems(ArrayList<MoreItem> moreItems);

    /**
     * SortOptionsBinding writes this in setMoreItems and reads it on each list rebind.
     */
    @Nullable
    public ArrayList<MoreItem> moreItems;
}
