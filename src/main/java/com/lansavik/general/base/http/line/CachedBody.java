/*
 * Holds a cached response body as one input stream plus its length; the no-argument form leaves a
 * null stream and length 0.
 */
package com.lansavik.general.base.http.line;

import java.io.InputStream;

public class CachedBody {

    private InputStream stream;
	private long length;
	
	public CachedBody() {
		
	}

	public CachedBody(InputStream stream, long length) {
		this.stream = stream;
		this.length = length;
	}

	InputStream getStream()
	{
		return stream;
	}
	
	long getLength() {
		return length;
	}
}
