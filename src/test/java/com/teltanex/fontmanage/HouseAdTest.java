/*
 * Tests the house-ad SDK against the stub server. On first start, it checks that sixteen pushed
 * apps are stored, that the installed one is recorded, and that the download service caches
 * sixteen icons and four banners. Back presses open the exit popup, whose slots and banner rotate
 * and whose buttons are checked. The drawer is tested on MainActivity and on the SDK's
 * TestActivity, a push server that answers with errors must leave the stored list intact, and an
 * ad pager must keep one view per ad.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnobex.ad.edndialog.TeltanexSDK;
import com.dalnobex.ad.edndialog.TestActivity;
import com.dalnobex.ad.model.TeltanexPre;
import com.dalnobex.ad.service.OnRunDownloadService;
import com.teltanex.fontmanage.adapter.AdMainPagerAdapter;
import com.teltanex.fontmanage.model.Ad;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The house-ad SDK on the main screen: push list, exit dialog, drawer, a failing push server. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

	/**
	 * The package name of the one pushed app that the first test installs.
	 */
	private static final String KOI = "com.teltanex.market.koipond";
	private Application app;
	private TeltanexPre pre;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
		// app and pre are fetched again after each reset, so every test uses fresh instances.
		app = RuntimeEnvironment.getApplication();
		pre = TeltanexPre.getInstance(app);
	}

	@Test
	public void firstStartStoresPushesAndInstalledPushAppsAndCachesPictures() {
		// External storage is marked as mounted so the icon cache goes under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo koi = new PackageInfo();
		koi.packageName = KOI;
		koi.applicationInfo = new ApplicationInfo();
		koi.applicationInfo.packageName = KOI;
		// Installing this one package into the shadow package manager means installed_list should
		// contain exactly KOI.
		shadowOf(app.getPackageManager()).installPackage(koi);

		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitUntil("the push list", () -> pre.getPushModelList().size() == 16);
		Set<String> none = Collections.emptySet();
		TestSupport.waitUntil("the installed push apps", () -> !app.getSharedPreferences("teltanex_sdk",
				Context.MODE_PRIVATE).getStringSet("installed_list", none).isEmpty());
		assertEquals(Collections.singleton(KOI),
				app.getSharedPreferences("teltanex_sdk", Context.MODE_PRIVATE).getStringSet("installed_list", none));

		Intent service;
		// Robolectric only records started services, so other services are skipped until
		// OnRunDownloadService is found, and that one is then run by hand.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!OnRunDownloadService.class.getName().equals(service.getComponent().getClassName()));
		// Flags 0, start id 1.
		Robolectric.buildService(OnRunDownloadService.class, service).create().startCommand(0, 1);
		File ad = new File(Environment.getExternalStorageDirectory() + "/ru_font/ad/");
		// Sixteen icons plus four banners gives twenty files.
		TestSupport.waitUntil("16 icons and 4 banners", () -> ad.list() != null && ad.list().length == 20);
		assertTrue(new File(ad, "neoncity_banner.png").length() > 0);
	}

	@Test
	public void backShowsTheExitDialogWithRotatingAppsAndItsButtonsWork() throws Exception {
		// Storing the stub push list directly makes it available as soon as the main screen
		// starts.
		pre.savePushMsg(new String(Files.readAllBytes(Paths.get("stubs/server/push.json")), "UTF-8"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Activities started during setup are cleared, so the next started activity is the one
		// each click opens.
		shadowOf(main).clearNextStartedActivities();

		main.onBackPressed();
		View exit = showingPopup().getContentView();
		assertEquals("Ocean Drift Wallpaper", text(exit, R.id.top_l_tv));
		assertEquals("Night Sky Live", text(exit, R.id.top_r_tv));
		assertEquals("Pixel Garden Theme", text(exit, R.id.bottom_l_tv));
		assertEquals("Koi Pond", text(exit, R.id.bottom_m_tv));
		assertEquals("Neon City Theme", text(exit, R.id.bottom_r_tv));
		exit.findViewById(R.id.middle_img).performClick(); // the banner app
		assertEquals("market://details?id=com.teltanex.market.clockwidget",
				shadowOf(main).getNextStartedActivity().getDataString());
		// The positions are read after the first showing, so the second showing can be checked for
		// rotation.
		int exitPosition = pre.getExitFullPosition();
		int bannerPosition = pre.getBannerPosition();
		exit.findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

		main.onBackPressed();
		exit = showingPopup().getContentView();
		assertEquals("Snow Globe", text(exit, R.id.bottom_m_tv));
		// Both positions move between the two showings.
		assertTrue(exitPosition != pre.getExitFullPosition() && bannerPosition != pre.getBannerPosition());
		// More opens SearchCommendMoreActivity and closes the popup.
		exit.findViewById(R.id.more).performClick();
		assertEquals(SearchCommendMoreActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

		main.onBackPressed();
		// Yes finishes the main activity.
		showingPopup().getContentView().findViewById(R.id.yes).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theDrawerListsTheStoredAppsOnTheMainScreenAndTheSample() throws Exception {
		pre.savePushMsg(new String(Files.readAllBytes(Paths.get("stubs/server/push.json")), "UTF-8"));
		for (Class<? extends Activity> type : Arrays.asList(MainActivity.class, TestActivity.class)) {
			// The window is given focus before the drawer button's popup is looked up.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup().windowFocusChanged(true);
			Activity a = c.get();
			shadowOf(a).clearNextStartedActivities();
			showingPopup().getContentView().performClick(); // the drawer's button
			// The drawer is the second child of the content root, and its LinearLayout holds one
			// row per stored app.
			ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			ScrollView drawer = (ScrollView) root.getChildAt(1);
			LinearLayout rows = (LinearLayout) drawer.getChildAt(0);
			assertEquals(View.VISIBLE, drawer.getVisibility());
			assertEquals(16, rows.getChildCount());
			// The sixth row is Koi Pond, whose click must start KOI's market link.
			assertEquals("Koi Pond", ((TextView) rows.getChildAt(5)).getText().toString());
			rows.getChildAt(5).performClick();
			assertEquals("market://details?id=" + KOI, shadowOf(a).getNextStartedActivity().getDataString());

			a.onBackPressed();
			assertEquals("Ocean Drift Wallpaper", text(showingPopup().getContentView(), R.id.top_l_tv));
			// The activity is torn down before the next type is built.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void anErrorAnswerFromThePushServerKeepsTheStoredListAndThrowsNothing() throws Exception {
		pre.savePushMsg(new String(Files.readAllBytes(Paths.get("stubs/server/push.json")), "UTF-8"));
		// Collects any throwable that goes uncaught on any thread while the main screen starts.
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		AtomicReference<Thread> pushThread = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous proxy port and uncaught-exception handler are kept so they can be restored
		// in finally.
		String proxyPort = System.getProperty("socksProxyPort");
		// A loopback socket on a free port, bound to the "getPush" request.
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// the thread that asks for the push list, found while it waits for the answer
			DownloadThreadTest.failEveryRequest(proxy, "getPush", () -> Thread.getAllStackTraces().forEach((t, stack) -> {
				// A thread with any frame from TeltanexSDK or one of its nested classes is taken
				// as the push thread.
				if (Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith(TeltanexSDK.class.getName()))) {
					pushThread.set(t);
				}
			}));
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
			// The socksProxyPort system property is set to the local socket's port.
			System.setProperty("socksProxyPort", String.valueOf(proxy.getLocalPort()));
			Robolectric.buildActivity(MainActivity.class).setup();
			TestSupport.waitUntil("the push request", () -> pushThread.get() != null);
			// Waits at most thirty seconds for the push thread to end before the checks run.
			pushThread.get().join(30000);
		} finally {
			System.setProperty("socksProxyPort", proxyPort);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// The error answer must not surface as an uncaught exception, and the sixteen stored
		// entries must remain.
		assertEquals(Collections.emptyList(), uncaught);
		assertEquals(16, pre.getPushModelList().size());
	}

	/**
	 * Returns the latest popup window and asserts that it is showing.
	 */
	private PopupWindow showingPopup() {
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void swipingThroughAdPagesKeepsOneViewPerAd() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(a);
		a.setContentView(pager);
		List<Ad> ads = new ArrayList<>();
		for (String name : new String[] { "koipond", "nightsky", "snowglobe", "lanterns" }) {
			Ad ad = new Ad();
			ad.setWallpaperIconURL("http://203.0.113.10/wallpaperMarket/pic/" + name + "_icon.png");
			ads.add(ad);
		}
		pager.setAdapter(new AdMainPagerAdapter(a, ads, pager));
		// Jumping between the two ends moves pages in and out of the pager several times.
		for (int page : new int[] { 3, 0, 3, 0 }) {
			// Each jump waits until the pager has a width, so its pages have been laid out.
			TestSupport.waitUntil("the pager's layout", () -> pager.getWidth() > 0);
			pager.setCurrentItem(page, false);
		}
		int views = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Counts the children whose tag equals the first ad's icon URL; reuse must leave
			// exactly one.
			views += ads.get(0).getWallpaperIconURL().equals(pager.getChildAt(i).getTag()) ? 1 : 0;
		}
		assertEquals(1, views);
		// At most three children remain: the current page and its neighbours within ViewPager's
		// default offscreen limit of one.
		assertTrue(pager.getChildCount() <= 3);
	}
}
