package com.meltavex.sdk.download;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.meltavex.sdk.adutils.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the "downloadItem" apk into AdManager.getDownloadDir(), where AdManager looks for it,
 * then opens the package installer on it. It uses a single thread, whatever "concurrentThreads"
 * asks for.
 */
public class AderDownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final AderDownloadItem item = (AderDownloadItem) intent.getSerializableExtra("downloadItem");
		new Thread() {
			@Override
			public void run() {
				File dir = AdManager.getDownloadDir();
				dir.mkdirs();
				File file = new File(dir + "/" + FileNameUtil.fromUrl(item.url) + ".apk");
				try {
					InputStream in = new URL(item.url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (IOException e) {
					e.printStackTrace();
					// A partial file would pass AdManager's cache check.
					file.delete();
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
