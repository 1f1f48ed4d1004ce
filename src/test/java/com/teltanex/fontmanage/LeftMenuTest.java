/*
 * Opens the main activity and clicks the six left-menu rows in order. Each click is checked for
 * the screen, toast, store link or dialog it leads to. Started activities are read off the
 * activity's shadow queue in click order. The queue is cleared first so that anything the main
 * screen started during setup is not mistaken for a menu result.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rows of the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	@Test
	public void eachRowOpensItsScreenOrDialog() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		shadow.clearNextStartedActivities();
		ListView menu = main.findViewById(R.id.listview_menu);

		// Row 0 starts the settings screen for a result, with request code 1.
		menu.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingSeniorActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1, settings.requestCode);

		menu.performItemClick(null, 1, 1);
		assertEquals("Feedback is not available", ShadowToast.getTextOfLatestToast());

		menu.performItemClick(null, 2, 2);
		// The negative button of this row's dialog leads to the store link. Idling the main looper
		// runs the posted work before the started activity is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.tian.flycat", shadow.getNextStartedActivity().getDataString());

		menu.performItemClick(null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rate points the store link at the app's own package name rather than a fixed one.
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

		menu.performItemClick(null, 4, 4);
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		menu.performItemClick(null, 5, 5);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The about dialog's own view must hold exactly one view showing the about text.
		View aboutView = shadowOf(about).getView();
		ArrayList<View> found = new ArrayList<>();
		aboutView.findViewsWithText(found, main.getString(R.string.about_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
