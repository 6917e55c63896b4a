/*
 * Custom View that plots the level history held by levelmeteractivity as a filled line graph on a
 * dBm grid from -30 at the top to -100 at the bottom. onDraw reads levelValues, avarageLevel and
 * the MyWifi fields straight from its Context, so it can only work inside that activity. It calls
 * invalidate() at the end of every draw, so it keeps redrawing and picks up new samples without
 * being told.
 */
package com.landeza.wifidroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class levelmetergraph extends View 
{
	private static final String TAG = levelmetergraph.class.getSimpleName();
	private Paint paint;
	private Paint paintdoted;
	private Path titlePath;
	private Paint paintFill;
	private String title;
	/**
	 * Eight grid labels, 10 dBm apart, drawn from the top line down, which gives seven equal
	 * bands.
	 */
	String[] verlabels = new String[] { "-30", "-40", "-50", "-60", "-70", "-80", "-90", "-100" };
	private boolean type;
	  
	public levelmetergraph(Context context, AttributeSet attrs) 
	{
	      super(context, attrs);
	      init();
    }
	  
	public levelmetergraph(Context context) 
	{
	        super(context);
	        init();
	}

	public levelmetergraph(Context context, AttributeSet attrs, int defStyle)
	{
	        super(context, attrs, defStyle);
	        init();
	}
	  
	private void init() 
	{
			// Fills in defaults so onDraw never draws a null title or loops over a null label
			// array.
			if (this.title == null)
			{
				title = "";
			}
			
			if (this.verlabels == null)
			{
				verlabels = new String[0];
			}
			
			paint = new Paint();
			paintdoted = new Paint();
			paintFill = new Paint();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	@Override
    protected void onDraw(Canvas canvas) 
	{	
		try
    	{			
			// Keeps a 20 px margin on every side, with the plot starting at 40 px from the left to
			// leave room for the labels.
			float border = 20;
			float horstart = border * 2;
			float height = getHeight();
			float width = getWidth() - 1;
			float graphheight = height - (2 * border);
			float graphwidth = width - (2 * border);
			
			paintdoted.setTextAlign(Align.LEFT);
			paintdoted.setStrokeWidth(1);
			float intervals[] = new float[] { 2, 2 };
	        paintdoted.setPathEffect(new DashPathEffect(intervals, 0));
			
			// Scale
			int vers = verlabels.length - 1;
        	// Height of one grid band: with eight labels there are seven bands, so a 340 px view
        	// gives (340 - 40) / 7 ≈ 42.9 px each.
        	float hautIndice = graphheight / vers;
        	for (int i = 0; i < verlabels.length; i++) 
        	{
        		paintdoted.setColor(Color.DKGRAY);
        		float y = ((graphheight / vers) * i) + border;
        		canvas.drawLine(horstart, y, width, y, paintdoted);
        		paint.setColor(Color.WHITE);
        		canvas.drawText(verlabels[i], 20, y, paint);
        	}
        	
        	paint.setColor(Color.DKGRAY);
        	// Axe gauche
        	float x = 0 + horstart;  
        	canvas.drawLine(x, height - border, x, border, paint);
        	// Axe Droite
        	x = graphwidth + horstart;
        	canvas.drawLine(x, height - border, x, border, paint);
        	
        	paint.setTextAlign(Align.CENTER);
	        canvas.drawText(title, (graphwidth / 2) + horstart, border - 4, paint);
	
	        paint.setColor(Color.LTGRAY);
	        
	        // Every sample gets one column of equal width; the cast to levelmeteractivity throws
	        // if the view is hosted elsewhere, and the catch below then skips the rest of the
	        // drawing.
	        float datalength = ((levelmeteractivity)this.getContext()).levelValues.length;
	        float colwidth = (width - (2 * border)) / datalength;
	        float halfcol = colwidth / 2;
	        float lasth = 0;
	        
	        paint.setColor(Color.BLUE);
        	paint.setAntiAlias(true);
        	paint.setStrokeWidth(2);
        	
	        for (int j = 0; j < ((levelmeteractivity)this.getContext()).levelValues.length; j++) 
	        { 
	        	float val = ((levelmeteractivity)this.getContext()).levelValues[j];
        		// Levels stronger than -30 are clamped so the line never rises above the top grid
        		// line.
        		if (val > -30)
        		{
        			val = -30;
        		}
        		// Maps -100 dBm to 0 and -30 dBm to the full graph height over 70 dB; with a 300
        		// px graph, -65 gives 300/70 × 35 = 150 px, halfway up. Values under -100 give a
        		// negative height and draw below the baseline.
        		float h = ((graphheight) / 70) * (100f - (-1 * val)) ;
        		
        		// A line segment needs a previous point, so drawing starts at the second sample.
        		if (j > 0)
        		{
        			// Draw a line
		        	canvas.drawLine(((colwidth * (j-1)) +  (1 + horstart)) + halfcol, 
		        					(border - lasth) + graphheight, 
		        					((colwidth * j) +  (1 + horstart)) + halfcol,  
		        					(border - h) + graphheight,
		        					paint);
		        	
        		}
        		
        		paintFill.setColor(Color.BLUE);
        		paintFill.setAlpha(80);
    			paintFill.setStyle(Paint.Style.FILL);
    			
    			Path currentDrawingPath = new Path();
    			// Fills the area under the segment from the previous sample to this one; for j = 0
    			// the previous x lies one column to the left and lasth is 0.
    			currentDrawingPath.moveTo(((colwidth * (j-1)) +  (1 + horstart)) + halfcol,
    									   graphheight + border);
    			
    			currentDrawingPath.lineTo(((colwidth * (j-1)) +  (1 + horstart)) + halfcol,
    									  (border - lasth) + graphheight);
    			
    			currentDrawingPath.lineTo(((colwidth * j) +  (1 + horstart)) + halfcol,
    									  (border - h) + graphheight);
    			
    			currentDrawingPath.lineTo(((colwidth * j) +  (1 + horstart)) + halfcol,
    									  graphheight + border);
    			
    			currentDrawingPath.lineTo(((colwidth * (j-1)) +  (1 + horstart)) + halfcol,
						  graphheight + border);
    			    			
    			canvas.drawPath(currentDrawingPath, paintFill);
        		
        		// Saved so the next sample's segment and fill start from this height.
        		lasth = h;
			}
	        
	        paint.setColor(Color.WHITE);
        	canvas.drawText("Signal Level [dBm]", 90, 14, paint);
        	
		    paint.setColor(Color.WHITE);
	        int iAvarage =  ((levelmeteractivity)this.getContext()).avarageLevel.intValue(); 
	        // Places the average text a third of a band above the bottom line, inside the lowest
	        // grid band.
	        canvas.drawText("Average Signal: "+String.valueOf(iAvarage)+"dBm", 120f, (graphheight + border) - (hautIndice / 3), paint);
		        
		    paint.setTextAlign(Align.LEFT);
		    String theText = "Wifi currently connected to: "+((levelmeteractivity)this.getContext()).MyWifi_SSID+" ["+((levelmeteractivity)this.getContext()).MyWifi_BSSID+"]";
	        canvas.drawText(theText, 50f, (graphheight + border) + 16, paint);
		    
		    paint.setTextAlign(Align.CENTER);
		    
    		// Asks for another draw right away, which keeps the graph animating.
    		invalidate();
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
}
