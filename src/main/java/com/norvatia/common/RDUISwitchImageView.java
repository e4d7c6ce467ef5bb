/*
 * Cycling image button built on RDUIImageView. The constructor shows pictures[state] and installs
 * a click listener. Each click advances state modulo the picture count, swaps the image through
 * setPic, then reports the new state to the listener if one is set.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.View;

/**
 * Shows pictures[state]; each click moves to the next state, wrapping after the last.
 */
public class RDUISwitchImageView extends RDUIImageView {

	private int state;
	private String[] pictures;
	private RDUISwitchImageListener listener_ = null;

	public RDUISwitchImageView(Context context, int state, String... pictures) {
		// state must be a valid index into pictures, or this line throws.
		super(context, pictures[state]);
		this.state = state;
		this.pictures = pictures;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three pictures, state 2 becomes (2+1)%3 = 0.
				RDUISwitchImageView.this.state = (RDUISwitchImageView.this.state + 1) % RDUISwitchImageView.this.pictures.length;
				setPic(RDUISwitchImageView.this.pictures[RDUISwitchImageView.this.state]);
				if (listener_ != null) {
					listener_.onSwitch(RDUISwitchImageView.this.state);
				}
			}
		});
	}

	public void setOnSwitchListener(RDUISwitchImageListener listener) {
		listener_ = listener;
	}
}
