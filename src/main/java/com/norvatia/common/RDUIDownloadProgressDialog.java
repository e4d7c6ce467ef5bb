/*
 * A horizontal progress dialog from 0 to 100 that also acts as a download listener. It shows at
 * start, follows the percentage, and dismisses on finish, error or cancel.
 */
package com.norvatia.common;

import android.app.ProgressDialog;
import android.content.Context;

public class RDUIDownloadProgressDialog extends ProgressDialog implements RDDownloadFileListener {
	public RDUIDownloadProgressDialog(Context context, String title) {
		super(context);

		// An empty title falls back to a default message.
		setMessage((title.length() == 0) ? "下载中..." : title);
		setIndeterminate(false);
		setMax(100);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	}

	// The back key is ignored while downloading.
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onDownloadStart() {
		setProgress(0);
		show();
	}

	@Override
	public void onDownloadFinished() {
		dismiss();
	}

	@Override
	public void onDownloadError() {
		dismiss();
	}

	@Override
	public void onDownloadProgress(int value) {
		setProgress(value);
	}

	@Override
	public void onDownloadCancel() {
		dismiss();
	}
}
