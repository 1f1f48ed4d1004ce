package com.teltanex.fontmanage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test side only: opens the main screen as the splash does, and small readers of what it shows. */
final class Tabs {

	private Tabs() {
	}

	/** The splash's scan fills the local data first, then starts MainActivity with "splashactivity". */
	static MainActivity openMain() {
		FontApplication.getInstance().setLocalLanguageList(HelpUtil.loadLocalData(RuntimeEnvironment.getApplication()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("splashactivity", true)).setup().get();
		shadowOf(main).clearNextStartedActivities(); // the first run's InfoActivity
		return main;
	}

	/** A file under the app's storage root (FileUtil.getSDPath). */
	static File sd(String path) {
		// The path is appended with no separator added, so callers begin it with "/".
		return new File(FileUtil.getSDPath(RuntimeEnvironment.getApplication()) + path);
	}

	/** The drawable resource a view's background was set from. */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The first font of the Download a preview intent carries. */
	static int fontId(Intent preview) {
		// Sets the class loader that the Download extra is read back with.
		preview.setExtrasClassLoader(Download.class.getClassLoader());
		// Throws if the language has no fonts.
		return ((Download) preview.getParcelableExtra("download")).getLanguage().getLanguageChildList().get(0).getId();
	}
}
