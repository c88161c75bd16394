/*
 * Lets the user place and resize an eye mask by touch. Two EyeWidgets hold the mask rectangles,
 * but only the one chosen by showFirstEye is drawn and hit-tested. A touch-down in its top-right
 * quadrant starts scaling, and one in its lower middle starts moving. Each later move event passes
 * the change since the previous event to that widget. With hideWidgets set, no eye is drawn; in
 * eraseMode a small eraser image follows the finger instead.
 */
package com.sellalin.eyecolorlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {
	public static final int MASK_REG = 1;
	public static final int MASK_CAT = 2;
	public static final int MASK_WHIRL = 3;
	/**
	 * Index 0 holds id 1 and index 1 holds id 2, so eyeWidgets[eyeID-1] finds the widget for a
	 * stored id.
	 */
	public EyeWidget[] eyeWidgets = new EyeWidget[2]; 
	/**
	 * Zero means no widget is grabbed. It is not cleared on touch-up, so the moving and scaling
	 * flags decide whether a drag acts.
	 */
	private int eyeID = 0;
	public int startX, startY;
	public boolean needsUpdate = true;
	public boolean scaling = false;
	public boolean moving = false;
	public boolean hideWidgets = false;
	public boolean eraseMode = false;
	public boolean showFirstEye = true;
	private boolean eraseDown = false;
	public EyeWidget eraserTouch;
	public final static int eraserRadius = 10;

	public DrawView(Context context) {
		super(context);
		this.setFocusable(true);
		Point startPoint = new Point();
		startPoint.x = 100; startPoint.y = 200;
		Point startPoint2 = new Point();
		startPoint2.x = 100; startPoint2.y = 200;
		// Both eyes start with their top-left corner at (100, 200) and the bitmap's own size.
		eyeWidgets[0] = new EyeWidget(context, R.drawable.eyelens_dual, startPoint, 1);
		eyeWidgets[1] = new EyeWidget(context, R.drawable.eyelens_dual, startPoint2, 2);
		eraserTouch = new EyeWidget(context, R.drawable.erasetouch, new Point(50, 50), 3);
	}
	public void resetWidgets() {
		hideWidgets = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (hideWidgets) {
			if (eraseMode && eraseDown) {
				canvas.drawBitmap(eraserTouch.getBitmap(), eraserTouch.mSrcRect, eraserTouch.mDestRect, null);
			} 
			
		} else if (showFirstEye) {
			  canvas.drawBitmap(eyeWidgets[0].getBitmap(), eyeWidgets[0].mSrcRect, eyeWidgets[0].mDestRect, null);
		  } else {
			  canvas.drawBitmap(eyeWidgets[1].getBitmap(), eyeWidgets[1].mSrcRect, eyeWidgets[1].mDestRect, null);
		  }
		needsUpdate = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Check for action event
	    int eventaction = event.getAction();
	    // Get touch location
	    int X = (int)event.getX();
	    int Y = (int)event.getY();
	    if (eventaction == MotionEvent.ACTION_DOWN) {
	    	if (hideWidgets) {
				if (eraseMode) {
					eraseDown = true;
					// The centre is placed eraserRadius pixels up and left of the finger: a touch
					// at (60, 80) centres the eraser at (50, 70).
					eraserTouch.setCenter(new Point(X-eraserRadius, Y-eraserRadius));
					needsUpdate = true;
					invalidate();
					return true;
				}
			} else {
		    	eyeID = 0;
		    	int widgetIndex = 0;
		    	if (!showFirstEye) widgetIndex = 1;
		    	EyeWidget e = eyeWidgets[widgetIndex];
				//see if tapped in scale area
				if (e.clickedScale(X, Y)) {
					eyeID = e.getID();
					invalidate();
					needsUpdate = true;
					moving = false;
					scaling = true;
					startX = X;
					startY = Y;
					return true;
				} if (e.clickedMove(X, Y)) {
					eyeID = e.getID();
					invalidate();
					needsUpdate = true;
					scaling = false;
					moving = true;
					startX = X;
					startY = Y;
					return true;
				}
			}
	    } else if (eventaction == MotionEvent.ACTION_MOVE) { 
	    	if (hideWidgets) {
				if (eraseMode) {
					eraseDown = true;
					eraserTouch.setCenter(new Point(X-eraserRadius, Y-eraserRadius));
					needsUpdate = true;
					invalidate();
					return true;
				}
			} else {
			    if (eyeID > 0 && moving) {
					// Only the change since the last event is applied, and then the start point is
					// reset, so a drag from x 100 to 110 to 115 moves the eye by 10 and then by 5.
					eyeWidgets[eyeID-1].eyeMove(X-startX, Y-startY);
					needsUpdate = true;
					invalidate();
					startX = X;
					startY = Y;
					return true;
			    } else if (eyeID > 0 && scaling) {
			    	eyeWidgets[eyeID-1].eyeScale(X-startX, Y-startY);
			    	needsUpdate = true;
					invalidate();
					startX = X;
					startY = Y;
					return true;
			    }
			}
	    } else if (eventaction == MotionEvent.ACTION_UP) { 
	    	moving = false;
	    	scaling = false;
	    	eraseDown = false;
	    	invalidate();
	    	return false;
	    } 
		return false;
	}
	
	/**
	 * Offsets both eyes, including the hidden one, so they stay aligned; the eraser image is not
	 * moved.
	 */
	public void moveAllEyeWidgets(int x, int y) {
		for (EyeWidget e : eyeWidgets) {
			e.eyeMove(x, y);
		}
		needsUpdate = true;
		invalidate();
	}

	/**
	 * Any value other than MASK_CAT or MASK_WHIRL falls back to the regular lens. One decoded
	 * bitmap is shared by both widgets.
	 */
	public void setMaskType(int maskType) {
		Bitmap theMask;
		if (maskType == MASK_WHIRL) {
			theMask = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eyelens_dual_whirl);
		} else if (maskType == MASK_CAT) {
			theMask = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eyelens_dual_cat);
		} else {
			theMask = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.eyelens_dual);
		}
		eyeWidgets[0].setImageMask(theMask);
		eyeWidgets[1].setImageMask(theMask);
	}
}
