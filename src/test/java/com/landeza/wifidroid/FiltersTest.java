/*
 * Checks how the four filter settings shape the main list. Settings are either written straight
 * into the default shared preferences before the list starts, or changed on the preferences screen
 * while the list is stopped. Either way the list reads them when it starts or resumes, and keeps
 * only the scan results that match.
 */
package com.landeza.wifidroid;

import static com.landeza.wifidroid.WifiTestSupport.app;
import static com.landeza.wifidroid.WifiTestSupport.point;
import static com.landeza.wifidroid.WifiTestSupport.row;
import static com.landeza.wifidroid.WifiTestSupport.scan;
import static com.landeza.wifidroid.WifiTestSupport.text;
import static com.landeza.wifidroid.WifiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private static void prefs(String key, boolean on) {
		// commit writes synchronously, so the value is in place before the list screen reads it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, on).commit();
	}

	/** Starts the list with the filters as they are set and waits for the scan to give these rows. */
	private static ListView listAfterScan(int rows, ScanResult... results) {
		ListView list = Robolectric.buildActivity(NetworkAdminActivity.class).setup().get().getListView();
		scan(results);
		until(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	@After
	public void leaveNoScanResults() {
		WifiTestSupport.leaveNoScanResults();
	}

	@Test
	public void turningWepOffOnTheScreenDropsWepPoints() {
		ActivityController<NetworkAdminActivity> c = Robolectric.buildActivity(NetworkAdminActivity.class).setup();
		ListView list = c.get().getListView();
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -45, 2437),
				point("Cafe", "00:11:22:33:44:02", "[WEP]", -70, 2412));
		until(() -> list.getAdapter().getCount() == 2);

		shadowOf(c.get()).clickMenuItem(R.id.menuFilters);
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		// The list is paused and stopped, as it would be with the preferences screen covering it.
		c.pause().stop();
		preferencesFilter screen = Robolectric.buildActivity(preferencesFilter.class, started).setup().get();
		String[] keys = { "chkWEP", "chkWPA", "chkOPEN", "chkSignal" };
		// By default all three security kinds are shown and the signal bound is off.
		boolean[] defaults = { true, true, true, false };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], defaults[i], ((CheckBoxPreference) screen.findPreference(keys[i])).isChecked());
		}
		((CheckBoxPreference) screen.findPreference("chkWEP")).setChecked(false);

		// Resuming reapplies the filters to the results already held, with no new scan, so Home is
		// at once the only row.
		c.restart().start().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Home [00:11:22:33:44:01]", text(row(list, 0), R.id.MYSSID));
	}

	@Test
	public void wpaSettingCoversSecuredCapabilitiesAndOpenTheRest() {
		// Five points give four rows, and only the WPA2 point goes. Capabilities of "[ESS]", "[]"
		// and null all show as OPN, so these three count as open rather than secured and stay.
		prefs("chkWPA", false);
		ListView list = listAfterScan(4, point("Cafe", "00:11:22:33:44:02", "[WEP]", -70, 2412),
				point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -45, 2437),
				point("Ess", "00:11:22:33:44:03", "[ESS]", -50, 2437),
				point("Short", "00:11:22:33:44:04", "[]", -50, 2437),
				point("Null", "00:11:22:33:44:05", null, -50, 2437));
		assertEquals("Cafe [00:11:22:33:44:02]", text(row(list, 0), R.id.MYSSID));
		for (int i = 1; i < 4; i++) {
			assertEquals("OPN", text(row(list, i), R.id.textEnc));
		}
	}

	@Test
	public void openSettingAndTheBadSignalBound() {
		// With open points hidden and the signal bound on, both open points go. Of the secured
		// ones, -84 dBm stays and -85 dBm goes, so the bound falls between them.
		prefs("chkOPEN", false);
		prefs("chkSignal", true);
		ListView list = listAfterScan(1, point("Cafe", "00:11:22:33:44:02", "[WEP]", -84, 2412),
				point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -85, 2437),
				point("Short", "00:11:22:33:44:04", "[]", -50, 2437),
				point("Null", "00:11:22:33:44:05", null, -50, 2437));
		assertEquals("-84dBm", text(row(list, 0), R.id.DBM));
	}
}
