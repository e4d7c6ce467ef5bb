/*
 * Shows a web page loaded from the configured home page, below a white top bar with a return
 * button, and turns links to .zip files into downloads. onCreate creates the properties object and
 * the root layout before setupview, because setupview needs both. Page loads show and hide a
 * shared progress dialog, load errors offer a retry, and a finished download reloads the shared
 * VideoManager list so newly unpacked videos appear. Both the return button and the back key leave
 * by starting MainActivity and finishing this activity.
 */
package com.norvatia.zalrino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.norvatia.common.RDDownloadFile;
import com.norvatia.common.RDDownloadFileListener;
import com.norvatia.common.RDProperties;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class VideoWebActivity extends Activity {
	
	private RDUIRelativeLayout rootlayout;
	private WebView webview;
	private ProgressDialog mDialog;
	private RDProperties mproperties = null;
	private RDDownloadFile downloadfile;

	private void setupNavbar() {
		View view = new View(this);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		// The bar's last value, 0.22, is the value the web view uses as its start below, and the
		// web view's 0.78 brings the total to 1.0.
		rootlayout.addView(view, 0., 0., 1., 0.22);

		RDUIImageView returnbtn = new RDUIImageView(this, "returnbtn.png");
		rootlayout.addView(returnbtn, 0.041, 0.021, 0.181, 0.178);
		returnbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void setupview() {
		setupNavbar();

		// mDialog is created here, before the web view starts loading, because the page callbacks
		// and onBackPressed all use it.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("加载中...");
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				onBackPressed();
			}
		});

		webview = new WebView(this);
		rootlayout.addView(webview, 0.0, 0.22, 1.0, 0.78);


		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				// Zip links are downloaded and unpacked instead of being opened
				if (url.contains(".zip")) {
					Log.d("test", "download " + url);
					String sddir = getExternalFilesDir(null).getAbsolutePath();
					// Each download goes to the external files directory under a random name from
					// 0 to 9999, such as 4821.zip.
					downloadfile = new RDDownloadFile(VideoWebActivity.this, url, sddir + "/" + (new Random().nextInt(10000))+".zip", true, "");
					downloadfile.setUnzip(true);
					downloadfile.execute(new String[0]);
					downloadfile.setListener(new RDDownloadFileListener() {
						
						public void onDownloadStart() {
							
						}
						
						public void onDownloadProgress(int progress) {
							
						}
						
						// Reloading the shared list lets the video list pick up any .mp4 files
						// that are now in the external files directory.
						public void onDownloadFinished() {
							VideoManager.shareInstance().reloadData();
						}
						
						public void onDownloadError() {
							
						}
						
						public void onDownloadCancel() {
							
						}
					});
					result = true;
				} else {
					// Every other link is loaded in this same web view, and returning true tells
					// the WebView that the app has handled the URL.
					view.loadUrl(url);
				}
				return result;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mDialog.hide();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mDialog.show();
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
				// A new dialog is made for each error; its retry button dismisses it and reloads
				// the page, while cancelling it leaves the activity the same way as the back key.
				ProgressDialog mErrorDialog = new ProgressDialog(VideoWebActivity.this);
				mErrorDialog.setMessage("网络出故障了，请重试!");
				mErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "重试", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						view.reload();
					}
				});
				mErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						onBackPressed();
					}
				});
				mErrorDialog.show();
				Log.d("test", "reload");
			}

		});
		webview.loadUrl(mproperties.getHomePage());
	}

	@Override
	public void onBackPressed() {
		// The progress dialog is hidden first so it is not left showing; MainActivity is then
		// started explicitly and this activity finished, rather than relying on the back stack.
		mDialog.hide();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here releases the dialog's window once the activity is destroyed.
		mDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report this activity to the Umeng analytics agent as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);
		Log.d("test", "vwa oncreate");
		mproperties = new RDProperties(this);
		rootlayout = new RDUIRelativeLayout(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The root layout is sized to the full display in pixels, read from the default display's
		// metrics.
		rootlayout.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
		setContentView(rootlayout);
		setupview();
	}
}
