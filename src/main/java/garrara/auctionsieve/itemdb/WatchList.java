package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The watched items (watchlist.txt), refreshed from their item pages.
 */
public class WatchList extends ItemListDB {
	public static final WatchList instance = new WatchList();

	private final Object refreshLock = new Object();

	private WatchList() {
		super("watchlist.txt");
	}

	@Override
	protected String getDescription() {
		return "watchlist";
	}

	/**
	 * The items that have had their final scrape or whose ending time has passed.
	 */
	public Set<EbayItem> getEndedItems() {
		Set<EbayItem> ended = new HashSet<EbayItem>();
		for (EbayItem item : getItems()) {
			// hasEnded also catches items whose ending time has passed but whose final page was
			// never fetched.
			if (item.doneFinalScrape || item.hasEnded()) {
				ended.add(item);
			}
		}
		return ended;
	}

	/**
	 * Fetches the item page of each of these items that has not had its final scrape. Stops early
	 * when the thread is interrupted.
	 * @return the number of items whose page could not be fetched
	 */
	public int refresh(Collection<EbayItem> items) {
		int failures = 0;
		// One refresh at a time, so two refresh threads never scrape the same items together.
		synchronized (refreshLock) {
			for (EbayItem item : items) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				if (item.doneFinalScrape) {
					// An ended item's page is not fetched again, and is not counted as a failure.
					continue;
				}
				try {
					ItemPageScraper.refresh(item);
				} catch (IOException e) {
					failures++;
				}
			}
		}
		// Outside the lock and even after an interrupt, so whatever was scraped is saved and
		// shown.
		writeOut();
		fireChanged();
		return failures;
	}
}
