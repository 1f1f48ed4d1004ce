/*
 * Boots the splash activity against the test server and checks what launch leaves behind. That is
 * the stored category lists, download rows rebuilt from the files in the font folder, the stale
 * temporary file removed, and a start of the main screen. setUp puts three things in place before
 * launch: a 1234-byte package for font 101, an empty .tmp file, and a paused row (state 5, 500
 * bytes) for font 201 that has no file. With a network the work runs on other threads and is
 * polled. Without one, the scan has already run by the time the main screen is started.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher activity initialises, asks the server, scans /ru_font/font/ and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Robolectric's application context, used both to seed data and to read results.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private File stale;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
		File fontDir = new File(FileUtil.getSDPath(app) + "/ru_font/font/");
		fontDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(fontDir, "font101.apk"))) {
			out.write(new byte[1234]);
		}
		// An unfinished download that the scan is expected to delete.
		stale = new File(fontDir, "font999.tmp");
		stale.createNewFile();
		// Font 201 has a row but no file on disk, so the scan should drop it to state 0 and keep
		// its 500 total ("0/500").
		Download paused = new Download();
		paused.setFontID(201);
		paused.setDownload_state(5);
		paused.setTotalByte(500);
		paused.setFontFileName("font201");
		AppDBHelp.getInstance(app).saveDownload(paused);
	}

	@Test
	public void launchStoresTheServersListsScansAndOpensTheMainScreen() throws Exception {
		Intent main = launch();
		// The stale .tmp is deleted late in the scan; the table is read only after that, as each AppDBHelp
		// call closes the database other threads use (a failed read is tried again).
		TestSupport.waitUntil("the eight lists and the scan", () -> {
			// Each of the eight lists must be stored, and its first download count must exceed the
			// one in the bundled asset of the same name. That shows the server's copy replaced the
			// bundled one.
			for (int j = 1; j <= 8; j++) {
				String stored = app.getSharedPreferences("category_preferences" + j, Context.MODE_PRIVATE).getString("category", null);
				if (stored == null || firstCount(stored) <= firstCount(asset("category_preferences" + j))) {
					return false;
				}
			}
			// The 1234-byte package on disk gives font 101 state 3 with that size. The missing
			// file gives font 201 state 0.
			return !stale.exists() && "3/1234".equals(row(101)) && "0/500".equals(row(201));
		});
		assertTrue(app.getSharedPreferences("settingsenior_preferences", Context.MODE_PRIVATE).getBoolean("settingsenior_isgoon", false));
		assertTrue(new File(FileUtil.getSDPath(app) + "/ru_font/thum/").isDirectory());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("splashactivity", false));
	}

	@Test
	public void withoutNetworkTheScanRunsAtOnceAndAToastSaysSo() throws Exception {
		// A null active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent main = launch();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(app.getString(R.string.notification_network_unuse), ShadowToast.getTextOfLatestToast());
		assertEquals("3/1234", row(101));
		assertFalse(stale.exists());
		// Offline, no list is fetched, so the first category preference stays unset.
		assertEquals(null, app.getSharedPreferences("category_preferences1", Context.MODE_PRIVATE).getString("category", null));
	}

	/**
	 * Runs the splash activity through its full lifecycle and polls until it starts the next
	 * activity. The one-element array lets the lambda hand the intent out.
	 */
	private Intent launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		TestSupport.waitUntil("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	/** "state/totalByte" of the font's download row, "-" if there is none. */
	private String row(int fontId) {
		// Only the first row found for the ID is reported.
		List<Download> rows = AppDBHelp.getInstance(app).getDownloadByFontID(Collections.singletonList(fontId), null);
		return rows.isEmpty() ? "-" : rows.get(0).getDownload_state() + "/" + rows.get(0).getTotalByte();
	}

	private String asset(String name) {
		try {
			return IOUtil.InputStream2String(app.getAssets().open(name));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the first fontDownloadCount in the JSON text, or -1 if there is none. For example,
	 * "fontDownloadCount":"57" gives 57. A stored list without the field gives -1 and so never
	 * passes the check above.
	 */
	private static int firstCount(String json) {
		Matcher m = Pattern.compile("\"fontDownloadCount\":\"(\\d+)\"").matcher(json);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}
}
