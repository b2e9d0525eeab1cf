/*
 * Discards all written data by skipping the given byte count in the source buffer; flush and close
 * do nothing, and there is no timeout.
 */
package unnamed

import okio.Buffer
import okio.Sink
import okio.Timeout
import java.io.EOFException

/**
 * A sink that keeps no data.
 */
class NullSink : Sink {
    override fun timeout(): Timeout = Timeout.NONE

    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        source.skip(byteCount)
    }

    override fun flush() {
    }

    override fun close() {
    }
}
