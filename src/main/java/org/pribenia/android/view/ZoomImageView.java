/*
 * Shows a drawable through a single Matrix that the gesture listener, the scale listener and
 * FlingRunnable all edit directly. setImageDrawable builds the fitted layout and the viewRect,
 * drawRect and displayRect rectangles. The listeners keep displayRect equal to drawRect mapped
 * through the matrix. They use the horizontalFit, verticalFit and zoomed flags to decide whether
 * to pan, while onTouchEvent routes touches to the scale and gesture detectors.
 */
package org.pribenia.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import org.pribenia.lightwb.R;

public class ZoomImageView extends AsyncImageView {

	// The current transformation matrix for the photo.
	Matrix matrix;

	/**
	 * While true, the parent is asked not to intercept touches, so pans reach this view.
	 */
	boolean zoomed = false;
	float focusX, focusY;

	// To receive touch events.
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	OverScroller scroller;

	/**
	 * viewRect is the view's bounds and drawRect the drawable's own bounds. displayRect is
	 * drawRect mapped through matrix, that is, where the image sits on screen.
	 */
	RectF viewRect, drawRect, displayRect;

	RectF initialRect;
	boolean horizontalFit = true;
	boolean verticalFit = true;
	/**
	 * Zoom relative to the fitted layout, where 1 means fitted.
	 */
	float scale = 1f;
	float initialTop;
	private float initialLeft;
	private int drawableWidth;
	private int drawableHeight;
	private boolean ready = false;

	private boolean initialized = false;
	
	public FlingRunnable flingRunnable=new FlingRunnable(this);
	
	public ZoomImageView(Context context) {
		super(context);

		setScaleType(ScaleType.MATRIX);
		setBackgroundResource(R.color.background_material_dark);

		matrix = new Matrix();
		setImageMatrix(matrix);

		gestureDetector = new GestureDetector(getContext(),
				new ZoomGestureListener(this));
		scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener(this));
		LinearInterpolator interpolator = new LinearInterpolator();
		scroller = new OverScroller(getContext(), interpolator);
		scroller.setFriction(0.005f);
	}

	/**
	 * Posts the factor onto the current matrix, so successive factors multiply, then remaps
	 * displayRect. Callers update the scale field themselves.
	 */
	public final void scaleAt(float scale, float focusX, float focusY) {
		matrix.postScale(scale, scale, focusX, focusY);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);

		matrix.mapRect(displayRect, drawRect);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if(zoomed){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		else{
			getParent().requestDisallowInterceptTouchEvent(false);
		}

		// Each event reaches both detectors either way, and super.onTouchEvent runs only when
		// neither branch claims the event.
		if (scaleDetector.onTouchEvent(event) && ready) {
			gestureDetector.onTouchEvent(event);
			result = true;
		} else if (gestureDetector.onTouchEvent(event) && ready) {
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		setImageMatrix(matrix);
	}
	@Override
	public void setImageDrawable(Drawable dr) {
		 if(dr != null){
			 super.setImageDrawable(dr);
			
	
			drawableWidth=dr.getIntrinsicWidth();
			drawableHeight=dr.getIntrinsicHeight();
	
			// The layout is built only while initialized is false, and initialized is set only
			// when imageType is 1, so other drawables rebuild it on every set.
			if(!initialized){
				int width = getWidth();
				int dwidth = drawableWidth;
				int height = getHeight();
				int dheight = drawableHeight;
	
				// Generate the required transform.
				// Scale image comprehensively to match our view.
				float fitScale = (float) width / dwidth;
				zoomed =false;
				scale =  1F;
				matrix.setScale(fitScale, fitScale);	
				if (height >= fitScale * dheight) {
					float borderY = height / 2 - fitScale * dheight / 2;
					matrix.postTranslate(0, borderY);
					verticalFit = true;
				}
				else{
					verticalFit =false;
				}
				horizontalFit =  true;
				setImageMatrix(matrix);
				drawRect = new RectF(0, 0, dwidth, dheight);
				displayRect = new RectF();
				viewRect = new RectF(0, 0, width, height);
				
				matrix.mapRect(displayRect, drawRect);
	
				//记录初始位置
				initialLeft =  displayRect.left;
				initialTop =  displayRect.top;
				initialRect = new RectF(displayRect);
	
				ready = true;
				if(imageType == 1)
					initialized =true;
			}	
	}
	}

	public void setScale(float scale) {
		// Scales about the view's top-left corner and leaves the scale field unchanged.
		this.scaleAt(scale, 0, 0);
	} 
}
