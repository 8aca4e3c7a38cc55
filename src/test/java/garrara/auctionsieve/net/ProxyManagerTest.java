/*
 * Checks ProxyManager against the proxy settings held in the shared AuctionSieveOptions instance.
 * A request fails when the proxy port has no listener, and pages and files load through the port
 * StandIn.start leaves in the options. A host that cannot resolve fails once useProxy is off. A
 * second test acts as the proxy on a loopback socket and reads the request head. The option fields
 * are captured when the test instance is built and put back after each test, because every test
 * changes that one instance.
 */
package garrara.auctionsieve.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.StandIn;
import garrara.ui.ProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProxyManagerTest {

	private final File image = new File("target/proxy-test-image.jpg");
	private final AuctionSieveOptions options = AuctionSieveOptions.getInstance();
	/**
	 * Captured before any test body runs, so restoreOptions can put the shared options back.
	 */
	private final boolean useProxy = options.useProxy;
	private final String proxyHost = options.proxyHost;
	private final String proxyPort = options.proxyPort;

	@AfterEach
	void restoreOptions() {
		options.useProxy = useProxy;
		options.proxyHost = proxyHost;
		options.proxyPort = proxyPort;
		// Credentials are cleared rather than restored, since only the second test sets them.
		options.username = "";
		options.password = "";
		image.delete();
	}

	@Test
	void requestsGoThroughTheProxyTheOptionsNameAndDirectWhenItIsOff() throws Exception {
		StandIn.start();
		// The port StandIn.start leaves in the options is kept so it can be put back after the
		// refused-connection check.
		String standInPort = options.proxyPort;
		ProxyManager proxyManager = ProxyManager.instance();

		// freePort closes its socket before returning, so nothing listens on this port and the
		// request throws.
		options.proxyPort = String.valueOf(freePort());
		assertThrows(IOException.class, () -> proxyManager.getRawHtml("http://www.ebay.com/sch/i.html?satitle=lamp"));
		options.proxyPort = standInPort;

		assertTrue(proxyManager.getRawHtml("http://www.ebay.com/sch/i.html?satitle=lamp&frpp=50&sorecordstoskip=0").html.contains("class=\"sresult\""));
		// A one-element array lets the anonymous listener store the last count it is given, which
		// must equal the saved file's length.
		final int[] bytes = new int[1];
		proxyManager.getRawFile("http://thumbs.ebaystatic.com/m/mABC123/140.jpg", image.getPath(), new ProgressListener() {
			public void update(int value, String message) {
				bytes[0] = value;
			}
		});
		assertTrue(bytes[0] > 0 && image.length() == bytes[0]);
		// a host no resolver knows is still answered by the proxy, and not reached without it
		proxyManager.getRawHtml("http://www.nowhere.invalid/");
		options.useProxy = false;
		assertThrows(IOException.class, () -> proxyManager.getRawHtml("http://www.nowhere.invalid/"));
	}

	@Test
	void aUserNameSendsTheCredentialsToTheProxy() throws Exception {
		// Port 0 lets the system pick a free loopback port, which the options then name as the
		// proxy.
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Stops accept from hanging the build if no request arrives.
			proxy.setSoTimeout(20000);
			options.useProxy = true;
			options.useSocksProxy = false;
			options.proxyHost = "127.0.0.1";
			options.proxyPort = String.valueOf(proxy.getLocalPort());
			options.username = "sieve user";
			options.password = "pa:ss\u00e9";
			// The request runs on its own thread because this thread must accept and answer it.
			FutureTask<String> request = new FutureTask<String>(() -> ProxyManager.instance().getRawHtml("http://www.ebay.co.uk/itm/110000000001").html);
			new Thread(request).start();

			StringBuilder head = new StringBuilder();
			try (Socket socket = proxy.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads the request head up to the blank line that ends it; ISO-8859-1 maps each
				// byte to one char.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
					head.append(line).append('\n');
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nseen".getBytes(StandardCharsets.ISO_8859_1));
			}
			// The single body line comes back with a trailing newline.
			assertEquals("seen\n", request.get(20, TimeUnit.SECONDS));
			assertTrue(head.toString().startsWith("GET http://www.ebay.co.uk/itm/110000000001 HTTP/1.1\n"), head.toString());
			// Basic credentials are user, colon and password, in UTF-8 and then Base64; the colon
			// and accented letter in the password must pass through unchanged.
			String credentials = Base64.getEncoder().encodeToString("sieve user:pa:ss\u00e9".getBytes(StandardCharsets.UTF_8));
			assertTrue(head.toString().contains("\nProxy-Authorization: Basic " + credentials + "\n"), head.toString());
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
