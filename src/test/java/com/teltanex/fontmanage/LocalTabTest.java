/*
 * Checks the local tab, which counts font files found on storage per language, and the
 * per-language list and preview it opens. Font packages are zips holding the host's sans font at
 * assets/fonts/x.ttf, and loose .ttf files are copied in directly. Scans run off the main thread,
 * so the tests poll until the loading dialog is gone and the rows show the expected counts. The
 * tall-screen qualifier keeps every row laid out, so getChildAt reaches them all. A nested
 * activity returning a null files directory gives the no-storage case.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // all ten rows on screen
public class LocalTabTest {

	/**
	 * Font file on the machine running the tests; every fixture here copies it.
	 */
	private static final Path DEJAVU = Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	/** A font package as the server sends it: a zip holding assets/fonts/x.ttf. */
	private static void fontPackage(String name) throws Exception {
		File apk = Tabs.sd("/ru_font/font/" + name);
		// Parent folders are made first, since each test starts with none.
		apk.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/fonts/x.ttf"));
			zip.write(Files.readAllBytes(DEJAVU));
		}
	}

	private static void ttf(String path) throws Exception {
		Tabs.sd(path).getParentFile().mkdirs();
		// Files.copy throws if the target exists, so each path is written once per test.
		Files.copy(DEJAVU, Tabs.sd(path).toPath());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void countsDownloadedPackagesPerLanguageAndOpensThemInLocalPreview() throws Exception {
		// English should count font301 and font302, reading 2 at row 3 before font303 is added.
		fontPackage("font101.apk");
		fontPackage("font302.apk");
		fontPackage("font301.apk");
		fontPackage("unknown.apk");
		ttf("/Fonts/Handwriting.ttf");
		ttf("/ru_font/font/font999.ttf");
		MainActivity main = Tabs.openMain();
		main.findViewById(R.id.ll_tab3).performClick();
		ListView list = main.findViewById(R.id.listview);
		// Row 0 is the header, so language i sits at child i+1 and English is child 3.
		TestSupport.waitUntil("the tab's scan", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& list.getChildCount() > 9 && "2".equals(text(list.getChildAt(3), R.id.tv_count)));

		fontPackage("font303.apk");
		// The rescan picks up font303, raising English from 2 to 3.
		list.performItemClick(list.getChildAt(0), 0, 0); // the header rescans
		TestSupport.waitUntil("the rescan", () -> "3".equals(text(list.getChildAt(3), R.id.tv_count)));
		// Expected counts follow the order of the ln array. The ninth entry is the row after the
		// eight languages.
		String[] counts = { "1", "0", "3", "0", "0", "0", "0", "0", "1" };
		String[] ln = main.getResources().getStringArray(R.array.ln);
		for (int i = 0; i < 9; i++) {
			assertEquals(ln[i], text(list.getChildAt(i + 1), R.id.tv_languageName));
			assertEquals(ln[i], counts[i], text(list.getChildAt(i + 1), R.id.tv_count));
		}

		// The click starts the per-language list with that Language as a parcelable extra, and the
		// list activity is built from that very intent.
		list.performItemClick(list.getChildAt(3), 3, 3); // English
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals("English", ((Language) opened.getParcelableExtra("language")).getLanguageName());
		LocalItemActivity item = Robolectric.buildActivity(LocalItemActivity.class, opened).setup().get();
		ListView fonts = item.findViewById(R.id.listview);
		assertEquals("English", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		// Fonts are listed by name. A letter header (sort_key) shows above a font whose initial
		// differs from the row before, so Quill after Harbor shows Q.
		View harbor = fonts.getChildAt(0);
		assertEquals("Harbor Sans", text(harbor, R.id.iv_fontName));
		assertEquals("Quill Serif", text(fonts.getChildAt(1), R.id.iv_fontName));
		assertEquals("H", text(harbor, R.id.sort_key));
		assertEquals("Ticker Mono", text(fonts.getChildAt(2), R.id.iv_fontName));
		assertEquals("Q", text(fonts.getChildAt(1), R.id.sort_key));
		assertEquals(View.VISIBLE, fonts.getChildAt(1).findViewById(R.id.sort_key_layout).getVisibility());
		// Binding a row unpacks its package's .ttf beside the .apk, and the row's name is drawn in
		// a typeface made from that file.
		File unpacked = Tabs.sd("/ru_font/font/font301.ttf");
		assertTrue(unpacked.exists());
		assertEquals("font301.ttf", shadowOf(((TextView) harbor.findViewById(R.id.iv_fontName)).getTypeface())
				.getFontDescription().getFamilyName());

		// The row's click passes the package path as the "local" extra. The preview built from it
		// switches its button to Apply once it has loaded the file.
		harbor.findViewById(R.id.click_layout).performClick();
		Intent local = shadowOf(item).getNextStartedActivity();
		assertEquals(Tabs.sd("/ru_font/font/font301.apk").getPath(), local.getStringExtra("local"));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, local).setup().get();
		TextView button = preview.findViewById(R.id.tv_downloadOrapply);
		TestSupport.waitUntil("the local preview", () -> preview.getString(R.string.apply).equals(button.getText().toString()));
	}

	@Test
	public void letterHeadersFollowTheRowAboveWhateverOrderRowsAreBound() {
		// Three fonts give initials A, A and B, so only Alpha and Beta should carry a header.
		List<Font> fonts = new ArrayList<>();
		for (String name : new String[] { "Alpha", "Apex", "Beta" }) {
			Font f = new Font();
			f.setFontName(name);
			f.setFontNamePinYin(name);
			f.setFontFile("/nowhere/" + name + ".apk");
			fonts.add(f);
		}
		Language language = new Language();
		language.setLanguageName("English");
		language.setLanguageChildList(fonts);
		LocalItemActivity item = Robolectric.buildActivity(LocalItemActivity.class,
				new Intent().putExtra("language", language)).setup().get();
		ListView list = item.findViewById(R.id.listview);
		// scrolling back up binds Apex after Beta; Beta may then be bound twice in a row
		View apex = list.getAdapter().getView(1, null, list);
		// Binding Beta again into its own view must still compare with the row above it, Apex, not
		// with the last row bound. So its B header stays.
		View beta = list.getAdapter().getView(2, null, list);
		list.getAdapter().getView(2, beta, list);
		// Apex shares A with Alpha above it, so its header is hidden.
		assertEquals(View.GONE, apex.findViewById(R.id.sort_key_layout).getVisibility());
		assertEquals(View.VISIBLE, beta.findViewById(R.id.sort_key_layout).getVisibility());
		assertEquals("B", text(beta, R.id.sort_key));
	}

	/** A rescan leaves the shown counts alone until it ends; a file named just ".ttf" is left out. */
	@Test
	public void rescanKeepsTheShownCountsAndLeavesOutNamelessFonts() throws Exception {
		ttf("/Fonts/Handwriting.ttf");
		// This file's name is empty apart from the extension, so it must not be counted.
		ttf("/Fonts/.ttf");
		MainActivity main = Tabs.openMain();
		main.findViewById(R.id.ll_tab3).performClick();
		ListView list = main.findViewById(R.id.listview);
		TestSupport.waitUntil("the tab's scan", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& list.getChildCount() > 9 && "1".equals(text(list.getChildAt(9), R.id.tv_count)));

		list.performItemClick(list.getChildAt(0), 0, 0); // the header rescans
		Thread.sleep(300); // the scan is under way
		// A freshly bound row 9 still reads 1 while the scan is running.
		assertEquals("1", text(list.getAdapter().getView(9, null, list), R.id.tv_count));
		TestSupport.waitUntil("the rescan", () -> !ShadowDialog.getLatestDialog().isShowing());
		// After the scan, row 9 counts only Handwriting.ttf, as before.
		assertEquals("1", text(list.getChildAt(9), R.id.tv_count));
	}

	/** Without a storage path the tab says so and still lists the languages and "others". */
	@Test
	public void withoutStorageTheTabSaysSoAndStillListsTheLanguages() {
		Activity activity = Robolectric.buildActivity(NoStorage.class).setup().get();
		// LocalView builds the tab straight from the activity. Idling the main looper then lets
		// the posted toast show.
		ListView list = new LocalView().getView(activity).findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.notification_sdcard_unexist)));
		assertEquals(10, list.getAdapter().getCount()); // header, 8 languages, others
	}

	/** A phone whose app folder cannot be had, so FileUtil.getSDPath gives null. */
	public static class NoStorage extends Activity {
		@Override
		public File getFilesDir() {
			return null;
		}
	}
}
