// Stand-in for the StartApp SDK's interstitial ad: it reaches no ad server, so it never has an
// ad to show.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/** No ad server is reached, so nothing is loaded. */
	public void load() {
	}

	/** Returns whether an ad was shown: never, as none is loaded. */
	public boolean show() {
		return false;
	}

	/** Returns whether an ad was shown on leaving for the home screen: never. */
	public boolean doHome() {
		return false;
	}
}
