package com.dralefen.view.hall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that always scales FIT_XY, set in each constructor. The reflection and default flags
 * are only stored and returned here.
 */
public class DGImageView extends ImageView {

	private boolean hasReflectionImage;
	private boolean useDefault=true;
	
	public DGImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}
	public DGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);
	}
	public DGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	// Getters

	public boolean hasReflectionImage() {
		return hasReflectionImage;
	}
	
	public boolean isUseDefault() {
		return useDefault;
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap, true);
	}

	// Setters

	public void setHasReflectionImage(boolean hasReflectionImage) {
		this.hasReflectionImage = hasReflectionImage;
	}



	public void setImageBitmap(Bitmap bitmap, boolean hasReflection) {
		super.setImageBitmap(bitmap);
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}
}
