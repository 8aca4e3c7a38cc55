package garrara.auctionsieve.itemdb;

/**
 * The ended items (pricehistory.txt) that were moved here from the watchlist.
 */
public class PriceHistory extends ItemListDB {
	/**
	 * The only instance; the private constructor keeps it so.
	 */
	public static final PriceHistory instance = new PriceHistory();

	private PriceHistory() {
		super("pricehistory.txt");
	}

	@Override
	protected String getDescription() {
		return "price history";
	}
}
