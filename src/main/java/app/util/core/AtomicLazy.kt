/*
 * The first readers race: each one that sees no value and a non-null initializer computes a
 * result, and compareAndSet on g keeps only the first. Losers drop their own result and read g.
 * The winner then clears initializer. isInitialized and toString only inspect g.
 */
package app.util.core

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// Lazy value published with a compare-and-set; the initializer may run more than once.
class AtomicLazy<T>(initializer: () -> T): Lazy<T>, Serializable{
    @Volatile
    private var initializer:(() -> T)? = initializer

    // Looked up by name in valueUpdater
    @Volatile
    private var g:Any? =UNINITIALIZED_VALUE

    companion object{
        val valueUpdater: AtomicReferenceFieldUpdater<AtomicLazy<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                AtomicLazy::class.java,
                Any::class.java,
                "g")
    }

    override val value: T
        get() {
            val _v1 = g
            if (_v1 !== UNINITIALIZED_VALUE) { @Suppress("UNCHECKED_CAST") return _v1 as T }

            val initializerValue = initializer
            if(initializerValue!=null){
                val newValue = initializerValue()
                // Only the thread that swaps out UNINITIALIZED_VALUE keeps its result; if the
                // initializer throws, g stays unset and a later read retries.
                if(valueUpdater.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                    initializer = null
                    return newValue
                }
            }
            // Reached after a lost swap, or when initializer was already null; g is written before
            // initializer is cleared, so g holds the winner's value either way.
            @Suppress("UNCHECKED_CAST") return g as T
        }

    override fun isInitialized(): Boolean = g !== UNINITIALIZED_VALUE

    override fun toString(): String = if (g !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
