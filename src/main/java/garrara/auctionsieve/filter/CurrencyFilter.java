package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.PriceInfo;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class CurrencyFilter extends IsIsntTextFilter {

	private String currency;

	public JComponent createUI() {
		JTextField currencyTextField = new JTextField(4);
		currencyTextField.setToolTipText("The currency as the prices show it, such as $, £ or EUR");
		return createUI("Currency", currencyTextField, "currency");
	}

	/**
	 * Valid when a currency is given.
	 */
	protected boolean readText(String text) {
		// isValid has already trimmed the text. Spaces inside it, as in "US $", must match the
		// item's currency as it stands.
		currency = text;
		return currency.length() > 0;
	}

	/**
	 * The currency is what comes before the digits of the price (of the Buy It Now price when the
	 * item is not an auction); case and spaces do not count.
	 */
	protected boolean hasText(EbayItem i) {
		PriceInfo priceInfo = i.priceInfo;
		// Non-auctions take their currency from the Buy It Now price text: whatever comes before
		// the digits, trimmed below.
		String itemCurrency = priceInfo.isAnAuction() ? priceInfo.currencyPrefix : PriceInfo.getCurrencyPrefix(priceInfo.buyItNowPrice);
		return itemCurrency.trim().equalsIgnoreCase(currency);
	}

	public static String getName() {
		return "Currency";
	}

	public static String getDescription() {
		return "the item's price is (or is not) in the given currency, such as $, £ or EUR.";
	}

}
