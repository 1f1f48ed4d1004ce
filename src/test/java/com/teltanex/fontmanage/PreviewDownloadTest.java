/*
 * Opens the preview screen with downloads built from the stored category lists and follows a font
 * through download, stop, resume, unpacking and the finished notification. Other tests cover the
 * storage choice, a factory font, the offline and deleted-font cases, and a font file already on
 * the device. The download manager runs tasks on other threads, so tests poll the button's tag and
 * the manager's task map. Row states seen are 0, 3 and 5. The server is started before the launch
 * fixture so the fixture's lists can be fetched from it.
 */
package com.teltanex.fontmanage;

import static com.teltanex.fontmanage.Fixtures.app;
import static com.teltanex.fontmanage.Fixtures.fontDir;
import static com.teltanex.fontmanage.Fixtures.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.teltanex.fontmanage.download.DownloadProviderManager;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The preview screen and the download of a font, as the tabs open it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewDownloadTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
		Fixtures.launched();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Robolectric's typeface keeps the name of the file it was made from. */
	private static String typefaceFile(TextView view) {
		return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
	}

	/** Apply shows, and the download task is gone (it leaves after unpacking). */
	private static void waitForTheFont(TextView button) {
		// Apply alone is not enough, because the task leaves the map only after unpacking. Both
		// are awaited before any file is read.
		TestSupport.waitUntil("the font", () -> "apply".equals(button.getTag())
				&& DownloadProviderManager.getInstance(app()).getTaskMap().isEmpty());
	}

	private static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	@Test
	public void downloadStopResumeAndTheFontIsShown() throws Exception {
		// Turns the notification setting on so the finished download posts a notification.
		FontApplication.getInstance().setNotifyClick(true);
		// The server's download count for font 401 in list 4 before the download, so its rise by
		// one can be checked at the end.
		int count = Fixtures.serverCount(4, 401);
		PreviewActivity first = Fixtures.open(Fixtures.download("category_preferences4", 0), null);
		View screen = first.getWindow().getDecorView();
		assertEquals("바람체", text(screen, R.id.tv_fontName));
		// The size label is shown in KB inside parentheses.
		assertEquals("(1435KB)", text(screen, R.id.tv_fontSize));
		TestSupport.waitUntil("the thumbnail page", () -> "baram".equals(text(screen, R.id.tv_uploadname1)));
		assertTrue(((ViewGroup) first.findViewById(R.id.adLay)).getChildAt(0) instanceof AdView);
		// Six preview rows. The sixth (index 5) later takes the downloaded typeface.
		assertEquals(6, ((ListView) first.findViewById(R.id.history_listview)).getAdapter().getCount());
		GridView apps = first.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommended apps", () -> apps.getAdapter() != null);
		assertEquals(12, apps.getAdapter().getCount());
		ViewPager pager = first.findViewById(R.id.above_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the third page sets the indicator's currentPage field to 2.
		pager.setCurrentItem(2);
		assertEquals(2, (int) ReflectionHelpers.getField(first.findViewById(R.id.above_indicator), "currentPage"));

		// Partial bytes are written to this .tmp file. After resume completes it is gone and the
		// .apk is there.
		File tmp = new File(fontDir(), "font401.tmp");
		DownloadProviderManager manager = DownloadProviderManager.getInstance(first);
		PreviewActivity back;
		TextView button;
		// Holding the manager's lock stops the download at its first progress report, so Stop comes in time.
		synchronized (manager) {
			((TextView) first.findViewById(R.id.tv_downloadOrapply)).performClick();
			assertEquals(first.getString(R.string.waitfor_download), text(screen, R.id.tv_downloadOrapply));
			TestSupport.waitUntil("the first bytes", () -> tmp.length() > 0);
			// the user comes back to the font's preview while it downloads
			back = Fixtures.open(Fixtures.download("category_preferences4", 0), null);
			button = back.findViewById(R.id.tv_downloadOrapply);
			assertEquals(back.getString(R.string.stop), button.getText().toString());
			assertEquals(View.VISIBLE, back.findViewById(R.id.progressbar).getVisibility());
			button.performClick();
		}
		// Stopping removes the task. Idling the looper applies the posted UI update before the
		// button text is read.
		TestSupport.waitUntil("the pause", () -> manager.getTaskMap().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// State 5 marks the stopped download, whose .tmp holds fewer bytes than the stored total.
		assertEquals(5, state(401));
		assertEquals(back.getString(R.string.resum), button.getText().toString());
		assertTrue(tmp.length() > 0 && tmp.length() < AppDBHelp.getInstance(app()).getTotalByteByID(401));
		// The stopped download's notification still uses the progress layout.
		assertEquals(R.layout.status_bar_ongoing_event_progress_bar,
				Fixtures.notifications().getNotification(401).contentView.getLayoutId());

		button.performClick();
		waitForTheFont(button);
		File apk = new File(fontDir(), "font401.apk");
		assertFalse(tmp.exists());
		// resumed from the bytes on disk: the package is exactly the size the server announced at first
		assertEquals(AppDBHelp.getInstance(app()).getTotalByteByID(401), apk.length());
		String ttf = apk.getPath().replace(".apk", ".ttf");
		// The package holds a main font and an English one, unpacked beside it as font401.ttf and
		// font401_en.ttf.
		assertArrayEquals(bytes(Fixtures.DEJAVU + "DejaVuSans-Bold.ttf"), bytes(ttf));
		assertArrayEquals(bytes(Fixtures.DEJAVU + "DejaVuSans.ttf"), bytes(apk.getPath().replace(".apk", "_en.ttf")));
		assertEquals(3, state(401));
		assertEquals(back.getString(R.string.apply), button.getText().toString());
		// Both the sample text and the last history row now draw with the unpacked font401.ttf.
		assertEquals("font401.ttf", typefaceFile((TextView) back.findViewById(R.id.tv_changed_font)));
		ListView previews = back.findViewById(R.id.history_listview);
		assertEquals("font401.ttf", typefaceFile((TextView) previews.getAdapter().getView(5, null, previews)
				.findViewById(R.id.preview_item_img)));
		// The finished download is reported to the server, which raises its count by exactly one.
		TestSupport.waitUntil("the server's count", () -> Fixtures.serverCount(4, 401) == count + 1);

		Notification done = Fixtures.notifications().getNotification(401);
		assertEquals(back.getString(R.string.notification_download_complete_ticker, "바람체"), done.tickerText.toString());
		// Sending the notification's intent reopens the preview with the "ABC" extra set to "YES".
		done.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent reopen = shadowOf(app()).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("YES", reopen.getStringExtra("ABC"));
	}

	@Test
	public void theNextDownloadGoesToTheStorageJustChosenInSettings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the launch made only the phone's folder
		// The settings activity runs its whole closing lifecycle before the preview opens.
		ActivityController<SettingSeniorActivity> settings = Robolectric.buildActivity(SettingSeniorActivity.class).setup();
		SettingsTest.choosePath(settings.get(), 0); // the card
		settings.get().onBackPressed();
		settings.pause().stop().destroy();
		PreviewActivity preview = Fixtures.open(Fixtures.download("category_preferences4", 0), null);
		TextView button = preview.findViewById(R.id.tv_downloadOrapply);
		button.performClick();
		waitForTheFont(button);
		// Both the package and its unpacked font land under ru_font/font on the card.
		File card = new File(Environment.getExternalStorageDirectory(), "ru_font/font");
		assertTrue(new File(card, "font401.apk").exists());
		assertTrue(new File(card, "font401.ttf").exists());
		assertEquals(3, state(401));
	}

	@Test
	public void factoryFontDownloadsThroughCmd10() throws Exception {
		Download download = Fixtures.download("factory_preferences", 0);
		Font samsung = download.getLanguage().getLanguageChildList().get(0);
		// A factory font carries its package path and name in the phone's default-font fields.
		download.setDefaultMobilePhoneFontApk(samsung.getFontFile());
		download.setDefaultMobilePhoneFont(samsung.getFontName());
		PreviewActivity preview = Fixtures.open(download, null);
		// The title comes from the factory_font array, not from the font's own name.
		assertEquals(preview.getResources().getStringArray(R.array.factory_font)[0], text(preview.getWindow().getDecorView(), R.id.tv_fontName));
		TextView button = preview.findViewById(R.id.tv_downloadOrapply);
		button.performClick();
		waitForTheFont(button);
		// The unpacked file is named for the factory font, and its row uses ID -1.
		assertArrayEquals(bytes(Fixtures.DEJAVU + "DejaVuSans.ttf"), bytes(new File(fontDir(), "samsung.ttf").getPath()));
		assertEquals(3, state(-1));
		assertNull(Fixtures.notifications().getNotification(-1)); // the notification setting is off
	}

	@Test
	public void noNetworkAndDeletedFont() throws Exception {
		Download download = Fixtures.download("category_preferences4", 1);
		download.getLanguage().getLanguageChildList().get(0).setId(999); // gone from the server
		PreviewActivity preview = Fixtures.open(download, null);
		TextView button = preview.findViewById(R.id.tv_downloadOrapply);
		ConnectivityManager cm = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored. Setting it to null makes the click
		// show the no-network toast and write no row for 999.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals(preview.getString(R.string.notification_network_unuse), ShadowToast.getTextOfLatestToast());
		assertTrue(AppDBHelp.getInstance(preview).getDownloadByFontID(Collections.singletonList(999), null).isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the server reports font 999 gone, and the row stays at state 0.
		button.performClick();
		TestSupport.waitUntil("the deleted notice",
				() -> preview.getString(R.string.isdeleted).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, state(999));
	}

	@Test
	public void localFontShowsApplyAtOnceAndFontPathRules() throws Exception {
		// A font outside the app's font folder, opened with its own path, needs no download.
		File other = new File(app().getFilesDir(), "Download/Quill.ttf");
		other.getParentFile().mkdirs();
		Files.copy(Paths.get(Fixtures.DEJAVU + "DejaVuSerif.ttf"), other.toPath());
		Font font = new Font();
		font.setFontName("Quill");
		font.setFontFile(other.getPath());
		Language language = new Language();
		language.setLanguageChildList(Collections.singletonList(font));
		Download download = new Download();
		download.setLanguage(language);
		PreviewActivity preview = Fixtures.open(download, other.getPath());
		assertEquals(preview.getString(R.string.apply), text(preview.getWindow().getDecorView(), R.id.tv_downloadOrapply));
		assertEquals("Quill.ttf", typefaceFile((TextView) preview.findViewById(R.id.tv_changed_font)));

		// getReallyFontPath: a package resolves to its .ttf, else its _en.ttf, else null
		String apk = new File(fontDir(), "a.apk").getPath();
		// Neither sibling file exists yet, so the result is null.
		assertNull(reallyFontPath(preview, apk));
		new File(apk.replace(".apk", "_en.ttf")).createNewFile();
		assertEquals(apk.replace(".apk", "_en.ttf"), reallyFontPath(preview, apk));
		new File(apk.replace(".apk", ".ttf")).createNewFile();
		// Once both exist, the .ttf is chosen over the _en.ttf.
		assertEquals(apk.replace(".apk", ".ttf"), reallyFontPath(preview, apk));
		// A .otf path with no file behind it also gives null.
		assertNull(reallyFontPath(preview, "/sdcard/b.otf"));
	}

	private static String reallyFontPath(PreviewActivity preview, String path) {
		// Called by reflection, naming its String parameter type so the method is found.
		return ReflectionHelpers.callInstanceMethod(preview, "getReallyFontPath", ClassParameter.from(String.class, path));
	}
}
