/*
 * Long-click listener that passes its adapter, the position fixed at construction and the view to
 * MyFilesAdapter.ViewHolder.onLongPress, then returns true so the long click counts as consumed.
 */
package app.drive.list.adapter;

import android.view.View;

public final class TagLongClickListener implements View.OnLongClickListener {

    private final MyFilesAdapter host;
    private final int position;

    public TagLongClickListener(MyFilesAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        MyFilesAdapter.ViewHolder.onLongPress(this.host, this.position, view);
        return true;
    }
}
