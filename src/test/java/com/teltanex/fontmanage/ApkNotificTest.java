/*
 * Checks ApkNotific, taken from getInstance, against the shadow NotificationManager. A progress
 * notice shows for a registered font, and when none is registered the first one registers itself.
 * A failure notice shows once per registration. Notification ids equal font ids, here 401 and 402.
 * The second test sends each notice's content intent and reads back the Download parcelled into
 * the activity it starts.
 */
package com.teltanex.fontmanage;

import static com.teltanex.fontmanage.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.teltanex.fontmanage.download.ApkNotific;
import com.teltanex.fontmanage.model.Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** ApkNotific: which downloads get a progress notification, and how often a failure is told. */
@RunWith(RobolectricTestRunner.class)
public class ApkNotificTest {

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	/**
	 * Takes the fixture entry at index, gives it the id of its language's first child font and
	 * sets state 2; by the assertions below, indexes 0 and 1 give fonts 401 and 402.
	 */
	private static Download download(int index) throws Exception {
		Download d = Fixtures.download("category_preferences4", index);
		d.setFontID(d.getLanguage().getLanguageChildList().get(0).getId());
		d.setDownload_state(2);
		return d;
	}

	@Test
	public void registrationRules() throws Exception {
		ApkNotific notific = ApkNotific.getInstance(app());
		ShadowNotificationManager shown = Fixtures.notifications();
		Download first = download(0);
		Download second = download(1);

		// with none registered, a progress shows (and registers its font); then an unregistered one does not
		notific.updateDownloadingAtStatusBar(first);
		assertNotNull(shown.getNotification(401));
		notific.updateDownloadingAtStatusBar(second);
		assertNull(shown.getNotification(402));
		notific.registNotification(second);
		// Registering twice does no harm: the progress notice below still shows.
		notific.registNotification(second);
		notific.updateDownloadingAtStatusBar(second);
		assertNotNull(shown.getNotification(402));

		// a failure is told once, until the font registers again
		String fault = app().getString(R.string.notification_download_fault_ticker, "햇살체");
		notific.downloadFaultNotification(402, "햇살체", "", second);
		assertEquals(fault, shown.getNotification(402).tickerText.toString());
		// Cancelling does not re-arm the failure notice; as the next lines show, only
		// registNotification does.
		notific.cancelNotification(402); // dismissed
		notific.downloadFaultNotification(402, "햇살체", "", second);
		assertNull(shown.getNotification(402));
		notific.registNotification(second);
		notific.downloadFaultNotification(402, "햇살체", "", second);
		assertEquals(fault, shown.getNotification(402).tickerText.toString());
	}

	/** The font a tap on its notice reopens. */
	private static int opened(int notice) throws Exception {
		Fixtures.notifications().getNotification(notice).contentIntent.send();
		// Runs the main looper so the activity started by the PendingIntent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Bundle extras = shadowOf(app()).getNextStartedActivity().getExtras();
		// Without the Download class loader, the parcelable could not be read out of the bundle.
		extras.setClassLoader(Download.class.getClassLoader());
		return ((Download) extras.getParcelable("download")).getFontID();
	}

	@Test
	public void eachNoticeOpensItsOwnFont() throws Exception {
		ApkNotific notific = ApkNotific.getInstance(app());
		notific.downloadCompleteNotification(401, "바람체", "", download(0));
		// Two notices are live at once, so each PendingIntent must carry its own Download rather
		// than the other's extras.
		notific.downloadFaultNotification(402, "햇살체", "", download(1));
		assertEquals(401, opened(401));
		assertEquals(402, opened(402));
	}
}
