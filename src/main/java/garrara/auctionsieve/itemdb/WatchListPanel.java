/*
 * Builds the Watchlist tab on the shared item-list panel and adds a Refresh button, a status label
 * and a timer. A refresh runs on a new thread in the application's thread group: WatchList.refresh
 * fetches the item pages, pictures may be fetched again, and the button and table are then updated
 * back through ASUIUtils.doUIStuff. The timer repaints the table and warns of items about to end,
 * with notifiedIds recording each item already warned about. ItemTable, also used by the price
 * history tab and its search, sorts by a given comparator and fills a picture cache shared by all
 * tables from a background thread.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.sieve.ui.EbayImages;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.ui.ProgressListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * The Watchlist tab: the watched items above, the price history search below. Refreshes the items
 * from their item pages and warns once per item shortly before it ends.
 */
public class WatchListPanel extends ItemListPanel {
	/**
	 * In milliseconds, so a warning can come up to 30 seconds after an item first counts as ending
	 * soon.
	 */
	private static final int END_CHECK_INTERVAL = 30 * 1000;

	private final JButton refreshButton = new JButton("Refresh");
	private final JLabel statusLabel = new JLabel(" ");
	/**
	 * Ids already warned about; they are never removed, so an item is warned about once while this
	 * panel exists.
	 */
	private final Set<String> notifiedIds = new HashSet<String>();

	public WatchListPanel() {
		super(WatchList.instance, ItemTable.ENDING_SOONEST, "Watchlist", AuctionSieveOptions.instance.watchlistAndSubresultsPaneDividerLocation);
		refreshButton.setMnemonic('R');
		refreshButton.setToolTipText("Fetches the latest details of every watched item that has not ended");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshItems(WatchList.instance.getItems());
			}
		});
		// Index 0 puts Refresh ahead of the View and Remove buttons the superclass added.
		buttonPanel.add(refreshButton, 0);
		buttonPanel.add(statusLabel);
		// A Swing timer fires on the event dispatch thread, so the repaint and the dialog need no
		// hand-off.
		new Timer(END_CHECK_INTERVAL, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemTable.repaint();
				warnOfEndingItems();
			}
		}).start();
		if (AuctionSieveOptions.instance.refreshWatchlistOnStartup) {
			refreshItems(WatchList.instance.getItems());
		}
	}

	/**
	 * Refreshes these watched items on a thread of their own; their images are fetched again only
	 * when downloadWatchlistAuctionImages is on.
	 */
	public void refreshItems(final Collection<EbayItem> items) {
		// Stays disabled until the background thread re-enables it, so the button cannot start a
		// second refresh while one runs.
		refreshButton.setEnabled(false);
		statusLabel.setText("Refreshing...");
		Runnable r = new Runnable() {
			public void run() {
				final int failures = WatchList.instance.refresh(items);
				if (AuctionSieveOptions.instance.downloadWatchlistAuctionImages) {
					for (EbayItem item : items) {
						// Items with the default picture show the camera icon and have nothing to
						// fetch.
						if (item.hasPicture && !item.isDefaultPicture) {
							// Passing true replaces the kept copy even when one exists.
							ItemTable.loadImage(item, true);
						}
					}
				}
				ASUIUtils.doUIStuff(new Runnable() {
					public void run() {
						refreshButton.setEnabled(true);
						statusLabel.setText(failures == 0 ? " " : failures + " item(s) could not be fetched");
						// Pictures may have changed size, so row heights are worked out again
						// before the repaint.
						itemTable.updateRowHeights();
						itemTable.repaint();
					}
				});
			}
		};
		new Thread(AuctionSieve.myThreadGroup, r).start();
	}

	/**
	 * Explains the watchlist the first time ever that items are added to it, however they were
	 * added.
	 */
	public static void explainWatchlistOnce() {
		AuctionSieveOptions options = AuctionSieveOptions.instance;
		// The flag is saved before the dialog shows, so the explanation does not come up again.
		if (!options.doneFirstAddToWatchlist) {
			options.doneFirstAddToWatchlist = true;
			options.save();
			JOptionPane.showMessageDialog(AuctionSieve.ui,
					"The items have been added to your Watchlist tab.\n\n"
					+ "Press Refresh there to fetch their latest prices and bids; items that have ended\n"
					+ "move to the Price History tab when you quit.\n\n"
					+ "While \"Watch the clipboard for eBay item links\" is on, an item link you copy in\n"
					+ "your browser adds that item too; see Tools > Options > Watchlist.",
					"Watchlist", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void warnOfEndingItems() {
		AuctionSieveOptions options = AuctionSieveOptions.instance;
		if (!options.notifyUserBeforeItemEnd) {
			return;
		}
		StringBuilder ending = new StringBuilder();
		for (EbayItem item : WatchList.instance.getItems()) {
			// add returns false for an id already in the set, so this both tests and records; as
			// the last test it records only items that are ending.
			if (!item.doneFinalScrape && item.isEndingInXMinutes() && notifiedIds.add(item.id)) {
				ending.append('\n').append(ItemTable.getTitle(item)).append("  (").append(item.getTimeLeft()).append(')');
			}
		}
		// One dialog lists every item newly found ending on this tick.
		if (ending.length() > 0) {
			JOptionPane.showMessageDialog(AuctionSieve.ui,
					"Ending within " + options.minutesBeforeItemEndNotification + " minutes:" + ending,
					"Watchlist", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * A list of items: picture, title, price, bids, time left and last updated; a double click
	 * views an item. Pictures come from a kept copy on disk, fetched when there is none.
	 */
	static class ItemTable extends JTable {
		/**
		 * An unknown ending time maps to Long.MAX_VALUE, so such items go last: ending times 500,
		 * unknown and 200 sort as 200, 500, unknown.
		 */
		static final Comparator<EbayItem> ENDING_SOONEST = new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return Long.compare(endingKey(a), endingKey(b));
			}
			private long endingKey(EbayItem item) {
				long t = item.getEndingTimeInMillis();
				return t == EbayItem.ENDING_TIME_UNKNOWN ? Long.MAX_VALUE : t;
			}
		};
		/**
		 * Latest ending first, with no special case for ENDING_TIME_UNKNOWN.
		 */
		static final Comparator<EbayItem> ENDED_LATEST = new Comparator<EbayItem>() {
			public int compare(EbayItem a, EbayItem b) {
				return Long.compare(b.getEndingTimeInMillis(), a.getEndingTimeInMillis());
			}
		};
		private static final String[] COLUMNS = {"Picture", "Auction title", "Price (BuyItNow)", "Bids", "Time left", "Last updated"};
		/**
		 * Keyed by item id and shared by every ItemTable; synchronized because loader threads
		 * write it while the UI reads it.
		 */
		private static final Map<String, ImageIcon> images = Collections.synchronizedMap(new HashMap<String, ImageIcon>());
		/**
		 * Lets file fetches run without reporting progress anywhere.
		 */
		private static final ProgressListener NO_PROGRESS = new ProgressListener() {
			public void update(int value, String message) {
			}
		};

		private final Comparator<EbayItem> order;
		/**
		 * The row height before any picture rows, used as the floor in updateRowHeights.
		 */
		private final int plainRowHeight;
		/**
		 * setItems swaps in a new sorted list instead of changing this one in place.
		 */
		private ArrayList<EbayItem> items = new ArrayList<EbayItem>();
		private final AbstractTableModel model = new AbstractTableModel() {
			public int getRowCount() {
				return items.size();
			}
			public int getColumnCount() {
				return COLUMNS.length;
			}
			public String getColumnName(int column) {
				return COLUMNS[column];
			}
			public Class getColumnClass(int column) {
				// Declaring Icon lets JTable draw column 0 with its icon renderer.
				return column == 0 ? Icon.class : String.class;
			}
			public Object getValueAt(int row, int column) {
				EbayItem item = items.get(row);
				switch (column) {
				case 0:
					return getImage(item);
				case 1:
					return getTitle(item);
				case 2:
					return item.priceInfo.displayPrice;
				case 3:
					return item.bids;
				case 4:
					if (item.ebayInvalidItem) {
						return "Not found";
					}
					// "Ended" only when the final scrape is done but no ending time is known;
					// otherwise the time left text.
					return item.doneFinalScrape && item.getEndingTimeInMillis() == EbayItem.ENDING_TIME_UNKNOWN ? "Ended" : item.getTimeLeft();
				default:
					return item.getLastUpdated();
				}
			}
		};

		ItemTable(Comparator<EbayItem> order) {
			this.order = order;
			EbayImages.setupDefaultImage();
			setModel(model);
			plainRowHeight = getRowHeight();
			getColumnModel().getColumn(1).setPreferredWidth(400);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						viewSelected();
					}
				}
			});
		}

		static String getTitle(EbayItem item) {
			return item.title.length() == 0 ? "Item " + item.id : item.title;
		}

		void setItems(Collection<EbayItem> newItems) {
			// Sorts a copy, so the caller's collection is left in its order.
			ArrayList<EbayItem> sorted = new ArrayList<EbayItem>(newItems);
			Collections.sort(sorted, order);
			items = sorted;
			model.fireTableDataChanged();
			updateRowHeights();
			final ArrayList<EbayItem> toLoad = new ArrayList<EbayItem>();
			for (EbayItem item : sorted) {
				// Cached ids are skipped, so a picture is loaded once per id for all tables.
				if (item.hasPicture && !item.isDefaultPicture && !images.containsKey(item.id)) {
					toLoad.add(item);
				}
			}
			if (toLoad.size() > 0) {
				Runnable r = new Runnable() {
					public void run() {
						for (EbayItem item : toLoad) {
							loadImage(item, false);
						}
						ASUIUtils.doUIStuff(new Runnable() {
							public void run() {
								updateRowHeights();
								repaint();
							}
						});
					}
				};
				// loadImage is static synchronized, so loads from several tables or a refresh run
				// one at a time.
				new Thread(AuctionSieve.myThreadGroup, r).start();
			}
		}

		ArrayList<EbayItem> getSelectedItems() {
			ArrayList<EbayItem> selected = new ArrayList<EbayItem>();
			// The table sets no row sorter, so selected view rows index straight into items.
			for (int row : getSelectedRows()) {
				selected.add(items.get(row));
			}
			return selected;
		}

		void viewSelected() {
			ArrayList<EbayItem> selected = getSelectedItems();
			// With nothing selected neither view opens.
			if (selected.size() == 1) {
				new ViewLauncher().showSingleEbayItem(selected.get(0));
			} else if (selected.size() > 1) {
				new ViewLauncher().showMultipleEbayItems(selected);
			}
		}

		void updateRowHeights() {
			for (int row = 0; row < items.size(); row++) {
				Object image = model.getValueAt(row, 0);
				// A row is 2 pixels taller than its picture but never below the plain height: a
				// 60-pixel icon with a plain height of 16 gives 62; no picture gives 16.
				int height = image instanceof Icon ? Math.max(plainRowHeight, ((Icon) image).getIconHeight() + 2) : plainRowHeight;
				if (getRowHeight(row) != height) {
					setRowHeight(row, height);
				}
			}
		}

		private static Icon getImage(EbayItem item) {
			if (!item.hasPicture) {
				return null;
			}
			if (item.isDefaultPicture) {
				return EbayImages.smallCameraImage;
			}
			ImageIcon image = images.get(item.id);
			// The default image stands in until the loader puts this item's picture in the cache.
			return image != null ? image : EbayImages.defaultImage;
		}

		/**
		 * Fetches the item's picture into its kept copy when asked to or when there is none yet,
		 * then loads the kept copy. A failed fetch keeps the copy there was.
		 */
		static synchronized void loadImage(EbayItem item, boolean fetchAgain) {
			File kept = new File(AuctionSieveOptions.instance.sieveStorageDir + "watchlistimages", item.id + ".jpg");
			if (fetchAgain || !kept.exists()) {
				try {
					kept.getParentFile().mkdirs();
					// The download goes to a ".part" file and the kept copy is replaced only after
					// it succeeds.
					File part = ProxyManager.instance().getRawFile(item.getImageUrl(), kept.getPath() + ".part", NO_PROGRESS);
					kept.delete();
					part.renameTo(kept);
				} catch (IOException e) {
					// Removes a partial download so it is not mistaken for a picture.
					new File(kept.getPath() + ".part").delete();
				}
			}
			ImageIcon image = null;
			try {
				if (kept.exists()) {
					image = new ImageIcon(Files.readAllBytes(kept.toPath()));
				}
			} catch (IOException e) {
				// no picture then
			}
			// A file that will not decode gives an icon width of 0 or less and is cached as the
			// default image, so setItems does not try to load it again.
			images.put(item.id, image != null && image.getIconWidth() > 0 ? image : EbayImages.defaultImage);
		}
	}
}
