package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.teltanex.fontmanage.model.Language;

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
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		GridView grid = search.findViewById(R.id.listview_grid);
		TestSupport.waitUntil("the recommended grid", () -> grid.getChildCount() > 0);
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_grid).getVisibility());
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(push.get(0).getWallpaperName(), text(grid.getChildAt(0), R.id.tv_name));
		grid.getChildAt(0).findViewById(R.id.layout).performClick();
		Intent market = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + push.get(0).getWallpaperPackageName(), market.getDataString());

		search.findViewById(R.id.layout_more).performClick();
		SearchCommendMoreActivity more = Robolectric.buildActivity(SearchCommendMoreActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		int[] tiles = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(push.get(i).getWallpaperName(), text(more.getWindow().getDecorView(), tiles[i]));
		}
		ListView rest = more.findViewById(R.id.listview);
		assertEquals(push.size() - 4, rest.getAdapter().getCount());
		assertEquals(push.get(4).getWallpaperName(), text(rest.getAdapter().getView(0, null, rest), R.id.software_name));

		EditText box = search.findViewById(R.id.search_src_text);
		shadowOf(search).setCurrentFocus(box); // the user types in the box
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_result).getVisibility());
		assertEquals(app.getString(R.string.search_noresult), text(search.getWindow().getDecorView(), R.id.tv_result));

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

	/** Fewer than twelve stored push apps still fill the preview's recommended grid (DownloadRecommendView). */
	@Test
	public void aShortPushListStillShowsThePreviewsRecommendedApps() throws Exception {
		Fixtures.launched();
		TeltanexPre pre = TeltanexPre.getInstance(app);
		List<PushModel> push = pre.getPushModelList().subList(0, 5);
		pre.savePushMsg(new Gson().toJson(push));
		PreviewActivity preview = Fixtures.open(Fixtures.download("category_preferences4", 0), null);
		GridView apps = preview.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommended apps", () -> apps.getAdapter() != null);
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(5, apps.getAdapter().getCount());
		assertEquals(push.get(4).getWallpaperName(), ((Ad) apps.getAdapter().getItem(4)).getWallpaperName());
	}
}
