/*
 * Custom View that draws a Wi-Fi channel chart for channels 1 to 14. It shows a dashed grid,
 * channel numbers along the bottom, and one filled oval per scan result over its channel, taller
 * for stronger signals. The scan list is read straight from the hosting channelactivity through
 * getContext(), so the view must be inflated inside that activity. Each access point keeps one
 * random colour across redraws, held in two parallel lists keyed by BSSID. onDraw ends by calling
 * invalidate(), so the view keeps redrawing itself and picks up new scan results without being
 * told.
 */
package com.landeza.wifidroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class channel extends View {
	private static final String TAG = channel.class.getSimpleName();
	private Paint paint;
	private Paint paintFill;
	private Paint paintdoted;
	private Path titlePath;
	private String title;
	private boolean type;
	/**
	 * Only the number of labels is used, never their text. With 8 entries this gives 7 steps for
	 * placing the top and bottom dashed lines.
	 */
	String[] verlabels =  new String[] {"-30","-40","-50","-60","-70","-80", "-90","-100"};
	/**
	 * Parallel to bssidValues: index i of one list holds the colour for the BSSID at index i of
	 * the other.
	 */
	private ArrayList <Integer> bssidColor = null;
	private ArrayList <String> bssidValues = null;
	
	public channel(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.init();
	}
	
	private void init()
	{
		bssidValues=new ArrayList<String>();
		bssidColor = new ArrayList<Integer>();
		
		if (title == null) {
			title = "";
		}

		if (verlabels == null) {
			verlabels = new String[0];
		}

		paint = new Paint();
		paintdoted=new Paint();
		paintFill=new Paint();
	}
	
	// Returns the colour already given to this id, or stores a new random one
	private int  getColorFromBSSID(String BSSID)
	{

		// A fresh random colour is made on every call but only kept when the BSSID is new; a match
		// found in the linear search below replaces it. BSSID must be non-null, since compareTo is
		// called on it.
		Random rnd = new Random();
		int foundColor = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		
		Boolean isFound=false;
		for (int i = 0; i < bssidValues.size(); i++) {
			
			if (   BSSID.compareTo( bssidValues.get(i)) == 0)
			{
				foundColor = bssidColor.get(i).intValue();
				isFound=true;
				break;
			}
		}
		
		if (!isFound)
		{
			// Insert	
			bssidValues.add(BSSID);
			bssidColor.add( Integer.valueOf(foundColor));
		}
		
		return foundColor;
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{

		
		try {
			float border=30;
			float horstart = border;
			float height = getHeight();
			float width = getWidth() - 1;
			float graphheight = height - (2 * border);
			float graphwidth = width - (2 * border);
			paint.setTextAlign(Paint.Align.CENTER);
			paintdoted.setTextAlign(Paint.Align.LEFT);
			paintdoted.setStrokeWidth(1);
			paintdoted.setPathEffect(new DashPathEffect(new float[] {2, 2}, 0));
			
		    // With 8 labels vers is 7, so row i=0 sits at y=border (the top) and row 7 at
		    // y=border+graphheight (the bottom of the plot).
		    int vers = verlabels.length - 1;
		    
			for (int i = 0; i < verlabels.length; i++)
			{
				// Only the top and bottom dotted lines are drawn
				if ( (i == 0) || (i == verlabels.length-1))
				{
					paintdoted.setColor(Color.DKGRAY);
					float y = (((graphheight / vers) * i) + border);
					canvas.drawLine(horstart, y, width-horstart, y, paintdoted);
					paint.setColor(Color.WHITE );
				}
			}

			int hors = 15;
		
			// Fifteen dashed verticals spaced graphwidth/15 apart. Column 0 is the left edge and
			// gets no label; columns 1 to 14 are labelled with their channel number 10 px above
			// the bottom.
			for (int i = 0; i < hors; i++) {
				paint.setColor(Color.DKGRAY);
				float x = ((graphwidth / hors) * i) + horstart;
				canvas.drawLine(x, height - border, x, border, paintdoted);
				paint.setTextAlign(Paint.Align.CENTER);

				if (i == 0) {
					paint.setTextAlign(Paint.Align.LEFT);
				}
				 paint.setColor(Color.WHITE );
				if (i > 0) {
				canvas.drawText(String.valueOf(i) , x, height - 10, paint);
				}

			}

			paint.setColor(Color.DKGRAY);
			// Solid lines over the dashed ones at the left (x=border) and right
			// (x=border+graphwidth) edges of the plot.
			float x = 0 + horstart;
			canvas.drawLine(x, height - border, x, border, paint);

			x = graphwidth + horstart;
			canvas.drawLine(x, height - border, x, border, paint);

			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, (graphwidth / 2) + horstart, border - 4, paint);
			paint.setColor(Color.LTGRAY);
		
			float datalength = 15;
			// Same spacing as the verticals, so an oval spanning (i-1)*colwidth+halfcol to
			// i*colwidth+halfcol is centred on channel i's line. For example, channel 1 is centred
			// at colwidth+31, next to its tick at colwidth+30.
			float colwidth = (width - 2 * border) / (datalength);
			float halfcol = colwidth / 2;

	
		
			paint.setColor(Color.BLUE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2f);
			paint.setTextSize(18);
			paint.setColor(Color.WHITE);
			// Heading drawn at a fixed pixel position, whatever the view width.
			canvas.drawText("View WiFi Channel Usage",  150, 19, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setAntiAlias(true);
			
			
			// getContext() must be a channelactivity; any other host throws ClassCastException,
			// which the outer catch takes, so nothing after the grid is drawn.
			if ( ((channelactivity)getContext()).mScanResults !=null)
			{

				for (int i = 1; i < 15; i++) {
					// Each channel's stack starts at the plot bottom. After each oval,
					// positionInit moves up to its top, so ovals on the same channel sit one above
					// another in list order.
					float positionInit=graphheight + border;
					 for (ScanResult element : ((channelactivity) getContext()).mScanResults) {
		
						 String canal = functions.getChannel(element.frequency);
						 // A channel string that is not numeric throws NumberFormatException here,
						 // and the outer catch ends the whole draw.
						 int iCanal = Integer.valueOf(canal);
						 
						if ( iCanal == i ){

							paint.setColor( getColorFromBSSID(element.BSSID));
							int theLevel = element.level;
							// Oval height grows with signal strength; ovals on the same channel are stacked
							float maskLevel = 3f;
							// Height is 3 px per dB above -100: a level of -60 gives 3*40 = 120
							// px, -30 gives 210 px, and -100 gives 0.
							float SizeOval = maskLevel * (100- (theLevel*-1));
							RectF myOval = new RectF();
							myOval.left = (int) ((((i-1) * colwidth)) + ((horstart + 1))+ halfcol);
							myOval.right = (int) (((i) * colwidth) + ((horstart + 1)))+ halfcol;
							myOval.bottom = positionInit;
							myOval.top = positionInit -SizeOval;
							
							
							paint.setStyle(Paint.Style.STROKE);
							canvas.drawOval(myOval, paint);
							
							// The outline is drawn at full opacity, then a translucent fill and
							// the label. The next oval's setColor with an opaque Color.rgb value
							// brings alpha back to 255.
							paint.setAlpha(90);
							paint.setStyle(Paint.Style.FILL);
							canvas.drawOval(myOval, paint);
							
							paint.setAlpha(140);
							canvas.drawText(element.SSID, myOval.left , myOval.top , paint);
							
							paint.setStyle(Paint.Style.STROKE);
							
							positionInit=myOval.top ;
						}
					}
				}
			}
			
                paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(Color.WHITE);
				
            
				// Schedules the next frame at once, so drawing repeats for as long as the view is
				// shown.
				invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
}
