/*
 * Checks AppDBHelp's SQLite queries against rows the tests save themselves: selection by font id
 * and state, the helpers that pick rows by state, the state update by file path, the history table
 * and the install marks. Resetting singletons makes getInstance hand each test a fresh helper. The
 * ids helper reduces returned rows to a sorted set of font ids, so no assertion depends on query
 * order.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.util.AppDBHelp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDBHelpTest {

	/**
	 * Fresh in each test; its dbhelp field is used directly to insert history rows with chosen
	 * dates.
	 */
	private AppDBHelp db;

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		db = AppDBHelp.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void stateQueriesAndStateUpdates() {
		// font id, state, total bytes
		int[][] rows = { { 101, 1, 0 }, { 102, 2, 9 }, { 103, 3, 9 }, { 104, 5, 0 }, { 105, 5, 9 }, { 106, 4, 9 } };
		for (int[] r : rows) {
			Download d = new Download();
			d.setFontID(r[0]);
			d.setDownload_state(r[1]);
			d.setTotalByte(r[2]);
			d.setFontFileName("font" + r[0]);
			db.saveDownload(d);
		}
		// A null id list and null states mean no filter, so all six rows come back.
		assertEquals("[101, 102, 103, 104, 105, 106]", ids(db.getDownloadByFontID(null, null)));
		assertEquals("[101, 104]", ids(db.getDownloadByFontID(Arrays.asList(101, 104), null)));
		assertEquals("[103, 106]", ids(db.getDownloadByFontID(null, new int[] { 3, 4 })));
		// Both filters apply together: of 101, 105 and 106, only rows in state 5 or 1 are kept, so
		// 106 in state 4 drops out.
		assertEquals("[101, 105]", ids(db.getDownloadByFontID(Arrays.asList(101, 105, 106), new int[] { 5, 1 })));
		// Rows in states 2 and 5 come back by file name.
		assertEquals("[font102, font104, font105]", new TreeSet<>(db.getTmpDownlaod()).toString());
		// Only the state 5 rows, returned as font ids.
		assertEquals("[104, 105]", new TreeSet<>(db.getPauseDownlaod()).toString());
		assertEquals(101, db.getUnDownlaod().get(0).getId());
		assertEquals(1, db.getUnDownlaod().size());
		// Font105 is also in state 5 but has a total of 9 bytes, and it is left out, while font101
		// and font104, both with totals of 0, are returned.
		assertEquals("[font101, font104]", new TreeSet<>(db.getEnableDownlaod()).toString());

		// Of the four files named, only fonts 103 and 104 end in state 0; 101 and 102 keep states
		// 1 and 2, and 105 and 106 are not named.
		db.updateDownloadState(Arrays.asList("/sd/ru_font/font/font101.tmp", "/sd/ru_font/font/font102.tmp",
				"/sd/ru_font/font/font103.tmp", "font104.apk"), 0);
		assertEquals("[101, 102, 103, 104, 105]", ids(db.getDownloadByFontID(null, new int[] { 1, 2, 0, 5 })));
		assertEquals("[103, 104]", ids(db.getDownloadByFontID(null, new int[] { 0 })));
	}

	@Test
	public void historyIsNewestFirstAndAtMostTwenty() {
		// clickDate has one-second steps, so older clicks are written with their own dates
		for (int id = 1; id <= 25; id++) {
			// Dates one second apart, so id 25 is the newest of these rows and id 1 the oldest.
			db.dbhelp.getWritableDatabase().execSQL(String.format("insert into history values(%d,'2020-01-01 00:00:%02d')", id, id));
		}
		// Opening font 3 again puts it first, ahead of every older click.
		db.saveHistory(3);
		List<Font> history = db.findHistory();
		assertEquals(20, history.size());
		assertEquals(3, history.get(0).getId());
		assertEquals(25, history.get(1).getId());
		// Twenty rows: font 3, then 25 down to 7; ids 1, 2, 4, 5 and 6 fall off, and 3 appears
		// only once.
		assertEquals(7, history.get(19).getId());
	}

	@Test
	public void downloadStates() {
		Download d = new Download();
		d.setFontID(401);
		d.setDownload_state(1);
		d.setFontFileName("font401");
		db.saveDownload(d);
		// updateDownload changes only the state of an existing row
		d.setDownload_state(5);
		d.setTotalByte(1000);
		// Only the state is written: the total of 1000 set above is not stored, since the row's
		// total still reads 0.
		db.updateDownload(d);
		assertEquals(5, Fixtures.state(401));
		assertEquals(0, db.getTotalByteByID(401));
		Download other = new Download();
		other.setFontID(402);
		// A font with no row gets no row from an update.
		db.updateDownload(other);
		assertTrue(db.getDownloadByFontID(Arrays.asList(402), null).isEmpty());

		// saveDownload replaces the font's row
		d.setDownload_state(3);
		d.setApkName("com.fonts.font401");
		// A second save with the same font id replaces the row rather than adding one, and this
		// time the total of 1000 is kept.
		db.saveDownload(d);
		assertEquals(1, db.getDownloadByFontID(null, null).size());
		assertEquals(1000, db.getTotalByteByID(401));

		// the install marks go by package name; only state 4 counts as installed
		assertTrue(db.isExists("com.fonts.font401"));
		assertFalse(db.isExists("com.fonts.other"));
		assertFalse(db.getInStanllStateDownlaodByID(401));
		// Marking the row by package name with state 4 makes font 401 installed; it now matches
		// the 3,4 state filter and not 3,5.
		db.saveInStanllStateDownload("com.fonts.font401", 4);
		assertTrue(db.getInStanllStateDownlaodByID(401));
		assertEquals(1, db.getDownloadByFontID(null, new int[] { 3, 4 }).size());
		assertEquals(0, db.getDownloadByFontID(null, new int[] { 3, 5 }).size());
	}

	/**
	 * Font ids as a sorted set, so a repeated id shows up only once.
	 */
	private static String ids(List<Download> rows) {
		List<Integer> ids = new ArrayList<>();
		for (Download d : rows) {
			ids.add(d.getFontID());
		}
		return new TreeSet<>(ids).toString();
	}
}
