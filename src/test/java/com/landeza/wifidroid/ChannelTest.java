/*
 * Drives the channel screen through Robolectric. The screen is reached from the main list's menu
 * and fed scan results by broadcast. The tests then check its per-channel level sums, its drawing
 * and its menu. After each test the scan results are emptied, so the screen's loop, which may
 * still be running, has nothing to report into the next test.
 */
package com.landeza.wifidroid;

import static com.landeza.wifidroid.WifiTestSupport.point;
import static com.landeza.wifidroid.WifiTestSupport.scan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/**
	 * Builds the main list first and follows the intent that its channel menu item starts, so the
	 * screen is reached the way a user reaches it.
	 */
	private static channelactivity open() {
		NetworkAdminActivity a = Robolectric.buildActivity(NetworkAdminActivity.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.menuChannel);
		return Robolectric.buildActivity(channelactivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@After
	public void leaveNoScanResults() {
		WifiTestSupport.leaveNoScanResults();
	}

	@Test
	public void scanFillsTheChannelsAndTheViewDrawsThem() {
		channelactivity c = open();
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50, 2437),
				point("Cafe", "00:11:22:33:44:02", "[WEP]", -70, 2437),
				point("Lab", "00:11:22:33:44:03", "[ESS]", -60, 2412));
		assertEquals(3, c.mScanResults.size());

		View view = c.findViewById(R.id.channelview);
		// The view needs a laid-out size before draw has anything to paint into, and the bitmap is
		// made to match it.
		view.layout(0, 0, 451, 400);
		Canvas canvas = new Canvas(Bitmap.createBitmap(451, 400, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// A stroke and a fill for each of the three points.
		assertEquals(6, shadowOf(canvas).getOvalPaintHistoryCount());

		shadowOf(c).clickMenuItem(R.id.menuAbout);
		assertEquals(aboutcls.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		shadowOf(c).clickMenuItem(R.id.menuHome);
		Intent home = shadowOf(c).getNextStartedActivity();
		assertEquals("http://www.appmaker.example", home.getDataString());
	}

	@Test
	public void channelSumsSkipOtherBandsAndTheLowestOnlyFalls() {
		channelactivity c = open();
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50, 2437),
				point("Cafe", "00:11:22:33:44:02", "[WEP]", -70, 2437),
				point("Lab", "00:11:22:33:44:03", "[ESS]", -60, 2412),
				point("Five", "00:11:22:33:44:04", "[ESS]", -40, 5180),
				point("Odd", "00:11:22:33:44:05", "[ESS]", -40, 2413));
		// Worked sums: 2412 MHz is channel 1, index 0, giving -60; 2437 MHz is channel 6, index 5,
		// giving -50 + -70 = -120. The 5180 MHz and 2413 MHz points add nothing, so another band
		// or a frequency off the channel grid is skipped.
		float[] sums = new float[14];
		sums[0] = -60;
		sums[5] = -120;
		assertArrayEquals(sums, c.MaxPerCanal, 0);
		// MaxIndice holds the lowest sum seen, -120 here.
		assertEquals(-120, c.MaxIndice);

		// A new scan resets every sum before adding, so channel 1 drops to 0 and channel 6 holds
		// only -50. MaxIndice stays at -120 instead of following the sums back up.
		scan(point("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -50, 2437));
		assertEquals(-50, c.MaxPerCanal[5], 0);
		assertEquals(0, c.MaxPerCanal[0], 0);
		assertEquals(-120, c.MaxIndice);
	}

	@Test
	public void theLoopEndsWithTheScreen() throws Exception {
		// Checks that the screen's background loop thread ends when the screen is destroyed.
		WifiTestSupport.assertLoopEndsWithTheScreen(Robolectric.buildActivity(channelactivity.class));
	}
}
