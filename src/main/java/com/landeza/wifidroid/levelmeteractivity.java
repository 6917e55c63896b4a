/*
 * Tracks the signal level of one access point, chosen by the BSSID and SSID in the launching
 * Intent, and keeps a 60-sample history and a running average for the graph view, which reads the
 * public fields through its Context. Broadcast receivers update mLEVELBACK and infoAP whenever
 * scan results or the Wi-Fi state change. A background thread started in onCreate wakes about once
 * a second, copies mLEVELBACK into mLEVEL, shifts the history, recomputes the average and asks for
 * a new scan, whose results come back to the scan receiver. The onPause flag stops sampling while
 * the activity is hidden, and the destroyed flag ends the thread.
 */
package com.landeza.wifidroid;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class levelmeteractivity extends Activity
{
	private static final String TAG = levelmeteractivity.class.getSimpleName(); //$NON-NLS-1$
	 
	 // Hotspot info
	 
	 String mBSSID;
	 String mSSID;
	 /**
	  * mLEVELBACK is written by the receivers on the main thread and read by the refresh thread,
	  * which copies it into mLEVEL once per tick; volatile lets each thread see the other's
	  * writes.
	  */
	 volatile int mLEVEL, mLEVELBACK;
	 /** Hotspot levels */
	 public float levelValues[] = new float[]
	 {
			 -100, -100, -100, -100, -100, -100, -100, -100, -100, -100,
			 -100, -100, -100, -100, -100, -100, -100, -100, -100, -100,
			 -100, -100, -100, -100, -100, -100, -100, -100, -100, -100,
			 -100, -100, -100, -100, -100, -100, -100, -100, -100, -100,
			 -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, 
			 -100, -100, -100, -100, -100, -100, -100, -100, -100, -100 };
	 /** Max number of elements in values[] array */
	 public int maxlevelValues = 60;
	 /**
	  * Holds every sample taken since onCreate and is never trimmed, so avarageLevel is the mean
	  * over the whole session, not over the 60 values on screen.
	  */
	 private ArrayList<Integer> avarageValues = null; 
	 public Float avarageLevel = -100.0f;
	 public String infoAP = "";
	 /**
	  * Set in onPause and cleared in onResume; while it is true the refresh thread keeps running
	  * but records no samples and starts no scans.
	  */
	 private volatile boolean onPause = false;
	 /**
	  * Set only in onDestroy; the refresh thread checks it once per loop, so it stops within about
	  * one sleep interval.
	  */
	 private volatile boolean destroyed = false;
	 WifiManager wifi; // wifi object
	 public String MyWifi_SSID, MyWifi_BSSID;
	 public int MyWifi_level;
	 
     @Override
     protected void onRestoreInstanceState(Bundle savedInstanceState) 
     {
		// Reads back the same keys that onSaveInstanceState writes, replacing the history array
		// and sample list wholesale with the saved copies.
		avarageValues = savedInstanceState.getIntegerArrayList("avarageValues");
        mBSSID = savedInstanceState.getString("mBSSID");
        mSSID = savedInstanceState.getString("mSSID");
        mLEVEL = savedInstanceState.getInt("mLEVEL");
        mLEVELBACK = savedInstanceState.getInt("mLEVELBACK");
        levelValues = savedInstanceState.getFloatArray("levelValues");
        infoAP = savedInstanceState.getString("infoAP");
        avarageLevel = savedInstanceState.getFloat("avarageLevel");
        
        super.onRestoreInstanceState(savedInstanceState);
     }
  
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
	    outState.putIntegerArrayList("avarageValues",avarageValues);
	    outState.putString("mBSSID",mBSSID);
	    outState.putString("mSSID",mSSID);
	    outState.putInt("mLEVEL",mLEVEL);
	    outState.putInt("mLEVELBACK",mLEVELBACK);
	    outState.putFloatArray("levelValues",levelValues);
	    outState.putString("infoAP",infoAP);
	    outState.putFloat("avarageLevel",avarageLevel);
	    super.onSaveInstanceState(outState);
    }
    
    /**
     * Re-inflates the layout so the new configuration's resources apply; the sample fields are
     * left as they are.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
      
        setContentView(R.layout.levelmeter);
    }
	    
	 private static final	int  IDM_CONNECT	=	1;
	 private static final	int  IDM_ABOUT		=	2;
	 /**
	  * First scan result that matched the tracked BSSID and SSID; stays null until a scan matches,
	  * and the Connect menu does nothing while it is null.
	  */
	 private ScanResult mainScanResult;

	
	 /**
	  * Tries the market page first, then a web page, and shows a toast only if neither Intent
	  * finds an activity to handle it.
	  */
	 private static void downloadWifiConnecter(final Activity act) 
	 {			
		 final Intent it = new Intent(Intent.ACTION_VIEW)
		 .setData(Uri.parse("market://details?id=com.farproc.wifi.connecter"));	
		 
		 try 
		 {
				 act.startActivity(it);
				 
				 Toast.makeText(act, "Please install this app.", Toast.LENGTH_LONG).show();
		 } 
		 catch (ActivityNotFoundException ex) 
		 {			
			 try {			
				 it.setData(Uri.parse("http://code.google.com/p/android-wifi-connecter/downloads/list"));			
				 act.startActivity(it);
				 
				 Toast.makeText(act, "Please download the apk and install it manully.", Toast.LENGTH_LONG).show();			
			} catch (ActivityNotFoundException ex2) 
			{				
		         Toast.makeText(act, "Fatel error! No web browser app in your device!!!", Toast.LENGTH_LONG).show();				
			}
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menumeter, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean result = true;

        switch (item.getItemId())
        {
	        case R.id.menuAbout:
	        {
	        	startActivity(new Intent(this, aboutcls.class));
	        	break;
	        }
	        case R.id.menuHome:
			{
				startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://www.landeza.com")));
				break;
			}
	        case R.id.menuConnect:
	        {
				// With no matched scan result yet, the Connect item does nothing, though the
				// method still returns true.
				if (this.mainScanResult != null) 
				{
					final Intent it = new Intent("com.farproc.wifi.connecter.action.CONNECT_OR_EDIT"); 
					it.putExtra("com.farproc.wifi.connecter.extra.HOTSPOT", this.mainScanResult);	 
					try 
					{
						startActivity(it);
					} 
					catch (ActivityNotFoundException ex) 
					{
	        			Toast.makeText(this, "Wifi Connecter is not installed.", Toast.LENGTH_LONG).show(); //$NON-NLS-1$
						// Runs only after the connect Intent found no handler, to offer the user a
						// way to install one.
						levelmeteractivity.downloadWifiConnecter(this);
					}
				}
				break;
	        }
	        default:
	        	// Returning false lets the superclass or other handlers process items this menu
	        	// does not know.
	        	result = false;
        }

        
        return result;
    }
    
    @Override
    public void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);
        
        setContentView(R.layout.levelmeter);
        
        try
    	{
        	// Set tab interface for android v3+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
            {
            	ActionBar ab = getActionBar();
            	ab.setDisplayHomeAsUpEnabled(true);
            	ab.setDisplayUseLogoEnabled(false);
            	ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            	// Set background for action bar (v3)
            	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            	{
            		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_action_bar_gradient_bak));
            	}
            }
            
            // Must be created before refreshThread starts, because the thread appends to it on its
            // first tick.
            avarageValues = new ArrayList<Integer>();    
        	mBSSID = this.getIntent().getStringExtra("BSSID"); //$NON-NLS-1$
       		mSSID = this.getIntent().getStringExtra("SSID"); //$NON-NLS-1$
       		// Defaults to -100 when the Intent has no level, the same value used everywhere for
       		// "no signal".
       		mLEVEL = this.getIntent().getIntExtra("level", -100); //$NON-NLS-1$
       		// Seeding mLEVELBACK makes the first tick record the level passed in rather than 0,
       		// before any scan has arrived.
       		mLEVELBACK = mLEVEL;
    		wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    		
    		// Register for broadcast scan receiver
    		registerReceiver(myScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    		// Register for broadcast Wifi changes
    		registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    		refreshThread(); 
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
	  
	/**
	 * Ticks once a second until the activity is destroyed. While paused it only refreshes the
	 * MyWifi fields. Only InterruptedException is caught; any other exception ends the thread.
	 */
	private void refreshThread()
	{
		new Thread(new Runnable(){
			public void run(){
				while(!destroyed) 
				{
					try 
					{	
						// Runs on every tick, even while paused, so the connected-network fields
						// stay current.
						updateMyWifi();
						if (onPause == false) 
						{
							mLEVEL = mLEVELBACK;
							// Drops the oldest sample at index 0 and moves each other one left:
							// with 60 slots, indices 0–58 take the value from i+1 and index 59
							// receives the new level.
							for (int i=0;i<maxlevelValues-1;i++)
							{
								 levelValues[i] = levelValues[i+1]; // shift all values into left array		
							}
							levelValues[maxlevelValues-1]=mLEVEL; // store last value
							
							// We build the average with this value
							avarageValues.add(mLEVEL);
														
							long tot = 0;
							if (avarageValues.size() == 0)
							{
								tot = mLEVELBACK;
							}	
							for (int i=0; i<avarageValues.size();i++)
							{
								tot = tot + avarageValues.get(i);
							}
							if (avarageValues.size() == 0)
							{
								avarageLevel = -100f;
							}
							else
							{
								// Mean of all stored samples, for example -60 and -70 give
								// (-130)/2 = -65.0; the sum is a long so long sessions cannot
								// overflow it.
								avarageLevel = (float)tot / (float)avarageValues.size();
							}
							// Scan new info about APs
							wifi.startScan();
						}
						// Sets the one-second sample rate; scans started above finish later and
						// are handled by myScanReceiver.
						Thread.sleep(1000);
					}
					catch(InterruptedException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}).start();
	}
		
		// Wifi receiver : received each time a new value for wifi scan
	private BroadcastReceiver myScanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent intent) 
		{
			try
			{
				List<ScanResult> results = wifi.getScanResults();
				Boolean found = false;
	     		for (ScanResult result : results)
	     		{
	     			// Both BSSID and SSID must match exactly, and the loop stops at the first
	     			// match, so a later duplicate entry is ignored.
	     			if (mBSSID.compareTo(result.BSSID) == 0 && mSSID.compareTo(result.SSID) == 0)
	     			{
	     				// Add extra info
	     				infoAP = "Channel "+functions.getChannel(result.frequency)+" ("+result.frequency+"MHz) - "+result.capabilities;
	     				// Only stored here; the refresh thread copies it into the history on its
	     				// next tick.
	     				mLEVELBACK = result.level;
	     				found = true;
	     				// Keep the first matching scan result for the connect menu
	     				if (mainScanResult == null)
	     				{
	     					mainScanResult = result;
	     				}
	     				break; // for
	     			}	
	     		}
	     		// When the access point is missing from this scan, its level drops to -100 so the
	     		// graph shows the loss on the next tick.
	     		if (!found)
	     			mLEVELBACK = -100;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	// WIFI activated, deactivated, etc.  handler
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent intent) 
		{
			// A missing extra is treated as WIFI_STATE_UNKNOWN, which only logs.
			int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,  WifiManager.WIFI_STATE_UNKNOWN);
		
			switch(extraWifiState)
			{
				// Disabling or disabled Wi-Fi forces the level to -100 and replaces the info text
				// until a scan finds the access point again.
				case WifiManager.WIFI_STATE_DISABLED:
					infoAP = "Wifi disabled !";
					mLEVELBACK = -100;
					Log.d(TAG, "Wifi disabled !");
					break;
				case WifiManager.WIFI_STATE_DISABLING:
	     			mLEVELBACK = -100;
					infoAP = "Wifi is disabling...";
					Log.d(TAG, "Wifi disabling !");
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					Log.d(TAG, "Wifi Enabled !");
					// refresh info about wifi
	     			if (wifi != null)
	     			{
	     				// Asks for fresh results as soon as Wi-Fi is back so the level recovers
	     				// without waiting for the next tick.
	     				wifi.startScan();
	     			}
					break;
				case WifiManager.WIFI_STATE_ENABLING:
	     			Log.d(TAG, "Wifi Enabling !");
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					Log.d(TAG, "Wifi unknown !");
					break;
			}
		}
	};

     @Override
     protected void onDestroy() 
     {
         // Ends the refresh thread's loop; the thread may still finish one tick after the activity
         // is gone.
         destroyed = true;
         super.onDestroy();
     }

	/**
     * When app is paused, stop the broadcast receiver
     */
     @Override
     protected void onPause() 
     {
         try
     	 {
             // The flag is set before the receivers are removed so the thread stops sampling and
             // scanning first; any exception from unregistering is caught, so super.onPause still
             // runs.
             onPause = true;
     		 Log.d(TAG, "Wifi onPause !");
     		 unregisterReceiver(myScanReceiver);
         	 unregisterReceiver(WifiStateChangedReceiver);
     	 }
     	 catch(Exception e)
     	 {
     		 e.printStackTrace();
     	 }
          super.onPause();
     }
	
     /**
     * When app is resumed, start the broadcast receiver again
     */
     @Override
     protected void onResume() 
     {
         try
     	 {
             // Clears the pause flag and registers both receivers again, then starts a scan at
             // once so the level updates before the next tick.
             onPause = false;
     		 Log.d(TAG, "Wifi onResume !");
     		 // Register for broadcast scan receiver
     		 registerReceiver(myScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
     		 // Register for broadcast Wifi changes
     		 registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
     		 wifi.startScan();
     	 }
     	 catch(Exception e)
     	 {
     		 e.printStackTrace();
     	 }
         super.onResume();
    }
     
     
 	/******************************
     * Update my wifi info
     ******************************/
	@SuppressWarnings("deprecation")
 	private void updateMyWifi()
 	{
 		try
 		{
 			// Init The connexioninfo class, to get information about Wifi
 			connexioninfo myInfo = new connexioninfo(this);
	      
 			if (myInfo.isWifiEnabled() == false)
 			{
 				MyWifi_SSID = "Nothing";
 				MyWifi_BSSID = "";
 				MyWifi_level = -100;
 			}
	      
 			// The MyWifi fields take the connected network's values only when Wi-Fi is on and an
 			// SSID is known; in every other case they get "Nothing", an empty BSSID and -100. An
 			// exception leaves the values from the previous call.
 			if (myInfo.isWifiEnabled() == true && myInfo.getLocalSSID() != null)
 			{
 				MyWifi_SSID = myInfo.getLocalSSID(); 
 				MyWifi_BSSID = myInfo.getLocalBSSID();  
 				MyWifi_level = myInfo.getLocalRSSI(); 
 			} 
 			else 
 			{
 				MyWifi_SSID = "Nothing";
 				MyWifi_BSSID = "";
 				MyWifi_level = -100;
 			}	
 		}
 		catch (Exception e){}
 	}
}
