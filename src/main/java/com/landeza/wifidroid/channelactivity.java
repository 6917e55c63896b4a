/*
 * Activity hosting the channel chart view. A background thread asks WifiManager for a new scan
 * every second, and a broadcast receiver stores each batch of results in mScanResults, which the
 * view reads on every draw. The same receiver sums signal levels per channel into MaxPerCanal and
 * tracks the lowest sum in MaxIndice. A second receiver logs Wi-Fi state changes and starts a scan
 * when Wi-Fi becomes enabled. Pausing unregisters both receivers and stops scan requests;
 * destroying ends the thread.
 */
package com.landeza.wifidroid;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.List;

public class channelactivity extends Activity {
	private static final String TAG = channelactivity.class.getSimpleName();

	/**
	 * Replaced as a whole on each scan broadcast and read directly by channel through its context;
	 * null until the first results arrive.
	 */
	public List<ScanResult> mScanResults;
	WifiManager wifi;
	/**
	 * Volatile because the refresh thread reads these flags while lifecycle callbacks set them on
	 * the main thread.
	 */
	private volatile boolean onPause=false;
	private volatile boolean destroyed=false;
	/**
	 * Index k-1 holds the sum of levels of all results on channel k, for k from 1 to 14.
	 */
	public float[] MaxPerCanal = { 0,0,0,0,0,0,  0,0,0,0,0,0,0,0 };
	/**
	 * Starts at 0 and only ever moves down, to the smallest per-channel sum seen since creation;
	 * it is not reset between scans.
	 */
	public int MaxIndice = 0;
	public boolean isUpdating=false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater objMenuInflater = getMenuInflater();
		objMenuInflater.inflate(R.menu.menuchannel, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home opens a web page through ACTION_VIEW and About starts aboutcls; any other item
		// returns false so the framework handles it.
		switch (item.getItemId()) {
		
		case R.id.menuHome:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.appmaker.example")));
			return true;

		case R.id.menuAbout:
			Intent i = new Intent(channelactivity.this, aboutcls.class);
			startActivity(i);
			return true;

		default:
			return false;
		}
	}
	
	
	
	private BroadcastReceiver myScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {
				isUpdating=true;
				mScanResults = wifi.getScanResults();
					
					 // Example: results at -50 and -70 on channel 6 give MaxPerCanal[5] = -120,
					 // while channels with no results stay 0.
					 for (int k=1; k<=14; k++) {
						 
						 // Sum of signal levels on this channel
						 MaxPerCanal[ k -1]  = 0;
						 
						 if (mScanResults != null) {
							 for (ScanResult element : mScanResults) {
			
							 String canal = functions.getChannel(element.frequency);
							 int iCanal = Integer.valueOf(canal);
							 	if ( iCanal  == k )
							 	{
							 		MaxPerCanal[ k -1 ]+= element.level;
							 		
							 	}
							 }
						 }
					 	
					 }
	
					 for (int k=1; k<=14; k++) {
						 // Levels are negative, so this keeps the most negative channel sum.
						 if (MaxPerCanal[k-1] < MaxIndice)
							 MaxIndice = (int) MaxPerCanal[k-1] ;
					 }
					 
				isUpdating=false;
				
			} catch (Exception e) {
				// Clears the flag on failure too, so it does not stay set after an exception.
				isUpdating=false;
				e.printStackTrace();
			}

		}
	};
	
	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as WIFI_STATE_UNKNOWN. Only ENABLED triggers a scan; the other
			// states are just logged.
			int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			switch (extraWifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				{
					Log.d(TAG, "Wifi disabled !");
				}
				break;
				
			case WifiManager.WIFI_STATE_DISABLING:
				{
					Log.d(TAG, "Wifi disabling !");}
				break;
				
			case WifiManager.WIFI_STATE_ENABLED:
				{
					Log.d(TAG, "Wifi Enabled !");
				}
				if (wifi != null) {
					
					wifi.startScan();
					
					}
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				{
					Log.d(TAG, "Wifi Enabling !");
				}
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				{
					Log.d(TAG, "Wifi unknown !");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.channelview);
		
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ActionBar ab=getActionBar();
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayUseLogoEnabled(false);
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_action_bar_gradient_bak));
			}
			
			// WifiManager
			wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			
			// Scan results
			registerReceiver(myScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			// Wifi State
			registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			
			// Starts the only polling thread for this activity's life; it runs until onDestroy
			// sets destroyed.
			refreshThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		super.onCreate(savedInstanceState);
	}

	
	// Requests a new scan every second while the activity is not paused
	private void refreshThread() {
		// The loop ends when the activity is destroyed; while paused it only skips startScan and keeps sleeping.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(!destroyed)
					try {
						if (!onPause)
							wifi.startScan();
						// One scan request per second; the results arrive later to myScanReceiver
						// through SCAN_RESULTS_AVAILABLE_ACTION.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// Only sets the flag; the thread sees it after its current sleep and exits.
		destroyed=true;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		try {
			onPause=true;
			Log.d(TAG, "Wifi onPause !");
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which the catch below takes. onPause=true has already stopped the thread's scan
			// requests.
			unregisterReceiver(myScanReceiver);	
			unregisterReceiver(WifiStateChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		try {
			onPause=false;
			Log.d(TAG, "Wifi onResume !");
			
			// Scan results
			registerReceiver(myScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			// Wifi State
			registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			// Requests a scan straight away instead of waiting up to a second for the thread.
			wifi.startScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
}
