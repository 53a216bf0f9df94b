package app.drive.list

import e.g.a.a.g.manage.IntValueListener

/**
 * Generic adapter that holds the items, the view type and the listener that BindingAdapter reads
 * when it creates and binds rows.
 */
class BoundListAdapter<T> : BindingAdapter {
    var items: ArrayList<T>?
    var viewType: Int = 0
    var recyclerListener: IntValueListener? = null

    /**
     * Empty constructor that starts the adapter with an empty items list
     */
    constructor() : super() {
        items = ArrayList()
    }

    /**
     * Parametrized contstructor to set the adapter properties, like arraylist and interface
     * @param viewType ViewType that need to be initialized for the adapter
     * @param items ArrayList<T> Items list that needs to be binded in the adapter
     * @param recyclerListener IntValueListener the interface reference that is bound to each item layout
     */
    constructor(
        viewType: Int,
        items: ArrayList<T>?,
        recyclerListener: IntValueListener
    ) : super() {
        this.items = items
        this.viewType = viewType
        this.recyclerListener = recyclerListener
    }

    override fun getItemCount(): Int {
        // The items list must be non-null before the list is shown, because this line throws on
        // null.
        return items!!.size
    }
}
