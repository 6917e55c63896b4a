// Stand-in for the AdMob SDK's banner view: it reaches no ad server and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/** An empty layout: with no ad in it, it takes no room. */
public class AdView extends FrameLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** No ad server is reached, so the banner stays empty. */
	public void loadAd(AdRequest request) {
	}
}
