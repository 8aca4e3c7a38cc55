package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Price History tab: the ended items above, a word search over them below.
 */
public class PriceHistoryPanel extends JPanel {
	public JSplitPane resultsPane;
	private final WatchListPanel.ItemTable itemTable = new WatchListPanel.ItemTable(WatchListPanel.ItemTable.ENDED_LATEST);

	public PriceHistoryPanel() {
		super(new BorderLayout());
		JButton viewButton = new JButton("View selected");
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemTable.viewSelected();
			}
		});
		JButton removeButton = new JButton("Remove selected");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PriceHistory.instance.removeEbayItems(new HashSet<EbayItem>(itemTable.getSelectedItems()));
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(viewButton);
		buttonPanel.add(removeButton);
		JPanel itemsPanel = new JPanel(new BorderLayout());
		itemsPanel.add(buttonPanel, BorderLayout.NORTH);
		itemsPanel.add(new JScrollPane(itemTable), BorderLayout.CENTER);

		resultsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, itemsPanel, new SearchPanel());
		resultsPane.setResizeWeight(0.7);
		resultsPane.setOneTouchExpandable(true);
		if (AuctionSieveOptions.instance.pricehistoryAndSubresultsPaneDividerLocation != -1) {
			resultsPane.setDividerLocation(AuctionSieveOptions.instance.pricehistoryAndSubresultsPaneDividerLocation);
		}
		add(resultsPane, BorderLayout.CENTER);

		itemTable.setItems(PriceHistory.instance.getItems());
		PriceHistory.instance.addListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ASUIUtils.doUIStuff(new Runnable() {
					public void run() {
						itemTable.setItems(PriceHistory.instance.getItems());
						AuctionSieve.ui.updateTabTitle(PriceHistoryPanel.this, "Price History (" + PriceHistory.instance.getCount() + ")");
					}
				});
			}
		});
	}

	/**
	 * The word search: the items whose titles hold every one of the words (any case). No words
	 * find nothing.
	 */
	public static ArrayList<EbayItem> findItems(Collection<EbayItem> items, String words) {
		ArrayList<EbayItem> found = new ArrayList<EbayItem>();
		String[] wordList = words.trim().toLowerCase().split("\\s+");
		if (wordList[0].length() == 0) {
			return found;
		}
		for (EbayItem item : items) {
			boolean matches = true;
			for (String word : wordList) {
				matches &= item.titleContains(word);
			}
			if (matches) {
				found.add(item);
			}
		}
		return found;
	}

	/**
	 * The sub-results: a word search over the price history, listing the matching items and
	 * their average price.
	 */
	static class SearchPanel extends JPanel {
		private final JTextField wordsField = new JTextField(25);
		private final JLabel averageLabel = new JLabel(" ");
		private final WatchListPanel.ItemTable matchTable = new WatchListPanel.ItemTable(WatchListPanel.ItemTable.ENDED_LATEST);

		SearchPanel() {
			super(new BorderLayout());
			JButton searchButton = new JButton("Search price history");
			ActionListener search = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					search();
				}
			};
			wordsField.addActionListener(search);
			searchButton.addActionListener(search);
			JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			searchPanel.add(new JLabel("Words:"));
			searchPanel.add(wordsField);
			searchPanel.add(searchButton);
			searchPanel.add(averageLabel);
			add(searchPanel, BorderLayout.NORTH);
			add(new JScrollPane(matchTable), BorderLayout.CENTER);
		}

		private void search() {
			ArrayList<EbayItem> matches = findItems(PriceHistory.instance.getItems(), wordsField.getText());
			matchTable.setItems(matches);
			String average = EbayItem.averagePriceMultipleCurrencies(matches);
			averageLabel.setText(matches.size() + " matching item(s)"
					+ (average.length() > 0 ? ", average price of those with bids: " + average : ""));
		}
	}
}
