/*
 * Keeps one shared, ordered list of .mp4 videos drawn from two places: absolute paths of files in
 * the app's external files directory, newest first, followed by bare asset names. initContext must
 * run before the first shareInstance call, because building the instance immediately reads the
 * directory and the assets through the stored context. An entry containing "/" is treated as a
 * file on storage and one without as an asset. deleteVideo refuses asset entries, and getVideoDir
 * copies an asset out to storage the first time its path is asked for.
 */
package com.norvatia.zalrino;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvatia.common.RDContext;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoManager {
	
	private static VideoManager shareInstance = null;
	private static Context context = null;
	private ArrayList<String> videos = null;
	
	public static void initContext(Context context) {
		// The application context, so that no finished activity is kept by this static field.
		VideoManager.context = context.getApplicationContext();
	}
	
	/**
	 * Creates the single instance on the first call; later calls return the same object and its
	 * list.
	 */
	public static VideoManager shareInstance() {
		if (shareInstance == null) {
			shareInstance = new VideoManager();
		}
		return shareInstance;
	}
	
	private VideoManager() {
		videos = new ArrayList<String>();
		reloadData();
	}
	
	/**
	 * Rebuilds the list from scratch, so storage files always come before asset names and indexes
	 * can point at different videos after each reload.
	 */
	public void reloadData() {
		videos.clear();
		reloadFromSdDir();
		reloadFromAsset();
		printAll();
	}
	
	private void reloadFromAsset() {
		String filenames[] = null;
        try {
			filenames = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        int length = filenames.length;
        for (int i = 0; i < length; i++) {
        	String filename = filenames[i];
        	if (filename.endsWith(".mp4")) {
        		videos.add(filename);
        	}
        }
	}
	
	private void reloadFromSdDir() {
		File sddir = context.getExternalFilesDir("");
		File[] files = sddir.listFiles(new FilenameFilter() {

			public boolean accept(File dir, String filename) {
				return filename.endsWith(".mp4");
			}
			
		});
		// Newest files first
		Arrays.sort(files, new Comparator<File>() {

			// Sorts by descending modification time: with f1 at 100 and f2 at 200, this returns a
			// positive value, so f2 is placed first.
			public int compare(File f1, File f2) {
				return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			}
			
		});
		
		for (int i = 0; i < files.length; i++) {
			videos.add(files[i].getAbsolutePath());
		}
	}

	public int videoCount() {
		return videos.size();
	}
	
	public String getRawVideoDir(int index) {
		return videos.get(index);
	}
	
	/**
	 * Only storage files are deleted; removing the entry shifts every later index down by one, so
	 * callers must look indexes up again afterwards.
	 */
	public boolean deleteVideo(int index) {
		String dir = videos.get(index);
		if (!dir.contains("/")) {
			return false;
		} else {
			File f = new File(dir);
			f.delete();
			videos.remove(index);
			return true;
		}
	}
	
	public String getVideoDir(int index) {
		String dirstring = videos.get(index);
		// Asset videos are copied to external storage on first use
		if (!dirstring.contains("/")) {
			// For the asset "a.mp4" this gives the external files directory followed by
			// "/inline/a.mp4"; the returned path contains "/", but the stored entry stays the bare
			// name.
			dirstring = context.getExternalFilesDir("") + "/inline/" + dirstring;
			File sddirfile = new File(dirstring);
			// Locking stops two callers from copying the same asset at once; the second caller
			// then finds the file already present.
			synchronized (this) {
				if (!sddirfile.exists()) {
					// Called off the UI thread, so the toast is shown on it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(context, "第一次加载较慢，稍等片刻", Toast.LENGTH_SHORT).show();
						}
					});
					sddirfile.getParentFile().mkdir();
					RDContext.copyAssets(context, videos.get(index), dirstring);
					Log.d("test", dirstring + " copy file sdcard");
				} else {
					Log.d("test", dirstring + " already existed");
				}
			}
		}
		return dirstring;
	}
	
	/**
	 * Works on the raw entry, so the asset "a.mp4" maps to "a.png" and a stored file maps to the
	 * same path ending in .png; every ".mp4" in the string is replaced.
	 */
	public String getVideoImage(int index) {
		return getRawVideoDir(index).replace(".mp4", ".png");
	}
	
	public void printAll() {
		Log.d("test", "video count : " + videoCount());
		for (String s : videos) Log.d("test", "videos : " + s);
	}
	
}
