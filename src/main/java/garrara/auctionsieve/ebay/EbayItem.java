/*
 * EbayItem holds one scraped auction listing and turns its raw text fields into display strings
 * and sort keys. The setters normalise scraped text into a display form and a comparable form:
 * bids and bidsInt, title with lowerCaseTitle and sortTitle, and timeLeft with endingTimeInMillis
 * and endingTimeInMinutes. The time-left and last-updated displays are cached and rebuilt at most
 * once a minute. Setters force a rebuild by zeroing the matching refresh timestamp. The compare
 * methods and getURL read settings from the AuctionSieveOptions singleton, and getURL also updates
 * static state that all items share.
 */
package garrara.auctionsieve.ebay;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.ui.EbayImages;
import garrara.util.Average;
import garrara.util.StringUtils;
import garrara.util.TimeUtils;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EbayItem {
	
	/**
	 * Milliseconds per minute; it is both the cache interval for the display strings and the
	 * divisor that turns millisecond times into minutes.
	 */
	private static final int ONE_MINUTE = 60 * 1000; 

	/**
	 * Shared by all items; with timeLastRoverLinkUsed it decides whether getURL returns the
	 * prefixed link or the plain item link.
	 */
	public static boolean doneFirstClick = false;
	public static long timeLastRoverLinkUsed = 0;
	
	public String id = "";
	public String imageId = "";
	public String categoryId = "";
	public String title = "";
	public String lowerCaseTitle = "";
	public String sortTitle = "";
	/**
	 * "-" means no bids or missing data and "?" means unparsable text; bidsInt is 0 in both cases.
	 */
	public String bids = "-";
	public int bidsInt = 0;
	
	/**
	 * True if this item is new since last update.
	 */
	public boolean isNew = false; 
	
	public boolean doneFinalScrape = false;
	public boolean ebayInvalidItem = false; 
	
	public EbaySite ebaySite = EbaySite.defaultEbaySite;
	
	public boolean hasPicture = false; // no local picture, storePicture or ebayPicture
	public boolean isDefaultPicture = true; // no local picture or storePicture
	
	
	private String highBidder = ""; 
	private String seller = ""; 
	
	public final PriceInfo priceInfo = new PriceInfo();
	public String timeLeft = ""; // as given by ebay (eg "5m", "4h 2m")
	public String dateListed; // eg "Feb-27 20:02"

	public String timeLeftDisplay = ""; // as published by this application (eg"<1m", "12h 1m", "Ended 2d ago")
	public long timeLeftDisplayWasRefreshedAtThisTime = 0;
	
	private long endingTimeInMillis = 0; // the absolute time when the item will end
	/**
	 * Derived only in setEndingTimeInMillis; compareEndingTimeTo subtracts these, so an unknown
	 * time (0) sorts before every known one.
	 */
	private int endingTimeInMinutes = 0; // used for comparison
	public static final long ENDING_TIME_UNKNOWN = 0L;
	
	public static final long LAST_UPDATED_UNKNOWN = 0L;
	public long lastUpdated = LAST_UPDATED_UNKNOWN;
	public String lastUpdatedDisplay = ""; // eg "<1m ago", "2 Hours ago", "3 Days ago"
	public long lastUpdatedDisplayWasRefreshedAtThisTime = 0;
	
	/**
	 * Shared formatter with exactly two fraction digits, in the default locale, used for the
	 * averaged prices.
	 */
	private static final NumberFormat priceFormat = NumberFormat.getNumberInstance();
	
	static {
		priceFormat.setMinimumFractionDigits(2);
		priceFormat.setMaximumFractionDigits(2);
	}
	
	public EbayItem() {
		// A new item counts as updated now, so its display starts at "<1m ago" rather than
		// "Unknown".
		setLastUpdated();
	}
	
	/**
	 * @param bidsString string of integer
	 */
	public void setBids(String bidsString) {
		this.bids = StringUtils.ensureNotNull(bidsString).trim();
		try {
			if (this.bids.length() == 0 || this.bids.equals("0") || this.bids.equals("-")) {
				// Treat 0 bids the same as missing data.
				this.bids = "-";
				this.bidsInt = 0;
			} else {
				// For example, "12" gives 12, while "abc" or "1,200" throws and leaves bids "?"
				// with bidsInt 0.
				this.bidsInt = Integer.parseInt(this.bids);
			}
		} catch (NumberFormatException e) {
			this.bids = "?";
			this.bidsInt = 0;
		}
	}
	

	public long getEndingTimeInMillis() {
		return endingTimeInMillis;
	}
	
	public void setEndingTimeInMillis(long endingInMillis) {
		this.endingTimeInMillis = endingInMillis;
		this.endingTimeInMinutes = (int)(this.endingTimeInMillis / ONE_MINUTE);
		// A zero refresh time makes the next getTimeLeft rebuild the display, because now minus 0
		// is always more than a minute.
		timeLeftDisplayWasRefreshedAtThisTime = 0;
	}
	
	public void setTimeLeftAsEnded() {
		this.timeLeft = "Ended";
		setEndingTimeInMillis(0);
	}

	/**
	 * @param timeRemaining can be in several formats
	 */
	public void setTimeLeft(String timeRemaining) {
		// Special case for item ending within 60 seconds.
		if ("<1m".equals(timeRemaining)) {
			this.timeLeft = timeRemaining;
			dateListed = null;
			// The ending time is set to now, so getTimeLeftInMinutes returns 0 and the display
			// shows "<1m".
			setEndingTimeInMillis(TimeUtils.getCurrentTime());
			return;
		}
		this.timeLeft = StringUtils.cleanupWithTagRemoval(timeRemaining);
		// A time containing ':' is kept as a date string, and updateTimeLeftDisplay shows it
		// verbatim instead of a countdown. A listing date tells nothing of the ending time, which
		// stays unknown rather than now (that would count the item as ended).
		if (this.timeLeft.contains(":")) { 
			dateListed = this.timeLeft;
			setEndingTimeInMillis(0);
			return;
		} else {
			dateListed = null;
		}
		// An escaped "&lt;" prefix is turned into '<', and the duration after it is read below.
		if (this.timeLeft.startsWith("&lt;") && 
				this.timeLeft.length() > 4) {
			// For example, "&lt;5m" becomes "<5m"; the '<' is then skipped by the parser, so it
			// reads as 5 minutes.
			this.timeLeft = '<' + this.timeLeft.substring(4);
		}
		if (this.timeLeft.equals("---") || this.timeLeft.equals("")) {
			setEndingTimeInMillis(ENDING_TIME_UNKNOWN);
			return;
		}
		
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int num=0;
		boolean hasNum=false;
		
		// contains: d T j g h S u m M 
		
		for (int n=0; n<this.timeLeft.length(); n++) {
			char currentChar = this.timeLeft.charAt(n);
			if (Character.isDigit(currentChar)) {
				num = num * 10 + (currentChar - '0');
				hasNum = true;
			} else {
				switch (currentChar) {
				case 'd':
				case 'T':
				case 'j':
				case 'g':
					if (hasNum) {
						days = num;
						hasNum = false;
						num = 0;
					}
					break;
				case 'h':
				case 'S':
				case 'u':
					if (hasNum) {
						hours = num;
						hasNum = false;
						num = 0;
					}
					break;
				case 'm': 
				case 'M':
					if (hasNum) {
						minutes = num;
						hasNum = false;
						num = 0;
					}
					break;
					// By default, leave numbers (or accumulate)
				}
			}
		}
		// The long cast applies only to the final product; 1682 minutes becomes now + 100,920,000
		// ms.
		setEndingTimeInMillis(TimeUtils.getCurrentTime() + ((days * 24 * 60) + (hours * 60) + minutes) * (long) ONE_MINUTE);
	}
	
	public String getTimeLeft() {
		updateTimeLeftDisplay();
		return this.timeLeftDisplay;
	}
	
	private void updateTimeLeftDisplay() {
		// If we have the exact date string, use it instead.
		if (this.dateListed != null) {
			this.timeLeftDisplay = this.dateListed;
			return;
		}
		if (this.endingTimeInMillis == ENDING_TIME_UNKNOWN) {
			this.timeLeftDisplay = "-";
			return;
		}
		
		long currentTime = TimeUtils.getCurrentTime();
		// The string is rebuilt only when more than a minute has passed since the last refresh;
		// otherwise the cached text is returned.
		if (currentTime - this.timeLeftDisplayWasRefreshedAtThisTime > ONE_MINUTE) {
			int timeLeftInMinutes = getTimeLeftInMinutes();
			if (timeLeftInMinutes < 0) {
				// Item has ended
				int daysSinceEnded = (-timeLeftInMinutes / 60) / 24;
				if(daysSinceEnded > 0){
					if (daysSinceEnded > 365){
						int yearsSinceEnded = daysSinceEnded / 365;
						int monthsSinceEnded = (int) ((daysSinceEnded % 365) / 30.5);
						if (monthsSinceEnded == 0){
							this.timeLeftDisplay = "Ended " + yearsSinceEnded + "y ago";
						} else {
							this.timeLeftDisplay = "Ended " + yearsSinceEnded + "y " + monthsSinceEnded + "m ago";
						}
					} else {
						this.timeLeftDisplay = "Ended " + daysSinceEnded + "d ago";
					}
				}else {
					int hoursSinceEnded = -timeLeftInMinutes/60;
					if(hoursSinceEnded >0){
						this.timeLeftDisplay = "Ended " +hoursSinceEnded+"h ago";
					}else{
						this.timeLeftDisplay = "Ended " + -timeLeftInMinutes + "m ago";
					}
				}
			} else if (timeLeftInMinutes == 0) {
				this.timeLeftDisplay = "<1m";
			} else {
				int days = (timeLeftInMinutes / 60) / 24;
				// eg time left in minute = 1536 (ie 1 day, 1 hours and 36 minutes) 
				int remainingMinutes = timeLeftInMinutes - (days * 24 * 60);
				int hours = remainingMinutes / 60;
				
				int minutes = remainingMinutes - hours * 60;
				StringBuilder sb = new StringBuilder();
				if (days > 0) {
					sb.append(days);
					sb.append("d ");
				}
				if (hours > 0) {
					sb.append(hours);
					sb.append("h ");
				}
				sb.append(minutes);
				sb.append("m");
				this.timeLeftDisplay = sb.toString();
			}
			this.timeLeftDisplayWasRefreshedAtThisTime = currentTime;
		}
	}
	
	
	public boolean hasEnded() {
		// An unknown ending time counts as not ended.
		if (this.endingTimeInMillis == ENDING_TIME_UNKNOWN) {
			return false;
		}
		long currentTime = TimeUtils.getCurrentTime();

		return (this.endingTimeInMillis < currentTime);
	}
	
	public int getTimeLeftInMinutes() {
		long currentTime = TimeUtils.getCurrentTime();
		// Integer division truncates toward zero, so both +59 s and -59 s give 0.
		return (int)((this.endingTimeInMillis - currentTime) / ONE_MINUTE);
	}
	
	/**
	 * @param lastUpdated use 0L (LAST_UPDATED_UNKNOWN) for unknown
	 */
	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
		lastUpdatedDisplayWasRefreshedAtThisTime = 0;
		// The refresh time is zeroed first so that this call rebuilds the string at once.
		updateLastUpdatedDisplay();
	}
	
	public void setLastUpdated() {
		this.setLastUpdated(TimeUtils.getCurrentTime());
	}
	
	private void updateLastUpdatedDisplay() {
		if (this.lastUpdated == LAST_UPDATED_UNKNOWN) {
			this.lastUpdatedDisplay = "Unknown";
			return;
		}
		long currentTime = TimeUtils.getCurrentTime();
		if (currentTime - this.lastUpdatedDisplayWasRefreshedAtThisTime > ONE_MINUTE) {
			int timeSinceLastUpdated = (int)((currentTime - this.lastUpdated) / ONE_MINUTE); // in minutes
			
			if (timeSinceLastUpdated < 1) {
				this.lastUpdatedDisplay = "<1m ago";				
			} else {
				int days = (timeSinceLastUpdated / 60) / 24;
				// eg 1536 minutes (ie 1 day, 1 hours and 36 minutes) 
				int remainingMinutes = timeSinceLastUpdated - (days * 24 * 60);
				int hours = remainingMinutes / 60;

				int minutes = remainingMinutes - (hours * 60);
				StringBuilder builder = new StringBuilder();

				// Only the largest non-zero unit is shown; for example, 90 minutes gives "1 Hours
				// ago".
				if (days > 0) {
					builder.append(days).append(" Days ago");
				}else if (hours > 0) {
					builder.append(hours).append(" Hours ago");
				}else{
					builder.append(minutes).append(" m ago");
				}

				this.lastUpdatedDisplay = builder.toString();
			}
			this.lastUpdatedDisplayWasRefreshedAtThisTime = currentTime;
		}
	}
	
	public String getLastUpdated() {
		updateLastUpdatedDisplay();
		return this.lastUpdatedDisplay;
	}
	
	public void setTitle(String title) {
		this.title = StringUtils.cleanup(title);
		this.lowerCaseTitle = this.title.toLowerCase();
		this.sortTitle = this.lowerCaseTitle;
		if (this.lowerCaseTitle.startsWith("the ") && 
				this.lowerCaseTitle.length() > 4) {
			// For example, "The Beatles" sorts as "beatles"; a title of exactly "the " keeps its
			// full lower-case form.
			this.sortTitle = this.lowerCaseTitle.substring(4);
		}
	}
	
	public boolean titleContains(String s) {
		// The match is case-sensitive against the lower-cased title, so s must already be lower
		// case to match.
		return this.lowerCaseTitle.contains(s);
	}

	/**
	 * @return URL to display to user, to bid on item
	 */
	public String getURL() {
		if(timeLastRoverLinkUsed == 0){
			timeLastRoverLinkUsed = System.currentTimeMillis();
		}
		
		// The host and link prefix come from the default site set in the options.
		EbaySite siteURL = AuctionSieveOptions.getInstance().getDefaultEbaySite();
		
		// The prefixed link is returned on the first call in the process, and again whenever more
		// than a day has passed since it was last returned. Returning it restarts that day-long
		// window.
		if(!(doneFirstClick && !oneDaySinceLastUsedRover())){
			doneFirstClick = true;
			timeLastRoverLinkUsed = System.currentTimeMillis();
			
			return siteURL.getItemURLPrefix() + "&icep_item=" + this.id;
		}else{
			return "http://www." + siteURL.getHostName() + "/itm/" + this.id;
		}
	}

	private boolean oneDaySinceLastUsedRover() {
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
		return System.currentTimeMillis() > (timeLastRoverLinkUsed + (1000 * 60 * 60 * 24));		
	}
	
	@Override
	public String toString() {
		return this.title;
	}
	
	public String getImageUrl() {
		// The large image is keyed by imageId; the small one, and the fallback when imageId is
		// empty, is keyed by the item id.
		if (AuctionSieveOptions.getInstance().largeThumbnailImages && 
				!StringUtils.isEmpty(this.imageId)) {
			return EbayImages.getBigImageUrl(this.imageId);
		} else {
			return EbayImages.getSmallImageUrl(this.id);
		}
	}
	
	/*
	 *  0: no picture
	 *  1: default picture
	 *  2: other picture
	 */
	private int getPictureCompareValue() {
		if (this.hasPicture) {
			if (this.isDefaultPicture) {
				return 1;
			} else {
					return 2;
			}
		} else {
			return 0;
		}
	}

	public int compareImageTo(EbayItem otherItem, boolean ascending) {
		// No picture sorts before the default picture, which sorts before any other picture. Ties
		// fall back to title order, reversed when not ascending.
		int compareValue = this.getPictureCompareValue() - otherItem.getPictureCompareValue();
		if (compareValue == 0) {
			if (ascending) {
				return this.compareTitleTo(otherItem);
			} else {
				return -this.compareTitleTo(otherItem);
			}
		}
		return compareValue;
	}
	
	public int compareTitleTo(EbayItem otherItem) {
		return  AuctionSieveOptions.instance.ignoreTheWordTheForSorting ?
					this.sortTitle.compareTo(otherItem.sortTitle):
			this.lowerCaseTitle.compareTo(otherItem.lowerCaseTitle);
	}

	public int compareBidsTo(EbayItem otherItem) {
		return this.bidsInt - otherItem.bidsInt;
	}
	
	public int comparePriceTo(EbayItem otherItem) {
		return this.priceInfo.comparePriceTo(otherItem.priceInfo);
	}
	
	public int compareEndingTimeTo(EbayItem otherItem) {
		// Minute values since the epoch fit in an int, so the difference cannot overflow for real
		// ending times.
		return this.endingTimeInMinutes - otherItem.endingTimeInMinutes;
	}
	
	public boolean isEndingInXMinutes() {
		int timeLeftMinutes = getTimeLeftInMinutes();
		// The window runs from 0 to the configured number of minutes; because of truncation, an
		// item up to just under a minute past its end still qualifies.
		return (timeLeftMinutes > -1) && 
			   (timeLeftMinutes <= AuctionSieveOptions.getInstance().minutesBeforeItemEndNotification);	
	}
	
	public static String averagePriceMultipleCurrencies(Collection<EbayItem> items) {

		Map<String, Average> currencyBreakdown = new HashMap<String, Average>();
		
		for (EbayItem item : items) {
			final PriceInfo priceInfo = item.priceInfo;
			// Only items with a positive price and at least one bid are counted, averaged
			// separately per currency prefix.
			if (priceInfo.priceInCents <= 0 || item.bidsInt <= 0) {
				continue;
			}
			Average average = currencyBreakdown.get(priceInfo.currencyPrefix);
			if (average == null) {
				average = new Average();
				currencyBreakdown.put(priceInfo.currencyPrefix, average);
			}
			average.add(priceInfo.priceInCents);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (Iterator<String> iter = currencyBreakdown.keySet().iterator(); iter.hasNext(); ) {
			String currencyPrefix = iter.next();
			Average average = currencyBreakdown.get(currencyPrefix);
		
			sb.append(currencyPrefix);
			// Prices are in cents, so an average of 1250 is shown as the prefix followed by
			// "12.50". Currencies come in HashMap order, and no qualifying items gives "".
			sb.append(priceFormat.format(average.getAverage() / 100.0));
			if (iter.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
	
	public String getHighBidder() {
		return this.highBidder;
	}
	
	public void setHighBidder(String highBidder) {
		// A null value is stored as an empty string, and the stored text is trimmed.
		this.highBidder = StringUtils.ensureNotNull(highBidder).trim();
	}
	
	public String getSeller() {
		return this.seller;
	}
	
	public void setSeller(String seller) {
		// HTML tags are stripped from the seller text before it is stored.
		this.seller = StringUtils.cleanupWithTagRemoval(seller);
	}
}
