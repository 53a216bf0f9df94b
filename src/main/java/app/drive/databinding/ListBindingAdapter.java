package app.drive.databinding;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.drive.list.BoundListAdapter;
import e.g.a.a.g.manage.IntValueListener;

/**
 * The binding adapter of the option lists in the sort and filter layouts: the list shows the items
 * in rows of the given layout, each row bound to the item, its position and the listener.
 */
public final class ListBindingAdapter {
    private ListBindingAdapter() {
    }

    public static <T> void setItems(RecyclerView recyclerView, ArrayList<T> items, int itemLayout,
                                    IntValueListener listener) {
        BoundListAdapter<T> adapter = new BoundListAdapter<>();
        adapter.setViewType(itemLayout);
        adapter.setItems(items);
        adapter.setRecyclerListener(listener);
        recyclerView.setAdapter(adapter);
    }
}
