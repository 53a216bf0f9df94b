/*
 * Encodes outcomes without a wrapper: a success is the bare value, and a failure is a Failure
 * object that the companion helpers detect with an is-check. So a success value that is itself a
 * Failure reads as failed.
 */
package app.util.core

import java.io.Serializable

class Result<T> : Serializable {
    companion object {
        @JvmStatic
        inline fun <R> success(value: R): R = value

        @JvmStatic
        fun isFailure(value: Any?): Boolean = value is Failure

        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? = (value as? Failure)?.exception
    }

    class Failure(val exception: Throwable) : Serializable {

        /**
         * Two failures are equal when their exceptions are equal, which for most Throwables means
         * the same instance.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()

        override fun toString(): String = "Failure($exception)"

    }

}
