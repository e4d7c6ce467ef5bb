/*
 * Draws a centered row of page dots and tracks the current page, swapping the images of the old
 * and new dot when the index changes. A touch to the right or left of the current dot steps one
 * page forward or back. The listener hears a change only when setCurpageindex is asked to notify.
 * setMaxWidth must come before setPagecount, because the dot size and the first margin are
 * computed from the width at that moment. The current dot's horizontal bounds are cached for the
 * touch test.
 */
package com.norvatia.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RDUIPageControl extends ViewGroup {

	/**
	 * Minimum height for the control, enforced by RDUIPageScrollView.
	 */
	public static int MINHEIGHT = 35;

	private int pagecount_ = 0;
	/**
	 * -1 means no page is selected yet, so the first in-range setCurpageindex always counts as a
	 * change.
	 */
	private int curpageindex_ = -1;
	private LinearLayout layout_ = null;
	private int maxwidth_ = 320;
	private int maxdotwidth = 30;
	private int dotwidth = 0;
	/**
	 * Gap between dots, as a fraction of one dot width.
	 */
	private float dotgap = 0.5f;
	/**
	 * Horizontal span of the current dot in this control's coordinates, read by the touch
	 * listener. Both values stay 0 until a page is selected.
	 */
	private int curactivityleft = 0;
	private int curactivityright = 0;
	private RDUIPageControlListener listener_ = null;

	public RDUIPageControl(Context context) {
		super(context);
		layout_ = new LinearLayout(context);
		layout_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(layout_);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				RDUIPageControl pc = (RDUIPageControl)v;
				float x = event.getX();
				if (x > pc.curactivityright) {
					pc.nextpage();
					Log.d("test","click right");
				}else if (x < pc.curactivityleft) {
					pc.lastpage();
					Log.d("test","click left");
				}
				// Returning false leaves the event unconsumed by this listener.
				return false;
			}
			
		});
	}
	
	public void setOnPageChangeListener(RDUIPageControlListener listener) {
		this.listener_ = listener;
	}
	
	public RDUIPageControl(Context context,int maxwidth,int pagecount) {
		this(context);
		setMaxWidth(maxwidth);
		setPagecount(pagecount);
	}

	public void setdebug() {
		setBackgroundColor(Color.parseColor("#FfFfff"));
	}
	
	public int getPagecount() {
		return pagecount_;
	}

	public void setMaxWidth(int maxwidth) {
		maxwidth_ = maxwidth;
	}
	
	public void setPagecount(int pagecount) {
		pagecount_ = pagecount;
		layout_.removeAllViews();
		// Each dot takes one unit plus a half-unit gap. With width 320 and 4 pages, 320 / 6.0
		// gives 53, which the cap lowers to 30. With 0 pages the float division gives infinity,
		// the cast gives the largest int, and the cap again yields 30.
		dotwidth = (int) (maxwidth_ / (pagecount * (1.0F + dotgap)));
		if (dotwidth > maxdotwidth)
			dotwidth = maxdotwidth;
		for(int i=0;i<pagecount;i++) {
			RDUIImageView image = new RDUIImageView(getContext(), "slioff.jpeg");
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotwidth,dotwidth);
			if (i == 0) {
				// The first dot's left margin centers the whole row. With width 320, four dots of
				// 30 and gaps of 15, (320 - 120 - 45) / 2 = 77.
				lp.setMargins((int)((maxwidth_-dotwidth*pagecount-dotwidth*dotgap*(pagecount-1))/2.0F),0,(int)(dotwidth * dotgap),0);
			}else {
				lp.setMargins(0,0,(int)(dotwidth * dotgap),0);
			}
			// Ids equal page indexes, so setCurpageindex can find each dot with findViewById.
			image.setId(i);
			image.setLayoutParams(lp);
			layout_.addView(image);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size the parent offers, whatever the spec mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	public int getCurpageindex() {
		return curpageindex_;
	}

	public void nextpage() {
		if (curpageindex_ < pagecount_ - 1)
			setCurpageindex(curpageindex_+1,true);
	}
	
	public void lastpage() {
		if (curpageindex_ > 0)
			setCurpageindex(curpageindex_-1,true);
	}
	
	public void updateCurActivityPosition(int curpageindex) {

		int totaldotwidth = (int) (dotwidth * pagecount_ + dotwidth * dotgap * (pagecount_ - 1));
		// Uses the same centering as the first margin, then adds one dot plus one gap per page.
		// With the numbers above, (320 - 165) / 2 = 77, so page 2 starts at 77 + 45 * 2 = 167 and
		// ends at 197.
		curactivityleft = (int) ((maxwidth_ - totaldotwidth) / 2 + (dotwidth * dotgap + dotwidth) * curpageindex);
		curactivityright = curactivityleft + dotwidth;
	}
	
	public void setCurpageindex(int curpageindex_,boolean notify) {
		// Out-of-range or unchanged indexes are ignored entirely, so no listener call happens for
		// them.
		if (curpageindex_ < pagecount_ && curpageindex_ >= 0 && curpageindex_ != this.curpageindex_) {
			synchronized (this) {
				// With no previous page the lookup uses -1, which findViewById treats as no id, so
				// it returns null.
				RDUIImageView oldiv = (RDUIImageView) layout_.findViewById(this.curpageindex_);
				if (oldiv != null)
					oldiv.setPic("slioff.jpeg");

				RDUIImageView iv = (RDUIImageView) layout_.findViewById(curpageindex_);
				if (iv != null)
					iv.setPic("slion.jpeg");
				this.curpageindex_ = curpageindex_;

				updateCurActivityPosition(curpageindex_);
				
				// The notify flag lets callers move the dots without triggering the listener.
				if ((null != listener_) && notify)
					listener_.onPageChange(this.curpageindex_);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = layout_.getMeasuredWidth();
		int height = layout_.getMeasuredHeight();
		int totalwidth = getMeasuredWidth();
		int totalheight = getMeasuredHeight();
		Log.d("test", "pclayout width:" + width + " height:" + height +
				" totalwidth:" +totalwidth + " totalheight:" + totalheight);
		Log.d("test","l:"+l+" t"+t+" r"+r+" b" + b);
		// Centers the dot row inside this control using the measured sizes of both.
		layout_.layout((totalwidth-width)/2, (totalheight-height)/2, 
				(totalwidth-width)/2+width, (totalheight-height)/2+height);
	}

}
