/*
 * Builds the Main dispatcher from the factories. When creation throws and debugEnabled is set, a
 * placeholder dispatcher is returned in its place; otherwise the original failure, or a generic
 * missing-module error, is thrown.
 */
package unnamed

import kotlinx.coroutines.internal.MainDispatcherFactory

// When set, a missing Main dispatcher is replaced by a placeholder instead of failing at once
val debugEnabled = true

fun createMissingDispatcher(cause: Throwable? = null, errorHint: String? = null): MissingMainDispatcher {
    if (debugEnabled) return MissingMainDispatcher(cause, errorHint)
    // Reached only when debugEnabled is false: the factory's own exception is thrown ahead of the
    // generic message.
    if (cause != null) throw cause
    throwMissingMainDispatcherException()
}

fun throwMissingMainDispatcherException(): Nothing {
    throw IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'")
}

fun MainDispatcherFactory.tryCreateDispatcher(factories: List<MainDispatcherFactory>): MainCoroutineDispatcher {
    return try {
        createDispatcher(factories)
    } catch (cause: Throwable) {
        createMissingDispatcher(cause, hintOnError())
    }
}
