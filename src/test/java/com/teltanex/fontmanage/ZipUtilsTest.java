/*
 * Writes a small zip with Fixtures.zip under fontDir and checks ZipUtils.unZip against it. Only
 * entries under the given folders are written, each renamed after the package. unZip returns false
 * when something was unpacked and true when nothing was.
 */
package com.teltanex.fontmanage;

import static com.teltanex.fontmanage.Fixtures.app;
import static com.teltanex.fontmanage.Fixtures.fontDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltanex.fontmanage.util.ZipUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ZipUtils.unZip: which entries of a font package are unpacked, under which names. */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

	/**
	 * As the asserts below show, entries from assets/fonts become <package>.ttf and entries from
	 * assets/font-en become <package>_en.ttf.
	 */
	private static final String[] FONT_FOLDERS = { "assets/fonts", "assets/font-en" };

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		fontDir().mkdirs();
	}

	@Test
	public void unZipTakesOnlyTheFontFoldersNamedAfterThePackage() throws Exception {
		byte[] cn = { 1, 2, 3 };
		byte[] en = { 4, 5 };
		Fixtures.zip(new File(fontDir(), "pkg.apk"), "AndroidManifest.xml", new byte[] { 9 },
				"assets/fonts/Song.ttf", cn, "assets/font-en/Sans.ttf", en, "assets/other/x.ttf", new byte[] { 7 });

		assertFalse(ZipUtils.unZip(app(), "/ru_font/font/pkg.apk", "/ru_font/font/", FONT_FOLDERS));
		// The package itself stays in place, while AndroidManifest.xml and assets/other are
		// skipped.
		assertEquals(new TreeSet<String>(Arrays.asList("pkg.apk", "pkg.ttf", "pkg_en.ttf")),
				new TreeSet<String>(Arrays.asList(fontDir().list())));
		assertArrayEquals(cn, Files.readAllBytes(new File(fontDir(), "pkg.ttf").toPath()));
		assertArrayEquals(en, Files.readAllBytes(new File(fontDir(), "pkg_en.ttf").toPath()));

		// true when nothing is unpacked: no matching folder, or no package
		assertTrue(ZipUtils.unZip(app(), "/ru_font/font/pkg.apk", "/ru_font/font/", new String[] { "assets/none" }));
		// A package that does not exist also gives true rather than an exception.
		assertTrue(ZipUtils.unZip(app(), "/ru_font/font/gone.apk", "/ru_font/font/", FONT_FOLDERS));
	}
}
