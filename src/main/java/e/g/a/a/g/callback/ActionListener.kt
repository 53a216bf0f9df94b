package e.g.a.a.g.callback

/** Receives a named item action (e.g. "more", "delete") and the position of the item. */
interface ActionListener {
    fun performAction(action: String, position: Int)
}
