/*
 * Opens the downloaded font 401 in PreviewActivity, presses Apply and follows the path the app
 * takes for the phone kind set through ShadowBuild. A MIUI model builds an .mtz theme and opens
 * the theme manager. A Samsung manufacturer gets the font package installed, then display
 * settings. Any other phone is asked to root, or, with ShellUnit shadowed as rooted, has the font
 * files copied into /system/fonts. The helpers read or confirm the latest AlertDialog and wait for
 * the next started activity.
 */
package com.teltanex.fontmanage;

import static com.teltanex.fontmanage.Fixtures.app;
import static com.teltanex.fontmanage.Fixtures.fontDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.ShellUnit;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Apply on a downloaded font, by phone kind. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

	/**
	 * Set by openAndApply; the helpers that read it must run after that.
	 */
	private PreviewActivity preview;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Fixtures.launched();
	}

	/** Opens the downloaded font 401 from its tab and presses Apply. */
	private void openAndApply() throws Exception {
		preview = Fixtures.open(Fixtures.downloaded(), null);
		TextView button = preview.findViewById(R.id.tv_downloadOrapply);
		assertEquals(preview.getString(R.string.apply), button.getText().toString());
		// The label must read Apply, not Download, so the click takes the apply path.
		button.performClick();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void confirm() {
		// Clicks the positive button, then runs the main looper so work posted by the click, such
		// as the next dialog, happens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		Intent[] next = new Intent[1];
		// The one-element array keeps the Intent the lambda took, because getNextStartedActivity
		// removes it from the queue.
		TestSupport.waitUntil("a started activity", () -> (next[0] = shadowOf(preview).getNextStartedActivity()) != null);
		return next[0];
	}

	/** On a MIUI phone: Apply on font 401, with the named files of it gone, then both confirmations. */
	private void applyOnMiui(String... gone) throws Exception {
		ShadowBuild.setModel("MI 3");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openAndApply();
		// Deleted after Apply is pressed and before the confirmations, so only the theme-building
		// step finds them gone.
		for (String name : gone) {
			assertTrue(name, new File(fontDir(), name).delete());
		}
		// The first dialog names the font; the MIUI notice comes second.
		assertEquals(String.format(preview.getString(R.string.setfont_confirm), "바람체"), dialogMessage());
		confirm();
		assertEquals(preview.getString(R.string.setfont_miui), dialogMessage());
		confirm();
	}

	@Test
	public void miuiBuildsTheThemeAndOpensTheThemeManager() throws Exception {
		miuiBuildsTheTheme();
	}

	@Test
	public void miuiDrawsAMissingThumbnailBeforeBuildingTheTheme() throws Exception {
		miuiBuildsTheTheme(THUMBNAIL);
	}

	@Test
	public void miuiWithoutFontFilesSaysSoInsteadOfCrashing() throws Exception {
		// With the package, both TTF files and the thumbnail gone, a toast is shown and no theme
		// is built.
		applyOnMiui("font401.apk", "font401.ttf", "font401_en.ttf", THUMBNAIL);
		TestSupport.waitUntil("the toast", () -> "字体文件丢失，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Drawn from the font when missing (the preview rows carry no tags until a download ends here). */
	private static final String THUMBNAIL = "../thum/font401_thum.png";

	private void miuiBuildsTheTheme(String... gone) throws Exception {
		applyOnMiui(gone);
		assertEquals("com.android.thememanager/com.android.thememanager.ThemeResourceTabActivity",
				started().getComponent().flattenToString());
		// A zip under the app's files directory, named after the font.
		try (ZipFile theme = new ZipFile(new File(app().getFilesDir(), "MIUI/theme/font401.mtz"))) {
			List<String> names = new ArrayList<String>();
			Collections.list(theme.entries()).forEach(e -> names.add(e.getName()));
			Collections.sort(names);
			// The font goes in as fonts/Arial.ttf, beside a large and a small preview image.
			assertEquals(Arrays.asList("fonts/Arial.ttf", "preview/preview_fonts_0.png", "preview/preview_fonts_small_0.png"), names);
			// The zipped Arial.ttf is byte for byte the main font401.ttf, not the _en file.
			assertArrayEquals(Files.readAllBytes(new File(fontDir(), "font401.ttf").toPath()),
					theme.getInputStream(theme.getEntry("fonts/Arial.ttf")).readAllBytes());
		}
	}

	@Test
	public void samsungPromptsTheInstallThenOpensFontSettings() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		openAndApply();
		assertEquals(preview.getString(R.string.prompt_text), dialogMessage());
		confirm();
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(fontDir(), "font401.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Writes state 4 straight into the database, so the second Apply skips the install prompt.
		AppDBHelp.getInstance(preview).saveInStanllStateDownloadbyID(401, 4); // the package got installed
		preview.findViewById(R.id.tv_downloadOrapply).performClick();
		// With the package installed, Apply opens display settings.
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, started().getAction());
	}

	@Test
	public void otherPhonesWithoutRootAreAskedToRoot() throws Exception {
		// Without the RootShell shadow, the dialog asks for root.
		openAndApply();
		assertEquals(preview.getString(R.string.pleaseroot), dialogMessage());
	}

	/**
	 * Instrumenting the util package lets both RootShell shadows apply, so each command is
	 * recorded and answered with success.
	 */
	@Test
	@Config(instrumentedPackages = "com.teltanex.fontmanage.util", shadows = { RootShell.class, RootShell.Su.class })
	public void otherPhonesWithRootCopyTheFontIntoSystemFonts() throws Exception {
		// A static list, so it is emptied before this run.
		RootShell.commands.clear();
		openAndApply();
		assertEquals(preview.getString(R.string.relpace), dialogMessage());
		confirm();
		TestSupport.waitUntil("the result", () -> preview.getString(R.string.Installation).equals(dialogMessage()));
		String dir = fontDir().getPath();
		// Two bare mount calls read /system as read-only. Then /system is remounted rw, the _en
		// file is written over Roboto-Regular.ttf and the main file over DroidSansFallback.ttf,
		// each gets chmod 644, and /system is remounted ro.
		assertEquals(Arrays.asList("mount", "mount",
				"mount -o remount,rw /dev/block/system /system",
				"cat '" + dir + "/font401_en.ttf' > '/system/fonts/Roboto-Regular.ttf'",
				"chmod 644  /system/fonts/Roboto-Regular.ttf",
				"cat '" + dir + "/font401.ttf' > '/system/fonts/DroidSansFallback.ttf'",
				"chmod 644  /system/fonts/DroidSansFallback.ttf",
				"mount -o remount,ro /dev/block/system /system"), RootShell.commands);
	}

	/** A rooted phone: su is there, and each command is recorded instead of run. */
	@Implements(ShellUnit.class)
	public static class RootShell {
		/**
		 * Synchronized because commands may arrive from a background thread while the test thread
		 * waits on and reads the list.
		 */
		static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected boolean canSU(boolean forceCheck) {
			// Reports su as present whatever forceCheck is.
			return true;
		}

		@Implements(className = "com.teltanex.fontmanage.util.ShellUnit$SH")
		public static class Su {
			@Implementation
			protected ShellUnit.CommandResult runWaitFor(String command) {
				commands.add(command);
				// Only a bare mount gets output, a line showing /dev/block/system on /system as
				// ro; every other command gets empty output.
				String out = "mount".equals(command) ? "/dev/block/system /system ext4 ro 0 0\n" : "";
				// Built by reflection from a ShellUnit, exit code 0, the output above and empty
				// error text.
				return ReflectionHelpers.callConstructor(ShellUnit.CommandResult.class,
						ClassParameter.from(ShellUnit.class, new ShellUnit()), ClassParameter.from(Integer.class, 0),
						ClassParameter.from(String.class, out), ClassParameter.from(String.class, ""));
			}
		}
	}
}
