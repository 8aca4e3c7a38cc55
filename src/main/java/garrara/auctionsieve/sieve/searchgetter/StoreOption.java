package garrara.auctionsieve.sieve.searchgetter;

/**
 * The buying formats a search can be limited to. urlCode is sent as "saobfmts"; an option that
 * uses the extra parameter also sends "LH_IncludeSIF" with extraParameterValue.
 */
public class StoreOption
{
	/**
	 * Several options share a urlCode. Only BINS sets extraParameterValue, and ALL_ITEMS and SALE
	 * are not among the combo's choices.
	 */
	public static final StoreOption ALL_ITEMS = new StoreOption("All items", "insif", null);
	public static final StoreOption AUCTIONS = new StoreOption("Auction", "exsif", null);
	public static final StoreOption BINS = new StoreOption("Buy It Now", "insif", "1");
	public static final StoreOption AUCTION_AND_BINS = new StoreOption("Auction with Buy It Now", "exsif", null);
	public static final StoreOption CLASSIFIED = new StoreOption("Classified Ads", "exsif", null);
	/**
	 * Only read from older saved searches: SearchGetter turns it into the "sale items" option, and
	 * getValue gives ALL_ITEMS for it.
	 */
	public static final StoreOption SALE = new StoreOption("Sale", "insif", null);

	/**
	 * The choices of the "Must be" combo box; ALL_ITEMS is what an unticked box means.
	 */
	public static final StoreOption[] allStoreOptions = new StoreOption[] {AUCTIONS, BINS, AUCTION_AND_BINS, CLASSIFIED};

	public final String displayString;
	public final String urlCode;
	public final String extraParameterValue;

	/**
	 * The constructor is private, so these constants are the only instances and can be compared by
	 * identity.
	 */
	private StoreOption(String displayString, String urlCode, String extraParameterValue)
	{
		this.displayString = displayString;
		this.urlCode = urlCode;
		this.extraParameterValue = extraParameterValue;
	}

	public boolean usesExtraParameter()
	{
		return extraParameterValue != null;
	}

	/**
	 * The option with this display string; ALL_ITEMS when none of the combo's choices has it.
	 */
	public static StoreOption getValue(String displayString)
	{
		// Only the combo's choices are searched. "All items", "Sale", an unknown string or null
		// all give ALL_ITEMS.
		for (StoreOption storeOption : allStoreOptions)
		{
			if (storeOption.displayString.equals(displayString))
				return storeOption;
		}
		return ALL_ITEMS;
	}

	public String toString()
	{
		return displayString;
	}
}
