package com.teltanex.fontmanage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: brings the stub server (stubs/server/StubServer.java) up once per JVM, waits for
 * what the app does on its own threads, and clears the app's singletons between tests.
 */
public final class TestSupport {

	/**
	 * Same as StubServer's default port, and also passed to it on start.
	 */
	public static final int PORT = 41080;

	private TestSupport() {
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the stub server if nothing listens on its port, and stops it when the JVM exits. */
	public static synchronized void startServer() throws Exception {
		// A server left by an earlier test class or run is reused as it is.
		if (listening()) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Relative paths, so tests run from the project root; start() fails if target/ is missing.
		final Process server = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(PORT))
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// 60 s, since the single-file launch compiles the source before it listens.
		long end = System.currentTimeMillis() + 60000;
		while (!listening()) {
			// A server that exits, for example on a missing font file, fails at once, not after 60
			// s.
			if (!server.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("stub server did not start, see target/stub-server.log");
			}
			Thread.sleep(100);
		}
	}

	/** Runs the main looper and waits until the condition holds, failing after 30 seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs what the app's threads posted to the main looper before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The app keeps process-wide singletons; each test starts with a fresh application. */
	public static void resetSingletons() {
		// Pairs of class name and static field to set to null; a renamed class or field fails
		// every test.
		String[][] fields = {
				{ "com.teltanex.fontmanage.util.AppDBHelp", "appDBHelp" },
				{ "com.teltanex.fontmanage.manager.FontManage", "fontManager" },
				{ "com.teltanex.fontmanage.download.DownloadProviderManager", "instance" },
				{ "com.teltanex.fontmanage.download.ApkNotific", "instance" },
				{ "com.teltanex.fontmanage.adapter.LanAsyncImageLoader", "smallInstance" },
				{ "com.teltanex.fontmanage.adapter.AdAsyncImageLoader", "Instance" },
				{ "com.dalnobex.ad.edndialog.TeltanexSDK", "teltanexSDK" },
				{ "com.teltanex.fontmanage.MainActivity", "ma" },
				{ "com.teltanex.fontmanage.PreviewActivity", "pa" },
				{ "com.teltanex.fontmanage.util.HelpUtil", "downloadList" },
				{ "com.teltanex.fontmanage.util.HelpUtil", "downloadingList" },
				{ "com.teltanex.fontmanage.util.HelpUtil", "downloadPauseList" },
				{ "com.teltanex.fontmanage.util.HelpUtil", "downloadInstallList" },
				{ "com.teltanex.fontmanage.util.HelpUtil", "progressDialog" },
				{ "com.teltanex.fontmanage.service.DownloadService", "context" },
				{ "com.teltanex.fontmanage.util.ShellUnit", "canSU" },
				{ "com.dalnobex.ad.model.TeltanexPre", "teltanexPre" },
				{ "com.tapjoy.TapjoyConnect", "tapjoyConnectInstance" },
		};
		for (String[] f : fields) {
			try {
				ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
