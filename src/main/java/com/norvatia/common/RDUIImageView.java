/*
 * An ImageView that loads its picture by name. Names containing a slash are read as file paths and
 * other names as asset names. The picture constructor also stretches the image with FIT_XY. A
 * failed load yields a null drawable, which clears the image.
 */
package com.norvatia.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class RDUIImageView extends ImageView implements RDUIPreferSize  {
	
	private int preferWidth;
	private int preferHeight;

	@Override
	public int getPreferWidth() {
		return preferWidth;
	}

	@Override
	public int getPreferHeight() {
		return preferHeight;
	}
	
	public RDUIImageView(Context context, String picname) {
		this(context);
		setImageDrawable(loadImage(picname,getContext()));
		setScaleType(ScaleType.FIT_XY);
	}
	
	/**
	 * Unlike the picture constructor, this keeps whatever scale type the view already has.
	 */
	public void setPic(String picname) {
		setImageDrawable(loadImage(picname,getContext()));
	}

	public RDUIImageView(Context context) {
		super(context);
	}
	
	private Drawable loadImage(String fileName,Context mycontext) {
		// For example, img/a.png is read with Drawable.createFromPath, while a.png is opened
		// through the asset manager.
		return fileName.contains("/") ? loadAbsoulteImage(fileName, mycontext) : loadAssetImage(fileName, mycontext);
	}
	
	private Drawable loadAbsoulteImage(String fileName,Context mycontext) {
		Drawable d = null;
		try{
			d = Drawable.createFromPath(fileName);
		}catch (Exception e) {
		}
		return d;
	}

	private Drawable loadAssetImage(String fileName,Context mycontext) {
		AssetManager assetMgr = mycontext.getAssets();
		Drawable d = null;
		InputStream is = null;
		try {
			is = assetMgr.open(fileName);
			d = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			d = null;
		}
		return d;
	}
}
