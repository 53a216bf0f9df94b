package app.util.core

/**
 * Represents some implementation stub error.
 */
class StubError(message: String) : Error(message)
