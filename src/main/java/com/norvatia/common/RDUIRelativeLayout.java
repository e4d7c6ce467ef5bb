/*
 * A RelativeLayout that places children by fractions of its own preferred size. It takes that size
 * from the width and height of the last RelativeLayout.LayoutParams passed to it. Fractions become
 * pixel sizes and left and top margins. Passing WRAP_CONTENT as a fraction requests wrap-content
 * instead.
 */
package com.norvatia.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class RDUIRelativeLayout extends RelativeLayout implements RDUIPreferSize {

	private int preferWidth;
	private int preferHeight;
	public static double WRAP_CONTENT = -1.0;

	public void setPreferSize(int w, int h) {
		preferWidth = w;
		preferHeight = h;
	}

	@Override
	public int getPreferWidth() {
		return preferWidth;
	}

	@Override
	public int getPreferHeight() {
		return preferHeight;
	}

	public RDUIRelativeLayout(Context context) {
		super(context);
	}

	public RelativeLayout.LayoutParams getLayoutParams(double left, double top, double width, double height) {
		int twidth = getPreferWidth();
		int theight = getPreferHeight();
		// With a preferred size of 400 by 300, a width of 0.5 and a left of 0.25 give a child 200
		// pixels wide with a left margin of 100.
		int dwidth = (int) (twidth * width);
		int dheight = (int) (theight * height);
		if (width == WRAP_CONTENT) {
			dwidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		if (height == WRAP_CONTENT) {
			dheight = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		RelativeLayout.LayoutParams lp = new LayoutParams(dwidth, dheight);
		lp.setMargins((int) (twidth * left), (int) (theight * top), 0, 0);
		Log.i("test", "layout:" + lp.width + ":" + lp.height + "margin:" + lp.leftMargin + ":" + lp.topMargin);
		return lp;
	}

	public void addCenterView(View child, double width, double height) {
		// Splits the leftover space equally on both sides, so a width of 0.6 gives a left of 0.2.
		double left = (1 - width) / 2.0;
		double top = (1 - height) / 2.0;
		addView(child, left, top, width, height);
	}

	public void addView(View child, double left, double top, double width, double height) {
		child.setLayoutParams(getLayoutParams(left, top, width, height));
		addView(child);
	}

	public void addView(View child, int index, double left, double top, double width, double height) {
		child.setLayoutParams(getLayoutParams(left, top, width, height));
		addView(child, index);
	}

	/**
	 * This overload accepts RelativeLayout params only. A call whose argument has another static
	 * params type reaches the inherited method and leaves the preferred size unchanged.
	 */
	public void setLayoutParams(LayoutParams layoutParams) {
		super.setLayoutParams(layoutParams);
		this.preferWidth = layoutParams.width;
		this.preferHeight = layoutParams.height;
	}
}
