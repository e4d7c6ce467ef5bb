/*
 * Callbacks that RDDownloadFile invokes for start, percent progress, finish, error and cancel.
 */
package com.norvatia.common;

public interface RDDownloadFileListener {

	void onDownloadStart();

	void onDownloadFinished();

	void onDownloadError();

	void onDownloadProgress(int value);

	void onDownloadCancel();
}
