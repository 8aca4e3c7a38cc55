package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbaySite;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Watches the system clipboard, while watchClipboard is on, for a copied eBay item link and adds
 * that item to the watchlist.
 */
public class ClipboardWatcher implements ActionListener {
	/**
	 * The clipboard is checked every this many milliseconds.
	 */
	private static final int CHECK_INTERVAL = 1000;
	/**
	 * Group 1 is the host, any name ending in ebay. plus one or two labels; group 2 is the path
	 * and query. The whole trimmed text must match, so a link inside other text is not taken.
	 */
	private static final Pattern LINK = Pattern.compile(
			"(?:https?://)?((?:[a-z0-9-]+\\.)*ebay\\.[a-z]+(?:\\.[a-z]+)?)(?::\\d+)?(/\\S*)", Pattern.CASE_INSENSITIVE);
	/**
	 * The digits must end the text or be followed by / ? & # or ;, so "item=123abc" gives no id.
	 */
	private static final Pattern ITEM_ID = Pattern.compile(
			"(?:/itm/(?:[^/?#]+/)?|[?&;]item=|[?&;]icep_item=)(\\d+)(?=$|[/?&#;])", Pattern.CASE_INSENSITIVE);

	private static ClipboardWatcher instance;

	/**
	 * A Swing timer calls actionPerformed on the event thread, so the dialog there can be shown
	 * directly.
	 */
	private final Timer timer = new Timer(CHECK_INTERVAL, this);
	private String lastText;
	/**
	 * While the modal dialog is open, the event thread keeps running timer ticks. This flag makes
	 * those ticks return at once.
	 */
	private boolean asking;

	public static synchronized ClipboardWatcher getInstance() {
		if (instance == null) {
			instance = new ClipboardWatcher();
		}
		return instance;
	}

	/**
	 * Starts or stops watching as watchClipboard says. What the clipboard holds when watching
	 * starts is not added.
	 */
	public void checkState() {
		if (AuctionSieveOptions.instance.watchClipboard) {
			if (!timer.isRunning()) {
				// The current text is remembered so that whatever was copied before watching began
				// is not offered.
				lastText = getClipboardText();
				timer.start();
			}
		} else {
			timer.stop();
		}
	}

	/**
	 * @return the item id of an eBay item link (".../itm/ID", ".../itm/title/ID", "item=ID" or
	 *         "icep_item=ID" on any eBay host), or null when the text is no such link
	 */
	public static String getItemId(String text) {
		Matcher link = LINK.matcher(text == null ? "" : text.trim());
		if (!link.matches()) {
			return null;
		}
		Matcher id = ITEM_ID.matcher(link.group(2));
		// The first id in the path is taken: "ebay.com/itm/Some-title/1234567" gives "1234567".
		return id.find() ? id.group(1) : null;
	}

	/**
	 * @return the site whose host name the link's host ends with, or the default site
	 */
	public static EbaySite getEbaySite(String text) {
		Matcher link = LINK.matcher(text == null ? "" : text.trim());
		EbaySite best = null;
		if (link.matches()) {
			String host = link.group(1).toLowerCase();
			for (EbaySite site : EbaySite.VALUES) {
				String siteHost = site.getHostName();
				if ((host.equals(siteHost) || host.endsWith("." + siteHost))
						&& (best == null || siteHost.length() > best.getHostName().length())) {
					best = site;
				}
			}
		}
		// An eBay host that matches no site in VALUES gives the default site.
		return best != null ? best : EbaySite.defaultEbaySite;
	}

	/**
	 * @return a new item holding only the link's id and site, or null when the text is no item link
	 */
	public static EbayItem createItem(String text) {
		String id = getItemId(text);
		if (id == null) {
			return null;
		}
		EbayItem item = new EbayItem();
		item.id = id;
		item.ebaySite = getEbaySite(text);
		// The new item holds only its id and site, and its update time is marked unknown.
		item.setLastUpdated(EbayItem.LAST_UPDATED_UNKNOWN);
		return item;
	}

	public void actionPerformed(ActionEvent e) {
		String text = getClipboardText();
		// Copying the same text again is ignored until something else is copied.
		if (asking || text == null || text.equals(lastText)) {
			return;
		}
		// The text is recorded before the checks below, so a non-link or an item already watched
		// is not looked at again every second.
		lastText = text;
		EbayItem item = createItem(text);
		if (item == null || WatchList.instance.containsId(item.id)) {
			return;
		}
		AuctionSieveOptions options = AuctionSieveOptions.instance;
		if (!options.autoAddToWatchlist) {
			// Set before showing the dialog, which blocks until it is answered.
			asking = true;
			int answer = JOptionPane.showConfirmDialog(AuctionSieve.ui,
					"Add the eBay item " + item.id + " you copied to your watchlist?",
					"Add to Watchlist?", JOptionPane.YES_NO_OPTION);
			asking = false;
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// The watchlist and its panel take a set, so the single item goes in a set of one.
		Set<EbayItem> items = new HashSet<EbayItem>();
		items.add(item);
		WatchList.instance.addEbayItems(items);
		AuctionSieve.ui.watchListPanel.refreshItems(items);
		WatchListPanel.explainWatchlistOnce();
	}

	private static String getClipboardText() {
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Contents that are not text, such as an image, give null and are ignored.
			if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return null;
			}
			return (String) clipboard.getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			// the clipboard is busy or holds no text
			return null;
		}
	}
}
