/*
 * Shows the preference screen defined in the preferencesfilter XML resource.
 */
package com.landeza.wifidroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class preferencesFilter extends PreferenceActivity {
    /** Called when the activity is first created. */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferencesfilter);
	}
}
