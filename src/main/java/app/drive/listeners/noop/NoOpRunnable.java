/*
 * Shared Runnable whose run() does nothing, usable where a Runnable is required but no action
 * should follow.
 */
package app.drive.listeners.noop;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {
    }

    @Override
    public final void run() {
    }
}
