/*
 * Checks how FullScreenExitDialog fills its five text slots and its middle banner from a stored
 * push list and saved positions. A is a top app with a banner, C has a banner, and B and D have
 * neither. The dialog is built once, and then showFullExitAd refills it after the exit position is
 * moved past the end of the list. Each round checks the slot names, the positions saved back, and
 * the market link the banner click starts.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalnobex.ad.edndialog.FullScreenExitDialog;
import com.dalnobex.ad.model.TeltanexPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exit dialog's rules: top apps first, normal apps and banners rotate from saved positions. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenExitDialogTest {

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	@Test
	public void topAppsStayFirstWhileNormalAppsAndBannersRotateAndWrap() {
		// A bare activity gives the dialog a decor view to anchor to and a context that can start
		// activities.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TeltanexPre pre = TeltanexPre.getInstance(a);
		pre.savePushMsg("[" + app("A", true, true) + "," + app("B", false, false) + ","
				+ app("C", false, true) + "," + app("D", false, false) + "]");
		// The normal list is B, C, D and the banner list is A, C; these are the starting indexes
		// into each.
		pre.saveExitFullPosition(2);
		pre.saveBannerPositon(1);

		FullScreenExitDialog dialog = new FullScreenExitDialog(a, a.getWindow().getDecorView());
		View v = dialog.getContentView();
		// A is the top app and comes first. Four normal slots then start at index 2 and wrap: D,
		// B, C, D. The saved position becomes (2+4) mod 3 = 0.
		assertEquals("A D B C D", slots(v));
		assertEquals(0, pre.getExitFullPosition());
		// The banner at index 1 is C, so the next banner position saved is (1+1) mod 2 = 0.
		assertEquals(0, pre.getBannerPosition());
		v.findViewById(R.id.middle_img).performClick();
		assertEquals("market://details?id=C", shadowOf(a).getNextStartedActivity().getDataString());

		pre.saveExitFullPosition(5); // past the end of the normal list: starts again at its head
		dialog.showFullExitAd();
		// Starting again at index 0 gives B, C, D, B, and (0+4) mod 3 = 1 is saved. Banner index 0
		// is A, and 1 is saved next.
		assertEquals("A B C D B", slots(v));
		assertEquals(1, pre.getExitFullPosition());
		assertEquals(1, pre.getBannerPosition());
		v.findViewById(R.id.middle_img).performClick();
		assertEquals("market://details?id=A", shadowOf(a).getNextStartedActivity().getDataString());
	}

	/**
	 * Builds one push entry as JSON. wallpaperBannerPic is added only when banner is true.
	 */
	private static String app(String name, boolean top, boolean banner) {
		return "{\"wallpaperName\":\"" + name + "\",\"top\":" + top + ",\"wallpaperDownloadURL\":\"market://details?id=" + name
				+ "\"" + (banner ? ",\"wallpaperBannerPic\":\"http://203.0.113.10/wallpaperMarket/pic/" + name + ".png\"" : "") + "}";
	}

	/**
	 * Joins the texts of the two top slots and the three bottom slots, in that order, with single
	 * spaces.
	 */
	private static String slots(View v) {
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.top_l_tv, R.id.top_r_tv, R.id.bottom_l_tv, R.id.bottom_m_tv, R.id.bottom_r_tv }) {
			b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		}
		return b.toString();
	}
}
