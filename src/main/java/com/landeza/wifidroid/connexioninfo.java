/*
 * Reads details of the current Wi-Fi connection, fetching WifiManager from the stored context on
 * every call and formatting the address and link speed as text.
 */
package com.landeza.wifidroid;

import android.content.Context;
import android.net.wifi.WifiManager;

public class connexioninfo {
	
	Context mContext;
	
	public connexioninfo(Context context) {
		
		mContext = context;
	}
	
	public String getLocalIpAddress() {
		String DOT = ".";
		// Each getter repeats this lookup, so the class keeps no state beyond mContext.
		WifiManager wifiManager = (WifiManager)  mContext.getSystemService(Context.WIFI_SERVICE);
		// The address is stored with its first byte in the lowest bits
		int IP= wifiManager.getConnectionInfo().getIpAddress();
		return new StringBuilder().append(IP & 0xff).append(DOT).append((IP >> 8) & 0xff)
		.append(DOT).append((IP >> 16) & 0xff).append(DOT)
		.append((IP >> 24) & 0xff).toString();
	}
	
	public String getLocalMacAddress() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}
	
	public String getLocalSSID() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID();
	}
	
	public String getLocalBSSID() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getBSSID();
	}
	
	public boolean isWifiEnabled() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	public int getLocalRSSI() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getRssi();
	}
	
	public String getLocalLinkSpeed() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Link speed is an int; the unit suffix is appended with no space, so 54 becomes "54MBps".
		return wifiManager.getConnectionInfo().getLinkSpeed() + "MBps";
	}
}
