package e.g.a.a.g.input

/** Receives an error code to show. */
fun interface TextInputListener {
    fun onTextInput(text: String)
}
