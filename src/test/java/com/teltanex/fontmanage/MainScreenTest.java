/*
 * Builds the main activity after storing the local language list and marking the app as already
 * run. It then clicks the five tabs from last to first. After each click it checks that the
 * content area holds a single view and that only the chosen tab's label is coloured. Returning to
 * the first tab must bring back the very view shown at start, so tab views are kept and reused
 * rather than rebuilt.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.util.HelpUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen shows the recommend tab first, the tabs swap the content, the search bar opens search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Tab buttons and their label views are in matching order, so index i pairs the two.
	 */
	private static final int[] TABS = { R.id.ll_tab1, R.id.ll_tab2, R.id.ll_tab3, R.id.ll_tab4, R.id.ll_tab5 };
	private static final int[] TEXTS = { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5 };

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
		Context app = RuntimeEnvironment.getApplication();
		// The main screen reads the language list from the application singleton, so it is set
		// before the activity is built.
		FontApplication.getInstance().setLocalLanguageList(HelpUtil.loadLocalData(app));
		// not a first run, so no start-up dialogs come in between
		app.getSharedPreferences("con.font.rightyoo.run", Context.MODE_PRIVATE).edit()
				.putInt("versioncode", 1).putBoolean("runstate", true).commit();
	}

	@Test
	public void tabsSwapTheContentAndTheSearchBarOpensSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout content = main.findViewById(R.id.linearLayoutContent);
		View recommend = content.getChildAt(0);
		assertNotNull(recommend.findViewById(R.id.viewpager));
		assertMarked(main, 0);

		Set<View> pages = new HashSet<>();
		// Walking from tab 5 down to tab 1 ends on the recommend tab, so the final check can
		// compare it with the first view.
		for (int i = 4; i >= 0; i--) {
			main.findViewById(TABS[i]).performClick();
			assertEquals(1, content.getChildCount());
			pages.add(content.getChildAt(0));
			assertMarked(main, i);
		}
		// Five distinct views means each tab has its own page.
		assertEquals(5, pages.size());
		assertSame(recommend, content.getChildAt(0));

		main.findViewById(R.id.layout_seacher).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void assertMarked(MainActivity main, int selected) {
		for (int i = 0; i < 5; i++) {
			// The chosen tab's label uses tab_text_p and the others black. The message numbers
			// tabs from 1.
			int colour = main.getResources().getColor(i == selected ? R.color.tab_text_p : R.color.black);
			assertEquals("tab " + (i + 1), colour, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
		}
	}
}
