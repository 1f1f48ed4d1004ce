/*
 * Exercises MainActivity's category tab, a ViewPager with one ListView page per language, together
 * with the CategoryView slide menu and LanAsyncImageLoader. The first test seeds a stored category
 * answer and a downloaded row. It then checks row contents, switching language, opening a preview
 * and the history record. The second checks that quick swipes still fill each page with its own
 * language. The last two check the menu's language order in several locales and that the loader
 * loads only pictures inside its folder.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.LanAsyncImageLoader;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.IOUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	private static ViewGroup row(MainActivity main, int page, int position) {
		// Each pager child is a ListView whose children are its laid-out rows, so this returns
		// null until the page is filled.
		ListView list = (ListView) ((ViewPager) main.findViewById(R.id.viewpage)).getChildAt(page);
		return (ViewGroup) list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void languagePagesListTheirFontsWithStateAndOpenThePreview() throws Exception {
		// English (category 3) has a stored answer; Español (8) only the bundled asset
		String english = IOUtil.InputStream2String(app.getAssets().open("category_preferences3"));
		// The stored answer takes precedence over the asset: the count 2210, changed to 2310 here,
		// is what the first row shows.
		app.getSharedPreferences("category_preferences3", 0).edit()
				.putString("category", english.replace("\"2210\"", "\"2310\"")).commit();
		Download done = new Download();
		done.setFontID(302);
		done.setDownload_state(3);
		// Font 302 in state 3, which the second row shows as downloaded with its info hidden.
		AppDBHelp.getInstance(app).saveDownload(done);
		MainActivity main = Tabs.openMain();
		main.upDateAllListView();

		main.findViewById(R.id.ll_tab2).performClick();
		View content = main.findViewById(R.id.linearLayoutContent);
		TestSupport.waitUntil("the English page", () -> row(main, 0, 2) != null);
		// Only the current language's menu entry is visible; each entry is tagged with its
		// language name.
		assertEquals(View.VISIBLE, content.findViewWithTag("English").getVisibility());
		assertEquals(View.GONE, content.findViewWithTag("Español").getVisibility());
		ViewGroup harbor = row(main, 0, 0);
		ViewGroup quill = row(main, 0, 1);
		assertEquals("2310", text(harbor, R.id.tv_downcount));
		assertEquals("742KB", text(harbor, R.id.tv_fontSize));
		// Compared by resource id through Tabs.background: the first row is marked hot and the
		// third new.
		assertEquals(R.drawable.ic_hot, Tabs.background(harbor.findViewById(R.id.iv_fontState)));
		assertEquals(R.drawable.ic_new, Tabs.background(row(main, 0, 2).findViewById(R.id.iv_fontState)));
		assertEquals(View.GONE, harbor.findViewById(R.id.tv_isDownload).getVisibility());
		assertEquals(View.VISIBLE, quill.findViewById(R.id.tv_isDownload).getVisibility());
		assertEquals(app.getString(R.string.downloaded), text(quill, R.id.tv_isDownload));
		assertEquals(View.GONE, quill.findViewById(R.id.layout_info).getVisibility());
		// the preview picture comes from the server (cmd 3) and replaces the name
		TestSupport.waitUntil("the preview picture", () -> Tabs.sd("/ru_font/preview/font301_preview.png").exists()
				&& text(harbor, R.id.iv_fontName).isEmpty());

		// the slide menu's next language
		((View) content.findViewWithTag("Español").getParent()).findViewById(R.id.tv_name).performClick();
		// Español is page 1; its second row is the one clicked below.
		TestSupport.waitUntil("the Español page", () -> row(main, 1, 1) != null);
		assertEquals(View.GONE, content.findViewWithTag("English").getVisibility());
		assertEquals(View.VISIBLE, content.findViewWithTag("Español").getVisibility());
		assertEquals("510", text(row(main, 1, 0), R.id.tv_downcount));

		// A row click starts PreviewActivity for font 802 and puts 802 first in the history.
		row(main, 1, 1).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(802, Tabs.fontId(preview));
		assertEquals(802, AppDBHelp.getInstance(app).findHistory().get(0).getId());
	}

	/** Quick swipes over two pages: each page gets its own language, whatever page shows when its load ends. */
	@Test
	public void quickSwipesFillEachPageWithItsOwnLanguage() {
		MainActivity main = Tabs.openMain();
		main.findViewById(R.id.ll_tab2).performClick();
		ViewPager pages = main.findViewById(R.id.viewpage);
		TestSupport.waitUntil("the English page", () -> firstFonts(pages).contains(301));
		// Two quick moves, so Español's load may finish while Français is showing; each page must
		// still get its own fonts.
		pages.setCurrentItem(1); // Español
		pages.setCurrentItem(2); // Français
		// 801 is Español's first font and 701 Français's; only pages attached to the pager are
		// counted.
		TestSupport.waitUntil("the Español and Français pages", () -> firstFonts(pages).containsAll(List.of(801, 701)));
	}

	/** The first font of each attached page that has a list. */
	private static Set<Integer> firstFonts(ViewPager pages) {
		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListAdapter fonts = ((ListView) pages.getChildAt(i)).getAdapter();
			// A page whose load has not finished has an empty adapter and is skipped.
			if (fonts.getCount() > 0) {
				ids.add(((Font) fonts.getItem(0)).getId());
			}
		}
		return ids;
	}

	/** CategoryView.sort: the eight names in code-point order, the device language moved to the front. */
	@Test
	public void languageOrderPutsTheDeviceLanguageFirst() {
		// Each pair is a locale qualifier and the name expected first; de-rDE has no entry of its
		// own, so English leads there.
		String[][] cases = { { "en-rUS", "English" }, { "zh-rTW", "繁體中文" }, { "zh-rHK", "繁體中文" },
				{ "zh-rCN", "简体中文" }, { "fr-rFR", "Français" }, { "ja-rJP", "日本語" }, { "ko-rKR", "한국어" },
				{ "ru-rRU", "Русский" }, { "es-rES", "Español" }, { "de-rDE", "English" } };
		for (String[] c : cases) {
			// Switches the resource qualifiers, so both R.array.lan and the view built below use
			// this locale.
			RuntimeEnvironment.setQualifiers(c[0]);
			List<String> expected = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.lan)));
			expected.remove(c[1]);
			// Natural String order, which is code-point order for these names.
			expected.sort(null);
			expected.add(0, c[1]);
			// A new CategoryView per locale, so each menu is built under the current qualifiers.
			ViewPager menu = new CategoryView().getView(app).findViewById(R.id.slideMenu);
			PagerAdapter groups = menu.getAdapter();
			List<String> shown = new ArrayList<>();
			for (int g = 0; g < groups.getCount(); g++) {
				// instantiateItem builds each menu page, so its rows can be read even when the
				// page is not on screen.
				ViewGroup items = ((View) groups.instantiateItem(menu, g)).findViewById(R.id.menu_layout);
				for (int i = 0; i < items.getChildCount(); i++) {
					shown.add(((TextView) items.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
				}
			}
			assertEquals(c[0], expected, shown);
		}
	}

	/** LanAsyncImageLoader takes a picture only from inside its folder, e.g. /ru_font/preview/. */
	@Test
	public void pictureLoaderRefusesNamesOutsideTheFolder() throws Exception {
		// One name inside the folder, one that climbs to the parent, and one that reaches a
		// sibling folder whose path starts with the folder's name.
		String[] names = { "inside.png", "../outside.png", "../previewX/sibling.png" };
		List<String> loaded = new ArrayList<>();
		LanAsyncImageLoader loader = LanAsyncImageLoader.getSmallImgInstance(app);
		for (String name : names) {
			File picture = Tabs.sd("/ru_font/preview/" + name);
			picture.getParentFile().mkdirs();
			// Every file exists, so a refusal comes from the name, not from a missing file.
			Files.copy(Path.of("src/main/res/drawable/icon.png"), picture.toPath());
			Font font = new Font();
			font.setId(301);
			font.setFontDownloadPreview(name);
			Language language = new Language();
			language.setLanguageChildList(new ArrayList<>(List.of(font)));
			// The callback records the name only when a picture is delivered.
			loader.loadDrawable(0, language, (id, drawable) -> loaded.add(name));
		}
		// Shutting the loader's pool and awaiting it lets every queued load finish; running the
		// main looper then delivers the callbacks.
		ExecutorService pool = ReflectionHelpers.getField(loader, "executorService");
		pool.shutdown();
		pool.awaitTermination(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("inside.png"), loaded);
	}
}
