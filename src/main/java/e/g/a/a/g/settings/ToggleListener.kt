package e.g.a.a.g.settings

/** Progress (percent) and the final success of a task. */
interface ToggleListener {
    fun onIntChanged(value: Int)

    fun onBooleanChanged(value: Boolean)
}
