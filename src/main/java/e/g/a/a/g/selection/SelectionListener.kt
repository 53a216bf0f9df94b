package e.g.a.a.g.selection

/** Result of a permission check: the permissions still denied, or none. */
interface SelectionListener {
    fun onSelectionChanged(deniedPermissions: ArrayList<String>)

    fun onSelectionClear()
}
