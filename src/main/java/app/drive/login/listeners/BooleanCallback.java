package app.drive.login.listeners;

// Callback receiving a boolean result
public interface BooleanCallback {
    /**
     * There is a single abstract method, so a lambda can implement it.
     */
    void onResult(boolean result);
}
