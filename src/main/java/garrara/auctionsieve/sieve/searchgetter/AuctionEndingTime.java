/*
 * Defines a fixed set of auction-ending filters, each pairing a display label with a window
 * counted in minutes. The constructor is private, so only the constants below exist, and the
 * methods test which filter is in use by comparing references with ==. allEndingTimes lets get()
 * map a stored label back to its constant. addNewCategoryURLParameters writes the "_sop" parameter
 * onto an EbayUrl, and isInTimeFrame tests one EbayItem against the window.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayUrl;

public class AuctionEndingTime
{
	/**
	 * Timeframes are in minutes, so an hour is 60 and a day is 1440.
	 */
	private static final int HOUR = 60;
	private static final int DAY = 24 * 60;
	public static final int TEN_DAYS = 10 * DAY;			// longest auction ending filter.

	public static final AuctionEndingTime END_5M = new AuctionEndingTime("End in 5 minutes", 5);
	public static final AuctionEndingTime END_10M = new AuctionEndingTime("End in 10 minutes", 10);
	public static final AuctionEndingTime END_15M = new AuctionEndingTime("End in 15 minutes", 15);
	public static final AuctionEndingTime END_30M = new AuctionEndingTime("End in 30 minutes", 30);
	public static final AuctionEndingTime GOING = new AuctionEndingTime("Gone in 1 hour", HOUR);
	public static final AuctionEndingTime END_2 = new AuctionEndingTime("End in 2 hours", 2 * HOUR);
	public static final AuctionEndingTime END_3 = new AuctionEndingTime("End in 3 hours", 3 * HOUR);
	public static final AuctionEndingTime END_4 = new AuctionEndingTime("End in 4 hours", 4 * HOUR);
	public static final AuctionEndingTime END_5 = new AuctionEndingTime("End in 5 hours", 5 * HOUR);
	public static final AuctionEndingTime END_6 = new AuctionEndingTime("End in 6 hours", 6 * HOUR);
	public static final AuctionEndingTime END_12 = new AuctionEndingTime("End in 12 hours", 12 * HOUR);
	public static final AuctionEndingTime END_TODAY = new AuctionEndingTime("End today", DAY);
	/**
	 * 1440 + 4 * 60 = 1680 minutes, which is 28 hours.
	 */
	public static final AuctionEndingTime END_28 = new AuctionEndingTime("End in 28 hours", DAY + 4 * HOUR);
	public static final AuctionEndingTime END_36 = new AuctionEndingTime("End in 36 hours", DAY + 12 * HOUR);
	public static final AuctionEndingTime END_2D = new AuctionEndingTime("End in 2 days", 2 * DAY);
	public static final AuctionEndingTime END_3D = new AuctionEndingTime("End in 3 days", 3 * DAY);
	public static final AuctionEndingTime END_4D = new AuctionEndingTime("End in 4 days", 4 * DAY);
	public static final AuctionEndingTime END_5D = new AuctionEndingTime("End in 5 days", 5 * DAY);
	public static final AuctionEndingTime END_7D = new AuctionEndingTime("End in 7 days", 7 * DAY);
	public static final AuctionEndingTime END_10D = new AuctionEndingTime("End in 10 days", 10 * DAY);
	/**
	 * The 0 timeframe is never read for this constant or ALL, because isInTimeFrame returns before
	 * the minutes test.
	 */
	public static final AuctionEndingTime NEW_TODAY = new AuctionEndingTime("New today", 0);
	public static final AuctionEndingTime ALL = new AuctionEndingTime("All", 0);					// no time limit or filter at all

	/**
	 * get() searches this array, so a constant left out of it can never be found by its label.
	 */
	public static final AuctionEndingTime[] allEndingTimes =
	 new AuctionEndingTime[] {END_5M, END_10M, END_15M, END_30M, GOING, END_2, END_3, END_4, END_5, END_6, END_12, END_TODAY, END_28, END_36, END_2D,
							  END_3D, END_4D, END_5D, END_7D, END_10D, NEW_TODAY, ALL};

	private final String displayName;
	private final int timeframe;

	private AuctionEndingTime(String displayName, int timeframe)
	{
		this.displayName = displayName;
		this.timeframe = timeframe;
	}

	/**
	 * "_sop" is always set: END_TODAY and every other filter get "1", and only NEW_TODAY gets
	 * "10".
	 */
	public void addNewCategoryURLParameters(EbayUrl sb)
	{
		if (this == END_TODAY)
		{
			sb.setParameter("_sop", "1");
			return;
		}
		if (this == NEW_TODAY)
		{
			sb.setParameter("_sop", "10");
			return;
		}

		// All categories should come by ending first.

		sb.setParameter("_sop", "1");
	}

	public int getTimeframe()
	{
		return timeframe;
	}

	public boolean isInTimeFrame(EbayItem item)
	{
		if (this == ALL)
			return true;

		if (this == NEW_TODAY)
		{
			return item.isNew;
		}

		// The bound is inclusive, so an item with exactly 5 minutes left passes END_5M.
		if (item.getTimeLeftInMinutes() <= timeframe)
			return true;
		return false;
	}

	@Override
	public String toString()
	{
		return displayName;
	}

	/**
	 * A case-sensitive exact match on the label; an unknown or null label falls through to GOING
	 * rather than failing.
	 */
	public static AuctionEndingTime get(String displayName)
	{
		for (int i = 0; i < allEndingTimes.length; i++)
		{
			AuctionEndingTime time = allEndingTimes[i];
			if (time.displayName.equals(displayName))
				return time;
		}
		return GOING;
	}
}
