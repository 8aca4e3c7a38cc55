/*
 * Compares an item's price in cents with the user's money amount, through AmountFilter.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;

import javax.swing.JComponent;

public class PriceFilter extends AmountFilter {

	public JComponent createUI() {
		return createMoneyUI("Price");
	}

	protected long getItemAmount(EbayItem i) {
		// A non-auction item is judged by its Buy It Now price instead of priceInCents.
		return i.priceInfo.isAnAuction() ? i.priceInfo.priceInCents : i.priceInfo.buyItNowPriceInCents;
	}

	public static String getName() {
		return "Price";
	}

	public static String getDescription() {
		return "the item's price (its Buy It Now price when it is not an auction) is less than or more than the given amount.";
	}

}
