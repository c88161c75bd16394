/*
 * Keeps a bitmap and the on-screen rectangle it is drawn into. It moves that rectangle by offsets,
 * and scales it by shifting edges and then recentring. Quadrant tests tell a caller which gesture
 * a touch point starts. mSrcRect spans the whole bitmap decoded in the constructor, while
 * mDestRect holds the current position and size.
 */
package com.sellalin.eyecolorlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Shows an eye mask bitmap at the location of the user's eye. Can be resized and moved.
 */
public class EyeWidget {
    private static int count = 1;
    private int id;
    public Bitmap img;
    public Rect mSrcRect;   // Rectangle of the bitmap that is drawn
    public Rect mDestRect;
    public Point realCenterPixel; //real location
    public int realWidth,realHeight;
    public boolean burned;

    /**
     * Creates no rectangles; only the four-argument constructor sets up mSrcRect and mDestRect.
     */
    public EyeWidget(Context c, int drawable, int newid) {
    	img = BitmapFactory.decodeResource(c.getResources(), drawable);
    	id = newid;
    	burned = false;
    }
    
    public EyeWidget(Context c, int drawable, Point loc, int newid) {
    	id = newid;
    	img = BitmapFactory.decodeResource(c.getResources(), drawable);
    	mSrcRect = new Rect();  // create the rectangles, set to the dimensions of the bitmap
        mDestRect = new Rect();
        mSrcRect.top = 0;
        mSrcRect.left = 0;
        mSrcRect.bottom = img.getHeight();
        mSrcRect.right = img.getWidth();
        mDestRect.top = loc.y;
        mDestRect.left = loc.x;
        mDestRect.bottom = loc.y + img.getHeight();
        mDestRect.right = loc.x + img.getWidth();
    }

    public static int getCount() {
    	return count;
    }

	/**
	 * Uses the bitmap's size, not the rectangle's, so any scaling is undone. Halving truncates: a
	 * 21-pixel-wide bitmap centred at x 50 spans 40 to 60.
	 */
	public void setCenter(Point p) {
		mDestRect.top = p.y - img.getHeight()/2;
        mDestRect.left = p.x - img.getWidth()/2;
        mDestRect.bottom = p.y + img.getHeight()/2;
        mDestRect.right = p.x + img.getWidth()/2;
	}
    void setX(int newValue) {
    	mDestRect.left = newValue;
    }

    public int getX() {
        return mDestRect.left;
    }

    void setY(int newValue) {
    	mDestRect.top = newValue;
    }

    public int getY() {
        return mDestRect.top;
    }

    public int getID() {
        return id;
    }
    
    public Bitmap getBitmap() {
    	return img;
    }
    
    public void eyeMove(int x, int y) {
    	mDestRect.offset(x,y);
    }
    
    public void eyeScale(int x, int y) {
    	// Dragging left narrows the rectangle and dragging down lowers its top edge, so each stops
    	// at 60 pixels or less; growing is still allowed.
    	if (mDestRect.width() <= 60 && x < 0) x = 0;
    	if (mDestRect.height() <= 60 && y > 0) y = 0;
    	// Right and top change first, and then the offset shifts back by half. For x 20 and y -10,
    	// right moves out 20 and top up 10, then the offset is (-10, 5), so each side moves 10 and
    	// 5 evenly. Odd values truncate, so x 3 gives left 1 and right 2.
    	mDestRect.right = mDestRect.right + x;
    	mDestRect.top = mDestRect.top + y;
    	
    	//need to recenter.
    	eyeMove((x/2)*-1, (y/2)*-1);
    }
    
    /**
     * Hit area is the top-right quadrant: left and bottom edges are moved to the middle.
     */
    public boolean clickedScale(int x, int y) {
    	Rect check = new Rect();
    	check.set(mDestRect);
    	check.left = check.left + mDestRect.width()/2;
    	check.bottom = check.bottom - mDestRect.height()/2;
    	if (check.contains(x,y)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Hit area is the lower half, trimmed by a quarter width per side. A 100 by 80 rectangle at
     * (0,0) accepts x 25 to 74 and y 40 to 79.
     */
    public boolean clickedMove(int x, int y) {
    	Rect check = new Rect();
    	check.set(mDestRect);
    	check.left = check.left + mDestRect.width()/4;
    	check.right = check.right - mDestRect.width()/4;
    	check.top = check.top + mDestRect.height()/2;
    	if (check.contains(x,y)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Drawn width over bitmap width, e.g. 150 over 100 gives 1.5.
     */
    public float getPixelWidth() {
    	float origWidth = img.getWidth();
    	return mDestRect.width()/origWidth;
    }
    
    public float getPixelHeight() {
    	float origHeight = img.getHeight();
    	return mDestRect.height()/origHeight;
    }

    // Moves the drawing rectangle so that the widget bounces around the screen:
    // it is offset by the given step each call, and the direction reverses
    // when it passes the left/right/top/bottom limits.
    private boolean goRight = true;
    private boolean goDown = true;
	public void moveBall(int goX, int goY) {
		// Limits are checked before stepping, so a limit can be passed by one step: left 268 with
		// goX 5 reaches 273, then turns back.
		if (mDestRect.left > 270) goRight = false;
		if (mDestRect.left < 0) goRight = true;
		if (mDestRect.top > 400) goDown = false;
		if (mDestRect.top < 0) goDown = true;
		if (goRight) {
			mDestRect.offset(goX, 0);
		} else {
			mDestRect.offset(goX*-1, 0);
		}
		if (goDown) {
			mDestRect.offset(0, goY);
		} else {
			mDestRect.offset(0, goY*-1);
		}
	}
	
	public void setImageMask(Bitmap theMask) {
		img = theMask;
	}
}
