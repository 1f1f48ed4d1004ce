/*
 * Opens the main screen's fifth tab against the stub server and waits for the factory grid to
 * fill. It checks the grid's nine cells, and the first two cells' names and icons, against the
 * factory_font array. It then clicks the second cell and checks the started intent for font id -2
 * and the xiaomi.apk download. The test replays that intent into a PreviewActivity and waits for
 * the preview's name and for its picture under ru_font/preview.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltanex.fontmanage.model.Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FactoryTabTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	@Test
	public void listsTheFactoryFontsAndPreviewsOneWithPicturesFromTheServer() {
		MainActivity main = Tabs.openMain();
		main.findViewById(R.id.ll_tab5).performClick();
		GridView grid = main.findViewById(R.id.gridview);
		// The grid's cells appear asynchronously, so the test waits for at least two children
		// before getChildAt(0) and getChildAt(1) are read.
		TestSupport.waitUntil("the factory grid", () -> grid.getChildCount() > 1);
		// The adapter holds all nine factory fonts, even though only the first two cells are
		// inspected below.
		assertEquals(9, grid.getAdapter().getCount());
		String[] names = main.getResources().getStringArray(R.array.factory_font);
		int[] icons = { R.drawable.samsung, R.drawable.xiaomi };
		for (int i = 0; i < 2; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.tv_fontpic)).getText().toString());
			// The Robolectric shadow reports which drawable resource the image was created from,
			// so the icon is compared by resource id rather than by pixels.
			assertEquals(icons[i], shadowOf(((ImageView) cell.findViewById(R.id.img_fontpic)).getDrawable()).getCreatedFromResId());
		}

		grid.getChildAt(1).findViewById(R.id.layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(-2, Tabs.fontId(intent));
		assertEquals("xiaomi.apk", ((Download) intent.getParcelableExtra("download")).getDefaultMobilePhoneFontApk());
		// Robolectric only records the intent that main started, so the preview screen has to be
		// built from that intent here.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
		TestSupport.waitUntil("the preview screen", () -> preview.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
		assertEquals("Xiaomi", ((TextView) preview.findViewById(R.id.tv_fontName)).getText().toString());
		// its pictures come through cmd 10
		TestSupport.waitUntil("the factory preview picture", () -> Tabs.sd("/ru_font/preview/xiaomi_pre.png").exists());
	}
}
