package garrara.auctionsieve.sieve.searchgetter;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.EbayUrl;
import garrara.auctionsieve.ebay.PreferredLocationList;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.sieve.Getter;
import garrara.io.HBProperties;
import garrara.util.NetUtils;
import garrara.util.StringUtils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Builds the search URL from the user's options and rewrites the forwarded page URL so those
 * options survive the redirect.
 */
public class SearchGetter implements Getter
{
	public static final String[] searchTermTypes = new String[] {"All of these words", "Any of these words", "Exact phrase"};
	public static final String[] sellerExclusionTypes = new String[] {"Exclude", "Include"};

	public String searchTerm = "";
	public String searchTermType = searchTermTypes[0];
	public boolean includeDescription;
	public String excludeWords = "";     // space separated string
	public String sellerExclusionOption = sellerExclusionTypes[0];
	public String sellerExclusionIds = "";
	public EbaySite ebaySite = EbaySite.defaultEbaySite;
	public StoreOption storeOption = StoreOption.ALL_ITEMS;
	public ArrayList<Category> categories = new ArrayList<Category>();    // can be empty
	public String minPrice = "";
	public String maxPrice = "";
	public boolean includeStoreItems;
	public boolean onlyPayPal;
	public boolean quantityGreaterThanOne;
	public boolean saleItems;
	public boolean freeShipping;
	public boolean completedItems;
	public boolean bestOffer;

	private String urlPrefix;
	public final SearchOptionLocation searchOptionLocation = new SearchOptionLocation();
	private AuctionEndingTime currentAuctionEndingTimeBeingUsed;
	public ConditionOptions conditionOptions = new ConditionOptions();

	public SearchGetter()
	{
	}

	/**
	 * Returns 1, 2 or 3, sent as "search_option"; any unrecognised type string counts as 1, all
	 * words.
	 */
	public int getSearchTermType()
	{
		if (searchTermType.equals(searchTermTypes[1]))
			return 2;

		if (searchTermType.equals(searchTermTypes[2]))
			return 3;

		return 1;
	}

	/**
	 * "Any" wraps the words as a comma list, e.g. "red car" becomes "(red, car)"; "Exact phrase"
	 * quotes the whole term. Exclusions are appended after either form.
	 */
	public String getFullSearchTerm()
	{
		String term = searchTerm;

		if (getSearchTermType() == 2)
		{
			StringTokenizer st = new StringTokenizer(searchTerm, " ");
			StringBuilder termBlock = new StringBuilder();
			termBlock.append('(');
			boolean isFirst = true;
			while (st.hasMoreTokens())
			{
				if (!isFirst)
					termBlock.append(", ");
				else
					isFirst = false;
				termBlock.append(st.nextToken());
			}
			termBlock.append(')');
			term = termBlock.toString();
		}

		else if (getSearchTermType() == 3)
		{
			term = '"' + searchTerm + '"';
		}

		// Blank or all-space exclusions add nothing, so no bare " -" is ever appended.
		if (excludeWords.trim().length() == 0) return term;

		return term + formatExcludeWords();
	}

	public String getExcludeWords()
	{
		return excludeWords;
	}

	public void setExcludeWords(String excludeWords)
	{
		this.excludeWords = excludeWords;
	}

	/**
	 * Each space starts a new excluded word, e.g. "foo bar" becomes " -foo -bar". Repeated spaces
	 * give empty " -" pieces, since nothing collapses them.
	 */
	private String formatExcludeWords()
	{
		StringBuilder excludeString = new StringBuilder();
		excludeString.append(" -");
		for (int i = 0; i < excludeWords.length(); i++)
		{
			char c = excludeWords.charAt(i);
			if (c == ' ')
				excludeString.append(" -");
			else
				excludeString.append(c);
		}
		return excludeString.toString();
	}

	/**
	 * This is used throughout the habitation of this sieve, to keep the first part of the url in cache.
	 */
	public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime)
	{
		currentAuctionEndingTimeBeingUsed = auctionEndingTime;
		// Holds an empty URL so the error message below has something to print if the real
		// constructor throws.
		EbayUrl sb = new EbayUrl("");

		// some of this is pointless: e-bay will override the exclude list, if anything
		// is in it. however, if the main search string is empty, it will do the search 'exclude'
		// parameter, which it doesn't normally do. so put something in there. seems to work...

		try
		{
			// The URL starts with "exclude=" followed by the first parameter, so the exclude
			// parameter is never left empty.
			sb = new EbayUrl(ebaySite.getSearchString() + "exclude=");
			sb.setParameter("ht", "1");
			addSortingStuff(sb);
			addRequiredStuff(sb);
			addOptionalStuff(sb);
			addCondition(sb);
			addNewOptions(sb);
			for (Category category : categories)
				sb.setParameter("sacategory", category.id);
			addAvailability(sb);
			sb.setParameter("satitle", NetUtils.urlEncode(getFullSearchTerm()));
			addSellerExclusionStuff(sb);

			sb.setParameter("frpp", "50");
			// Kept last, with an empty value, so getURL can append the skip count straight onto
			// the prefix string.
			sb.setParameter("sorecordstoskip", "");

			this.urlPrefix = sb.getUrlString();
		}
		catch (Throwable e)
		{
			// On failure urlPrefix keeps its previous value, which is null on a first call, so
			// getURL would then produce a URL starting with "null".
			AuctionSieve.showGenericExceptionMessage("Got error encoding string <" + sb.getUrlString() + ">", e,
													 "Only managed to do <" + sb.getUrlString() + ">");
		}
	}

	private void addRequiredStuff(EbayUrl sb)
	{
		sb.setParameter("fobfmt", "1");  // 1 = quantity entered will be field name
		sb.setParameter("saobfmts", storeOption.urlCode);
		if (storeOption.usesExtraParameter())
			sb.setParameter("LH_IncludeSIF", storeOption.extraParameterValue);
		sb.setParameter("from", "R7");                 // dunno what this is, but it's on every search
		sb.setParameter("search_option", Integer.toString(getSearchTermType()));
	}

	private void addSortingStuff(EbayUrl sb)
	{
		// Sort order follows the ending time chosen when the prefix was built; recalculate the
		// prefix after changing the filter.
		if (currentAuctionEndingTimeBeingUsed == AuctionEndingTime.NEW_TODAY)
		{
			sb.setParameter("sosortproperty", "2");
			sb.setParameter("sosortorder", "2");
		}
		else
		{
			sb.setParameter("sosortproperty", "1"); // date ending
		}
	}

	/**
	 * Bizarre E-Bay api. the 'new' listings have the only sort option of newest first. all other listings are ending first.
	 * Unfortunately, sorting them from the incorrect url causes the category count to be wrong. so we can't change it.
	 * However, we don't need to, because we already have all the items in this category. unless there's more than 200
	 * in all listings and then only the newest items will be in our list.
	 * If that's the case, then ending first is the best.
	 * But that's messy to continue doing - besides changing the sort order changes the category counts, so it has to be refreshed - so just do it the once.
	 */
	private void addNewSortingStuff(EbayUrl sb)
	{
		if (currentAuctionEndingTimeBeingUsed == AuctionEndingTime.NEW_TODAY)
		{
			sb.setParameter("fsop", "2");      // ending endingUrl tab
			sb.setParameter("fsoo", "2");      // not sure about this, but ending endingUrl and going can have this value
		}
		else
		{
			sb.setParameter("fsop", "1");      // ending endingUrl tab
			sb.setParameter("fsoo", "1");      // not sure about this, but ending endingUrl and going can have this value
		}
	}

	private void addOptionalStuff(EbayUrl sb)
	{
		if (includeDescription)
			sb.setParameter("sotextsearched", "2");

		if (onlyPayPal)
			sb.setParameter("pt", "2");

		if (storeOption == StoreOption.BINS || storeOption == StoreOption.AUCTION_AND_BINS)
			sb.setParameter("itf", "2");

		if (quantityGreaterThanOne)
			sb.setParameter("qty", "y");  // y = more than one

		if (minPrice.length() > 0)
			sb.setParameter("saprclo", minPrice);
		if (maxPrice.length() > 0)
			sb.setParameter("saprchi", maxPrice);
	}

	private void addCondition(EbayUrl sb)
	{
		if (conditionOptions.beingUsed())
			sb.setParameter("LH_ItemCondition", conditionOptions.getOptionValues());
	}

	private void addNewOptions(EbayUrl sb)
	{
		if (bestOffer)
			sb.setParameter("LH_BO", "1");

		sb.setParameter("jsoff", "1");
	}


	/**
	 * It wouldn't seem that either this, or completed, would be allowed, but no. Even though
	 * the only items available in these may be only items that can only be bought outright,
	 * e-bay lets you set these options separately
	 */
	private void addStoreOptions(EbayUrl sb)
	{
		if (storeOption == StoreOption.AUCTIONS || storeOption == StoreOption.AUCTION_AND_BINS) sb.setParameter("LH_Auction", "1");
		if (storeOption == StoreOption.BINS || storeOption == StoreOption.AUCTION_AND_BINS) sb.setParameter("LH_BIN", "1");
		if (storeOption == StoreOption.CLASSIFIED) sb.setParameter("LH_CAds", "1");
		if (saleItems) sb.setParameter("LH_SaleItems", "1");
		if (freeShipping) sb.setParameter("LH_FS", "1");
	}

	private void addCompleted(EbayUrl sb)
	{
		if (completedItems)
			sb.setParameter("LH_Complete", "1");
	}

	private void addAvailability(EbayUrl sb)
	{
		if (searchOptionLocation.isLocatedInSet())
		{
			sb.setParameter("_salic", searchOptionLocation.getLocatedIn().code);
			sb.setParameter("LH_LocatedIn", "1");
		}
		else if (searchOptionLocation.isAvailableToSet())
		{
			sb.setParameter("_saact", searchOptionLocation.getAvailableTo().code);
			sb.setParameter("LH_AvailTo", "1");
		}
		else if (searchOptionLocation.isPreferredLocationSet())
		{
			// The key carries an encoded "&" and "=", so one setParameter call emits two
			// parameters; the same holds for "_sargn" below.
			sb.setParameter("_fsradio2=%26LH_PrefLoc", "1");
			sb.setParameter("LH_SubLocation", "1");
			sb.setParameter("_sargn=-1%26saslc", searchOptionLocation.getPreferredLocation().code);
			if (searchOptionLocation.getPreferredLocation().isWorldwide())
				sb.setParameter("LH_PrefLoc", "2");
		}
	}

	private void addSellerExclusionStuff(EbayUrl sb)
	{
		// Any option other than "Exclude" is treated as include.
		boolean excludeSellers = sellerExclusionOption.equals(sellerExclusionTypes[0]);

		String sellersList = sellerExclusionIds;
		// The global seller list is merged only when excluding, never into an include list.
		if (excludeSellers && AuctionSieveOptions.getInstance().useGlobalSellerList)
		{
			String globalSellerList = AuctionSieveOptions.getInstance().globalSellerList;
			if (globalSellerList.length() > 0)
			{
				if (sellersList.length() > 0)
					sellersList = sellersList + " " + globalSellerList;
				else
					sellersList = globalSellerList;
			}
		}

		sellersList = sellersList.trim();
		// With no sellers at all, none of the seller parameters are sent.
		if (sellersList.length() > 0)
		{
			if (excludeSellers)
			{
				sb.setParameter("saslop", "2");
				sb.setParameter("_saslop", "2");
			}
			else
			{
				sb.setParameter("saslop", "1");
				sb.setParameter("_saslop", "1");
			}

			// Both underscored and plain forms get the same encoded list and mode, 2 for exclude
			// and 1 for include.
			String sellers = NetUtils.urlEncode(sellersList);
			sb.setParameter("sasl", sellers);
			sb.setParameter("_sasl", sellers);
			sb.setParameter("LH_SpecificSeller", "1");
			sb.setParameter("_fss", "1");
		}
	}

	/**
	 * Pages start at 1 and hold 50 results: page 3 skips 100 records. Page 0 would give -50.
	 */
	public String getURL(int page)
	{
		return urlPrefix + (page - 1) * 50;
	}

	public String getGettingLabel()
	{
		return "Search " + searchTerm;
	}

	public EbaySite getEbaySite()
	{
		return ebaySite;
	}

	public ForwardingHandler getForwardingHandler(final int pageNumber)
	{
		// Page size 50 here must match the 50 used for "frpp" in the prefix and in getURL, or
		// pages will overlap or skip items.
		return new ForwardingHandler()
		{
			public String rewriteURL(String url)
			{
				EbayUrl sb = new EbayUrl(url);

				sb.setParameter("_ipg", "50");
				sb.setParameter("frpp", "50");
				sb.setParameter("_pgn", Integer.toString(pageNumber));

				// we need the categories back, because it names the final category, which is the only
				// way I can figure out the category name. so reset them.
				// but only if more than one - that will force it to return the categories.
				// hopefully if there's only one category, e-bay will accept it and send it back
				if (categories.size() > 1 && sb.hasParameter("sacat"))
					for (Category category : categories)
						sb.addParameter("sacat", category.id);
				if (categories.size() > 1 && sb.hasParameter("_sacat"))
					for (Category category : categories)
						sb.addParameter("_sacat", category.id);
				if (categories.size() > 0)
					sb.addParameter("_arr", "1");

				// Sort order depends on the ending time last passed to calculateTheURLPrefix.
				addNewSortingStuff(sb);

				// this is supposed to make the searchterm and categories get refreshed in
				// the e-bay query page, in the top summary box.
				sb.setParameter("_dmd", "1");

				// the remaining options are sent again on the forwarded url.
				addAvailability(sb);
				addSellerExclusionStuff(sb);
				addStoreOptions(sb);
				addCompleted(sb);
				addCondition(sb);
				addNewOptions(sb);

				return sb.getUrlString();
			}
		};
	}


	public boolean includeStoreItems()
	{
		return this.includeStoreItems;
	}

	/**
	 * Missing keys fall back to the same defaults as the field initialisers, so a sparse saved
	 * search loads as a fresh one with some fields set.
	 */
	public void readFromPropertiesWithPrefix(HBProperties properties, String key)
	{

		searchTerm = properties.getProperty(key + "searchTerm", "");
		searchTermType = properties.getProperty(key + "searchTermType", searchTermTypes[0]);
		includeDescription = properties.getProperty(key + "includeDescription", false);
		onlyPayPal = properties.getProperty(key + "onlyPayPal", false);
		quantityGreaterThanOne = properties.getProperty(key + "quantityGreaterThanOne", false);
		minPrice = properties.getProperty(key + "minPrice", "");
		maxPrice = properties.getProperty(key + "maxPrice", "");
		categories = Category.getCategories(properties.getProperty(key + "categoryList", ""));
		setExcludeWords(properties.getProperty(key + "excludeWords", ""));
		sellerExclusionIds = properties.getProperty(key + "sellerExclusionIds", "");
		sellerExclusionOption = properties.getProperty(key + "sellerExclusionOption", sellerExclusionTypes[0]);
		// The site is read before the location block, because the preferred location is looked up
		// in that site's list.
		ebaySite = EbaySite.get(properties.getProperty(key + "ebaySite", ""));
		saleItems = properties.getProperty(key + "saleItems", false);
		includeStoreItems = properties.getProperty(key + "includeStoreItems", false);
		freeShipping = properties.getProperty(key + "freeShipping", false);
		completedItems = properties.getProperty(key + "completedItems", false);
		bestOffer = properties.getProperty(key + "bestOffer", false);

		String storeOptionString = properties.getProperty(key + "storeOption", "");
		if (!storeOptionString.equals(""))
		{
			// a stored SALE option also turns on sale items.
			if (storeOptionString.equals(StoreOption.SALE.displayString))
				saleItems = true;

			storeOption = StoreOption.getValue(storeOptionString);
		}

		// the old onlyBIN flag forces this to BINS.
		if (properties.getProperty(key + "onlyBIN", false))
			if (storeOption != StoreOption.CLASSIFIED)
				storeOption = StoreOption.BINS;

		String locatedIn = properties.getProperty(key + "locatedIn", "");
		String availableTo = properties.getProperty(key + "availableTo", "");
		String prefLoc = properties.getProperty(key + "preferredLocation", "");

		// Only one location kind is restored, in the order located in, available to, preferred;
		// the rest stay unset.
		if (!StringUtils.isEmpty(locatedIn))
			searchOptionLocation.setLocatedIn(Country.getCountry(locatedIn));
		else if (!StringUtils.isEmpty(availableTo))
			searchOptionLocation.setAvailableTo(Country.getCountry(availableTo));
		else if (!StringUtils.isEmpty(prefLoc))
		{
			PreferredLocationList prefLocList = ebaySite.getPreferredLocations();
			searchOptionLocation.setPreferredLocation(prefLocList.getPreferredLocation(prefLoc));
		}

		conditionOptions.readFromPropertiesWithPrefix(properties, key);
	}

	public void writeToPropertiesWithPrefix(HBProperties properties, String key)
	{
		properties.setPropertyWithNullCheck(key + "searchTerm", searchTerm);
		properties.setPropertyWithNullCheck(key + "searchTermType", searchTermType);
		properties.setProperty(key + "includeDescription", includeDescription);
		properties.setProperty(key + "onlyPayPal", onlyPayPal);
		properties.setProperty(key + "quantityGreaterThanOne", quantityGreaterThanOne);
		properties.setPropertyWithNullCheck(key + "minPrice", minPrice);
		properties.setPropertyWithNullCheck(key + "maxPrice", maxPrice);
		properties.setPropertyWithNullCheck(key + "categoryList", Category.categoryListToIdList(categories));
		properties.setPropertyWithNullCheck(key + "excludeWords", getExcludeWords());
		properties.setPropertyWithNullCheck(key + "sellerExclusionIds", sellerExclusionIds);
		properties.setPropertyWithNullCheck(key + "sellerExclusionOption", sellerExclusionOption);
		properties.setPropertyWithNullCheck(key + "ebaySite", ebaySite.getCountryCode());
		properties.setProperty(key + "saleItems", saleItems);
		properties.setProperty(key + "includeStoreItems", includeStoreItems);
		properties.setProperty(key + "storeOption", storeOption.displayString);
		properties.setProperty(key + "freeShipping", freeShipping);
		properties.setProperty(key + "completedItems", completedItems);
		properties.setProperty(key + "bestOffer", bestOffer);
		// All three location codes are always written, unset ones as their NULL codes.
		properties.setProperty(key + "locatedIn", searchOptionLocation.getLocatedIn().code);
		properties.setProperty(key + "availableTo", searchOptionLocation.getAvailableTo().code);
		properties.setProperty(key + "preferredLocation", searchOptionLocation.getPreferredLocation().code);

		conditionOptions.writeToPropertiesWithPrefix(properties, key);
	}
}
