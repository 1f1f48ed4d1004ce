/*
 * Tests FileUtil under Robolectric in three ways. The suffix search runs over a temporary tree,
 * with and without a folder to skip, and gives null for a missing root. Byte-size formatting
 * truncates to whole B, KB or MB. Ten decodes of a small PNG must grow the process's open file
 * descriptors by fewer than five.
 */
package com.teltanex.fontmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.teltanex.fontmanage.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	@Test
	public void fileSuffixFilterFindsTheSuffixInSubfoldersAndSkipsTheGivenFolder() throws Exception {
		File root = tmp.getRoot();
		// The tree covers three cases: B.TTF matches ".ttf" regardless of case, c.txt is left out,
		// and sub/d.ttf and ru_font/e.ttf show that subfolders are searched.
		for (String name : new String[] { "a.ttf", "B.TTF", "c.txt", "sub/d.ttf", "ru_font/e.ttf" }) {
			new File(root, name).getParentFile().mkdirs();
			new File(root, name).createNewFile();
		}
		// names() sorts by file name through a TreeSet, so the order FileUtil returns does not
		// matter; uppercase B sorts before lowercase a.
		assertEquals("[B.TTF, a.ttf, d.ttf, e.ttf]", names(FileUtil.fileSuffixFilter(root, ".ttf", null)));
		// The overload with a folder argument skips ru_font, so e.ttf drops out.
		assertEquals("[B.TTF, a.ttf, d.ttf]", names(FileUtil.fileSuffixFilter(root, ".ttf", new File(root, "ru_font"), null)));
		File missing = new File(root, "missing");
		// A missing root gives null, not an empty list, for both overloads.
		assertNull(FileUtil.fileSuffixFilter(missing, ".ttf", null));
		assertNull(FileUtil.fileSuffixFilter(missing, ".ttf", new File(root, "ru_font"), null));
	}

	@Test
	public void formMatFileSizeRoundsDownToBKBOrMB() {
		assertEquals("0B", FileUtil.formMatFileSize(0));
		assertEquals("1023B", FileUtil.formMatFileSize(1023));
		// 2047 bytes is just under 2 KB and is truncated to 1KB.
		assertEquals("1KB", FileUtil.formMatFileSize(2047));
		assertEquals("1MB", FileUtil.formMatFileSize(1024 * 1024));
		// 3 GiB stays in megabytes as 3072MB. The 3L makes the product long, because 3*1024^3 =
		// 3221225472 overflows an int.
		assertEquals("3072MB", FileUtil.formMatFileSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void decodeBitmapClosesTheImageFile() throws Exception {
		File png = new File(Fixtures.app().getFilesDir(), "ru_font/thum/a.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// /proc/self/fd lists this process's open descriptors on Linux.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			FileUtil.decodeBitmap(Fixtures.app(), "/ru_font/thum/a.png");
		}
		// A margin of five allows for descriptors the runtime opens on its own, while ten leaked
		// streams would still fail the check.
		assertTrue(new File("/proc/self/fd").list().length - before < 5);
	}

	private static String names(List<String> paths) {
		TreeSet<String> names = new TreeSet<>();
		for (String p : paths) {
			names.add(new File(p).getName());
		}
		return names.toString();
	}
}
