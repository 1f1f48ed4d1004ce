/*
 * Drives the app through Robolectric, with shadows that write each Tapjoy action, Appnext popup
 * and AdMob interstitial load into one shared list before calling the real method. Assertions can
 * then check the exact order of ad calls. The first test launches MainActivity, opens a preview
 * twice from the recommend grid and downloads a font. The second drives DownloadService with one
 * failing URL and one that succeeds. setUp resets singletons, starts the test server and empties
 * the call log before each test.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.appnext.appnextsdk.Appnext;
import com.dalnobex.ad.model.TeltanexPre;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tapjoy.TapjoyConnect;

import com.teltanex.fontmanage.service.DownloadService;
import com.teltanex.fontmanage.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The banner, the interstitials, the once-a-day Appnext popup and Tapjoy, each reached from
 * the app's own code. Test shadows only record the calls and run the stand-ins as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.tapjoy", "com.appnext.appnextsdk", "com.google.android.gms.ads" },
		shadows = { AdsTest.Tapjoy.class, AdsTest.Popup.class, AdsTest.Interstitial.class })
public class AdsTest {

	// Static because Robolectric creates the shadow instances itself, and all three shadows and
	// the tests share it; it is cleared in setUp so entries from an earlier test cannot shift the
	// expected lists.
	static final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
		calls.clear();
	}

	@Test
	public void bannerInterstitialsAppnextOnceADayAndTapjoyReachTheirStandIns() {
		TeltanexPre pre = TeltanexPre.getInstance(RuntimeEnvironment.getApplication());
		// Day of month, 1 to 31. The next line maps it to a day that always differs from it: 5
		// becomes 6, 28 becomes 28 % 28 + 1 = 1, and 31 becomes 4.
		int today = Calendar.getInstance().get(Calendar.DATE);
		pre.savePushDate("appmain", today % 28 + 1); // the popup last ran on another day
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(TapjoyConnect.getTapjoyConnectInstance());
		// The launch alone leaves exactly one interstitial load in the log and no popup.
		assertEquals(List.of("interstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID"), calls);

		GridView grid = main.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter() != null);
		// Cleared so the next started activity is the one the grid click opens, not one started
		// during setup.
		shadowOf(main).clearNextStartedActivities();
		// Clicks the first recommended font; the Intent it starts is reused below to open the
		// preview twice.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		PreviewActivity preview = openPreview(open);
		RelativeLayout adLay = preview.findViewById(R.id.adLay);
		assertTrue(adLay.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, adLay.getVisibility()); // the stand-in has no fill
		// Opening the preview adds the once-a-day popup and then a second interstitial load, in
		// that order.
		assertEquals(List.of("interstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID", "appnext YOUR_APPNEXT_APP_ID",
				"interstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID"), calls);
		// The popup's run stores today's date, which is what keeps it from showing on the next
		// open.
		assertEquals(today, pre.getPushDate("appmain"));
		PreviewActivity again = openPreview(open);
		// Still three entries, so the second preview adds neither a popup nor an interstitial
		// load.
		assertEquals(3, calls.size()); // not again the same day

		new File(FileUtil.getSDPath(again), "ru_font/font").mkdirs(); // made by FontInit at launch
		// The label here is Download, and the button's tag becomes apply once the file is in
		// place.
		again.findViewById(R.id.tv_downloadOrapply).performClick();
		TestSupport.waitUntil("the download", () -> "apply".equals(again.findViewById(R.id.tv_downloadOrapply).getTag()));
		// The stored count under this key goes from 0 to 1 after one download.
		assertEquals(1, pre.getInt("dowmloadNum", 0));
		// Index 3 is the fourth call: the Tapjoy action reported after the download.
		assertEquals("tapjoy YOUR_TAPJOY_ACTION_ID", calls.get(3));
	}

	@Test
	public void anApkDownloadIsInstalledAndAnErrorAnswerIsAFailure() {
		// The service is created first so the static downNewFile calls below have a running
		// service.
		Robolectric.buildService(DownloadService.class).create();
		File dir = new File(FileUtil.getSDPath(RuntimeEnvironment.getApplication()), "ru_font");
		// The server answers this URL with an error, so a toast reports the failure and no
		// Gone.apk is left.
		DownloadService.downNewFile("http://203.0.113.10/wallpaperMarket/pic/gone.apk", 7001, "Gone", "Gone");
		TestSupport.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("\"Gone\"Download failed: network exception!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir, "Gone.apk").exists());

		// The file is saved as Ocean.apk under ru_font and handed to the package installer,
		// whatever its content.
		DownloadService.downNewFile("http://203.0.113.10/wallpaperMarket/pic/oceandrift_icon.png", 7002, "Ocean", "Ocean");
		// peek leaves the Intent queued, so the next line can take it.
		TestSupport.waitUntil("the install", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new File(dir, "Ocean.apk"), new File(install.getData().getPath()));
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	// Builds a fresh PreviewActivity from the grid's Intent and waits until adLay exists, which
	// happens only once the preview pages are built.
	private static PreviewActivity openPreview(Intent open) {
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
		TestSupport.waitUntil("the preview pages", () -> p.findViewById(R.id.adLay) != null);
		return p;
	}

	// Records actionComplete only; unlike the other two shadows, it never calls the real method.
	@Implements(TapjoyConnect.class)
	public static class Tapjoy {
		@Implementation
		protected void actionComplete(String actionId) {
			calls.add("tapjoy " + actionId);
		}
	}

	@Implements(Appnext.class)
	public static class Popup {
		/**
		 * The shadowed Appnext, read for its appID field and handed to the reflector.
		 */
		@RealObject
		Appnext real;

		@Implementation
		protected void showBubble() {
			calls.add("appnext " + ReflectionHelpers.getField(real, "appID"));
			// @Direct runs Appnext's own showBubble and skips this shadow, so the popup behaves as
			// it does in the app.
			reflector(PopupReflector.class, real).showBubble();
		}
	}

	@ForType(Appnext.class)
	interface PopupReflector {
		@Direct
		void showBubble();
	}

	@Implements(InterstitialAd.class)
	public static class Interstitial {
		@RealObject
		InterstitialAd real;

		@Implementation
		protected void loadAd(AdRequest request) {
			// Logs the unit id from the real object's adUnitId field, then loads through the real
			// method.
			calls.add("interstitial " + ReflectionHelpers.getField(real, "adUnitId"));
			reflector(InterstitialReflector.class, real).loadAd(request);
		}
	}

	@ForType(InterstitialAd.class)
	interface InterstitialReflector {
		@Direct
		void loadAd(AdRequest request);
	}
}
