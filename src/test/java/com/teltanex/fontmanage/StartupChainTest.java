/*
 * Runs MainActivity under Robolectric against the local server that TestSupport starts, and
 * follows start-up through the dialogs it shows and the download rows it writes. Every test gets
 * fresh singletons and two rows in state 5 for fonts 201 and 301. Dialogs are read as the latest
 * one ShadowAlertDialog recorded, so each check depends on the order the app opens them. Downloads
 * run on the app's own threads, so their results are polled with TestSupport.waitUntil, which
 * idles the main looper between polls.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.teltanex.fontmanage.download.DownloadProviderManager;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** First run opens InfoActivity, closing it asks about the shortcut, then paused downloads are offered again. */
@RunWith(RobolectricTestRunner.class)
public class StartupChainTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs first so that AppDBHelp.getInstance below builds a helper for this test's
		// application instead of returning one left from an earlier test.
		TestSupport.resetSingletons();
		// Returns at once when something already listens on TestSupport.PORT, so only the first
		// test in a JVM waits for the server to come up.
		TestSupport.startServer();
		FontApplication.getInstance().setLocalLanguageList(HelpUtil.loadLocalData(app));
		FontApplication.getInstance().setGoonClick(true);
		new File(FileUtil.getSDPath(app) + "/ru_font/font/").mkdirs(); // as the splash's FontInit does
		for (int id : new int[] { 201, 301 }) {
			Download paused = new Download();
			paused.setFontID(id);
			paused.setDownload_state(5);
			paused.setFontFileName("font" + id);
			AppDBHelp.getInstance(app).saveDownload(paused);
		}
	}

	@Test
	public void firstRunShowsInfoThenShortcutThenResumesPausedDownloads() {
		// Prefs start empty here, so no "versioncode" is stored; closeInfoOpenedBy fails unless
		// InfoActivity is the next activity MainActivity started.
		Intent fromSplash = new Intent(app, MainActivity.class).putExtra("splashactivity", true);
		closeInfoOpenedBy(Robolectric.buildActivity(MainActivity.class, fromSplash).setup().get());

		AlertDialog shortcut = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.create_shortcut), message(shortcut));
		// The click only posts work, so the main looper is idled before the broadcast list and the
		// prefs are read.
		shortcut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
		// The saved "runstate" is what the later part of this test relies on to skip the shortcut
		// question.
		assertTrue(app.getSharedPreferences("con.font.rightyoo.run", Context.MODE_PRIVATE).getBoolean("runstate", false));

		AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.resume_all_download), message(resume));
		resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String font = FileUtil.getSDPath(app) + "/ru_font/font/font201";
		TestSupport.waitUntil("the paused downloads to be queued again and the first to start", () -> {
			List<Download> rows = AppDBHelp.getInstance(app).getDownloadByFontID(Arrays.asList(201, 301), null);
			for (Download row : rows) {
				// A row still in state 5, or in any state above 3, keeps the wait going.
				if (row.getDownload_state() < 1 || row.getDownload_state() > 3) { // queued, running or done
					return false;
				}
			}
			// Either file counts, because the first download can move from .tmp to .apk between
			// two polls.
			return rows.size() == 2 && (new File(font + ".tmp").exists() || new File(font + ".apk").exists());
		});

		// a later version: InfoActivity again, but "runstate" stops the shortcut question
		ShadowAlertDialog.reset();
		// A stored "versioncode" of 0 makes the next MainActivity open InfoActivity again, which
		// closeInfoOpenedBy checks.
		app.getSharedPreferences("con.font.rightyoo.run", Context.MODE_PRIVATE).edit().putInt("versioncode", 0).commit();
		closeInfoOpenedBy(Robolectric.buildActivity(MainActivity.class).setup().get());
		// Null means no dialog at all since the reset, so neither the shortcut question nor a
		// resume prompt appeared.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Paused downloads resumed from the prompt each keep their own row's size. */
	@Test
	public void resumedDownloadsKeepTheirOwnSizes() {
		for (int id : new int[] { 201, 301 }) {
			Download paused = AppDBHelp.getInstance(app).getDownloadByFontID(Arrays.asList(id), null).get(0);
			// Gives 20100 and 30100, distinct values, so a size copied from the other row would
			// show up in the assert.
			paused.setTotalByte(id * 100);
			AppDBHelp.getInstance(app).saveDownload(paused);
		}
		// With the largest possible "versioncode" no InfoActivity opens, so the latest dialog
		// after setup is taken to be the resume prompt.
		app.getSharedPreferences("con.font.rightyoo.run", Context.MODE_PRIVATE).edit().putInt("versioncode", Integer.MAX_VALUE).commit();
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("splashactivity", true)).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File font = new File(FileUtil.getSDPath(app) + "/ru_font/font/font301.apk");
		// the table is read again while another of the app's threads has it open (AppDBHelp then gives nothing)
		long[] size = { -1 };
		TestSupport.waitUntil("both downloads to end", () -> {
			List<Download> row = AppDBHelp.getInstance(app).getDownloadByFontID(Arrays.asList(301), null);
			size[0] = row.isEmpty() ? -1 : row.get(0).getTotalByte();
			return font.exists() && DownloadProviderManager.getInstance(app).getTaskMap().isEmpty() && size[0] >= 0;
		});
		// 30100 is 301 * 100 from the loop above; any other value means font 301's row lost its
		// own size.
		assertEquals(30100, size[0]);
	}

	private static void closeInfoOpenedBy(MainActivity main) {
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		// setup() takes InfoActivity through its lifecycle before the close button is clicked.
		Robolectric.buildActivity(InfoActivity.class, info).setup().get().findViewById(R.id.close).performClick();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
