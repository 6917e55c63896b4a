/*
 * Covers the level meter screen and the two actions offered on a list row. Clicking a row opens a
 * chooser. The first choice starts the meter for that point. The second hands the scan result to
 * an outside connect-or-edit activity, falls back to a web page when that does not resolve, and
 * shows a toast when neither resolves. The meter is fed by scan broadcasts and keeps a window of
 * level samples with a running average. It must keep its point across a configuration change and
 * across a save and restore through a parcel.
 */
package com.landeza.wifidroid;

import static com.landeza.wifidroid.WifiTestSupport.app;
import static com.landeza.wifidroid.WifiTestSupport.broadcast;
import static com.landeza.wifidroid.WifiTestSupport.point;
import static com.landeza.wifidroid.WifiTestSupport.row;
import static com.landeza.wifidroid.WifiTestSupport.scan;
import static com.landeza.wifidroid.WifiTestSupport.until;
import static com.landeza.wifidroid.WifiTestSupport.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelMeterTest {

	/**
	 * Extra key under which the chosen ScanResult travels in the connect intent.
	 */
	private static final String HOTSPOT = "com.farproc.wifi.connecter.extra.HOTSPOT";

	/**
	 * One secured point on channel 6 at -60 dBm, shared by the tests that go through the list.
	 */
	private final ScanResult home = point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -60, 2437);

	/** Clicks the first row of the scan list and picks an action; returns the list screen. */
	private NetworkAdminActivity chooseAction(int which) {
		NetworkAdminActivity a = Robolectric.buildActivity(NetworkAdminActivity.class).setup().get();
		ListView list = a.getListView();
		scan(home);
		until(() -> list.getAdapter().getCount() == 1);
		// Clicking the row must bring up the action chooser, whose items are the actionList array
		// in order.
		list.performItemClick(row(list, 0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose an action", shadowOf(dialog).getTitle().toString());
		assertArrayEquals(app().getResources().getStringArray(R.array.actionList), shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(which);
		return a;
	}

	private levelmeteractivity openMeter() {
		// Choice 0 is expected to start the meter, with the clicked point in its intent.
		Intent started = shadowOf(chooseAction(0)).getNextStartedActivity();
		assertEquals(levelmeteractivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(levelmeteractivity.class, started).setup().get();
	}

	private static Intent meterIntent() {
		// Starts the meter directly, without the list, with the point's BSSID, its SSID and a
		// starting level in the extras.
		return new Intent(app(), levelmeteractivity.class)
				.putExtra("BSSID", "00:11:22:33:44:01").putExtra("SSID", "Home").putExtra("level", -55);
	}

	@After
	public void leaveNoScanResults() {
		WifiTestSupport.leaveNoScanResults();
	}

	@Test
	public void secondActionHandsTheScanResultToWifiConnecter() {
		Intent started = shadowOf(chooseAction(1)).getNextStartedActivity();
		assertEquals("com.farproc.wifi.connecter.action.CONNECT_OR_EDIT", started.getAction());
		// assertSame shows that the ScanResult object given by the scan is itself put in the
		// intent.
		assertSame(home, started.getParcelableExtra(HOTSPOT));
	}

	@Test
	public void withoutWifiConnecterTheWebPageOpens() {
		// With activity checking on, Robolectric fails any startActivity that no activity
		// resolves. Only the browser entry below is registered, so the connect intent fails, the
		// screen falls back to the web page, and both toasts are shown.
		shadowOf(app()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://code.google.com/p/android-wifi-connecter/downloads/list"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
		NetworkAdminActivity a = chooseAction(1);
		assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
		assertEquals("Please download the apk and install it manully.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Wifi Connecter is not installed."));
	}

	@Test
	public void meterFollowsThePointAndConnects() {
		levelmeteractivity m = openMeter();
		assertEquals("00:11:22:33:44:01", m.mBSSID);
		// Index 59 holds the newest sample, which starts at the point's -60 dBm.
		until(() -> m.levelValues[59] == -60);
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -52, 2437));
		// After a -52 dBm scan the average rises, but the older -60 samples keep it below -52. The
		// samples never drop from oldest to newest, because the one rise enters at the end and
		// shifts left.
		until(() -> m.avarageLevel > -60);
		float[] values = m.levelValues.clone();
		assertEquals(-52, values[59], 0);
		for (int i = 1; i < values.length; i++) {
			assertTrue("samples shift left, oldest first", values[i - 1] <= values[i]);
		}
		assertTrue(m.avarageLevel < -52);
		// The info line combines the channel worked out from 2437 MHz, the frequency itself and
		// the capabilities.
		assertEquals("Channel 6 (2437MHz) - [WPA2-PSK-CCMP]", m.infoAP);

		// The meter's own menu rebuilds the connect intent with the same point, and has the same
		// About and web home items as the other screens.
		shadowOf(m).clickMenuItem(R.id.menuConnect);
		Intent connect = shadowOf(m).getNextStartedActivity();
		assertEquals("com.farproc.wifi.connecter.action.CONNECT_OR_EDIT", connect.getAction());
		assertEquals("00:11:22:33:44:01", ((ScanResult) connect.getParcelableExtra(HOTSPOT)).BSSID);
		shadowOf(m).clickMenuItem(R.id.menuAbout);
		assertEquals(aboutcls.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		shadowOf(m).clickMenuItem(R.id.menuHome);
		assertEquals(Intent.ACTION_VIEW, shadowOf(m).getNextStartedActivity().getAction());
	}

	@Test
	public void levelDropsWhenThePointOrWifiIsGone() {
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -52, 2437));
		levelmeteractivity m = Robolectric.buildActivity(levelmeteractivity.class, meterIntent()).setup().get();
		until(() -> m.levelValues[59] == -52);
		// Same BSSID under another SSID is another point.
		scan(point("Guest", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -40, 2437));
		// -100 dBm is what the meter records while its point is missing from the scan.
		until(() -> m.levelValues[59] == -100);

		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -52, 2437));
		until(() -> m.levelValues[59] == -52);
		// Wi-Fi off: no more scans come.
		shadowOf(wifi()).setScanResults(new ArrayList<>());
		broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		// The Wi-Fi state broadcast sets the info line at once. The samples fall to -100 on later
		// loop turns, because scans now return nothing.
		assertEquals("Wifi disabled !", m.infoAP);
		until(() -> m.levelValues[59] == -100);
	}

	@Test
	public void withoutWifiConnecterOrBrowserTheMeterSaysSo() {
		levelmeteractivity m = openMeter();
		// Waiting for the info line makes sure the meter has found its point before Connect is
		// pressed.
		until(() -> m.infoAP.startsWith("Channel"));
		scan(home);
		// No activity is registered this time, so both the connect intent and the web page fail,
		// and the last toast reports the missing browser.
		shadowOf(app()).checkActivities(true);
		shadowOf(m).clickMenuItem(R.id.menuConnect);
		assertEquals("Fatel error! No web browser app in your device!!!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Wifi Connecter is not installed."));
	}

	@Test
	public void stateSurvivesConfigurationChangeAndRestore() {
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -55, 2437));
		ActivityController<levelmeteractivity> c = Robolectric.buildActivity(levelmeteractivity.class, meterIntent()).setup();
		levelmeteractivity m = c.get();
		until(() -> m.levelValues[59] == -55 && m.avarageLevel == -55);
		Configuration landscape = new Configuration(m.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The same instance survives the rotation, so the screen handles the change itself, and
		// its layout still holds the graph view.
		c.configurationChange(landscape);
		assertSame(m, c.get());
		assertNotNull(m.findViewById(R.id.levelmetergraphview));

		Bundle saved = new Bundle();
		c.pause().saveInstanceState(saved).stop().destroy();
		// As after the process is gone: the state comes back from a parcel.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);
		// Built with no intent, so the BSSID and SSID can only come from the restored bundle;
		// sampling then resumes at -55 dBm.
		levelmeteractivity restored = Robolectric.buildActivity(levelmeteractivity.class)
				.create(restoredState).start().restoreInstanceState(restoredState).resume().get();
		assertEquals("00:11:22:33:44:01", restored.mBSSID);
		assertEquals("Home", restored.mSSID);
		until(() -> restored.levelValues[59] == -55 && restored.avarageLevel == -55);
	}

	@Test
	public void theLoopEndsWithTheScreen() throws Exception {
		// The meter's loop thread must also end with the screen.
		WifiTestSupport.assertLoopEndsWithTheScreen(Robolectric.buildActivity(levelmeteractivity.class, meterIntent()));
	}
}
