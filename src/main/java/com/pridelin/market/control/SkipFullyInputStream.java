/*
 * Wraps a stream so that skip keeps going until the requested count is skipped or the stream ends.
 */
package com.pridelin.market.control;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class SkipFullyInputStream extends FilterInputStream {

    final AsyncImageLoader loader;
	public SkipFullyInputStream(AsyncImageLoader asyncImageLoader, InputStream in) {
		super(in);
		loader = asyncImageLoader;
	}

	@Override
	public long skip(long n) throws IOException {
		long m = 0L;
		while (m < n) {
			long _m = in.skip(n - m);
			if (_m == 0L) {
				// When the wrapped skip makes no progress, reading one byte tells a stall from the
				// end: -1 stops the loop, and any byte counts as one skipped. For n = 100 with
				// skips of 40 then 0, one read brings the total to 41 and the loop asks for 59
				// more.
				int k = read();
				if (k < 0)
					break;
				else
					_m = 1;
			}
			m += _m;
		}
		return m;
	}
}
