package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An item list kept in the sieve storage folder (the watchlist or the price history): each item id
 * is held once, and each change is written out and told to the listeners.
 */
public abstract class ItemListDB extends EbayItemDB {
	/**
	 * Only touched while holding this object's lock; fireChanged works on a copy.
	 */
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	protected ItemListDB(String filename) {
		super(filename);
	}

	public int getCount() {
		return ebayItemSet.size();
	}

	/**
	 * A copy taken under the set's lock, so callers may iterate it while other threads change the
	 * list.
	 */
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
	 * Adds the items whose ids are not in the list yet.
	 */
	public void addEbayItems(Set<EbayItem> items) {
		// An id already in the list keeps its old item; a second item with the same id in this set
		// is skipped as well.
		for (EbayItem item : items) {
			if (!containsId(item.id)) {
				ebayItemSet.add(item);
			}
		}
		// Written out and fired even when nothing was added.
		writeOut();
		fireChanged();
	}

	public void removeEbayItems(Set<EbayItem> items) {
		ebayItemSet.removeAll(items);
		writeOut();
		fireChanged();
	}

	public synchronized void addListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListeners() {
		listeners.clear();
	}

	protected void fireChanged() {
		ArrayList<ChangeListener> copy;
		// Copied under the lock and called outside it, so a listener that adds or clears listeners
		// does not disturb this loop.
		synchronized (this) {
			copy = new ArrayList<ChangeListener>(listeners);
		}
		for (ChangeListener listener : copy) {
			listener.stateChanged(new ChangeEvent(this));
		}
	}
}
