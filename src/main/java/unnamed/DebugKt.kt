/*
 * Reads the kotlinx.coroutines.debug system property into DEBUG, failing on unrecognized values,
 * and turns on stack-trace recovery only when DEBUG is on and its own property allows it.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLong

internal val ASSERTIONS_ENABLED = false

internal val DEBUG = systemProp("kotlinx.coroutines.debug").let { value ->
    when (value) {
        null -> ASSERTIONS_ENABLED
        "", "on" -> true
        "off" -> false
        "auto" -> ASSERTIONS_ENABLED
        else -> error("System property 'kotlinx.coroutines.debug' has unrecognized value '$value'")
    }
}

internal val RECOVER_STACK_TRACES =
    DEBUG && systemProp("kotlinx.coroutines.stacktrace.recovery", true)

private val atomicLong = AtomicLong(0L)
