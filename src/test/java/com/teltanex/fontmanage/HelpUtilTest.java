/*
 * Exercises HelpUtil's static helpers using JSON built inside the tests. It covers matching server
 * fonts to local languages by id or by file name, and substring checks over arrays and lists. It
 * also covers lookups in the three static download lists, even weight spreading, ad-list padding,
 * and the fallback from stored preferences to bundled assets. Tests here write HelpUtil's static
 * lists and SharedPreferences, so setUp resets singletons before each test.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.IOUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpUtilTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	@Test
	public void findLocalDataByFlagMatchesEachServerFontOnceByIdOrFileName() {
		// font 101 is listed in both local languages
		List<Language> local = HelpUtil.JsonToLanguageList("[{'languageName':'A','languageChildList':["
				+ "{'id':101,'fontName':'Ab','fontFile':'font101.apk'},{'id':102,'fontName':'墨','fontFile':'font102.apk'}]},"
				+ "{'languageName':'B','languageChildList':[{'id':101,'fontName':'Ab','fontFile':'font101.apk'},"
				+ "{'id':201,'fontName':'Cd','fontFile':'font201.apk'}]}]");

		// Flag 1 matches by id. The result follows the server order: 201 gives language B first,
		// 101 is matched once (under A) even though both languages list it, and 999 matches
		// nothing.
		List<Language> byId = HelpUtil.findLocalDataByFlag(local, fonts(201, 101, 999), 1);
		assertEquals(2, byId.size());
		assertEquals("B", byId.get(0).getLanguageName());
		assertEquals(201, byId.get(0).getLanguageChildList().get(0).getId());
		assertEquals("A", byId.get(1).getLanguageName());
		// A holds only the matched font 101, not its other font 102.
		assertEquals(1, byId.get(1).getLanguageChildList().size());

		Font onDisk = new Font();
		onDisk.setFontFile("/sd/ru_font/font/font102.apk");
		// Flag 2 matches by file name. The server font has only a full path, and font102.apk in
		// that path matches local font 102.
		List<Language> byName = HelpUtil.findLocalDataByFlag(local, Arrays.asList(onDisk), 2);
		assertEquals(1, byName.size());
		Font matched = byName.get(0).getLanguageChildList().get(0);
		assertEquals(102, matched.getId());
		// The matched font keeps the on-disk path it was given and gains a pinyin name computed
		// from 墨.
		assertEquals("/sd/ru_font/font/font102.apk", matched.getFontFile());
		assertEquals("mo", matched.getFontNamePinYin());

		// A null local or server list gives an empty result rather than null.
		assertTrue(HelpUtil.findLocalDataByFlag(null, fonts(101), 1).isEmpty());
		assertTrue(HelpUtil.findLocalDataByFlag(local, null, 1).isEmpty());
	}

	@Test
	public void isContainTestsWhetherAnElementOccursInsideTheText() {
		// The same cases are run once for a String array and once for a List.
		for (Object both : new Object[] { new String[] { "font1", "x" }, Arrays.asList("font1", "x") }) {
			// The element only has to occur somewhere inside the text: font1 is inside font12.tmp.
			assertTrue(HelpUtil.isContain(both, "/sd/ru_font/font/font12.tmp"));
			// The check runs one way only: the text "font" does not contain the element "font1".
			assertFalse(HelpUtil.isContain(both, "font"));
			assertFalse(HelpUtil.isContain(both, null));
		}
		assertTrue(HelpUtil.isContain(new String[] { "" }, "anything"));
		assertFalse(HelpUtil.isContain(null, "font1"));
		// A plain String is neither an array nor a list, so it matches nothing.
		assertFalse(HelpUtil.isContain("font1", "font1"));
	}

	@Test
	public void isDownloadReadsTheListOfItsCategoryAndPrefersTheApkName() {
		// Categories 1, 2 and 3 read the downloading, paused and finished lists respectively.
		HelpUtil.downloadingList = downloads(1, "com.a");
		HelpUtil.downloadPauseList = downloads(2, "com.b");
		HelpUtil.downloadList = downloads(3, "com.c");
		for (int category = 1; category <= 3; category++) {
			assertTrue(HelpUtil.isDownload(String.valueOf(category), null, category));
			// category % 3 + 1 picks the next category's id (1→2, 2→3, 3→1), which is absent from
			// this category's list.
			assertFalse(HelpUtil.isDownload(String.valueOf(category % 3 + 1), null, category));
		}
		assertFalse(HelpUtil.isDownload("3", null, 4)); // downloadInstallList not loaded
		// A matching apk name is enough, even when the id does not match.
		assertTrue(HelpUtil.isDownload("99", "com.c", 3));
		// When an apk name is given and it does not match, the matching id 3 does not count.
		assertFalse(HelpUtil.isDownload("3", "com.z", 3));
	}

	@Test
	public void isDownloadMatchesWholeIdsAndNamesOnly() {
		HelpUtil.downloadList = downloads(1, "com.a");
		// Id 1 is not matched by "12", and "com.a" is not matched by "com.ab".
		assertFalse(HelpUtil.isDownload("12", null, 3));
		assertFalse(HelpUtil.isDownload(null, "com.ab", 3));
		assertTrue(HelpUtil.isDownload("1", null, 3));
	}

	@Test
	public void getFloatPercentGivesEvenWeightsFromMinOffset() {
		assertArrayEquals(new float[] { 0.4f }, HelpUtil.getFloatPercent(1, 0.4f), 0f);
		// With n = 3 and minimum 0.4, the step is (1 - 0.4) / (3 - 1) = 0.3, which gives 0.4, 0.7,
		// 1.0. With n = 1, only the minimum is returned.
		assertArrayEquals(new float[] { 0.4f, 0.7f, 1f }, HelpUtil.getFloatPercent(3, 0.4f), 1e-6f);
	}

	@Test
	public void jsonToAdListPadsShortListsToThirteen() {
		// Five ads repeat in order until the list reaches thirteen.
		assertEquals("abcdeabcdeabc", names(HelpUtil.JsonToAdList(ads("abcde"))));
		assertEquals("abcdefghijklm", names(HelpUtil.JsonToAdList(ads("abcdefghijklm"))));
		assertTrue(HelpUtil.JsonToAdList("[]").isEmpty());
	}

	@Test
	public void loadLocalDataTakesTheStoredListElseTheAsset() throws Exception {
		// Category 1 holds unparsable text and category 4 holds truncated JSON, so both should
		// fall back to their assets; category 3 holds valid stored JSON.
		store(1, "not json");
		store(3, "{'id':3,'languageName':'English','languageChildList':[{'id':301,'fontName':'Stored'}]}");
		store(4, "{'id':4,");
		List<Language> data = HelpUtil.loadLocalData(app);
		// One language per category, nine in all.
		assertEquals(9, data.size());
		assertEquals(HelpUtil.JsonToLanguageList(asset("category_preferences1")).get(0).getLanguageName(), data.get(0).getLanguageName());
		assertEquals("Stored", data.get(2).getLanguageChildList().get(0).getFontName());
		Language asset4 = (Language) HelpUtil.JsonToObject(asset("category_preferences4"), Language.class);
		// The truncated category 4 keeps the asset's download count.
		assertEquals(asset4.getLanguageChildList().get(0).getFontDownloadCount(), data.get(3).getLanguageChildList().get(0).getFontDownloadCount());
		// Nothing was stored for category 2, so its name comes from the asset.
		assertEquals("繁體中文", data.get(1).getLanguageName());
		assertEquals(-1, data.get(8).getLanguageChildList().get(0).getId());
	}

	/**
	 * Builds Font objects that carry only an id, as server results do for flag 1.
	 */
	private static List<Font> fonts(int... ids) {
		List<Font> list = new ArrayList<>();
		for (int id : ids) {
			Font f = new Font();
			f.setId(id);
			list.add(f);
		}
		return list;
	}

	/**
	 * Builds a one-element download list that sets only the font id and apk name.
	 */
	private static List<Download> downloads(int id, String apk) {
		Download d = new Download();
		d.setFontID(id);
		d.setApkName(apk);
		return Collections.singletonList(d);
	}

	/**
	 * Builds single-quoted JSON with one ad per character, each named by that character.
	 */
	private static String ads(String names) {
		StringBuilder json = new StringBuilder("[");
		for (char c : names.toCharArray()) {
			json.append(json.length() > 1 ? "," : "").append("{'wallpaperName':'").append(c).append("'}");
		}
		return json.append(']').toString();
	}

	private static String names(List<Ad> ads) {
		StringBuilder s = new StringBuilder();
		for (Ad ad : ads) {
			s.append(ad.getWallpaperName());
		}
		return s.toString();
	}

	/**
	 * Writes under the same preference file and key that stored() and loadLocalData read.
	 */
	private void store(int category, String value) {
		app.getSharedPreferences("category_preferences" + category, Context.MODE_PRIVATE).edit().putString("category", value).commit();
	}

	private String asset(String name) throws Exception {
		return IOUtil.InputStream2String(app.getAssets().open(name));
	}
}
