/*
 * Keeps items that have a Buy It Now price less or more than the user's amount; AmountFilter
 * builds the UI, reads the amount in cents and compares.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;

import javax.swing.JComponent;

public class BINFilter extends AmountFilter {

	public JComponent createUI() {
		return createMoneyUI("Buy It Now price");
	}

	/**
	 * An item without Buy It Now fails here, so its price is never compared.
	 */
	public boolean matchesCriteria(EbayItem i) {
		return i.priceInfo.hasBuyItNow && super.matchesCriteria(i);
	}

	protected long getItemAmount(EbayItem i) {
		return i.priceInfo.buyItNowPriceInCents;
	}

	public static String getName() {
		return "Buy It Now Price";
	}

	public static String getDescription() {
		return "the item has a Buy It Now price, and it is less than or more than the given amount.";
	}

}
