/*
 * Receives the width AdContainerView reads from each measure spec.
 */
package com.meltavex.sdk.webView;

public interface OnWidthChangedListener {
	public void onWidthChanged(int newWidth);
}
