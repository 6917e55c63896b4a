/*
 * Shows a live list of nearby Wi-Fi access points with their signal, channel and security type,
 * above which a header shows the current connection's IP address, SSID and signal. A background
 * thread posts updateResultsInUi to a main-thread handler every second and also starts a scan
 * unless the activity is paused. The scan-results receiver only raises FreshInfo, so the list is
 * rebuilt on the next tick. Each rebuild filters the raw results by the stored preferences into
 * m_WifiPointGet. updateListWifi then merges them into m_WifiPoint, the list the adapter draws,
 * and keeps access points that vanished marked in m_WifiLost for 30 seconds before dropping them.
 */
package com.landeza.wifidroid;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own scroll listener and ad event listener, and all four of those callbacks
 * are empty.
 */
public class NetworkAdminActivity extends ListActivity implements OnScrollListener,AdEventListener {

	/**
	 * System Wi-Fi service obtained in onCreate; startScan is called on it from both the main
	 * thread and the refresh thread.
	 */
	WifiManager wifi;
	/**
	 * Set while updateResultsInUi is running; a call that finds it already true returns without
	 * doing anything.
	 */
	boolean blockRoutine;

	TextView textIP;
	TextView textSSID;
	TextView textRssi;
	ImageView imageRssi;
	/**
	 * Entries the list draws. This same list object is handed to AccessAdapter, so changing it and
	 * then calling notifyDataSetChanged updates the screen.
	 */
	private ArrayList<ScanResult> m_WifiPoint = null;
	/**
	 * Latest scan after filtering, rebuilt on each fresh scan and then merged into m_WifiPoint.
	 */
	private ArrayList<ScanResult> m_WifiPointGet = null;
	/**
	 * Access points still in m_WifiPoint but missing from the latest scan, matched by BSSID and
	 * SSID; getView draws these as lost.
	 */
	private ArrayList<apLost> m_WifiLost = null;
	private AccessAdapter m_adapter;


	/**
	 * Connected network as last read by updateMyWifi, used to find the same access point among the
	 * scan results.
	 */
	String MyWifi_SSID;
	String MyWifi_BSSID;
	int MyWifi_level;
	/**
	 * Read by the refresh thread and written on the main thread. While true, the thread still
	 * posts refreshes but starts no scans.
	 */
	volatile Boolean onPause = false;
	/**
	 * Ends the refresh thread's loop.
	 */
	volatile boolean destroyed = false;

	// filters
	Boolean chkPrefWEP = true;
	Boolean chkPrefWPA = true;
	Boolean chkPrefOPN = true;
	/**
	 * When true, updateResultsInUi drops results weaker than -84 dBm; CleanLists does not apply
	 * this setting.
	 */
	Boolean chkPrefBadSignal = false;

	private AdView adView;
	
	// StartApp
	private StartAppAd startAppAd = null;
	
	
	/**
	 * Rereads the filter settings, for example after the filter screen closes, and drops entries
	 * that no longer pass. This runs after onCreate, which has already created the lists.
	 */
	@Override 
	protected void onStart()
	{
		getPreferencesFilter();
		CleanLists();
		super.onStart();
	}

	/**
	 * Removes from both lists every entry whose security type is now switched off. After a
	 * removal, i-- makes the loop test the same index again, because it now holds the next entry:
	 * removing index 2 of 5 moves the old index 3 down to index 2.
	 */
	private void CleanLists()
	{

		for (int i=0; i< m_WifiPointGet.size(); i++) {
			ScanResult myItem = m_WifiPointGet.get(i);
			if (myItem.capabilities!=null)
			{
				if (myItem.capabilities.length()>=4 && !myItem.capabilities.startsWith("[ESS"))
				{
					// Capabilities look like "[WPA2-PSK-CCMP]", and characters 1 to 3 give "WPA".
					// Any other value with four or more characters falls under the WPA setting. Values
					// that start with "[ESS", with no security before it, and shorter or null values
					// count as open.
					if (myItem.capabilities.substring(1, 4).compareTo("WEP")==0)
					{
						if (!chkPrefWEP)
						{
							m_WifiPointGet.remove(i);
							i--;
						}			
					}
					else
					{
						if (!chkPrefWPA)
						{
							m_WifiPointGet.remove(i);
							i--;
						}								
					}

				}
				else
				{
					if (!chkPrefOPN)
					{
						m_WifiPointGet.remove(i);
						i--;
					}				
				}
			}
			else
			{
				if (!chkPrefOPN)
				{
					m_WifiPointGet.remove(i);
					i--;
				}				

			}
		}

		// Same rules for the displayed list, which also holds entries that are marked lost.
		for (int i=0; i< m_WifiPoint.size(); i++) {
			ScanResult myItem = m_WifiPoint.get(i);
			if (myItem.capabilities!=null)
			{
				if (myItem.capabilities.length()>=4 && !myItem.capabilities.startsWith("[ESS"))
				{
					if (myItem.capabilities.substring(1, 4).compareTo("WEP")==0)
					{
						if (!chkPrefWEP)
						{
							m_WifiPoint.remove(i);
							i--;
						}			
					}
					else
					{
						if (!chkPrefWPA)
						{
							m_WifiPoint.remove(i);
							i--;
						}								
					}

				}
				else
				{
					if (!chkPrefOPN)
					{
						m_WifiPoint.remove(i);
						i--;
					}				
				}
			}
			else
			{
				if (!chkPrefOPN)
				{
					m_WifiPoint.remove(i);
					i--;
				}				

			}
		}
		// m_WifiPoint backs the adapter, so this redraws the rows.
		m_adapter.notifyDataSetChanged();


	}
	
	/**
	 * Opens the store page of the connecter app named in the intent. If nothing handles that URI,
	 * the same ACTION_VIEW intent is retried with a web page, and if that also finds no handler,
	 * only a toast is shown.
	 */
	private static void downloadWifiConnecter(Activity activity) {
	    Intent intent = new Intent(Intent.ACTION_VIEW).
	        setData(Uri.parse("market://details?id=com.farproc.wifi.connecter"));
	    try {
	      activity.startActivity(intent);
	      Toast.makeText(activity, "Please install this app.", Toast.LENGTH_LONG).show();
	    } catch (ActivityNotFoundException e) {
	      try {
	        intent.setData(Uri.parse("http://code.google.com/p/android-wifi-connecter/downloads/list"));
	        activity.startActivity(intent);
	        Toast.makeText(activity, "Please download the apk and install it manully.", Toast.LENGTH_LONG).show();
	      } catch (ActivityNotFoundException ex) {
	        Toast.makeText(activity, "Fatel error! No web browser app in your device!!!", Toast.LENGTH_LONG).show();
	      }
	    }
	  }	

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		// The row's ScanResult, final so that the dialog listener can still use it after this
		// method returns.
		final ScanResult o = (ScanResult)l.getAdapter().getItem(position);
		new AlertDialog.Builder(this)
		.setTitle("Choose an action")
		.setItems(R.array.actionList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry in R.array.actionList.
				switch (which) {
				case 0: 
					// Index 0 opens the level meter for this access point, with its BSSID, SSID
					// and current level as extras.
					Intent i = new Intent(NetworkAdminActivity.this, levelmeteractivity.class);
					i.putExtra("BSSID", o.BSSID);
					i.putExtra("SSID", o.SSID);
					i.putExtra("level", o.level);
					startActivity(i);
					break;
				case 1:
					// Index 1 asks an external app to connect to or edit this network, passing the
					// whole ScanResult, which is Parcelable, as an extra.
					Intent intent = new Intent("com.farproc.wifi.connecter.action.CONNECT_OR_EDIT");
					
					intent.putExtra("com.farproc.wifi.connecter.extra.HOTSPOT", o);

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					      Toast.makeText(NetworkAdminActivity.this, "Wifi Connecter is not installed.", Toast.LENGTH_LONG).show();
					      downloadWifiConnecter(NetworkAdminActivity.this);
					      
				    }
					break;
				default:
					break;
				}
			}
		})
		.create().show();

	}

	private void getPreferencesFilter()
	{
		// When a key has never been stored, the defaults keep every security type shown and the
		// weak-signal filter off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		chkPrefWEP = prefs.getBoolean("chkWEP", true);
		chkPrefWPA = prefs.getBoolean("chkWPA", true);
		chkPrefOPN  = prefs.getBoolean("chkOPEN", true);
		chkPrefBadSignal  = prefs.getBoolean("chkSignal", false);		
	}

	/**
	 * Empties all three lists and the screen at once, then starts a scan. Rows come back only
	 * after the results broadcast sets FreshInfo and the next refresh tick runs.
	 */
	private void refreshScan() {
		m_WifiPointGet.clear();
		m_WifiPoint.clear();
		m_WifiLost.clear();
		m_adapter.notifyDataSetChanged();
		wifi.startScan();

	}

	/**
	 * Only IDM_CLOSE is used below, as the id of the menu item added in code.
	 */
	private static final int IDM_ABOUT = 1;
	private static final int IDM_HOME = 2;
	private static final int IDM_CANCEL = 3;
	private static final int IDM_SETTINGS = 4;
	private static final int IDM_CLOSE = 5;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menufilter, menu);
	    // The exit item is added in code next to the items from R.menu.menufilter, and
	    // onOptionsItemSelected checks its id first.
	    menu.add(0, IDM_CLOSE, 0, "Exit").setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case IDM_CLOSE: {
	        finish();
	        return true;
	      }			
		case R.id.menuAbout: {
			Intent i = new Intent(this, aboutcls.class);
			startActivity(i);                
			return true;
		}
		case R.id.menuHome: {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
			startActivity(intent);                
			return true;
		}		
		case R.id.menuRefresh:{
			refreshScan();
			return true;
		}

		case R.id.menuFilters:
			Intent settingsActivity = new Intent(getBaseContext(), preferencesFilter.class);
			startActivity(settingsActivity);
			return true;

		case R.id.menuChannel:
			Intent chanActivity = new Intent(getBaseContext(), channelactivity.class);
			startActivity(chanActivity);
			return true;

		default:
			// Any other id, including the action bar's up button, is reported as not handled.
			return false;
	    }
	}

	private BroadcastReceiver myScanReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks that new results exist; they are read on the next refresh tick.
			FreshInfo = true;
			
		}

	};

	private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as WIFI_STATE_UNKNOWN.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

			// The text goes to the list's empty view, so it can be seen only while the list has no
			// rows.
			TextView emptyText = (TextView) getListView().getEmptyView();

			// WIFI_STATE_ENABLED has no case, so the last text stays in place.
			switch(wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				emptyText.setText("Wifi disabled. Please enable Wifi...");
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				emptyText.setText("Wifi disabling...");
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				// Makes the next refresh read scan results.
				FreshInfo = true;	
				emptyText.setText("Wifi state enabling...");
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				emptyText.setText("Wifi state unknown...");
				break;
			}
		}

	};

	private BroadcastReceiver myRssiChangeReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, which changepicRssi maps to the wifi icon, as it does any
			// magnitude up to 60.
			changepicRssi(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
		}
	};

	rssiview myLocalRSSI;
	rssiview myRSSI;

	/**
	 * Stays unset until onCreate assigns false. The scan and state receivers set it to true, and
	 * updateResultsInUi clears it.
	 */
	Boolean FreshInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

	    // Action bar styling is applied only from Honeycomb on, where getActionBar exists.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	        final ActionBar ab = getActionBar();
	        ab.setDisplayHomeAsUpEnabled(true);
	        ab.setDisplayUseLogoEnabled(false);
	        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ad_action_bar_gradient_bak));
	        
	      	     
	    }

	    LayoutInflater li = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header row inflated here and inserted at index 0 of mainLayout, above the list.
		View v = li.inflate(R.layout.headerinfo, null);
		textIP = (TextView)v.findViewById(R.id.ip);
		textSSID= (TextView)v.findViewById(R.id.SSID);
		textRssi = (TextView)v.findViewById(R.id.RSSID);
		imageRssi = (ImageView)v.findViewById(R.id.myWifiRssi);

		//
		// parent view that will hold the header view
		//

		View insertPoint = this.findViewById(R.id.mainLayout);
		((ViewGroup) insertPoint).addView(v, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The scan receiver only sets FreshInfo, so the result lists are never read inside a
		// broadcast callback.
		this.registerReceiver(this.myScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		this.registerReceiver(this.myRssiChangeReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		this.registerReceiver(WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

		// Signal meter placed first in linearLayout5; changepicRssi feeds it the signal magnitude.
		myRSSI = new rssiview(this);

		insertPoint = this.findViewById(R.id.linearLayout5);
		((ViewGroup) insertPoint).addView(myRSSI, 0, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 


		m_WifiPoint = new ArrayList<ScanResult>();
		m_WifiPointGet = new ArrayList<ScanResult>();	
		m_WifiLost = new ArrayList<apLost>();
		// The adapter and m_WifiPoint share one list object.
		m_adapter = new AccessAdapter(this, R.layout.rowssid,m_WifiPoint);


		this.setListAdapter(m_adapter);

		this.getListView().setOnScrollListener(this);

		m_WifiPointGet.clear();
		m_WifiPoint.clear();
		m_adapter.clear();
		m_WifiLost.clear();

		// Must be set before refreshThread starts, because updateResultsInUi unboxes this Boolean.
		FreshInfo = false;

		// Fills the header before the first scan result arrives.
		this.updateMyWifi();
		wifi.startScan();

		// Starts the one-second refresh loop, which runs until onDestroy.
		this.refreshThread();


		if (NetworkAdminActivity.testerSDCard())
		{
			// Dir exist ?? 
			this.checkmyDirectory("/sdcard/droidwifianalyzer/");
			try {
				// config.dat marks that the one-time request has been made. When the file is
				// absent, the URL is requested and the file is then written, so later launches
				// skip the request.
				if (checkmyFile("/sdcard/droidwifianalyzer/config.dat")==0)
				{
					this.loadURL("http://www.appmaker.example/setup.php?soft=DroidWifiAnalyzer");
					try
					{   
						FileWriter f= new FileWriter("/sdcard/droidwifianalyzer/config.dat");
						// The content is never read; only whether the file exists is checked.
						f.write(" \r\n");
						f.close();
					} catch(Exception e)
					{
						e.printStackTrace();
					}


				}
			} catch (IOException e) 
			{
				e.printStackTrace();

			}

		}
		else 
		{
			Toast.makeText(this, "Warning: can't read/write on your SDcard. Please check your SDcard is mounted", Toast.LENGTH_LONG).show();


		}
		// AdMob initialisation
		// Create the adView

		adView = new AdView(this, AdSize.SMART_BANNER,"YOUR_ADMOB_PUBLISHER_ID");

		// The banner goes into layoutAdMob, and an ad load is requested at once.
		LinearLayout layout =
				(LinearLayout) findViewById(R.id.layoutAdMob);


		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
		
	}

	/****************************************
	 * Create the directory if it is missing
	 * return 1 if it existed, 0 if created, -1 on failure
	 ****************************************/
	private int checkmyDirectory(String inDirectory)	{
		File sddir = new File(inDirectory);

		if(!sddir.exists()){
			if(!sddir.mkdirs())	
			{
				return -1;
			}
			else{
				return 0;
			}

		}
		return 1;

	}
	/****************************************
	 * Open a connection to the given URL
	 ****************************************/	
	public void loadURL(String url) throws IOException {

		try {
			// Reads no data. getInputStream sends the request and waits for the reply, and the
			// stream is then closed. Any failure is caught and printed here, so callers never get
			// an exception from the body.
			URL fileURL = new URL(url);
			URLConnection urlConnection =  fileURL.openConnection();
			// setDefaultUseCaches changes the default for URLConnections opened later, not just
			// for this one.
			urlConnection.setDefaultUseCaches(false);
			// Runs on the main thread, so neither the connect nor the wait for the answer may block for long.
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			urlConnection.getInputStream().close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}		
	/****************************************
	 * Check if a file exists
	 * return 0 or 1
	 ****************************************/

	private int checkmyFile(String inFilename)	{
		// exists also returns true when a directory has that name.
		File sdFile = new File(inFilename);

		if(!sdFile.exists())
			return 0;

		return 1;

	}

	/****************************************
	 * Check if SDcard is in mounted state
	 ****************************************/
	public static Boolean testerSDCard()
	{
		String auxSDCardStatus =Environment.getExternalStorageState();

		if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED))
			return true;

		// Storage state if the media is present and mounted at its mount point with read-only access.
		if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return true;

		// Storage state if the media is present but is blank or is using an unsupported filesystem
		if (auxSDCardStatus.equals(Environment.MEDIA_NOFS))
			return false;			

		// A constant indicating that the storage media is not present.
		if (auxSDCardStatus.equals(Environment.MEDIA_REMOVED))
			return false;

		// Storage state if the media is present not mounted, and shared via USB mass storage.
		if (auxSDCardStatus.equals(Environment.MEDIA_SHARED))
			return false;

		// Storage state if the media is present but cannot be mounted. Typically this happens if the file system on the media is corrupted.
		if (auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTABLE))
			return false;

		// Storage state if the media is present but not mounted
		if (auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTED))
			return false;
		// Any state not matched above, such as MEDIA_CHECKING, counts as available.
		return true;			

	}

	/****************************************
	 * Update main info
	 ****************************************/				
	private void updateMyWifi()
	{
		try
		{
			// When Wi-Fi is off, the lists are emptied. When connected, the header shows the IP
			// address, "SSID (BSSID)" and the signal; otherwise it is blanked. Any exception is
			// swallowed without a trace.
			connexioninfo myInfo = new connexioninfo(this);
			if (!myInfo.isWifiEnabled())
			{
				m_WifiPoint.clear();
				m_adapter.clear();
				m_WifiLost.clear();				
			}

			if ((myInfo.isWifiEnabled()) &&(myInfo.getLocalSSID()!=null))
			{
				MyWifi_SSID = myInfo.getLocalSSID();
				MyWifi_BSSID = myInfo.getLocalBSSID();
				MyWifi_level = myInfo.getLocalRSSI();

				textIP.setText(myInfo.getLocalIpAddress());
				textSSID.setText(MyWifi_SSID+" ("+MyWifi_BSSID+")");
				changepicRssi(myInfo.getLocalRSSI());
			}
			else
			{

				textIP.setText("");
				textSSID.setText("");
				// -100 gives magnitude 100 for the meter, and the next line replaces the icon
				// picked from it.
				changepicRssi(-100);
				imageRssi.setImageResource(R.drawable.disconnect);

			}
		} catch (Exception e)
		{

		}
	}	
	/****************************************
	 * Change picture (main rssi) & RSSI
	 ****************************************/				

	private void changepicRssi( int val)
	{
		// Works on the magnitude, so -70 becomes 70; non-negative input is used as given. Icon
		// bands: above 86 gives wifi3, 73 to 86 gives wifi2, 61 to 72 gives wifi1, and 60 or less
		// gives wifi, so -70 shows wifi1.
		if (val < 0)
		{
			val = val * (-1);
		}

		// The RSSI receiver is registered in onCreate before myRSSI is created, so it can be null
		// here.
		if (myRSSI!=null)
		{
			myRSSI.setSignal(val);
			myRSSI.invalidate();
		}

		// Signal
		if ((val > 86 ))
		{
			this.imageRssi.setImageResource(R.drawable.wifi3);
		}
		else
		{
			if ((val >= 73) && (val <= 86))

			{
				this.imageRssi.setImageResource(R.drawable.wifi2);
			}
			else

				if ((val > 60) && (val < 73))
				{
					this.imageRssi.setImageResource(R.drawable.wifi1);
				}
				else
				{
					if ((val <= 60) )
					{
						this.imageRssi.setImageResource(R.drawable.wifi);
					}
				}
		}	

	}

	private void updateListWifi()
	{
		try
		{
			// From result SCAN To Main List
			// Work on BSSID & SSID
			for (int i = 0 ; i < m_WifiPointGet.size(); i++)
			{
				// First pass: for each scanned entry, the matching displayed entry takes its
				// level, frequency and capabilities in place, or the entry is appended if it is
				// new. Displayed objects keep their identity across scans.
				boolean isFound = false;
				// in old list?
				for (int j  = 0 ; j < m_WifiPoint.size(); j++)
				{

					// The non-short-circuit & evaluates both compareTo calls; a match needs the
					// same BSSID and the same SSID.
					if ((m_WifiPoint.get(j).BSSID.compareTo(m_WifiPointGet.get(i).BSSID)==0) 
							& (m_WifiPoint.get(j).SSID.compareTo(m_WifiPointGet.get(i).SSID)==0))
					{
						isFound = true;
						m_WifiPoint.get(j).level = m_WifiPointGet.get(i).level;
						m_WifiPoint.get(j).frequency = m_WifiPointGet.get(i).frequency;
						m_WifiPoint.get(j).capabilities = m_WifiPointGet.get(i).capabilities;
						break;
					}

				}
				if (!isFound)
				{
					m_WifiPoint.add(m_WifiPointGet.get(i));
				}
			}

			// Check entries missing from the scan for 30 sec
			for (int i = 0 ; i < m_WifiPoint.size(); i++)
			{
				// Second pass: a displayed entry found in the scan loses any lost mark. One that
				// is absent is marked lost the first time, and is removed together with its mark
				// once its startTime is 30000 ms or more in the past.
				boolean isFound = false;

				for (int j  = 0 ; j < m_WifiPointGet.size(); j++)
				{

					if ((m_WifiPoint.get(i).BSSID.compareTo(m_WifiPointGet.get(j).BSSID)==0) 
							& (m_WifiPoint.get(i).SSID.compareTo(m_WifiPointGet.get(j).SSID)==0))
					{
						isFound = true;

						// Maybe in Lost List
						for (int it = 0; it < m_WifiLost.size(); it++)
						{
							if ((m_WifiPoint.get(i).BSSID.compareTo(m_WifiLost.get(it).BSSID)==0) 
									& (m_WifiPoint.get(i).SSID.compareTo(m_WifiLost.get(it).SSID)==0))
							{
								// OUPS this element is in lost list, and in get list 
								// remove it from lostlist
								m_WifiLost.remove(it);
								// Stops at the removal, since the lost list has shifted.
								break;
							}
						}
					}

				}

				if (!isFound)
				{
					boolean inListLost = false;
					// Declared outside the loop so that, after break, it still indexes the
					// matching lost entry used below.
					int it;
					for (it=0; it < m_WifiLost.size(); it++)
					{
						if ((m_WifiPoint.get(i).BSSID.compareTo(m_WifiLost.get(it).BSSID)==0) 
								& (m_WifiPoint.get(i).SSID.compareTo(m_WifiLost.get(it).SSID)==0))
						{
							inListLost = true;

							break;
						}
					}

					// if not in lost list, add to lost list
					// and do nothing else
					if (!inListLost)
					{
						apLost newElem = new apLost();
						newElem.BSSID = m_WifiPoint.get(i).BSSID;
						newElem.SSID = m_WifiPoint.get(i).SSID;
						m_WifiLost.add(newElem);

					}
					else
					{
						// maybe it's time to kill the element
						if ((SystemClock.elapsedRealtime() - m_WifiLost.get(it).startTime)>=30000)
						{
							m_WifiPoint.remove(i);
							m_WifiLost.remove(it);
							// Tests the same index again, because it now holds the next entry.
							i--;
						}
						
					}
				}
			}		
		} catch (Exception e)
		{
			// Any exception, such as one from compareTo on a null BSSID or SSID, abandons the rest
			// of the merge for this tick.
			e.printStackTrace();
		}
	}


	/**
	 * Draws one row per entry of m_WifiPoint; items is the same list that the base adapter holds.
	 */
	private class AccessAdapter extends ArrayAdapter<ScanResult> {

		private ArrayList<ScanResult> items;

		public AccessAdapter(Context context, int textViewResourceId, ArrayList<ScanResult> items) {
			super(context, textViewResourceId, items);
			try
			{
				this.items = items;
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try
			{


				// Reuses the recycled row when one is given and inflates rowssid only when it is
				// not.
				if (v == null) {
					LayoutInflater vi = 
							(LayoutInflater)NetworkAdminActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.rowssid, null);
				}
				ScanResult o = items.get(position);

				if (o != null) {

					// Signal
					ImageView myIcon = (ImageView) v.findViewById(R.id.myWifiRssi);

					// Level as a positive magnitude. For example, -45 dBm gives 45, which is drawn
					// with signal_green5 and a progress bar of 55.
					int theLevel = (o.level*(-1));
					boolean isLost= false;

					int itLost;
					// When an entry is lost, itLost stays on its match for the "Lost since" text.
					for( itLost = 0; itLost < m_WifiLost.size(); itLost++ )
					{
						if ((o.BSSID.compareTo(m_WifiLost.get(itLost).BSSID)==0) 
								& (o.SSID.compareTo(m_WifiLost.get(itLost).SSID)==0))
						{
							isLost = true;
							// 100 marks a lost row for the code below: the dBm text is blank and
							// the progress is 100 - 100 = 0.
							theLevel = 100;
							break;
						}
					}

					if (!isLost)
					{
						// Icon bands on the magnitude: above 86 gives green1, 73 to 86 gives
						// green2, 62 to 72 gives green3, 56 to 61 gives green4, and 55 or less
						// gives green5. For example, -80 gives 80 and green2.
						if (theLevel > 86  )
						{
							myIcon.setImageResource(R.drawable.signal_green1);
						} 
						if ((theLevel >= 73) && (theLevel <= 86))
						{
							myIcon.setImageResource(R.drawable.signal_green2);
						}
						if ((theLevel >= 62) && (theLevel < 73))
						{
							myIcon.setImageResource(R.drawable.signal_green3);
						}
						if ((theLevel > 55) && (theLevel < 62))
						{
							myIcon.setImageResource(R.drawable.signal_green4);
						}
						if (theLevel <= 55)
						{
							myIcon.setImageResource(R.drawable.signal_green5);
						}
					}
					else
					{
						myIcon.setImageResource(R.drawable.nop);
					}

					TextView tt = (TextView) v.findViewById(R.id.MYSSID);
					TextView tmhz = (TextView) v.findViewById(R.id.textMHZ);
					TextView tenc = (TextView) v.findViewById(R.id.textEnc);
					TextView tchan = (TextView) v.findViewById(R.id.chanVal);
					TextView tdbm = (TextView) v.findViewById(R.id.DBM);					

					if (!isLost)
					{
						if (tt != null) {
							tt.setText(o.SSID +" ["+o.BSSID+"]");      
						}

						tt.setTextColor(getContext().getResources().getColor(R.color.GrayText));
					}
					else
					{
						if (tt != null) {
							// Whole seconds since the lost entry's startTime, so 12500 ms shows
							// 12.
							tt.setText(o.SSID +" [Lost since "+((SystemClock.elapsedRealtime() - m_WifiLost.get(itLost).startTime)/1000)+" sec]");      
						}

						tt.setTextColor(Color.LTGRAY);
					}

					if (tmhz!=null)
					{
						tmhz.setText(o.frequency + " MHz");
					}

					if (o.capabilities!=null)
					{
						if (o.capabilities.length()>=4 && !o.capabilities.startsWith("[ESS"))
						{
							// Same rule as the filters: the three characters after the bracket,
							// such as "WPA" or "WEP"; otherwise "OPN".
							tenc.setText(o.capabilities.substring(1, 4));
						}
						else
						{
							if (tenc!=null)
								tenc.setText("OPN");
						}
					}
					else
					{
						if (tenc!=null)
							tenc.setText("OPN");
					}

					if (tchan!=null)
					{
						// Channel number derived from the frequency by functions.getChannel.
						tchan.setText(String.valueOf(functions.getChannel(o.frequency)));
					}

					if (theLevel == 100)
					{
						if (tdbm!=null)
							tdbm.setText("");
					}
					else
					{
						if (tdbm!=null)
							tdbm.setText(String.valueOf(theLevel*(-1))+"dBm");
					}	        			


					ProgressBar myPb = (ProgressBar) v.findViewById(R.id.progress_bar);

					if (myPb!= null)
					{
						// The bar grows with signal strength: -70 gives 30 and -45 gives 55.
						myPb.setProgress(100 - theLevel);
					}				
				}
			} catch (Exception ex)
			{
				// The row is still returned, even if only partly filled.
				ex.printStackTrace();
			}

			return v;
		}	


	}


	private void updateResultsInUi() {
		// Runs on the main thread, posted through mHandlerRefresh.
		if (!blockRoutine)
		{					
			blockRoutine = true;
			try
			{
				this.updateMyWifi();
				// Scan results are read only after a results broadcast or the enabling state has
				// raised FreshInfo; other ticks refresh only the header.
				if (FreshInfo)
				{
					FreshInfo = false;

					List<ScanResult> results = wifi.getScanResults();

					m_WifiPointGet.clear();


					for (ScanResult result : results) {

						// The weak-signal check comes first, then the security type, using the
						// same capabilities rule as CleanLists.
						Boolean canDo = true;

						if (this.chkPrefBadSignal)
						{
							// -85 is dropped and -84 is kept.
							if ((result.level < -84))
								canDo = false;

						}
						if (canDo)
						{
							if (result.capabilities!=null)
							{
								if (result.capabilities.length()>=4 && !result.capabilities.startsWith("[ESS"))
								{
									if (result.capabilities.substring(1, 4).compareTo("WEP")==0)
									{
										if (chkPrefWEP)
											m_WifiPointGet.add(result);
									}
									else
									{
										if (chkPrefWPA)
											m_WifiPointGet.add(result);
									}

								}
								else
								{
									if (chkPrefOPN)
										m_WifiPointGet.add(result);
								}
							}
							else
							{
								if (chkPrefOPN)
									m_WifiPointGet.add(result);
							}

						}

						// The connected access point is looked for in every raw result, filtered
						// or not, and the header icon follows its scanned level when that differs
						// from the level updateMyWifi read.
						if ((MyWifi_BSSID!=null) && (MyWifi_SSID!=null))
						{
							if ((MyWifi_BSSID.compareTo(result.BSSID)==0) && (MyWifi_SSID.compareTo(result.SSID)==0))
							{
								if (MyWifi_level!=result.level)
								{
									this.changepicRssi(result.level);
								}
							}
						}
					}
					this.updateListWifi();
					m_adapter.notifyDataSetChanged();

				}

			} catch (Exception ex)
			{

			}

			// Reset after the try, so an exception does not block later refreshes.
			blockRoutine = false;

		}
	}

	/**
	 * Created on the main thread along with the activity, so the runnables posted to it run on the
	 * main thread, where views may be changed.
	 */
	final Handler mHandlerRefresh = new Handler();

	/**
	 * Posted once a second by the refresh thread.
	 */
	final Runnable mUpdateRefresh = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};			    
	@Override
	protected void onPause() {
		// Stops scans from the refresh thread, while its UI posts continue, and releases the three
		// receivers.
		this.onPause = true;
		unregisterReceiver(this.myScanReceiver);
		unregisterReceiver(this.myRssiChangeReceiver);
		unregisterReceiver(this.WifiStateChangedReceiver);

		super.onPause();
		if (startAppAd!=null)
		{
			// When doHome returns true, the instance is dropped, so onResume creates and loads a
			// new one.
			boolean showAd = startAppAd.doHome();
			if(showAd){
				startAppAd=null;
			}
		}
		
		
	}	    

	@Override
	protected void onResume() {
		// Registers the receivers again after onPause released them, starts a scan, and creates
		// and loads an ad when none is held.
		this.onPause = false;
		this.registerReceiver(this.myScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		this.registerReceiver(this.myRssiChangeReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		this.registerReceiver(this.WifiStateChangedReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));  	
		wifi.startScan();
		 super.onResume();
		 if (startAppAd==null)
		 {
			 startAppAd = new StartAppAd(this);
			 startAppAd.load();
		 }	         	
	}            

	@Override
	protected void onDestroy() {
		// The refresh thread checks this before each one-second cycle, so it stops within about a
		// second.
		this.destroyed = true;
		super.onDestroy();
	}

	// Refresh the UI and rescan every second
	private void refreshThread() {
	    // Runs until the activity is destroyed. Each second it posts a UI refresh and,
	    // unless paused, starts a scan.
	    new Thread(new Runnable() {
	        public void run() {
	            while (!destroyed) {
	                try {
	                    

	                    mHandlerRefresh.post(mUpdateRefresh);
	                    if (!onPause)
	                    	wifi.startScan();
	                    
	                    // Sets the one-second interval. An interrupt is only printed, and the loop
	                    // goes on until destroyed is set.
	                    Thread.sleep(1000);                        

	                 
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        }   
	    }).start();    
	}		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	public void onFailedToReceiveAd(Ad ad) {
		
	}
	@Override
	public void onBackPressed() {
		// Shows the held ad once and drops it, and then the usual back handling runs.
		if (startAppAd!=null)
		{
			startAppAd.show();
			startAppAd = null;
		}
		super.onBackPressed();
	}	
	
	@Override
	public void onReceiveAd(Ad ad) {
		
	}
}
