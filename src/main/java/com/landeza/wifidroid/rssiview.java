/*
 * Draws a horizontal bar for a single signal level: its length grows as the signal gets stronger,
 * its colour shows the strength band, and the dBm value is written on or beside it. Sizes are
 * given in density-independent units and turned into pixels with the screen density read once in
 * the constructor.
 */
package com.landeza.wifidroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class rssiview extends View
{
	/**
	 * Stores the level as a positive magnitude, so 100 means -100 dBm.
	 */
	private int mSignal = 100;
	float mDensity; // Get the density
	Context mContext;
	
	public rssiview(Context context)
	{
		super(context);
		mContext = context;
		getDensity();
	}
	
	// Set main value
	public void setSignal(int signal)
	{
		// Accepts either sign, so -65 and 65 both store 65.
		if (signal < 0)
			signal = -1 * signal;
		mSignal = signal;
	}	
	
	// On draw
	@Override
	public void onDraw(Canvas canvas) 
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		// Get Max width
		double myVal = (canvas.getWidth() - getPix(110)) / 60.0;
		// Turns the magnitude into strength above -100 dBm: -65 gives 35; values are capped at 58,
		// so -42 and stronger fill the bar.
		double realVal = 100 - mSignal;
		if (realVal > 58)
			realVal = 58;
		
		int castVal = (int)(myVal * realVal);
		int green = 0x5aa4c639;
		int yellow = 0x5affff00;
		int red = 0x5aff0000;
		
		// Under 14 steps (weaker than -86 dBm) is red, 14 to 39 is yellow, and 40 or more (-60 dBm
		// or stronger) is green.
		if (realVal < 14)
			paint.setColor(red);
		if (realVal >= 14 && realVal < 40)
			paint.setColor(yellow);
		if (realVal >= 40)
			paint.setColor(green);
			
		// Peinture
		RectF myRect = new RectF();
		myRect.left = 0;
		myRect.top = getPix(2);
		myRect.bottom = getPix(15);
		myRect.right = castVal;
		
		paint.setAntiAlias(true);
		canvas.drawRoundRect(myRect, 3, 3, paint);
		
		// Peinture du contour
		int black = 0xa0528345;
	
		paint.setColor(black);
		// The outline always spans the full scale, whatever the current level.
		myRect.right = canvas.getWidth() - getPix(110);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRoundRect(myRect, getPix(3), getPix(3), paint);
		
		// Peinture du text
		String textToDraw = "-"+mSignal+" dBm";
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getPix(12));
		
		// Calcul de la position level
		float posText =  castVal - paint.measureText(textToDraw) - getPix(2);
		if (posText < 0)
			posText = castVal + getPix(2);
		
		canvas.drawText(textToDraw, posText, getPix(13), paint);
	}
	
	/*************************************************
	 * Read the screen density into mDensity
	 * (1 if it cannot be read)
	 *************************************************/
	private void getDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		try
		{
			WindowManager winMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			winMgr.getDefaultDisplay().getMetrics(metrics);
			mDensity = metrics.density;
		}
		catch(Exception e)
		{
			mDensity = 1;
		}
	}
	
	/*************************************************
	 * Get Pixel from value  
	 * @param inVal
	 *            The value you want to get
	 * @return (int) Pix
	 *************************************************/
	private int getPix(int inVal)
	{
		// Converts density-independent units to pixels, truncating: 12 at density 1.5 gives 18.
		return (int)(inVal * mDensity);
	}
}
