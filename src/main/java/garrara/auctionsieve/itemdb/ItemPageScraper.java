package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.net.ProxyManager;
import garrara.util.StringUtils;

import java.io.IOException;

/**
 * Fetches an item's page and reads its current title, price, bids, time left, seller and high
 * bidder into the EbayItem.
 */
public class ItemPageScraper {

	public static String getItemPageUrl(EbayItem item) {
		return "http://www." + item.ebaySite.getHostName() + "/itm/" + item.id;
	}

	public static void refresh(EbayItem item) throws IOException {
		scrape(item, ProxyManager.instance().getRawHtml(getItemPageUrl(item)).html);
	}

	/**
	 * An unknown item only gets ebayInvalidItem set. A page saying "Ended" marks the final scrape
	 * done; an ending time already past is kept, so the item still shows how long ago it ended.
	 * @throws IOException when the page is neither an item page nor the item-not-found page
	 */
	public static void scrape(EbayItem item, String html) throws IOException {
		// Checked before timeLeft, since the not-found page has no time left and would otherwise
		// throw.
		if (html.contains("<div id=\"itemNotFound\"")) {
			item.ebayInvalidItem = true;
			return;
		}
		String timeLeft = getValue(html, "span", "timeLeft");
		if (timeLeft == null) {
			throw new IOException("Not an item page: " + getItemPageUrl(item));
		}
		// Cleared on every real item page, so an item once not found recovers.
		item.ebayInvalidItem = false;
		String title = getValue(html, "h1", "itemTitle");
		if (title != null) {
			item.setTitle(StringUtils.removeHTML(title));
		}
		String price = getValue(html, "span", "prcIsum");
		String bids = getValue(html, "span", "bidCount");
		if (bids == null) {
			// Buy It Now only: the price is the Buy It Now price
			item.priceInfo.setPrice("");
			item.priceInfo.setBuyItNowPrice(price);
		} else {
			item.priceInfo.setPrice(price);
			item.priceInfo.setBuyItNowPrice(getValue(html, "span", "binPrice"));
		}
		item.setBids(bids);
		// An item already past its ending time keeps that time rather than being set to ended now.
		if (timeLeft.trim().equals("Ended")) {
			if (!item.hasEnded()) {
				item.setTimeLeftAsEnded();
			}
			item.doneFinalScrape = true;
		} else {
			item.setTimeLeft(timeLeft);
		}
		item.setSeller(getValue(html, "span", "sellerName"));
		item.setHighBidder(StringUtils.removeHTML(getValue(html, "span", "highBidder")));
		item.setLastUpdated();
	}

	/**
	 * @return the text of the element with this id, or null when the page does not hold it
	 */
	private static String getValue(String html, String tag, String id) {
		// Matches only an opening tag whose sole attribute is this id, e.g. <span id="bidCount">3
		// bids</span> gives "3 bids".
		String start = "<" + tag + " id=\"" + id + "\">";
		int from = html.indexOf(start);
		if (from == -1) {
			return null;
		}
		from += start.length();
		// The first closing tag of the same kind ends the text, so a nested element with that tag
		// cuts it short.
		int to = html.indexOf("</" + tag + ">", from);
		return to == -1 ? null : html.substring(from, to);
	}
}
