/*
 * Static file helpers built on one private stream copy. copyAssets writes an asset to a path and
 * logs a failure instead of throwing. extractFolder unpacks a zip into the folder that holds it
 * and reports failure by returning false.
 */
package com.norvatia.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers: copying an asset out and unpacking a downloaded zip beside itself.
 */
public class RDContext {

	public static void copyAssets(Context context, String assetName, String destPath) {
		try {
			InputStream input = context.getAssets().open(assetName);
			copy(input, destPath);
		} catch (IOException e) {
			Log.d("test", "copy " + assetName + " failed");
		}
	}

	/**
	 * Unpacks every entry into the zip's own folder under the entry's name.
	 */
	public static boolean extractFolder(String zipPath) {
		File dir = new File(zipPath).getParentFile();
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File dest = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						dest.mkdirs();
					} else {
						// Entry names can contain folders, for example "a/b.txt" becomes
						// <dir>/a/b.txt, so the parent folders are made before the file is
						// written.
						dest.getParentFile().mkdirs();
						copy(zip.getInputStream(entry), dest.getPath());
					}
				}
			} finally {
				// Runs in finally so the zip is released even when a copy throws; that IOException
				// then reaches the outer catch and gives false.
				zip.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Overwrites any file already at destPath. It closes the input as well as the output, so
	 * callers hand their stream over.
	 */
	private static void copy(InputStream input, String destPath) throws IOException {
		OutputStream output = new FileOutputStream(destPath);
		byte data[] = new byte[1024];
		int count;
		while ((count = input.read(data)) != -1) {
			output.write(data, 0, count);
		}
		output.close();
		input.close();
	}
}
