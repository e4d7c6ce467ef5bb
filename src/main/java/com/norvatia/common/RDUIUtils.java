/*
 * Static helpers that create a page scroll view or an image view and add it to a parent, either at
 * a given position and size or into a grid slot of a page scroll view.
 */
package com.norvatia.common;

import android.app.Activity;

/*************************************************
//工具类，简化UI的操作代码
**************************************************/
public class RDUIUtils {
	//在一个父控件中添加一个指定大小的ScrollView,不仅可以滚动，还可以设置分页属性
	public static RDUIPageScrollView loadScrollView(Activity activity,RDUIRelativeLayout parent,
			double left, double top, double width, double height, int pagecount) {
		//注意，loadScrollView内部自己去创建RDUIPageScrollView
		RDUIPageScrollView newScrollView = new RDUIPageScrollView(activity, pagecount,3,3);
		parent.addView(newScrollView, left, top, width, height);
		return newScrollView;
	}
	
	//给某个父控件加载一张图片
	public static void loadImage(Activity activity,RDUIRelativeLayout parent, String picname,
			double left, double top, double width, double height) {
		RDUIImageView image = new RDUIImageView(activity, picname);
		parent.addView(image, left, top, width, height);
	}
	
	//给某个ScrollView的指定页加载一张图片
	public static void loadImage(Activity activity,RDUIPageScrollView parent,String picname,
			int pageindex, int rowindex, int colindex) {
		//注意，loadImage内部自己去创建ImageView，
		RDUIImageView image = new RDUIImageView(activity, picname);
		parent.addView2Slot(image, pageindex, rowindex, colindex);
	}
	
}
