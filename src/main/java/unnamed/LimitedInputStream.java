/*
 * Wraps a stream so at most limit bytes can be read or skipped through it, returning -1 once the
 * limit is reached; close closes the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
	private InputStream wrapped;
	private int limit, position;

	public LimitedInputStream(InputStream inputStream, int limit) {
		this.wrapped = inputStream;
		this.limit = limit;
		position = 0;
	}

	public final void close() throws IOException {
		wrapped.close();
	}

	public final int read() throws IOException {
		// position is counted before the wrapped read, so a read that hits end of stream still
		// uses up one byte of the limit.
		if (position < limit) {
			position++;
			return wrapped.read();
		}

		return -1;
	}

	public final int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public final int read(byte[] buffer, int offset, int length)
			throws IOException {
		// The request is clamped to the bytes left, and only a positive count advances position.
		if (position >= limit)
			return -1;

		if (length > limit - position)
			length = limit - position;

		length = wrapped.read(buffer, offset, length);
		if (length > 0)
			position += length;

		return length;
	}

	public final long skip(long length) throws IOException {
		if (length > limit - position)
			length = limit - position;

		length = wrapped.skip(length);
		position += length;

		return length;
	}
}
