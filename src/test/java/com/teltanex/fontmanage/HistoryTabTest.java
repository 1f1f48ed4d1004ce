/*
 * Runs two tests of the history tab. The first opens tab four on an empty history and checks the
 * empty notice. It then saves 21 rows across three distinct seconds and checks that the list shows
 * twenty, newest first. The second builds a HistoryAdapter directly over rows whose first entry is
 * null. It renders font 301 into the view made for the null row, attaches the adapter, and waits
 * for the preview picture and for a view tagged 301 with empty text.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.HistoryAdapter;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.HelpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	@Test
	public void showsTheLastTwentyFontsOpenedNewestFirstOrTheEmptyNotice() {
		MainActivity main = Tabs.openMain();
		main.findViewById(R.id.ll_tab4).performClick();
		TextView notice = main.findViewById(R.id.flag);
		TestSupport.waitUntil("the empty notice", () -> notice.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.empty_history), notice.getText().toString());

		// 21 fonts opened: the first alone, 19 a second later, the last a second after (the app
		// stores the click time to the second)
		List<Integer> ids = new ArrayList<>();
		// Ids are gathered from every local language in order, so at least 21 fonts must be
		// listed.
		for (Language l : FontApplication.getInstance().getLocalLanguageList()) {
			for (Font f : l.getLanguageChildList()) {
				ids.add(f.getId());
			}
		}
		for (int i = 0; i < 21; i++) {
			// The waits give ids[0] its own second, ids[1] through ids[19] a shared later second,
			// and ids[20] a third, newest second.
			if (i == 1 || i == 20) {
				String before = HelpUtil.getFormatDateString();
				TestSupport.waitUntil("the next second", () -> !before.equals(HelpUtil.getFormatDateString()));
			}
			AppDBHelp.getInstance(app).saveHistory(ids.get(i));
		}
		// The tab is clicked again so that it reloads with the saved rows.
		main.findViewById(R.id.ll_tab4).performClick();
		ListView list = main.findViewById(R.id.history_listview);
		TestSupport.waitUntil("the history list", () -> list.getAdapter() != null);
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		ListAdapter rows = list.getAdapter();
		assertEquals(20, rows.getCount());
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			shown.add(((Language) rows.getItem(i)).getLanguageChildList().get(0).getId());
		}
		// ids[20] alone has the newest time, so it must be the first row.
		assertEquals(ids.get(20), shown.get(0));
		// The oldest entry, ids[0], is dropped to keep twenty. The other nineteen share one
		// second, so only the set of ids is compared, not their order.
		assertEquals(new HashSet<>(ids.subList(1, 21)), new HashSet<>(shown));
	}

	@Test
	public void aHistoryListThatAsksTheLoaderFirstGetsPicturesAndReusesANullRowsPlaceholder() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(a);
		a.setContentView(list);
		Font harbor = new Font();
		harbor.setId(301);
		// The null row at index 0 is the placeholder that row 1 reuses below.
		List<Language> rows = new ArrayList<>(Arrays.asList((Language) null));
		rows.addAll(HelpUtil.findLocalDataByFlag(HelpUtil.loadLocalData(app), List.of(harbor), 1));
		// The download lists are loaded before the adapter is built.
		HelpUtil.getDownloadList(a);
		HistoryAdapter adapter = new HistoryAdapter(a, rows, list);
		// The view returned for the null row is passed as convertView for row 1, so the name must
		// be filled into the reused view.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("Harbor Sans", ((TextView) row.findViewById(R.id.iv_fontName)).getText().toString());

		// Attaching the adapter lets the list lay out its rows, and the test then waits for the
		// preview picture to be fetched from the stub server.
		list.setAdapter(adapter);
		TestSupport.waitUntil("the preview picture", () -> Tabs.sd("/ru_font/preview/font301_preview.png").exists()
				&& list.findViewWithTag(301) != null && ((TextView) list.findViewWithTag(301)).getText().length() == 0);
	}
}
