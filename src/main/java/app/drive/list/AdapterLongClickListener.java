/*
 * Long-click listener for one RecycleBinAdapter row that sends "long_press" with the position
 * fixed at construction to the adapter's action listener, if one is set.
 */
package app.drive.list;

import android.view.View;

public final class AdapterLongClickListener implements View.OnLongClickListener {
    private final RecycleBinAdapter adapter;
    private final int position;

    public AdapterLongClickListener(RecycleBinAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (this.adapter.getActionListener() != null) this.adapter.getActionListener().performAction("long_press", this.position);
        // True consumes the long click even when no action listener is set.
        return true;
    }
}
