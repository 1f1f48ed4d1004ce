/*
 * Starts the app as a launcher would, without asserting anything: it resolves the package's
 * launcher activity and builds it with the launcher intent. It polls until that activity starts
 * another, builds MainActivity from the started intent and waits for the recommend grid's adapter.
 * It then prints the five tab labels, the header title with its page count, and each grid cell's
 * first font name.
 */
package com.teltanex.fontmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity under Robolectric with the stub server up,
 * runs until MainActivity shows and prints what that screen shows. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TestSupport.startServer();
		// Restricting the intent to the app's package keeps other launcher activities out; the
		// first match is used.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// The activity class is loaded by the name in the resolved manifest entry, hence the
		// unchecked cast.
		Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		System.out.println("launcher: " + launcherClass.getSimpleName());

		Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		// A one-element array lets the polling lambda keep the intent it found.
		Intent[] next = new Intent[1];
		TestSupport.waitUntil("the splash to start the main screen",
				() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		TestSupport.waitUntil("the recommend grid", () -> grid.getAdapter() != null);

		StringBuilder tabs = new StringBuilder();
		for (int id : new int[] { R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5 }) {
			tabs.append(" [").append(((TextView) main.findViewById(id)).getText()).append(']');
		}
		System.out.println("main screen tabs:" + tabs);
		System.out.println("recommend header: " + ((TextView) main.findViewById(R.id.viewpager_fontName)).getText()
				+ " (" + ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount() + " pages)");
		StringBuilder names = new StringBuilder();
		// Each grid item is read as a Language and its first child font gives the printed name.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(" [").append(((com.teltanex.fontmanage.model.Language) grid.getAdapter().getItem(i))
					.getLanguageChildList().get(0).getFontName()).append(']');
		}
		System.out.println("recommend grid:" + names);
	}
}
