/*
 * Base for back-press handlers: subclasses implement handleOnBackPressed, setEnabled stores the
 * flag and notifies an optional listener, and cancelAll cancels every registered Cancellable.
 */
package app.backpress;

import androidx.core.util.Consumer;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BackPressCallback {

    public CopyOnWriteArrayList<Cancellable> cancellables = new CopyOnWriteArrayList<>();
    public Consumer<Boolean> enabledChangedCallback;
    public boolean enabled;

    public BackPressCallback(final boolean enabled) {
        this.enabled = enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // Reads the listener into a local once, so the null check and the call use the same
        // reference even if the field changes meanwhile.
        Consumer<Boolean> enabledChangedCallback = this.enabledChangedCallback;
        if (enabledChangedCallback != null)
            enabledChangedCallback.accept(enabled);
    }

    public final void cancelAll() {
        for (Cancellable cancellable : cancellables) {
            cancellable.cancel();
        }
    }

    public abstract void handleOnBackPressed();
}
