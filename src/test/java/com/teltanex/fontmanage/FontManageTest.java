package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.request.BaseRequest;
import com.teltanex.fontmanage.request.GetCategoryRequest;
import com.teltanex.fontmanage.request.GetDownloadPicRequest;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.IOUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stub server answers every well-formed request well, so the bad answers come from requests whose
 * body asks the server for something other than what FontManage then expects.
 */
@RunWith(RobolectricTestRunner.class)
public class FontManageTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.startServer();
	}

	@Test
	public void anAnswerThatDoesNotParseStoresTheAssetAndNoAnswerStoresNothing() throws Exception {
		// asked for Japanese, the server is sent no language id and answers the whole language list
		final String listBody = new GetCategoryRequest(2, -1, null).toJson();
		// FontManage still handles the answer as category 5. The list fails to parse as one
		// Language, so the bundled asset is stored instead.
		request(new GetCategoryRequest(2, 5, "日本語") {
			@Override
			public String toJson() {
				return listBody;
			}
		});
		assertEquals(IOUtil.InputStream2String(app.getAssets().open("category_preferences5")), stored(5));

		// A prior value is seeded to show that a failed request leaves it as it was.
		app.getSharedPreferences("category_preferences8", Context.MODE_PRIVATE).edit().putString("category", "earlier").commit();
		request(new GetCategoryRequest(2, 77, "Español")); // unknown language id: 404
		assertEquals("earlier", stored(8));
	}

	@Test
	public void aPictureNameThatLeavesItsFolderWritesNothing() throws Exception {
		String sd = FileUtil.getSDPath(app);
		// the server is asked for a real picture; the app holds the name "../font101_preview.png"
		final String realName = new GetDownloadPicRequest(3, 101, "font101_preview.png", 0).toJson();
		request(new GetDownloadPicRequest(3, 101, "../font101_preview.png", 0) {
			@Override
			public String toJson() {
				return realName;
			}
		});
		// Nothing may be written to the parent folder that the "../" name points at.
		assertFalse(new File(sd + "/ru_font/font101_preview.png").exists());

		// The same picture with a plain name does land in preview/.
		request(new GetDownloadPicRequest(3, 101, "font101_preview.png", 0));
		assertTrue(new File(sd + "/ru_font/preview/font101_preview.png").length() > 0);
	}

	private void request(BaseRequest request) {
		// The flag is an array so the lambda can set it.
		boolean[] answered = { false };
		// Any completion ends the wait, whether it succeeded or failed. The command id is ignored.
		FontManage.getInstance().webServerRequest(app, request, commandId -> answered[0] = true);
		TestSupport.waitUntil("the request to finish", () -> answered[0]);
	}

	private String stored(int category) {
		return app.getSharedPreferences("category_preferences" + category, Context.MODE_PRIVATE).getString("category", null);
	}
}
