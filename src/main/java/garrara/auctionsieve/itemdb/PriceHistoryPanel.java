/*
 * Builds the Price History tab by handing the price history list, a latest-ended-first order and
 * the kept divider location to the shared item-list panel, and holds the word search shown in the
 * lower pane of each item-list tab. Each search takes a fresh copy of the price history items,
 * filters them through findItems, lists the matches in a table of its own and reports their count
 * and average price.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The Price History tab: the ended items above, a word search over them below.
 */
public class PriceHistoryPanel extends ItemListPanel {
	public PriceHistoryPanel() {
		super(PriceHistory.instance, WatchListPanel.ItemTable.ENDED_LATEST, "Price History", AuctionSieveOptions.instance.pricehistoryAndSubresultsPaneDividerLocation);
	}

	/**
	 * The word search: the items whose titles hold every one of the words (any case). No words
	 * find nothing.
	 */
	public static ArrayList<EbayItem> findItems(Collection<EbayItem> items, String words) {
		ArrayList<EbayItem> found = new ArrayList<EbayItem>();
		// Trimming first means only blank input can make an empty first element: "  " trims to "",
		// which splits to [""], while " old  clock " gives ["old", "clock"].
		String[] wordList = words.trim().toLowerCase().split("\\s+");
		if (wordList[0].length() == 0) {
			return found;
		}
		for (EbayItem item : items) {
			boolean matches = true;
			for (String word : wordList) {
				// Keeps testing the remaining words after a miss; the result still needs every
				// word to match.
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
			// Enter in the field and the button run the same search.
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
			// Always searches the price history, including from the Watchlist tab's lower pane.
			ArrayList<EbayItem> matches = findItems(PriceHistory.instance.getItems(), wordsField.getText());
			matchTable.setItems(matches);
			// An empty average drops the price part, leaving just the count, e.g. "0 matching
			// item(s)".
			String average = EbayItem.averagePriceMultipleCurrencies(matches);
			averageLabel.setText(matches.size() + " matching item(s)"
					+ (average.length() > 0 ? ", average price of those with bids: " + average : ""));
		}
	}
}
