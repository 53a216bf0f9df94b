/*
 * A single-threaded lazy value: the first read runs the initializer, stores its result and drops
 * the initializer, and later reads return the stored value. Nothing is synchronized, so concurrent
 * first reads can each run it.
 */
package app.util.core

import java.io.Serializable

/**
 * Lazy value without any synchronization.
 */
class UnsafeLazy<T>(initializer: () -> T):Lazy<T>, Serializable {
    private var initializer:(()->T)? = initializer
    private var _value:Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            if(_value===UNINITIALIZED_VALUE){
                // A throwing initializer leaves _value unset and initializer in place, so the next
                // read tries again.
                _value = initializer!!()
                initializer = null
            }
            @Suppress("UNCHECKED_CAST")
            return _value as T
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
