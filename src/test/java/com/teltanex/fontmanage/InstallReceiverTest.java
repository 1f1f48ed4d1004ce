/*
 * Feeds hand-built package intents straight into the install receiver and checks the downloaded
 * font's row state and which activity the receiver starts. setUp resets the shared singletons
 * before building the fixtures, so every test begins with one stored row and nothing queued.
 */
package com.teltanex.fontmanage;

import static com.teltanex.fontmanage.Fixtures.app;
import static com.teltanex.fontmanage.Fixtures.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.teltanex.fontmanage.service.InstallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The system's package events for a downloaded font package. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Fixtures.launched();
		Fixtures.downloaded(); // row of font 401 in state 3, package com.fonts.font401
	}

	/** Delivered as the system does: Robolectric registers manifest receivers without their data scheme. */
	private static void packageEvent(String action) {
		// The data URI names the fixture row's package, which is how the receiver finds font 401.
		// A fresh receiver is built for each event.
		new InstallReceiver().onReceive(app(), new Intent(action, Uri.parse("package:com.fonts.font401")));
	}

	@Test
	public void samsungMarksTheInstalledFontAndOpensFontSettings() throws Exception {
		// With a manufacturer string the receiver does not act on, an added package leaves the row
		// at 3 and starts no activity.
		ShadowBuild.setManufacturer("LGE");
		packageEvent(Intent.ACTION_PACKAGE_ADDED);
		assertEquals(3, state(401));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// With the matching manufacturer, the same event moves the row from 3 to 4 and opens
		// display settings. A later removal puts it back to 3.
		ShadowBuild.setManufacturer("samsung");
		packageEvent(Intent.ACTION_PACKAGE_ADDED);
		assertEquals(4, state(401));
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

		packageEvent(Intent.ACTION_PACKAGE_REMOVED);
		assertEquals(3, state(401));

		// the preview-start broadcast carries no data, only the download
		new InstallReceiver().onReceive(app(), new Intent("PREVIEWACTIVITY_START")
				.putExtra("download", Fixtures.download("category_preferences4", 0)));
		// The receiver turns the broadcast into a start of the preview screen.
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("YES", open.getStringExtra("ABC"));
	}
}
