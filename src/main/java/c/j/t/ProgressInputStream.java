/*
 * Buffers a stream and counts the bytes it hands to the caller. After each read that returns data,
 * it passes an optional listener the running fraction of a known total.
 */
package c.j.t;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 功能：读取时报告进度的输入流
 */
public class ProgressInputStream extends BufferedInputStream {

	/**
	 * The expected byte count. A value of zero or below, such as the -1 an HTTP connection gives
	 * for an unknown length, turns reporting off.
	 */
	private long total;
	private long loaded;
	private InputStreamProgressListener listener;

	public ProgressInputStream(InputStream in, int bufferSize, long total) {
		super(in, bufferSize);
		this.total = total;
	}

	public void setProgressListener(InputStreamProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized int read() throws IOException {
		int b = super.read();
		// The -1 returned at end of stream is not counted.
		if (b != -1) {
			progress(1);
		}
		return b;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		// Counts bytes delivered to the caller, not bytes buffered from the source. skip is not
		// overridden, so skipped bytes are not counted.
		int count = super.read(b, off, len);
		if (count > 0) {
			progress(count);
		}
		return count;
	}

	/**
	 * progressValue runs from 0 to 1; with no known total nothing is reported.
	 */
	private void progress(int count) {
		loaded += count;
		if (listener != null && total > 0) {
			// Example: 4096 bytes loaded of 8192 reports 0.5.
			listener.onProgress((float) loaded / total, loaded, total);
		}
	}

	public interface InputStreamProgressListener {
		void onProgress(float progressValue, long bytesLoaded, long bytesTotal);
	}
}
