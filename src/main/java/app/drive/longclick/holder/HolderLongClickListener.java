/*
 * Shared stateless long-click listener that does nothing but return true, marking every long click
 * consumed.
 */
package app.drive.longclick.holder;

import android.view.View;

public final class HolderLongClickListener implements View.OnLongClickListener {
    public static final HolderLongClickListener INSTANCE = new HolderLongClickListener();

    private HolderLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
