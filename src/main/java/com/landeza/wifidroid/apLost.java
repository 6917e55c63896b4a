/*
 * Record of an access point whose startTime is taken from elapsedRealtime at construction.
 */
package com.landeza.wifidroid;

import android.os.SystemClock;

public class apLost {
	public String SSID, BSSID;
	public int level=100;
	public long startTime=0;

	
	public apLost() {
		this.startTime = SystemClock.elapsedRealtime();
	}
}
