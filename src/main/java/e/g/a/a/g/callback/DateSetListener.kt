package e.g.a.a.g.callback

/** Receives a date picked in a calendar dialog, formatted yyyy-MM-dd. */
fun interface DateSetListener {
    fun onDateSet(selectedDate: String)
}
