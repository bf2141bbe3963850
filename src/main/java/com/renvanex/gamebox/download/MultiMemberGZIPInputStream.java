package com.renvanex.gamebox.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a gzip body of several concatenated members as one stream; GZIPInputStream goes on to the
 * next member after each trailer by itself.
 */
public class MultiMemberGZIPInputStream extends GZIPInputStream {

	public MultiMemberGZIPInputStream(InputStream in) throws IOException {
		super(in);
	}
}
