/*
 * Holds a generated resource id as a compile-time int constant.
 */
package app.backpress;

public final class ViewIds {
    // Resource ids.
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131363359;
}
