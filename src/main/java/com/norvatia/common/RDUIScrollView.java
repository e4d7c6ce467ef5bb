/*
 * Horizontal scroll view split into screen-wide pages, each holding a grid of equal cells. Every
 * child goes into one inner relative layout. That layout is created on the first setLayoutParams
 * call, with a width of page width times page count, and addView2Slot places each child by margins
 * computed from its page, row and column. When the finger lifts, the touch listener snaps to a
 * page, stores it as the current page and notifies the listener. Set the page count and grid size
 * before that first setLayoutParams call, and add children only after it.
 */
package com.norvatia.common;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RDUIScrollView extends HorizontalScrollView implements RDUIPreferSize {
    private int pagecount_;
    private int colcount_;
    private int rowcount_;
    /**
     * Gap between cells as a fraction of the cell width; hgapratio does the same for height. Half
     * a gap sits at each page edge.
     */
    private float gapratio = 0.5f;
    private float hgapratio = 0.5f;
    
	private int preferWidth;
	private int preferHeight;
    
    private RDUIRelativeLayout newlayout = null;  
    
    RDUIScrollViewListener listener_ = null;
    
	public RDUIScrollView(Context context) {
		super(context);
		
		setOnTouchListener(new OnTouchListener() {
			

		    @Override	
			public boolean onTouch(View v, MotionEvent event) {
				// Only release and cancel are consumed. Returning true skips the scroll view's own
				// handling, so its fling is replaced by the snap below, while drag events return
				// false and scroll normally.
				if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL) {
			        int scrollX = RDUIScrollView.this.getScrollX();  
			        int itemWidth = RDUIScrollView.this.getMeasuredWidth();
			        
			        int curoffset = curpagecount_*itemWidth;
			        Log.d("test", scrollX+":"+curoffset);
			        int activeItem = curpagecount_;
			        // 拖动超过四分之一页宽时翻到相邻页
			        if (Math.abs(curoffset-scrollX)> itemWidth*0.25) {
			        	if (scrollX > curoffset) {
			        		activeItem = curpagecount_+1;
			        	}
			        	else {
			        		activeItem = curpagecount_-1;
			        	}
			        }
			        
			        // Clamping to 0..pagecount_-1 makes a drag past either end snap back to the
			        // first or last page.
			        if (activeItem >= pagecount_) {
			        	activeItem = pagecount_-1;
			        }
			        else if (activeItem < 0) {
			        	activeItem = 0;
			        }
			           
                    int newX = activeItem*itemWidth;
                    RDUIScrollView.this.smoothScrollTo(newX, 0);
                    curpagecount_ = activeItem;
                    if (listener_ != null) {
                    	listener_.onPageChange(curpagecount_);
                    }
			        return true;          
			    }
				return (false);
			}
			 
		 });
		disableOverEffect();
		this.setHorizontalScrollBarEnabled(false);
	}

	public void setOnPageChangeListener(RDUIScrollViewListener listener) {
		listener_ = listener;
	}
	
	/**
	 * Reflection lets this run where setOverScrollMode is absent; any failure to invoke it is
	 * ignored.
	 */
	public void disableOverEffect()
	{
	    Method setOverScroll = null;
	    try {
	        setOverScroll = this.getClass().getMethod("setOverScrollMode",
	                int.class);
	        if (null != setOverScroll) {
	            try {
	                setOverScroll.invoke(this, View.OVER_SCROLL_NEVER);
	            } catch (InvocationTargetException e) {
	            } catch (IllegalAccessException e) {
	            }
	        }
	    } catch (NoSuchMethodException e) {
	        // DO NOTHING: setOverScrollMode is not available.
	    }
	}
	
	public RDUIScrollView(Context context,int pagecount, int rowcount, int colcount) {
		this(context);
		this.setPagecount(pagecount);
		this.colcount_ = colcount;
		this.rowcount_ = rowcount;
	}
	
	public void setdebug() {
		setBackgroundColor(Color.parseColor("#222222"));
	}

	public void setPagecount(int count) {
		this.pagecount_ = count;
	}
	
	public int getPagecount() {
		return this.pagecount_;
	}
	
	@Override
	public int getPreferWidth() {
		return preferWidth;
	}
	
	@Override
	public int getPreferHeight() {
		return preferHeight;
	}

	public void setLayoutParams(android.widget.RelativeLayout.LayoutParams lp) {
		super.setLayoutParams(lp);
		preferWidth = lp.width;
		preferHeight = lp.height;
		if (newlayout == null) {
			Log.d("test", "init newlayout");
			newlayout = new RDUIRelativeLayout(getContext());
			// The inner layout is sized from pagecount_, so the count must already be set; later
			// calls keep this inner layout and its size.
			RelativeLayout.LayoutParams newlp = new RelativeLayout.LayoutParams(lp.width*pagecount_, lp.height);  
			newlp.setMargins(0, 0, 0, 0);
			newlayout.setLayoutParams(newlp);
			super.addView(newlayout);
		}
	}
	
	public void move2page(int pageindex) {
		// Indices at or past the page count are ignored, and curpagecount_ is left unchanged.
		if (pageindex < pagecount_) {
			int itemWidth = RDUIScrollView.this.getMeasuredWidth();
            int newX = pageindex*itemWidth;
            RDUIScrollView.this.smoothScrollTo(newX, 0);
		}
	}
	
	public int getSlotWidth() {
		return (int)(preferWidth/(colcount_*(1+gapratio)));
	}
	public int getSlotHeight() {
		return (int)(preferHeight/(rowcount_*(1+hgapratio)));
	}
	
	public void addView2Slot(View child, int pageindex, int rowindex, int colindex) {
		// Same cell size as getSlotWidth and getSlotHeight. Example: preferWidth 900, 3 columns
		// and ratio 0.5 give a cell of 900/4.5 = 200 and a gap of 100, so page 1, column 2 starts
		// at 900 + 50 + 300*2 = 1550.
		int cellwidth =  (int)(preferWidth/(colcount_*(1+gapratio)));
		int cellheight = (int)(preferHeight/(rowcount_*(1+hgapratio)));
		int cellgap = (int)(cellwidth*gapratio);
		int cellhgap = (int)(cellheight*hgapratio);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellwidth, cellheight);  
		int left = preferWidth*pageindex+cellgap/2 + (cellwidth+cellgap)*colindex;
		int top = cellhgap/2 + (cellheight+cellhgap)*rowindex;
		lp.setMargins(left, top, 0, 0);
		child.setLayoutParams(lp);
		newlayout.addView(child);
	}
	
	@Override
	public void addView(View child) {
		// Plain children go into the inner layout, which is null until setLayoutParams has run.
		newlayout.addView(child);
	}
	
	private int curpagecount_;
	
	public int getCurpagecount() {
		return curpagecount_;
	}

	public void setCurpagecount(int curpagecount) {
		this.curpagecount_ = curpagecount;
	}
}
