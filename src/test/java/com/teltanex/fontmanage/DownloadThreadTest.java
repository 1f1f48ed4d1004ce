/*
 * Runs DownloadThread on the test thread, and once through DownloadProviderManager's queue, on
 * download -1. That is the factory font from the factory_preferences fixture, saved in state 1 in
 * setUp. The cases are a pause, a resume whose temp file is gone, a disk on which every write
 * fails, and a server that answers every request with 500. The FullDisk shadow and a local SOCKS5
 * proxy produce the last two. Fixtures.state reads the stored state of a font id.
 */
package com.teltanex.fontmanage;

import static com.teltanex.fontmanage.Fixtures.app;
import static com.teltanex.fontmanage.Fixtures.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;

import com.teltanex.fontmanage.download.DownloadProviderManager;
import com.teltanex.fontmanage.download.DownloadThread;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.FileUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** DownloadThread's states: pause, and retries of a failing request. */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

	/**
	 * Rebuilt for each test; its state is checked both on the object and in the database through
	 * state(-1).
	 */
	private Download download;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		Fixtures.launched();
		FontApplication.getInstance().setNotifyClick(true);
		// the factory font -1 (no download count is sent for it), queued as the Download button does
		download = Fixtures.download("factory_preferences", 0);
		download.setDefaultMobilePhoneFontApk("samsung.apk");
		download.setDefaultMobilePhoneFont("Samsung default");
		download.setFontID(-1);
		download.setDownload_state(1);
		AppDBHelp.getInstance(app()).saveDownload(download);
	}

	@Test
	public void pauseGivesState5() {
		download.setTmpAPKPath("/ru_font/font/samsung.tmp");
		// setPause(true) before run ends the thread in state 5, in the object and in the stored
		// row.
		new DownloadThread(app(), new Handler(), download).setPause(true).run();
		assertEquals(5, download.getDownload_state());
		assertEquals(5, state(-1));
	}

	@Test
	public void notificationsTurnedOnAfterQueueingAndATempFileDeletedAfterAPause() throws Exception {
		TestSupport.startServer();
		// Off while the thread is built and on before it runs, so a notice appearing shows the
		// setting is read when the thread runs.
		FontApplication.getInstance().setNotifyClick(false);
		download.setTmpAPKPath("/ru_font/font/samsung.tmp");
		// Despite a current byte of 1000, the assertions below expect the whole file starting from
		// byte 0, with no gap.
		download.setCurrentByte(1000); // paused earlier; the temp file was deleted since
		DownloadThread thread = new DownloadThread(app(), new Handler(), download);
		FontApplication.getInstance().setNotifyClick(true);
		thread.run();
		assertEquals(3, download.getDownload_state());
		assertNotNull(Fixtures.notifications().getNotification(-1));
		// downloaded from the first byte: the whole package, no gap before it
		byte[] tmp = Files.readAllBytes(new File(Fixtures.fontDir(), "samsung.tmp").toPath());
		assertEquals(download.getTotalByte(), tmp.length);
		// A zip signature at offset 0 shows the data begins at the start of the package.
		assertEquals("PK", new String(tmp, 0, 2));
	}

	/** A full disk: the temp file is made, but every write to it fails. */
	@Implements(FileUtil.class)
	public static class FullDisk {
		@Implementation
		protected static RandomAccessFile getRandomAccessFile(String fileName, boolean rewrite) throws IOException {
			// The named file is still created, so checks that it exists succeed.
			new File(fileName).createNewFile();
			// On Linux, /dev/full opens normally but fails every write with an IOException.
			return new RandomAccessFile("/dev/full", "rw");
		}
	}

	@Test
	@Config(instrumentedPackages = "com.teltanex.fontmanage.util", shadows = FullDisk.class)
	public void aFailingDiskWriteFailsTheDownload() throws Exception {
		TestSupport.startServer();
		download.setTmpAPKPath("/ru_font/font/samsung.tmp");
		new DownloadThread(app(), new Handler(), download).run();
		// State 0 marks the failure, both in the object and in the database.
		assertEquals(0, download.getDownload_state());
		assertEquals(0, state(-1));
	}

	/** A SOCKS5 proxy that answers every HTTP request with 500, as a failing server would, running onMarked first for a request holding the marker. */
	static void failEveryRequest(ServerSocket proxy, String marker, Runnable onMarked) {
		// Serves one connection at a time until the proxy socket closes; an IOException then ends
		// the thread, while other IOExceptions move on to the next connection.
		new Thread(() -> {
			while (true) {
				try (Socket s = proxy.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					OutputStream out = s.getOutputStream();
					// Reads the greeting as one short whose low byte is the count of methods,
					// which are then skipped: bytes 5, 1 give 0x0501 & 0xFF = 1.
					in.readFully(new byte[in.readUnsignedShort() & 0xFF]); // version, methods
					// Version 5, no authentication.
					out.write(new byte[] { 5, 0 });
					// Ten bytes: version, command, reserved, address type, four IPv4 bytes and a
					// two-byte port.
					in.readFully(new byte[10]); // CONNECT to an IPv4 address
					// A success reply with a zero IPv4 address and port.
					out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
					int length = 0;
					StringBuilder request = new StringBuilder();
					// Reads header lines up to the blank line and appends each to request.
					for (String line; !(line = in.readLine()).isEmpty(); request.append(line)) {
						if (line.toLowerCase().startsWith("content-length:")) {
							// 15 is the length of "content-length:".
							length = Integer.parseInt(line.substring(15).trim());
						}
					}
					byte[] body = new byte[length];
					in.readFully(body);
					// The marker may sit in the request line, a header or the body, and only a
					// matching request runs onMarked.
					if (request.append(new String(body)).indexOf(marker) >= 0) {
						onMarked.run();
					}
					// Every request gets 500 with an empty body, and the connection is closed.
					out.write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
				} catch (IOException e) {
					if (proxy.isClosed()) {
						return;
					}
				}
			}
		}).start();
	}

	@Test
	public void aFailingRequestIsTriedSixTimesThenTheDownloadFails() throws Exception {
		String fault = app().getString(R.string.notification_download_fault_ticker, "Samsung default");
		AtomicInteger requests = new AtomicInteger();
		// Saved and restored in finally, so later tests see the earlier proxy setting.
		String proxyPort = System.getProperty("socksProxyPort");
		// Port 0 takes any free port on loopback.
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			failEveryRequest(proxy, "samsung.apk", requests::incrementAndGet);
			System.setProperty("socksProxyPort", String.valueOf(proxy.getLocalPort()));
			DownloadProviderManager manager = DownloadProviderManager.getInstance(app());
			manager.requestDownload(download);
			// the download queue has one thread: a task queued behind the download runs once it is over
			((ExecutorService) ReflectionHelpers.getField(manager, "service")).submit(() -> { }).get();
		} finally {
			System.setProperty("socksProxyPort", proxyPort);
		}
		// Six requests for samsung.apk, each answered with 500, before the download is given up.
		assertEquals(6, requests.get());
		assertEquals(0, state(-1));
		assertEquals(fault, Fixtures.notifications().getNotification(-1).tickerText.toString());
		// The failed task is removed from the manager's task map.
		assertFalse(DownloadProviderManager.getInstance(app()).getTaskMap().containsKey(-1));
	}
}
