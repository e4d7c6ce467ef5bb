/*
 * Downloads a URL to a local path on a background thread, can extract the file as an archive
 * afterwards, and reports each stage to registered listeners on the UI thread. If asked, the
 * constructor creates a progress dialog, registers it as the first listener, and wires its
 * negative button to cancel the task. doInBackground records failure in a shared flag, and
 * onPostExecute reads that flag to choose between the error and finish callbacks. Listeners must
 * be added before execute, or onPreExecute will not reach them.
 */
package com.norvatia.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class RDDownloadFile extends AsyncTask<String, Integer, String> {

	private String despath = null;
	private String url = null;
	/**
	 * Set by any exception or failed extraction in the background, and read only on the UI thread
	 * in onPostExecute.
	 */
	private boolean resulterror = false;
	private RDUIDownloadProgressDialog dialog = null;
	private Context context = null;
	private String title = null;
	private boolean unzip = false;
	private ArrayList<RDDownloadFileListener> listeners = new ArrayList<RDDownloadFileListener>();

	public RDDownloadFile(Context context, String url, String despath,
			boolean showdialog, String title) {
		this.url = url;
		this.despath = despath;
		this.context = context;
		this.title = title;
		if (showdialog) {
			dialog = new RDUIDownloadProgressDialog(context, title);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling with interrupt set stops the read loop at its next chunk.
							// Completion then goes to onCancelled instead of onPostExecute.
							RDDownloadFile.this.cancel(true);
						}
					});
			setListener(dialog);
		}

	}

	public void setUnzip(boolean unzip) {
		this.unzip = unzip;
	}

	public void setListener(RDDownloadFileListener listener) {
		this.listeners.add(listener);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			URL url_ = new URL(this.url);
			URLConnection conexion = url_.openConnection();
			conexion.connect();
			// getContentLength returns -1 when the server sends no length, and the progress guard
			// below handles that case.
			int lenghtOfFile = conexion.getContentLength();
			InputStream input = new BufferedInputStream(url_.openStream());
			OutputStream output = new FileOutputStream(despath);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// Reads in chunks of 1024 bytes. A cancel is noticed only between reads, and the chunk
			// read at that moment is not written.
			while ((count = input.read(data, 0, 1024)) != -1) {
				if (isCancelled()) {
					break;
				}
				total += count;
				// Percent done is bytes so far times 100 over the reported length; 512 of 2048
				// bytes gives 25. With no length reported, no progress is published.
				if (lenghtOfFile > 0) {
					publishProgress((int) (total * 100 / lenghtOfFile));
				}
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// Extraction runs only when the download was not cancelled. The downloaded file is
			// then deleted whether or not extraction succeeded, and a failed delete is only
			// logged.
			if (unzip && (!isCancelled())) {

				if (RDContext.extractFolder(despath) == false) {
					resulterror = true;
				}
				File f = new File(despath);
				if (!f.delete()) {
					Log.d("test", "delete " + despath + " failed");
				} else {
					Log.d("test", "delete " + despath);
				}
			} else {
				resulterror = false;
			}
		} catch (Exception e) {
			resulterror = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("test", "post execute");
		if (!isCancelled()) {
			if (resulterror) {
				Toast.makeText(context, "网络出故障啦，请稍后重试。", Toast.LENGTH_LONG)
						.show();
				Log.d("test", "rddownloadfile error");
				for (RDDownloadFileListener l : listeners) {
					l.onDownloadError();
				}

			} else {
				Log.d("test", "rddownloadfile finish");
				Toast.makeText(context, title + "下载完成，返回首页观看或者继续下载。",
						Toast.LENGTH_LONG).show();
				for (RDDownloadFileListener l : listeners) {
					l.onDownloadFinished();
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("test", "rddownloadfile start");
		for (RDDownloadFileListener l : listeners) {
			l.onDownloadStart();
		}
	}

	@Override
	protected void onCancelled() {
		// Runs in place of onPostExecute after a cancel, so the dialog listener is dismissed here.
		super.onCancelled();
		Log.d("test", "rddownloadfile cancle");
		for (RDDownloadFileListener l : listeners) {
			l.onDownloadCancel();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		for (RDDownloadFileListener l : listeners) {
			l.onDownloadProgress(progress[0].intValue());
		}
	}

}
