package e.g.a.a.g.callback

/** Receives the id of the action a dialog or screen element was used for. */
fun interface ActionHandler {
    fun performAction(action: Int)
}
