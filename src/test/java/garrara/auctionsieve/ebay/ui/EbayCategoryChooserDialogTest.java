/*
 * Checks that opening the category chooser for EbaySite.UK sends exactly one top-category request.
 * The test points the shared proxy options at a local ServerSocket and opens the dialog on a
 * second thread. It answers every connection that arrives with a small category list, then puts
 * the proxy options back.
 */
package garrara.auctionsieve.ebay.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbaySite;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EbayCategoryChooserDialogTest {

	/**
	 * A proxy here holds the first category request until a second one comes or two seconds pass,
	 * then answers each. The dialog itself cannot be shown headless, so opening it ends there.
	 */
	@Test
	void openingForAnotherSiteLoadsItsTopCategoriesOnce() throws Exception {
		// These values are saved so the finally block can restore the shared options.
		AuctionSieveOptions options = AuctionSieveOptions.getInstance();
		boolean useProxy = options.useProxy;
		String proxyHost = options.proxyHost;
		String proxyPort = options.proxyPort;
		List<Socket> requests = new ArrayList<Socket>();
		// Port 0 picks a free port. A backlog of 5 lets a second connection queue while the first
		// one is held unanswered.
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			options.useProxy = true;
			options.useSocksProxy = false;
			options.proxyHost = "127.0.0.1";
			options.proxyPort = String.valueOf(proxy.getLocalPort());
			// HeadlessException is returned as the task's value rather than thrown, so get below
			// yields it instead of an ExecutionException.
			FutureTask<Object> open = new FutureTask<Object>(() -> {
				try {
					return EbayCategoryChooserDialog.displayAndGetCategoryForSearch(null, EbaySite.UK);
				} catch (HeadlessException e) {
					return e;
				}
			});
			new Thread(open).start();
			// The test allows up to 20 seconds for the first request and then only 2 seconds for a
			// second one, which it expects never to come.
			proxy.setSoTimeout(20000);
			requests.add(proxy.accept());
			proxy.setSoTimeout(2000);
			try {
				requests.add(proxy.accept());
			} catch (SocketTimeoutException onlyOne) {
			}
			for (Socket socket : requests) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads and discards the request headers up to the blank line that ends them.
				// ISO_8859_1 maps each byte to one character.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				// Content-Length 11 is the byte count of "1.Antiques\n": ten characters plus the
				// newline.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\nConnection: close\r\n\r\n1.Antiques\n".getBytes(StandardCharsets.ISO_8859_1));
				socket.close();
			}
			assertInstanceOf(HeadlessException.class, open.get(20, TimeUnit.SECONDS));
			// The count is checked only after both waits and the answers, so a duplicate request
			// would have made it 2.
			assertEquals(1, requests.size());
		} finally {
			options.useProxy = useProxy;
			options.proxyHost = proxyHost;
			options.proxyPort = proxyPort;
		}
	}
}
