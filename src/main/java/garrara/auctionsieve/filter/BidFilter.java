/*
 * Compares an item's bid count with a whole number the user gives, reusing AmountFilter's UI and
 * comparison but reading the field as bids, not cents.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BidFilter extends AmountFilter {

	private static final String[] comparisonOptions = { "more than", "fewer than", "exactly" };
	/**
	 * Matches comparisonOptions by index, e.g. index 1 "fewer than" gives LESS.
	 */
	private static final int[] comparisons = { MORE, LESS, EXACTLY };

	public JComponent createUI() {
		JPanel filterPanel = createUI("Has", comparisonOptions, comparisons, new JTextField("0", 4), "bids");
		filterPanel.add(new JLabel("bids"));
		return filterPanel;
	}

	/**
	 * A whole number of 0 or more.
	 */
	protected long parseAmount(String text) {
		// Text such as "3.5" throws NumberFormatException, which isValid treats as an invalid
		// filter.
		int bids = Integer.parseInt(text);
		if (bids < 0)
			throw new NumberFormatException("fewer than 0 bids: " + text);
		return bids;
	}

	protected long getItemAmount(EbayItem i) {
		return i.bidsInt;
	}

	public static String getName() {
		return "Number of Bids";
	}

	public static String getDescription() {
		return "the item has more than, fewer than or exactly the given number of bids.";
	}

}
