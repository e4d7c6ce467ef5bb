package com.meltavex.sdk.download;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileNameUtil {
	/**
	 * The URL's MD5 in hex, so the same URL always gives the same file-safe name.
	 */
	public static String fromUrl(String url) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(
					url.getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
