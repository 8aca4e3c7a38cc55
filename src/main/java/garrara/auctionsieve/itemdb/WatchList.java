package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The watched items (watchlist.txt), refreshed from their item pages. Each change is written out
 * and told to the listeners.
 */
public class WatchList extends EbayItemDB {
	public static final WatchList instance = new WatchList();

	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private final Object refreshLock = new Object();

	private WatchList() {
		super("watchlist.txt");
	}

	@Override
	protected String getDescription() {
		return "watchlist";
	}

	public int getCount() {
		return ebayItemSet.size();
	}

	public ArrayList<EbayItem> getItems() {
		synchronized (ebayItemSet) {
			return new ArrayList<EbayItem>(ebayItemSet);
		}
	}

	public boolean containsId(String id) {
		for (EbayItem item : getItems()) {
			if (item.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the items whose ids are not on the watchlist yet.
	 */
	public void addEbayItems(Set<EbayItem> items) {
		for (EbayItem item : items) {
			if (!containsId(item.id)) {
				ebayItemSet.add(item);
			}
		}
		writeOut();
		fireChanged();
	}

	public void removeEbayItems(Set<EbayItem> items) {
		ebayItemSet.removeAll(items);
		writeOut();
		fireChanged();
	}

	/**
	 * The items that have had their final scrape or whose ending time has passed.
	 */
	public Set<EbayItem> getEndedItems() {
		Set<EbayItem> ended = new HashSet<EbayItem>();
		for (EbayItem item : getItems()) {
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
		synchronized (refreshLock) {
			for (EbayItem item : items) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				if (item.doneFinalScrape) {
					continue;
				}
				try {
					ItemPageScraper.refresh(item);
				} catch (IOException e) {
					failures++;
				}
			}
		}
		writeOut();
		fireChanged();
		return failures;
	}

	public synchronized void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListeners() {
		listeners.clear();
	}

	private void fireChanged() {
		ArrayList<ChangeListener> copy;
		synchronized (this) {
			copy = new ArrayList<ChangeListener>(listeners);
		}
		for (ChangeListener listener : copy) {
			listener.stateChanged(new ChangeEvent(this));
		}
	}
}
