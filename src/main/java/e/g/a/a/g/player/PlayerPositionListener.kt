package e.g.a.a.g.player

/** Receives the position chosen in a list dialog. */
fun interface PlayerPositionListener {
    fun onPosition(position: Int)
}
