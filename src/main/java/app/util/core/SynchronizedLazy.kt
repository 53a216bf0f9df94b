/*
 * Uses double-checked locking: the volatile _value is read without the lock, and only an unset
 * read enters synchronized(lock), checks again and runs the initializer once.
 */
package app.util.core

import java.io.Serializable

/**
 * Lazy value whose initializer runs at most once while holding [lock].
 */
class SynchronizedLazy<T>(initializer: () -> T, lock: Any? = null): Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = UNINITIALIZED_VALUE
    /**
     * With no lock given, the instance itself is the monitor.
     */
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    // If the initializer throws, _value stays unset and initializer is kept, so
                    // the next read retries under the lock.
                    val typedValue = initializer!!()
                    _value = typedValue
                    // initializer is read and cleared only inside the lock, so it needs no
                    // @Volatile, unlike _value, which is read outside the lock.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."

}
