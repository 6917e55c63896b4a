/*
 * Exercises the main list screen end to end. It covers the launch from the manifest, scan results
 * turned into rows, lost points aged out, the connection header and the Wi-Fi state text. It also
 * covers the menu, the first-launch setup request and the banner area. Scan results and Wi-Fi
 * state arrive through broadcasts sent by the support helpers, and waits poll the main looper
 * because the screen refreshes from its own loop. Two tests use port 80 on the local host and
 * write under /sdcard, and both undo this in finally blocks.
 */
package com.landeza.wifidroid;

import static com.landeza.wifidroid.WifiTestSupport.app;
import static com.landeza.wifidroid.WifiTestSupport.broadcast;
import static com.landeza.wifidroid.WifiTestSupport.icon;
import static com.landeza.wifidroid.WifiTestSupport.point;
import static com.landeza.wifidroid.WifiTestSupport.row;
import static com.landeza.wifidroid.WifiTestSupport.scan;
import static com.landeza.wifidroid.WifiTestSupport.text;
import static com.landeza.wifidroid.WifiTestSupport.until;
import static com.landeza.wifidroid.WifiTestSupport.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdminActivityTest {

	/** Starts the app as Android does: the manifest's launcher activity. */
	private static NetworkAdminActivity start() {
		// Checking the launch intent's class proves the manifest names this screen as the
		// launcher.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(NetworkAdminActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(NetworkAdminActivity.class, launch).setup().get();
	}

	@After
	public void leaveNoScanResults() {
		WifiTestSupport.leaveNoScanResults();
	}

	@Test
	public void scanResultsBecomeRows() {
		NetworkAdminActivity a = start();
		ListView list = a.getListView();
		// Three points chosen to cover WPA, WEP and an empty capability string, across the 2.4 GHz
		// and 5 GHz bands.
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437),
				point("Cafe", "00:11:22:33:44:02", "[WEP]", -86, 2412),
				point("Free", "00:11:22:33:44:03", "", -62, 5180));
		until(() -> list.getAdapter().getCount() == 3);

		View home = row(list, 0);
		assertEquals("Home [00:11:22:33:44:01]", text(home, R.id.MYSSID));
		// Worked row: 2437 MHz shows as channel 6, WPA2 capabilities show as WPA, and -45 dBm
		// gives progress 55, which fits 100 plus the level.
		assertEquals("2437 MHz", text(home, R.id.textMHZ));
		assertEquals("WPA", text(home, R.id.textEnc));
		assertEquals("6", text(home, R.id.chanVal));
		assertEquals("-45dBm", text(home, R.id.DBM));
		assertEquals(55, ((ProgressBar) home.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(R.drawable.signal_green5, icon(home, R.id.myWifiRssi));

		View cafe = row(list, 1);
		assertEquals("WEP", text(cafe, R.id.textEnc));
		assertEquals("1", text(cafe, R.id.chanVal));
		assertEquals("-86dBm", text(cafe, R.id.DBM));
		// -86 dBm picks the second green icon, and 2412 MHz shows as channel 1.
		assertEquals(R.drawable.signal_green2, icon(cafe, R.id.myWifiRssi));

		View free = row(list, 2);
		// An empty capability string shows as OPN, 5180 MHz maps to channel 36, and -62 dBm takes
		// the third green icon.
		assertEquals("OPN", text(free, R.id.textEnc));
		assertEquals("36", text(free, R.id.chanVal));
		assertEquals(R.drawable.signal_green3, icon(free, R.id.myWifiRssi));
	}

	@Test
	public void pointsMergeAndLostOnesLeaveAfterThirtySeconds() {
		NetworkAdminActivity a = start();
		ListView list = a.getListView();
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -45, 2437),
				point("Cafe", "00:11:22:33:44:02", "[WEP]", -70, 2412));
		until(() -> list.getAdapter().getCount() == 2);

		// Home moves in place, Cafe goes missing, a new point comes last.
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -60, 2437),
				point("Lab", "00:11:22:33:44:04", "[WPA-PSK-TKIP]", -50, 2462));
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("-60dBm", text(row(list, 0), R.id.DBM));
		assertEquals("Lab [00:11:22:33:44:04]", text(row(list, 2), R.id.MYSSID));
		View lost = row(list, 1);
		// A point missing from a scan keeps its row, renamed with how long it has been lost, with
		// empty level text, zero progress and the nop icon.
		assertEquals("Cafe [Lost since 0 sec]", text(lost, R.id.MYSSID));
		assertEquals("", text(lost, R.id.DBM));
		assertEquals(0, ((ProgressBar) lost.findViewById(R.id.progress_bar)).getProgress());
		assertEquals(R.drawable.nop, icon(lost, R.id.myWifiRssi));

		// Advancing the main looper clock by 29 s ages the lost entry, and the next scan shows it
		// still kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -60, 2437),
				point("Lab", "00:11:22:33:44:04", "[WPA-PSK-TKIP]", -50, 2462));
		until(() -> text(row(list, 1), R.id.MYSSID).equals("Cafe [Lost since 29 sec]"));

		// One more second reaches 30 s, so on the next scan the entry is removed and Lab moves up
		// to row 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -60, 2437),
				point("Lab", "00:11:22:33:44:04", "[WPA-PSK-TKIP]", -50, 2462));
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("Lab [00:11:22:33:44:04]", text(row(list, 1), R.id.MYSSID));
	}

	@Test
	public void headerFollowsTheConnection() throws Exception {
		// The connection info the header will read: SSID, BSSID, -50 dBm and an IP address.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("00:11:22:33:44:01");
		shadowOf(info).setRssi(-50);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkAdminActivity a = start();
		assertEquals("192.168.1.20", text(a.getWindow().getDecorView(), R.id.ip));
		// The header wraps the SSID in quotes and adds the BSSID in parentheses.
		assertEquals("\"Home\" (00:11:22:33:44:01)", text(a.getWindow().getDecorView(), R.id.SSID));
		assertEquals(R.drawable.wifi, icon(a.getWindow().getDecorView(), R.id.myWifiRssi));

		shadowOf(info).setRssi(-86);
		// The RSSI broadcast moves the header icon from wifi at -50 dBm to wifi2 at -86 dBm, and
		// the custom level view draws the new value as its first text.
		broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -86));
		assertEquals(R.drawable.wifi2, icon(a.getWindow().getDecorView(), R.id.myWifiRssi));
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888));
		a.myRSSI.onDraw(canvas);
		assertEquals("-86 dBm", shadowOf(canvas).getDrawnTextEvent(0).text);

		// Turning Wi-Fi off clears the IP and the SSID and shows the disconnect icon. The wait
		// covers the looper turns this takes.
		wifi().setWifiEnabled(false);
		until(() -> text(a.getWindow().getDecorView(), R.id.ip).isEmpty());
		assertEquals("", text(a.getWindow().getDecorView(), R.id.SSID));
		assertEquals(R.drawable.disconnect, icon(a.getWindow().getDecorView(), R.id.myWifiRssi));
	}

	@Test
	public void wifiStateShowsInTheEmptyList() {
		NetworkAdminActivity a = start();
		// Each state broadcast sets the list's empty text, and the four states are checked in turn
		// on one screen.
		String[] expected = { "Wifi disabled. Please enable Wifi...", "Wifi disabling...",
				"Wifi state enabling...", "Wifi state unknown..." };
		int[] states = { WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING,
				WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_UNKNOWN };
		for (int i = 0; i < states.length; i++) {
			broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, states[i]));
			assertEquals(expected[i], text(a.getWindow().getDecorView(), android.R.id.empty));
		}
	}

	@Test
	public void menuOpensTheScreensAndRefreshClears() {
		NetworkAdminActivity a = start();
		ListView list = a.getListView();
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -45, 2437));
		until(() -> list.getAdapter().getCount() == 1);
		// Refresh returns true and empties the list at once, without waiting for a scan.
		assertTrue(shadowOf(a).clickMenuItem(R.id.menuRefresh));
		assertEquals(0, list.getAdapter().getCount());

		Menu menu = shadowOf(a).getOptionsMenu();
		// The menu has six items, with Exit last.
		assertEquals(6, menu.size());
		assertEquals("Exit", menu.getItem(5).getTitle().toString());

		int[] items = { R.id.menuFilters, R.id.menuChannel, R.id.menuAbout };
		Class<?>[] screens = { preferencesFilter.class, channelactivity.class, aboutcls.class };
		// Filters, Channel and About each start their own screen.
		for (int i = 0; i < items.length; i++) {
			shadowOf(a).clickMenuItem(items[i]);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		aboutcls about = Robolectric.buildActivity(aboutcls.class).setup().get();
		// The About layout's first child is a TextView holding the app name.
		TextView title = (TextView) ((ViewGroup) shadowOf(about).getContentView()).getChildAt(0);
		assertEquals(about.getString(R.string.app_name), title.getText().toString());
		// Home opens a web page through a view intent.
		shadowOf(a).clickMenuItem(R.id.menuHome);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.appmaker.example", home.getDataString());

		// Clicking the item with id 5 finishes the screen.
		shadowOf(a).clickMenuItem(5);
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstLaunchRequestsTheSetupUrlOnce() throws Exception {
		// File on external storage whose presence marks setup as done.
		File dir = new File("/sdcard/droidwifianalyzer/");
		File config = new File(dir, "config.dat");
		// Remembered so that /sdcard is removed afterwards only if this test created it.
		boolean hadSdcard = new File("/sdcard").exists();
		config.delete();
		List<String> requests = new ArrayList<>();
		// Local HTTP server on port 80 that records each request path and answers 200 with no
		// body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// With storage mounted and no config file, the first launch sends exactly one setup
			// request and writes the file. The second launch finds the file and sends nothing.
			start();
			assertEquals(List.of("/setup.php?soft=DroidWifiAnalyzer"), requests);
			assertTrue(config.isFile());
			start();
			assertEquals(1, requests.size());

			// With storage removed, the screen warns with a toast instead.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			start();
			assertEquals("Warning: can't read/write on your SDcard. Please check your SDcard is mounted",
					ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop(0);
			config.delete();
			dir.delete();
			if (!hadSdcard) {
				new File("/sdcard").delete();
			}
		}
	}

	@Test
	public void firstLaunchGivesUpOnASilentSetupServer() throws Exception {
		File dir = new File("/sdcard/droidwifianalyzer/");
		boolean hadSdcard = new File("/sdcard").exists();
		// Takes the connection and never answers; it goes away after 20 s.
		ServerSocket silent = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				Thread.sleep(20000);
				silent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		try {
			new File(dir, "config.dat").delete();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			long begin = System.nanoTime();
			start();
			// The connection is accepted but never answered, so the launch must stop waiting and
			// finish within 10 s.
			assertTrue(Duration.ofNanos(System.nanoTime() - begin).toSeconds() < 10);
		} finally {
			silent.close();
			new File(dir, "config.dat").delete();
			dir.delete();
			if (!hadSdcard) {
				new File("/sdcard").delete();
			}
		}
	}

	@Test
	public void theLoopEndsWithTheScreen() throws Exception {
		// The main screen's loop thread must end when the screen is destroyed.
		WifiTestSupport.assertLoopEndsWithTheScreen(Robolectric.buildActivity(NetworkAdminActivity.class));
	}

	@Test
	public void adsLoadAndTheBackKeyLeaves() {
		ActivityController<NetworkAdminActivity> c = Robolectric.buildActivity(NetworkAdminActivity.class).setup();
		ViewGroup banner = c.get().findViewById(R.id.layoutAdMob);
		// The banner area gets an AdView as its first child.
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// Pausing and resuming do not finish the screen, but the back key does.
		c.pause().resume();
		assertFalse(c.get().isFinishing());
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
	}
}
