/*
 * Shared stateless long-click listener whose only effect is returning true, so long clicks on
 * views using it are consumed.
 */
package app.recent.list;

import android.view.View;

public final class SingletonLongClickListener implements View.OnLongClickListener {
    public static final SingletonLongClickListener INSTANCE = new SingletonLongClickListener();

    private SingletonLongClickListener() {
    }

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
