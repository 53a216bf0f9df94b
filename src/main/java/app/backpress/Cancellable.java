package app.backpress;

/**
 * A registration that BackPressCallback.cancelAll() undoes, as androidx.activity's own
 * (package-private) Cancellable does for OnBackPressedCallback.
 */
interface Cancellable {
    void cancel();
}
