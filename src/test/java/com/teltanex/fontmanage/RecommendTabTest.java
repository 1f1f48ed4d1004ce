/*
 * Tests for the recommend tab of MainActivity. Each test seeds or blocks the data source (the
 * "recommend" entry in recommend_preferences, the bundled asset of the same name, or the network),
 * opens the main screen through Tabs.openMain and waits for the grid's adapter. It then reads the
 * header ViewPager, its title, its dot indicator and the GridView. The stored JSON is a list of
 * languages whose child fonts carry an isHeadOrGrid flag, and the tests show that flag 1 fills the
 * three header pages and flag 2 fills the six grid cells, in list order.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.RecommenedGridAdapter;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.IOUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecommendTabTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	/**
	 * Reads the bundled recommend_preferences asset as one string; tests store it, edited where
	 * needed, as the saved answer.
	 */
	private String asset() throws Exception {
		return IOUtil.InputStream2String(app.getAssets().open("recommend_preferences"));
	}

	/**
	 * commit() writes synchronously, so the stored answer is in place before the activity that
	 * reads it is opened.
	 */
	private void store(String json) {
		app.getSharedPreferences("recommend_preferences", 0).edit().putString("recommend", json).commit();
	}

	/**
	 * Collects the name of each grid item's first child font, so the assertions can compare cells
	 * by font name.
	 */
	private static List<String> gridNames(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Language l = (Language) grid.getAdapter().getItem(i);
			// An item without a child list yields null instead of throwing, so an empty cell shows
			// up in the assertion's list.
			names.add(l.getLanguageChildList() == null ? null : l.getLanguageChildList().get(0).getFontName());
		}
		return names;
	}

	@Test
	public void headerAndGridComeFromTheStoredAnswerThenTheServerReplacesIt() throws Exception {
		// Renaming the first header font in the stored copy shows that the title is taken from the
		// stored answer before the server's answer arrives.
		store(asset().replace("清风黑体", "Stored Head"));
		MainActivity main = Tabs.openMain();
		GridView grid = main.findViewById(R.id.gridview);
		ViewPager pager = main.findViewById(R.id.viewpager);
		TextView title = main.findViewById(R.id.viewpager_fontName);
		// Nothing about the grid can be read until the adapter is set, so every test polls for it
		// first.
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter() != null);

		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Stored Head", title.getText().toString());
		assertEquals(List.of("墨韵宋体", "雅月明體", "Quill Serif", "바람체", "Берёза", "Brisa"), gridNames(grid));
		ViewGroup dots = main.findViewById(R.id.layout__indicator);
		// Moving to page 1 changes the title and moves the focus dot; the loop expects the focused
		// drawable only at index 1 and the plain one at 0 and 2.
		pager.setCurrentItem(1);
		assertEquals("Harbor Sans", title.getText().toString());
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 1 ? R.drawable.page_indicator_focused : R.drawable.page_indicator,
					Tabs.background(((ViewGroup) dots.getChildAt(i)).getChildAt(0)));
		}

		// the server's answer (cmd 1) replaces the stored one
		TestSupport.waitUntil("the server's recommend answer", () -> app.getSharedPreferences("recommend_preferences", 0)
				.getString("recommend", "").contains("\"1520\""));

		// pictures (cmd 8) are cached in head/ and grid/ and shown in the cells
		View cell = grid.getChildAt(0);
		TestSupport.waitUntil("the pictures", () -> Tabs.sd("/ru_font/head/font101_rec.png").exists()
				&& Tabs.sd("/ru_font/grid/font102_rec.png").exists()
				&& cell.findViewById(R.id.grid_img).getVisibility() == View.VISIBLE);
		// Once the picture is visible, the cell's R.id.layout view is hidden.
		assertEquals(View.GONE, cell.findViewById(R.id.layout).getVisibility());

		// Clicking the picture starts PreviewActivity for font 102 and puts 102 first in
		// findHistory.
		cell.findViewById(R.id.grid_img).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(102, Tabs.fontId(preview));
		assertEquals(102, AppDBHelp.getInstance(app).findHistory().get(0).getId());
	}

	@Test
	public void withoutNetworkTheBundledDataStillShows() {
		// A null active network makes the app report no connection, so the no-network toast
		// appears and the bundled data stays: the unedited header name and "Brisa" as the sixth
		// cell.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Tabs.openMain();
		GridView grid = main.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter() != null);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.notification_network_unuse)));
		assertEquals("清风黑体", ((TextView) main.findViewById(R.id.viewpager_fontName)).getText().toString());
		assertEquals("Brisa", gridNames(grid).get(5));
	}

	@Test
	public void parseDataPlacesEachFontBySlotFlag() throws Exception {
		// flags interleaved: grid, head, none, grid, head, grid, head, grid, grid, grid
		store("[{\"id\":0,\"languageName\":\"推荐\",\"languageChildList\":["
				+ font(11, 2) + "," + font(12, 1) + "," + font(13, 0) + "," + font(14, 2) + "," + font(15, 1) + ","
				+ font(16, 2) + "," + font(17, 1) + "," + font(18, 2) + "," + font(19, 2) + "," + font(20, 2) + "]}]");
		// no network, so no server answer replaces the stored one
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Tabs.openMain();
		GridView grid = main.findViewById(R.id.gridview);
		ViewPager pager = main.findViewById(R.id.viewpager);
		TextView title = main.findViewById(R.id.viewpager_fontName);
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter() != null);
		// Worked example: flags 2,1,0,2,1,2,1,2,2,2 on ids 11 to 20 put 11,14,16,18,19,20 in the
		// grid and 12,15,17 in the header, while 13 (flag 0) goes to neither.
		assertEquals(List.of("f11", "f14", "f16", "f18", "f19", "f20"), gridNames(grid));
		List<String> heads = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// The title follows the current page, so each header name is read by moving to that
			// page.
			pager.setCurrentItem(i);
			heads.add(title.getText().toString());
		}
		assertEquals(List.of("f12", "f15", "f17"), heads);
	}

	@Test
	public void fontsBeyondTheThreeHeadAndSixGridSlotsAreLeftOut() {
		StringBuilder fonts = new StringBuilder(font(30, 1));
		for (int id = 31; id < 41; id++) {
			// Ids 30 to 33 get flag 1 and 34 to 40 get flag 2, so 33 (the fourth head font) and 40
			// (the seventh grid font) are dropped.
			fonts.append(",").append(font(id, id < 34 ? 1 : 2)); // 4 head fonts, 7 grid fonts
		}
		store("[{\"id\":0,\"languageName\":\"推荐\",\"languageChildList\":[" + fonts + "]}]");
		// no network, so no server answer replaces the stored one
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Tabs.openMain();
		GridView grid = main.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter() != null);
		assertEquals(List.of("f34", "f35", "f36", "f37", "f38", "f39"), gridNames(grid));
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("f30", ((TextView) main.findViewById(R.id.viewpager_fontName)).getText().toString());
	}

	/**
	 * Names each font "f" plus its id, so the names in the assertions map straight back to ids and
	 * flags.
	 */
	private static String font(int id, int flag) {
		return "{\"id\":" + id + ",\"fontName\":\"f" + id + "\",\"isHeadOrGrid\":" + flag
				+ ",\"fontRecommendPic\":\"f" + id + ".png\"}";
	}

	@Test
	public void swipingThroughTheHeaderKeepsOnePagePerFont() {
		MainActivity main = Tabs.openMain();
		ViewPager pager = main.findViewById(R.id.viewpager);
		TestSupport.waitUntil("the header pages", () -> pager.getChildCount() > 0);
		Object first = pager.getChildAt(0).getTag();
		// Jumping without smooth scroll and waiting after each jump makes every switch finish
		// before the next. At the end, the first page's tag must be on exactly one child and there
		// may be at most three children, so going back to a page adds no second view for it.
		for (int page : new int[] { 2, 0, 2, 0 }) {
			pager.setCurrentItem(page, false);
			TestSupport.waitUntil("page " + page, () -> pager.getCurrentItem() == page);
		}
		int pages = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages += first.equals(pager.getChildAt(i).getTag()) ? 1 : 0;
		}
		assertEquals(1, pages);
		assertTrue(pager.getChildCount() <= 3);
	}

	@Test
	public void gridCellsShareTheHeightByRowsOfTwo() {
		MainActivity main = Tabs.openMain();
		GridView grid = main.findViewById(R.id.gridview);
		// The adapter gets a height of 600: one cell is one row and takes all 600, while three
		// cells make two rows of two, so each row is 300.
		for (int cells : new int[] { 1, 3 }) {
			RecommenedGridAdapter adapter = new RecommenedGridAdapter(main,
					new ArrayList<>(Collections.nCopies(cells, new Language())), 600, grid);
			View cell = adapter.getView(0, null, grid);
			assertEquals(cells == 1 ? 600 : 300, cell.findViewById(R.id.layout).getLayoutParams().height);
		}
	}
}
