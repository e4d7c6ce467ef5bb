package com.meltavex.sdk.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {
	/**
	 * Undoes ReportPayloadBuilder's gzip: each char of data is one ISO-8859-1 byte of the gzip
	 * stream.
	 */
	public static String decompress(String data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
				data.getBytes("ISO-8859-1")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString();
	}
}
