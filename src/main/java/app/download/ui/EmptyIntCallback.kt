/*
 * Shared no-op (Int) -> Unit callback that ignores its argument.
 */
package app.download.ui

object EmptyIntCallback : Function1<Int, Unit> {
    override fun invoke(p1: Int) {}
}
