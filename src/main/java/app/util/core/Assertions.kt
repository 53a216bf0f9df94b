package app.util.core

/**
 * Global assertions configuration.
 */
object Assertions {
    /**
     * Are assertions enabled at runtime?
     */
    val assertionsEnabled: Boolean = Assertions::class.java.desiredAssertionStatus()
}
