/*
 * Stacks a paged RDUIScrollView above an RDUIPageControl strip and keeps both on the same page,
 * whichever one moves. The children are built only on the first setLayoutParams call, from the
 * pixel width and height given there. So the four-argument constructor must run first, and
 * setLayoutParams must run before addView2Slot, getSlotWidth, getSlotHeight or setdebug.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RDUIPageScrollView extends ViewGroup {

	private float pcratio = 0.15f;
	private RDUIScrollView scrollview = null;
	private RDUIRelativeLayout layout = null;
	private RDUIPageControl pagecontrol = null;
	private int pagecount = 0;
	private int rowcount = 0;
	private int colcount = 0;
	/**
	 * Counts addView2Slot calls, including repeated calls for the same slot.
	 */
	private int slotcount = 0;

	public RDUIPageScrollView(Context context) {
		super(context);
	}

	public int getSlotCount() {
		return slotcount;
	}

	public RDUIPageScrollView(Context context, int pagecount, int rowcount, int colcount) {
		this(context);
		this.pagecount = pagecount;
		this.rowcount = rowcount;
		this.colcount = colcount;
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Later calls update only this view's own params; the children keep the sizes from the
		// first call.
		if (layout == null) {

			layout = new RDUIRelativeLayout(getContext());
			// params.width and params.height are used directly as pixel sizes for the children, so
			// they must be real sizes here.
			RelativeLayout.LayoutParams layoutlp = new RelativeLayout.LayoutParams(params.width, params.height);
			layout.setLayoutParams(layoutlp);
			addView(layout);

			// The strip gets 15% of the height, but never less than MINHEIGHT: a height of 400
			// gives 60, while 200 gives 30, which is raised to 35.
			int pcheight = (int) (params.height * pcratio);
			if (pcheight < RDUIPageControl.MINHEIGHT)
				pcheight = RDUIPageControl.MINHEIGHT;

			RelativeLayout.LayoutParams scrolllp = new RelativeLayout.LayoutParams(params.width, params.height - pcheight);
			scrolllp.setMargins(0, 0, 0, 0);

			scrollview = new RDUIScrollView(getContext(), pagecount, rowcount, colcount);
			scrollview.setLayoutParams(scrolllp);
			scrollview.setOnPageChangeListener(new RDUIScrollViewListener() {

				@Override
				public void onPageChange(int curpage) {
					// The dots are updated without notify, so this does not call back into the
					// scroll view.
					pagecontrol.setCurpageindex(curpage,false);
				}

			});
			layout.addView(scrollview);

			pagecontrol = new RDUIPageControl(getContext(), params.width, pagecount);
			RelativeLayout.LayoutParams pclp = new RelativeLayout.LayoutParams(params.width, pcheight);
			// A top margin equal to the scroll view's height places the strip directly below it.
			pclp.setMargins(0, scrolllp.height, 0, 0);
			pagecontrol.setLayoutParams(pclp);
			// Marks the first dot before any listener is attached, so nothing is notified.
			pagecontrol.setCurpageindex(0,false);

			layout.addView(pagecontrol);
			pagecontrol.setOnPageChangeListener(new RDUIPageControlListener() {

				@Override
				public void onPageChange(int curpage) {
					// The next release is measured against the page the control moved to.
					scrollview.setCurpagecount(curpage);
					scrollview.move2page(curpage);
				}
				
			});
		}
	}

	public void setdebug() {
		scrollview.setdebug();
		pagecontrol.setdebug();
	}

	public int getSlotWidth() {
		return scrollview.getSlotWidth();
	}

	public int getSlotHeight() {
		return scrollview.getSlotHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public void addView2Slot(View child, int pageindex, int rowindex, int colindex) {
		scrollview.addView2Slot(child, pageindex, rowindex, colindex);
		slotcount++;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places the inner layout at the origin, using the size it copied from its params in
		// setLayoutParams.
		layout.layout(0, 0, layout.getPreferWidth(), layout.getPreferHeight());
	}

}
