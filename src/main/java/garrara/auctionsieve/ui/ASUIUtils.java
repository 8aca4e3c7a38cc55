package garrara.auctionsieve.ui;

import edu.stanford.ejalbert.BrowserLauncher;
import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Swing helpers used across the program: link labels, browser launching and running work on the
 * event thread.
 */
public class ASUIUtils {

	/**
	 * The url is also the label's text.
	 */
	public static JLabel createLinkJLabel(String url) {
		return createLinkJLabel(url, url);
	}

	/**
	 * A blue label with a hand cursor; a click opens the url in the browser on a thread of
	 * AuctionSieve.myThreadGroup.
	 */
	public static JLabel createLinkJLabel(String text, final String url) {
		JLabel label = new JLabel(text);
		label.setForeground(Color.BLUE);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.setToolTipText(url);
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Runnable r = new Runnable() {
					public void run() {
						try {
							launchBrowser(url);
						} catch (IOException ioe) {
							AuctionSieve.showGenericExceptionMessage("trying to load your browser", ioe);
						}
					}
				};
				// The browser starts on its own thread so the event thread is not held up; a
				// failure is only reported by message.
				new Thread(AuctionSieve.myThreadGroup, r).start();
			}
		});
		return label;
	}

	/**
	 * Runs the runnable on the event thread: at once when called there, otherwise queued.
	 */
	public static void doUIStuff(Runnable runnable) {
		// On the event thread the runnable has finished when this returns; from any other thread
		// this returns before it runs.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Tries the desktop browse/open action first, unless the options ask for the old launcher;
	 * when that is not used or cannot handle the url, BrowserLauncher opens it.
	 */
	public static void launchBrowser(String url) throws IOException {
		try {
			if (!AuctionSieveOptions.getInstance().alwaysUseOldSkoolLauncher) {
				if (Java6Util.openURL(url))
					return;
			}
			BrowserLauncher.openURL(url);
		} catch (IOException e) {
			// IOExceptions pass through unchanged; anything else is wrapped with the url and kept
			// as the cause, so callers handle a single exception type.
			throw e;
		} catch (Exception e) {
			throw new IOException("Could not open " + url + " : " + e, e);
		}
	}
}
