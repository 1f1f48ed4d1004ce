package com.teltanex.fontmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalnobex.ad.model.TeltanexPre;
import com.google.gson.Gson;
import com.tapjoy.TapjoyConnect;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Test fixtures for the preview, download and apply tests: what the app's tabs and launch leave behind. */
final class Fixtures {

	/** The fonts the stub server packs (catalog.json names them). */
	static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

	/**
	 * This class only holds static helpers and cannot be created.
	 */
	private Fixtures() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Storage is not mounted under Robolectric, so the app keeps its folders in the files dir. */
	static File fontDir() {
		return new File(app().getFilesDir(), "ru_font/font");
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** What the launch leaves for the preview: the font folder, the Tapjoy connection, the stored push list. */
	static void launched() throws IOException {
		fontDir().mkdirs();
		TapjoyConnect.requestTapjoyConnect(app(), "", "", null, null);
		// The push list is read from the stub server's own file, so the tests see the list the
		// server sends.
		TeltanexPre.getInstance(app()).savePushMsg(
				new String(Files.readAllBytes(Paths.get("stubs/server/push.json")), StandardCharsets.UTF_8));
	}

	/** The Download a tab's click builds: a Language holding the one font, from the app's bundled list. */
	static Download download(String asset, int index) throws IOException {
		// The asset holds a single Language. Copying the one-font subList detaches it from the
		// full list. An index out of range throws.
		Language all = new Gson().fromJson(IOUtil.InputStream2String(app().getAssets().open(asset)), Language.class);
		Language one = new Language();
		one.setId(all.getId());
		one.setLanguageName(all.getLanguageName());
		one.setLanguageChildList(new ArrayList<Font>(all.getLanguageChildList().subList(index, index + 1)));
		Download download = new Download();
		download.setLanguage(one);
		return download;
	}

	static PreviewActivity open(Download download, String local) {
		Intent intent = new Intent(app(), PreviewActivity.class).putExtra("download", download).putExtra("local", local);
		PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		// setup() returns before the content loads, so wait for layout_main to become visible.
		TestSupport.waitUntil("the preview", () -> activity.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Font 401 (바람체) as a finished download leaves it: package, unpacked TTFs, pictures, row in state 3. */
	static Download downloaded() throws IOException {
		File dir = fontDir();
		// Two different files are used so the two unpacked TTFs can be told apart by their bytes.
		byte[] cn = Files.readAllBytes(Paths.get(DEJAVU + "DejaVuSans-Bold.ttf"));
		byte[] en = Files.readAllBytes(Paths.get(DEJAVU + "DejaVuSans.ttf"));
		// The zip entry paths match the unpacked names: assets/fonts gives font401.ttf, and
		// assets/font-en gives font401_en.ttf.
		zip(new File(dir, "font401.apk"), "assets/fonts/font401.ttf", cn, "assets/font-en/font401.ttf", en);
		Files.write(new File(dir, "font401.ttf").toPath(), cn);
		Files.write(new File(dir, "font401_en.ttf").toPath(), en);
		for (String picture : new String[] { "preview/font401_preview.png", "thum/font401_thum.png" }) {
			File file = new File(dir.getParentFile(), picture);
			file.getParentFile().mkdirs();
			// The pictures hold their own path text, not image data.
			Files.write(file.toPath(), picture.getBytes(StandardCharsets.UTF_8));
		}
		Download row = new Download();
		row.setFontID(401);
		row.setDownload_state(3);
		// The total byte count is set to the written package's length, so the row agrees with the
		// file on disk.
		row.setTotalByte(new File(dir, "font401.apk").length());
		row.setApkName("com.fonts.font401");
		row.setFontFileName("font401");
		AppDBHelp.getInstance(app()).saveDownload(row);
		// This returns a fresh Download for the first font of category 4, not the saved row. Font
		// 401 is expected to be that first font.
		return download("category_preferences4", 0);
	}

	static int state(int fontId) {
		// get(0) throws if no row is stored for the id.
		return AppDBHelp.getInstance(app()).getDownloadByFontID(Collections.singletonList(fontId), null).get(0)
				.getDownload_state();
	}

	/** Entries given as name, bytes, name, bytes ... */
	static void zip(File out, Object... entries) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
			// Entries must come in name/bytes pairs. An odd count or a wrong type throws.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
	}

	/** The server's download count of a font, from its cmd 2 answer (the server is shared: compare counts). */
	static int serverCount(int languageId, int fontId) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://203.0.113.10/fontsHousekeeper/mobile_getFontsByJson.action").openConnection();
			c.setDoOutput(true);
			// The cmd 2 body is posted directly, bypassing the app's request classes.
			c.getOutputStream().write(("{\"CommandID\":2,\"languageID\":" + languageId + "}").getBytes());
			Language l = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), Language.class);
			for (Font f : l.getLanguageChildList()) {
				if (f.getId() == fontId) {
					// The server sends the count as a string.
					return Integer.parseInt(f.getFontDownloadCount());
				}
			}
			// A font missing from the answer fails the test instead of yielding a default count.
			throw new AssertionError("no font " + fontId);
		} catch (IOException e) {
			// IOExceptions become assertion failures, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}
}
