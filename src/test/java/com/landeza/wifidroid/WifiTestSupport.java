package com.landeza.wifidroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests hand to the screens as Robolectric's Wi-Fi, and how they wait for the loops. */
final class WifiTestSupport {

	private WifiTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	static ScanResult point(String ssid, String bssid, String capabilities, int level, int frequency) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = capabilities;
		r.level = level;
		r.frequency = frequency;
		return r;
	}

	/** Gives these scan results and sends the broadcast that tells the screens of them. */
	static void scan(ScanResult... results) {
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
		broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/**
	 * The screens' loops outlive their test and scan on: with no results left, they post no
	 * broadcast that could run in the next test before its application is set.
	 */
	static void leaveNoScanResults() {
		shadowOf(wifi()).setScanResults(new ArrayList<>());
	}

	static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' one-second loops run until the condition holds, for five seconds at most. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met within 5 s");
	}

	/** Sets the screen up and destroys it: the loop thread that its start began must end with it. */
	static void assertLoopEndsWithTheScreen(ActivityController<?> screen) throws InterruptedException {
		String loopClass = screen.get().getClass().getName() + "$";
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		screen.setup();
		List<Thread> loop = new ArrayList<>();
		until(() -> {
			Thread.getAllStackTraces().forEach((thread, frames) -> {
				if (!before.contains(thread)
						&& Arrays.stream(frames).anyMatch(f -> f.getClassName().startsWith(loopClass))) {
					loop.add(thread);
				}
			});
			return !loop.isEmpty();
		});
		screen.pause().stop().destroy();
		loop.get(0).join(3000);
		assertFalse(loop.get(0).isAlive());
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int icon(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
