package com.norvatia.common;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that measures to the size it was given instead of the video's shape.
 */
public class RDUIVideoView extends VideoView {

	private int width;
	private int height;

	public RDUIVideoView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
}
