/*
 * Tests for the search screen, the screen that lists more recommended apps
 * (SearchCommendMoreActivity), and the preview's recommended apps. Push apps stored through
 * TeltanexPre feed all three: the search screen's twelve-cell grid, the four tiles plus list of
 * the "more" screen, and the preview's grid. Font search runs on the edit box's search action and
 * fills a ListView of Language items whose first child font is checked. setUp resets the
 * singletons and starts the server before each test.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;
import com.google.gson.Gson;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.HelpUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	/**
	 * Reads the text of the view with the given id under parent; it fails with a cast error if
	 * that view is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void keywordListsMatchingFontsAndRecommendedAppsOpenTheirMarketLinks() {
		MainActivity main = Tabs.openMain();
		// TeltanexSDK (started by the main screen) stores the stub's push list
		TestSupport.waitUntil("the push list", () -> TeltanexPre.getInstance(app).getPushModelList().size() > 12);
		List<PushModel> push = TeltanexPre.getInstance(app).getPushModelList();
		main.findViewById(R.id.layout_seacher).performClick();
		// The click only records the intent, so SearchActivity is built from that intent here.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		GridView grid = search.findViewById(R.id.listview_grid);
		TestSupport.waitUntil("the recommended grid", () -> grid.getChildCount() > 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_grid).getVisibility());
		// The grid holds twelve apps even though the push list is longer, and its first cell shows
		// the push list's entry 0.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(push.get(0).getWallpaperName(), text(grid.getChildAt(0), R.id.tv_name));
		grid.getChildAt(0).findViewById(R.id.layout).performClick();
		Intent market = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link is built from the app's package name.
		assertEquals("market://details?id=" + push.get(0).getWallpaperPackageName(), market.getDataString());

		search.findViewById(R.id.layout_more).performClick();
		SearchCommendMoreActivity more = Robolectric.buildActivity(SearchCommendMoreActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		int[] tiles = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4 };
		// Worked split: the four tiles take push entries 0 to 3, and the list takes the rest
		// starting at entry 4, so it has push.size() - 4 rows.
		for (int i = 0; i < 4; i++) {
			assertEquals(push.get(i).getWallpaperName(), text(more.getWindow().getDecorView(), tiles[i]));
		}
		ListView rest = more.findViewById(R.id.listview);
		assertEquals(push.size() - 4, rest.getAdapter().getCount());
		assertEquals(push.get(4).getWallpaperName(), text(rest.getAdapter().getView(0, null, rest), R.id.software_name));

		EditText box = search.findViewById(R.id.search_src_text);
		shadowOf(search).setCurrentFocus(box); // the user types in the box
		// Searching with the box still empty shows the no-result text.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_result).getVisibility());
		assertEquals(app.getString(R.string.search_noresult), text(search.getWindow().getDecorView(), R.id.tv_result));

		// Upper-case "SERIF" finds "Quill Serif" and "Sol Serif", so the match ignores case; the
		// no-result text is hidden again.
		box.setText("SERIF");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = search.findViewById(R.id.listview);
		TestSupport.waitUntil("the results", () -> results.getVisibility() == View.VISIBLE);
		List<String> found = new ArrayList<>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			found.add(((Language) results.getAdapter().getItem(i)).getLanguageChildList().get(0).getFontName());
		}
		assertEquals(List.of("Quill Serif", "Sol Serif"), found);
		assertEquals(View.GONE, search.findViewById(R.id.tv_result).getVisibility());
	}

	@Test
	public void moreWithFewerThanFourStoredAppsOpensEmptyInsteadOfCrashing() {
		// the exit dialog's More opens this screen whenever any app is stored
		TeltanexPre.getInstance(app).savePushMsg("[{\"wallpaperName\":\"A\"},{\"wallpaperName\":\"B\"},{\"wallpaperName\":\"C\"}]");
		// Only three apps are stored, fewer than the four tiles, and the screen is built without
		// an intent. Both the loading view and layout_main stay hidden, so the screen opens empty.
		SearchCommendMoreActivity more = Robolectric.buildActivity(SearchCommendMoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.layout_main).getVisibility());
	}

	@Test
	public void searchOpenedFirstShowsPicturesAndFreshBadgesAndLeavesTheInstalledListAlone() throws Exception {
		// Local fonts and the push list are put in place directly, because this search screen is
		// opened without going through the main screen.
		FontApplication.getInstance().setLocalLanguageList(HelpUtil.loadLocalData(app));
		TeltanexPre.getInstance(app).savePushMsg(new String(Files.readAllBytes(Paths.get("stubs/server/push.json")), "UTF-8"));
		// A mutable list holding only "Koi" is used, so the later check can show that building the
		// grid added nothing to it.
		List<String> installed = new ArrayList<>(List.of("Koi"));
		FontApplication.getInstance().setInstallList(installed);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView grid = search.findViewById(R.id.listview_grid);
		TestSupport.waitUntil("the recommended grid", () -> grid.getChildCount() > 0);
		// Cell 11's category tag names the installed app through recommend_info.
		assertEquals(app.getString(R.string.recommend_info, "Koi"), text(grid.getAdapter().getView(11, null, grid), R.id.tv_categoryTag));
		assertEquals(List.of("Koi"), installed); // the application's list is not padded

		EditText box = search.findViewById(R.id.search_src_text);
		shadowOf(search).setCurrentFocus(box);
		box.setText("r");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = search.findViewById(R.id.listview);
		TestSupport.waitUntil("the results", () -> results.getChildCount() > 0);
		// a row that showed the hot badge, bound again to a font without one
		int hot = -1, plain = -1;
		// Finds the first row whose font has state 2 (the hot badge) and the first with state 0.
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			int state = ((Language) results.getAdapter().getItem(i)).getLanguageChildList().get(0).getFontState();
			hot = state == 2 && hot < 0 ? i : hot;
			plain = state == 0 && plain < 0 ? i : plain;
		}
		// A null convertView makes a fresh row with the hot badge; binding that same row to the
		// plain font must replace its background drawable.
		View row = results.getAdapter().getView(hot, null, results);
		View flag = row.findViewById(R.id.iv_flag);
		assertEquals(R.drawable.ic_hot, Tabs.background(flag));
		Drawable badge = flag.getBackground();
		results.getAdapter().getView(plain, row, results);
		assertNotSame(badge, flag.getBackground());
		// the preview pictures come (cmd 3) although the search screen asked the loader first
		Font first = ((Language) results.getAdapter().getItem(0)).getLanguageChildList().get(0);
		// Waits until the first result's preview file exists under /ru_font/preview/ and that
		// row's iv_fontName text is empty.
		TestSupport.waitUntil("the preview picture", () -> Tabs.sd("/ru_font/preview/" + first.getFontDownloadPreview()).exists()
				&& text(results.getChildAt(0), R.id.iv_fontName).isEmpty());

		// With no installed apps, the tag falls back to recommend_info with "your love".
		FontApplication.getInstance().setInstallList(new ArrayList<>());
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView none = again.findViewById(R.id.listview_grid);
		TestSupport.waitUntil("the recommended grid", () -> none.getChildCount() > 0);
		assertEquals(app.getString(R.string.recommend_info, "your love"), text(none.getChildAt(0), R.id.tv_categoryTag));
	}

	/** Fewer than twelve stored push apps still fill the preview's recommended grid (DownloadRecommendView). */
	@Test
	public void aShortPushListStillShowsThePreviewsRecommendedApps() throws Exception {
		Fixtures.launched();
		TeltanexPre pre = TeltanexPre.getInstance(app);
		// The first five entries are saved back through Gson, so the stored list holds exactly
		// five apps.
		List<PushModel> push = pre.getPushModelList().subList(0, 5);
		pre.savePushMsg(new Gson().toJson(push));
		PreviewActivity preview = Fixtures.open(Fixtures.download("category_preferences4", 0), null);
		GridView apps = preview.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommended apps", () -> apps.getAdapter() != null);
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(5, apps.getAdapter().getCount());
		// The preview's grid shows all five as Ad items, in the same order as the push list.
		assertEquals(push.get(4).getWallpaperName(), ((Ad) apps.getAdapter().getItem(4)).getWallpaperName());
	}
}
