/*
 * Builds one of four half-second entrance animations and starts it on AdWebView's static web view,
 * which is the most recently built banner. A banner must therefore exist before select is called.
 */
package com.meltavex.sdk.webView.AdWebView;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The banner's entrance animations.
 */
public final class Style {
	/**
	 * 0 slides in from the left, 1 from the top, 2 fades in and 3 grows from the centre.
	 */
	public static void select(int style) {
		Animation animation;
		switch (style) {
		case 0:
			// A from-X of -1 relative to self starts the view one full width to the left and ends
			// it at its own place.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			break;
		case 1:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f);
			break;
		case 2:
			animation = new AlphaAnimation(0f, 1f);
			break;
		default:
			// Scales from 0 to full size around the view's centre (0.5, 0.5). Every style other
			// than 0 to 2 falls through to here.
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		}
		animation.setDuration(500);
		AdWebView.webView.startAnimation(animation);
	}
}
