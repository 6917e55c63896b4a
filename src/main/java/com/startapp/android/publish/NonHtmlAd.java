package com.startapp.android.publish;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.startapp.android.publish.errors.RequestException;
import com.startapp.android.publish.model.AdDetails;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.net.HttpUtils;
import com.startapp.android.publish.tasks.GetNonHtmlAdTask;

public class NonHtmlAd extends Ad {

	private AdDetails adDetails;

	public NonHtmlAd(Context context) {
		super(context);
		adDetails = null;
	}

	@Override
	protected boolean loadAd(AdPreferences adPreferences, AdEventListener adListener) {
		if (super.loadAd(adPreferences, adListener)) {
			// The task gets this instance so it can store the loaded details through setAdDetails.
			new GetNonHtmlAdTask(context, getAdRequest, this, adListener).execute();
			return true;
		}
		return false;
	}

	/**
	 * Setter for adDetails
	 * 
	 * @param details
	 *            the loaded ad details
	 */
	public void setAdDetails(AdDetails details) {
		this.adDetails = details;
	}

	/**
	 * Getter for adDetails
	 * 
	 * @return the loaded ad details, or null if none
	 */
	public AdDetails getAdDetails() {
		return adDetails;
	}

	/**
	 * Reports an impression by requesting the tracking url in the background.
	 * 
	 * @return
	 * 		True if the ad is ready and has details, false otherwise
	 * */
	public boolean impress() {
		boolean result = false;
		// Returns true once the ad is ready with details, even when no tracking url exists and
		// nothing is sent.
		if (this.getState() == AdState.READY && adDetails != null) {
			final String trackingUrl = adDetails.getTrackingUrl();
			if (!TextUtils.isEmpty(trackingUrl)) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// A failed tracking request is swallowed; the impression result does not
						// depend on it.
						try {
							HttpUtils.sendGetRequest(context, trackingUrl, null);
						} catch (RequestException e) {
						}
						return null;
					}
				}.execute();
			}

			result = true;
		}
		return result;
	}

	/**
	 * Opens the ad click url through AppWallDelegateActivity.
	 * */
	public boolean clickNew() {
		boolean result = false;
		if (this.getState() == AdState.READY && adDetails != null) {
			final String url = adDetails.getClickUrl();
			if (!TextUtils.isEmpty(url)) {
				// NEW_TASK is required because the context may not be an activity.
				Intent intent = new Intent(context,AppWallDelegateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				// AppWallDelegateActivity reads the url from the "clickUrl" extra.
				intent.putExtra("clickUrl", url);
				context.startActivity(intent);
				result = true;
			}
		}
		return result;
	}


	/**
	 * Launches the ad url that previously loaded (further ad interaction)
	 * */
	public boolean click() {
		boolean result = false;
		if (this.getState() == AdState.READY && adDetails != null) {
			final String url = adDetails.getClickUrl();
			if (!TextUtils.isEmpty(url)) {
				// Unlike clickNew, this opens the url directly with whatever app handles
				// ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(intent);
				result = true;
			}
		}
		return result;
	}
}
