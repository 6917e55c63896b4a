package com.landeza.wifidroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened from the menu of each of the three screens.
 */
public class aboutcls extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
