/*
 * Tests for SettingSeniorActivity. They cover its toggles and download path, saved in
 * settingsenior_preferences and mirrored in FontApplication, and its clear-cache dialog, which
 * deletes cache folders under ru_font on the phone or the card. choosePath and clear click through
 * the latest AlertDialog and idle the main looper, so that dialog handlers finish before anything
 * is read. fill and left create and check one file per CACHES folder.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The settings screen opened from the left menu, and its clear-cache rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * left() reports folders in this order, so expected strings such as "head grid preview thum"
	 * follow it.
	 */
	private static final String[] CACHES = { "head", "grid", "preview", "thum", "font" };
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("settingsenior_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void togglesAndPathAreShownAndSavedAndLeavingReloadsTheLocalTab() throws Exception {
		// Goon and notify start ticked and sound unticked; FontApplication is set to match, since
		// the app's launch code is skipped here.
		prefs.edit().putBoolean("settingsenior_isgoon", true).putBoolean("settingsenior_isnotify", true).commit();
		FontApplication.getInstance().setGoonClick(true); // as FontInit copies them at launch
		FontApplication.getInstance().setNotifyClick(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab3).performClick();
		ListView local = main.findViewById(R.id.listview);
		// Waiting for the scan dialog to close means the count read later is the one taken before
		// mine.ttf exists.
		TestSupport.waitUntil("the tab's scan", () -> !ShadowDialog.getLatestDialog().isShowing());
		// A new file under Fonts that only a rescan will count: the last row reads "0" until the
		// result is delivered, then "1".
		write(new File(FileUtil.getSDPath(main), "Fonts/mine.ttf"), 10);
		// Clearing the recorded starts makes the next started-for-result intent the one from menu
		// item 0.
		shadowOf(main).clearNextStartedActivities();
		((ListView) main.findViewById(R.id.listview_menu)).performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

		ActivityController<SettingSeniorActivity> c = Robolectric.buildActivity(SettingSeniorActivity.class, open).setup();
		SettingSeniorActivity s = c.get();
		// The icons mirror the saved values; the two clicks then flip sound on and notify off.
		assertEquals(R.drawable.checkbox_s, icon(s, R.id.img_isGoon));
		assertEquals(R.drawable.checkbox, icon(s, R.id.img_isSound));
		assertEquals(R.drawable.checkbox_s, icon(s, R.id.img_isNotify));
		s.findViewById(R.id.layout_isSound).performClick();
		s.findViewById(R.id.layout_isNotify).performClick();
		assertEquals(R.drawable.checkbox_s, icon(s, R.id.img_isSound));
		assertEquals(R.drawable.checkbox, icon(s, R.id.img_isNotify));
		// Choosing row 0 stores true for settingsenior_downloadpath, as the later assertion shows.
		choosePath(s, 0);
		s.onBackPressed();
		c.pause().stop().destroy();

		// Leaving the screen saves the toggles and sets result code 1; handing that result to main
		// makes the local tab rescan.
		assertEquals(1, shadowOf(s).getResultCode());
		assertTrue(prefs.getBoolean("settingsenior_isgoon", false));
		assertTrue(prefs.getBoolean("settingsenior_issilent", false));
		assertFalse(prefs.getBoolean("settingsenior_isnotify", true));
		assertTrue(prefs.getBoolean("settingsenior_downloadpath", false));
		assertTrue(FontApplication.getInstance().isSoundClick());
		assertFalse(FontApplication.getInstance().isNotifyClick());
		assertEquals("0", othersCount(local));
		shadowOf(main).receiveResult(open, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		TestSupport.waitUntil("the local tab to rescan", () -> "1".equals(othersCount(local)));
	}

	@Test
	public void clearCacheIsRefusedWhileDownloadingElseReportsTheSizeFreed() throws Exception {
		prefs.edit().putBoolean("settingsenior_downloadpath", true).commit(); // card chosen, none mounted
		File phone = FileUtil.getPhonePath(app);
		// Worked size: 2048 + 1024 bytes are freed, reported as "3KB".
		write(new File(phone, "ru_font/font/a"), 2048);
		write(new File(phone, "ru_font/thum/a"), 1024);
		Download running = new Download();
		running.setFontID(101);
		// Download state 2 makes clearing refused with clearcache_warn and leaves the files; after
		// state 3 is saved, clearing goes ahead, and a second clear with nothing left answers
		// clearnoresult.
		running.setDownload_state(2);
		AppDBHelp.getInstance(app).saveDownload(running);
		SettingSeniorActivity s = Robolectric.buildActivity(SettingSeniorActivity.class).setup().get();

		assertEquals(app.getString(R.string.clearcache_warn), clear(s, 0, 1));
		assertEquals("thum font", left(phone));
		running.setDownload_state(3);
		AppDBHelp.getInstance(app).saveDownload(running);
		assertEquals(app.getString(R.string.clearresult, "3KB"), clear(s));
		assertEquals("", left(phone));
		assertEquals(app.getString(R.string.clearnoresult), clear(s));
	}

	@Test
	public void clearCacheFoldersFollowTheTicksAndTheChosenStorage() throws Exception {
		// With the card mounted and chosen, clearing touches only the card's folders and the
		// phone's stay.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs.edit().putBoolean("settingsenior_downloadpath", true).commit();
		File card = Environment.getExternalStorageDirectory();
		File phone = FileUtil.getPhonePath(app);
		fill(card);
		fill(phone);
		SettingSeniorActivity s = Robolectric.buildActivity(SettingSeniorActivity.class).setup().get();

		// The ticks carry over from one dialog to the next and start with both rows off. Row 1
		// alone clears fonts; then toggling row 0 adds pictures, so both are cleared.
		clear(s, 1); // fonts
		assertEquals("head grid preview thum", left(card));
		fill(card);
		clear(s, 0); // pictures and fonts
		assertEquals("", left(card));
		assertEquals("head grid preview thum font", left(phone));
		// Row 1 chooses the phone; toggling row 1 again turns fonts off, leaving only pictures to
		// clear.
		choosePath(s, 1);
		clear(s, 1); // pictures
		assertEquals("font", left(phone));
		// the card picked again but cancelled: the phone stays the folder cleared
		s.findViewById(R.id.downloadpathsetting).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 is picked but Cancel is pressed, so the stored choice stays the phone.
		d.getListView().performItemClick(null, 0, 0);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		fill(card);
		fill(phone);
		// This toggle turns fonts back on, so everything on the phone is cleared and the card is
		// untouched.
		clear(s, 1); // pictures and fonts
		assertEquals("head grid preview thum font", left(card));
		assertEquals("", left(phone));
	}

	private static int icon(Activity a, int id) {
		// Returns the resource id the background drawable was made from, to compare it with the
		// checkbox drawables.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static void choosePath(Activity s, int which) {
		s.findViewById(R.id.downloadpathsetting).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getListView().performItemClick(null, which, which);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the choice be saved before the caller checks or clears.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the clear-cache dialog, toggles the given rows, presses Ok and returns the answer. */
	private static String clear(Activity s, int... toggles) {
		s.findViewById(R.id.clearcache).performClick();
		// Idling shows the dialog before it is fetched as the latest.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int row : toggles) {
			d.getListView().performItemClick(null, row, row);
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After Ok the latest dialog is the answer dialog, and its message is returned.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String othersCount(ListView local) {
		// The count checked is on the last row of the local list.
		int last = local.getAdapter().getCount() - 1;
		return ((TextView) local.getAdapter().getView(last, null, local).findViewById(R.id.tv_count)).getText().toString();
	}

	private static void fill(File root) throws Exception {
		for (String c : CACHES) {
			write(new File(root, "ru_font/" + c + "/a"), 10);
		}
	}

	private static String left(File root) {
		StringBuilder b = new StringBuilder();
		for (String c : CACHES) {
			if (new File(root, "ru_font/" + c + "/a").exists()) {
				b.append(b.length() > 0 ? " " : "").append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Parent folders are made first; the file holds size zero bytes, and the size matters only for
	 * the freed-size check.
	 */
	private static void write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
	}
}
