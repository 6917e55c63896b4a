/*
 * Static entry points start loading an HTML or non-HTML ad, each on a new ad object built from the
 * application context, and return its loadAd result.
 */
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.model.AdPreferences;

public class AdsRepository {

	public static class Html {
		public static boolean getAd(Context ctx, AdPreferences pref, AdEventListener listener) {
			// Only the application context reaches the new ad, never the caller's own context.
			return new HtmlAd(ctx.getApplicationContext()).loadAd(pref, listener);
		}

	}

	public static class NonHtml {
		public static boolean getAd(Context ctx, AdPreferences pref, AdEventListener listener) {
			return new NonHtmlAd(ctx.getApplicationContext()).loadAd(pref, listener);
		}

	}

}
