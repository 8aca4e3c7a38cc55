/*
 * Tests run against the WatchList and PriceHistory singletons and the files they write under
 * sieveStorageDir. cleanFiles runs before and after each test, deleting both files and their .bak
 * copies and clearing the in-memory sets and listeners. Results are checked both in memory and by
 * reading the files back through a separate EbayItemDB. Tests that refresh call StandIn.start
 * first, so item pages come from the local web process.
 */
package garrara.auctionsieve.itemdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.StandIn;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbaySite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The watchlist and price history: adding, refreshing from the item pages of the stand-in, the
 * move of ended items at quit, the clipboard's item links and the price history search.
 */
class WatchListTest {
	private static final String OPEN = "110000000106";        // $88.00, 21 bids, ends in 600 minutes
	private static final String BUY_IT_NOW = "110000000104";  // Buy It Now only, $35.99
	private static final String ENDED = "110000000108";       // £42.00, 9 bids, ended 45 minutes before start
	/**
	 * The item pages do not know this id, so refresh marks it invalid.
	 */
	private static final String UNKNOWN = "119999999999";

	@BeforeEach
	@AfterEach
	void cleanFiles() {
		AuctionSieveOptions.getInstance();
		// mkdirs ensures the storage folder exists, so the later writes have somewhere to go.
		new File(AuctionSieveOptions.instance.sieveStorageDir).mkdirs();
		for (String name : new String[] {"watchlist.txt", "pricehistory.txt"}) {
			file(name).delete();
			file(name + ".bak").delete();
		}
		// The singletons keep listeners and items between tests, so both are cleared as well as
		// the files.
		WatchList.instance.removeListeners();
		WatchList.instance.ebayItemSet.clear();
		PriceHistory.instance.removeListeners();
		PriceHistory.instance.ebayItemSet.clear();
	}

	private static File file(String name) {
		// The directory string is joined directly, so sieveStorageDir must end with a separator.
		return new File(AuctionSieveOptions.instance.sieveStorageDir + name);
	}

	private static Map<String, EbayItem> readBack(String name) {
		Map<String, EbayItem> items = new HashMap<String, EbayItem>();
		// A fresh EbayItemDB over the file shows what was actually written, apart from the
		// singleton's memory. If an id is repeated, the last item read is kept.
		for (EbayItem item : new EbayItemDB(file(name)).ebayItemSet) {
			items.put(item.id, item);
		}
		return items;
	}

	private static EbayItem link(String id) {
		// Items are made the same way a copied link makes them, so the site and id come from the
		// URL.
		return ClipboardWatcher.createItem("http://www.ebay.com/itm/" + id);
	}

	private static Set<EbayItem> set(EbayItem... items) {
		return new HashSet<EbayItem>(Arrays.asList(items));
	}

	private static EbayItem get(String id) {
		for (EbayItem item : WatchList.instance.getItems()) {
			if (item.id.equals(id)) {
				return item;
			}
		}
		return null;
	}

	@Test
	void addKeepsEachIdOnceTellsTheListenersAndWritesTheFile() {
		// A one-element array lets the lambda count calls, since a lambda cannot assign to a local
		// variable.
		final int[] told = {0};
		WatchList.instance.addListener(e -> told[0]++);

		WatchList.instance.addEbayItems(set(link(OPEN), ClipboardWatcher.createItem("https://www.ebay.co.uk/itm/" + ENDED)));
		// The second call repeats OPEN. The count stays 2, and the test expects two notifications
		// across the two calls.
		WatchList.instance.addEbayItems(set(link(OPEN)));

		assertEquals(2, WatchList.instance.getCount());
		assertEquals(2, told[0]);
		Map<String, EbayItem> saved = readBack("watchlist.txt");
		assertEquals(new HashSet<String>(Arrays.asList(OPEN, ENDED)), saved.keySet());
		// The co.uk link gives the UK site, and the site survives the write and reload.
		assertSame(EbaySite.UK, saved.get(ENDED).ebaySite);
	}

	@Test
	void refreshReadsTheItemPagesAndFetchesAnEndedItemOnlyOnce() throws Exception {
		StandIn.start();
		WatchList.instance.addEbayItems(set(link(OPEN), link(BUY_IT_NOW), link(ENDED), link(UNKNOWN)));

		// The test expects refresh to return 0 for this set, even though it includes the unknown
		// id.
		assertEquals(0, WatchList.instance.refresh(WatchList.instance.getItems()));

		EbayItem open = get(OPEN);
		assertEquals("Tiffany style stained glass lamp shade", open.title);
		assertEquals("$88.00", open.priceInfo.getPrice());
		assertEquals(21, open.bidsInt);
		assertEquals("lumen_lane", open.getSeller());
		assertEquals("collector_k", open.getHighBidder());
		// The item ends 600 minutes after start, so a threshold of 500 leaves room for time
		// passing during the run.
		assertTrue(open.getTimeLeftInMinutes() > 500);
		assertFalse(open.doneFinalScrape || open.hasEnded() || open.ebayInvalidItem);
		assertNotEquals(EbayItem.LAST_UPDATED_UNKNOWN, open.lastUpdated);

		EbayItem buyItNow = get(BUY_IT_NOW);
		// A Buy It Now only item has no auction price, and its bids read "-".
		assertEquals("", buyItNow.priceInfo.getPrice());
		assertEquals("$35.99", buyItNow.priceInfo.getBuyItNowPrice());
		assertEquals("-", buyItNow.bids);

		EbayItem ended = get(ENDED);
		assertTrue(ended.doneFinalScrape);
		assertEquals("£42.00", ended.priceInfo.getPrice());
		assertEquals(9, ended.bidsInt);
		assertEquals("tinkerer", ended.getHighBidder());

		EbayItem unknown = get(UNKNOWN);
		// An unknown id is flagged invalid rather than treated as ended.
		assertTrue(unknown.ebayInvalidItem);
		assertFalse(unknown.doneFinalScrape);

		// Changing titles locally and refreshing again shows which items are fetched again. The
		// final-scraped item keeps "kept", while the open item gets its page title back.
		ended.setTitle("kept");
		open.setTitle("fetched again");
		WatchList.instance.refresh(WatchList.instance.getItems());
		assertEquals("kept", ended.title);
		assertEquals("Tiffany style stained glass lamp shade", open.title);
	}

	@Test
	void shutdownMovesEndedItemsToThePriceHistoryFiles() throws Exception {
		StandIn.start();
		EbayItem pastEnd = link("110000000999");
		// Its end time is a minute in the past, so it counts as ended without any page being
		// fetched.
		pastEnd.setEndingTimeInMillis(System.currentTimeMillis() - 60000);
		EbayItem newListing = link("110000000998");
		// A time-left text that is a listing date must not make the item count as ended. The
		// assertions below expect it to stay watched.
		newListing.setTimeLeft("Dec-12 14:02"); // a newest-first listing shows the date listed
		WatchList.instance.addEbayItems(set(link(OPEN), link(ENDED), link(UNKNOWN)));
		WatchList.instance.refresh(WatchList.instance.getItems());
		// These two are added after the refresh, so neither is fetched.
		WatchList.instance.addEbayItems(set(pastEnd, newListing));

		// as AuctionSieve.shutdown does it
		PriceHistory.instance.removeListeners();
		WatchList.instance.removeListeners();
		// Per the assertions below, the ended items are ENDED and the past-end item. UNKNOWN is
		// invalid but stays watched.
		Set endedItems = WatchList.instance.getEndedItems();
		// The history is filled before the watchlist is trimmed, so each item is in one list or
		// the other at every step.
		PriceHistory.instance.addEbayItems(endedItems);
		WatchList.instance.removeEbayItems(endedItems);

		Map<String, EbayItem> watched = readBack("watchlist.txt");
		Map<String, EbayItem> history = readBack("pricehistory.txt");
		assertEquals(new HashSet<String>(Arrays.asList(OPEN, UNKNOWN, "110000000998")), watched.keySet());
		assertEquals(new HashSet<String>(Arrays.asList(ENDED, "110000000999")), history.keySet());
		assertEquals(2, PriceHistory.instance.getCount());
		assertEquals(3, WatchList.instance.getCount());

		EbayItem ended = history.get(ENDED);
		assertEquals("Vintage anglepoise style lamp, black", ended.title);
		assertEquals("£42.00", ended.priceInfo.getPrice());
		assertEquals(9, ended.bidsInt);
		assertEquals("kitchen_kit_uk", ended.getSeller());
		assertTrue(ended.doneFinalScrape);
		EbayItem open = watched.get(OPEN);
		assertEquals("$88.00", open.priceInfo.getPrice());
		assertFalse(open.doneFinalScrape);
		// The ending time read back from the file must match the in-memory value exactly.
		assertEquals(get(OPEN).getEndingTimeInMillis(), open.getEndingTimeInMillis());
	}

	@Test
	void clipboardRecognisesItemLinksOnly() {
		// Accepted forms include a missing scheme, surrounding whitespace, a slug before the id, a
		// query or fragment after it, the site's item-URL prefix with an icep_item parameter, and
		// the ViewItem&item= form.
		Object[][] recognised = {
				{"http://www.ebay.com/itm/110000000101", EbaySite.US},
				{"  https://www.ebay.co.uk/itm/Vintage-ceramic-lamps/110000000103?hash=item19a\n", EbaySite.UK},
				{"www.ebay.com.au/itm/110000000114", EbaySite.AU},
				{EbaySite.DE.getItemURLPrefix() + "&icep_item=110000000110", EbaySite.DE},
				{"http://cgi.ebay.ca/ws/eBayISAPI.dll?ViewItem&item=110000000105#ht_500", EbaySite.CA},
		};
		for (Object[] link : recognised) {
			EbayItem item = ClipboardWatcher.createItem((String) link[0]);
			assertTrue(item.id.matches("1100000001\\d\\d"), (String) link[0]);
			assertSame(link[1], item.ebaySite, (String) link[0]);
		}
		// Refused: null, empty text, a bare id, a search page, an id followed by letters, a host
		// that merely contains the site name, a host that only starts with it, and a link inside
		// other words.
		List<String> refused = new ArrayList<String>(Arrays.asList(
				null, "", "110000000101",
				"http://www.ebay.com/sch/i.html?satitle=lamp",
				"http://www.ebay.com/itm/110000000101abc",
				"http://www.notebay.com/itm/110000000101",
				"http://www.ebay.com.example.net/itm/110000000101",
				"see http://www.ebay.com/itm/110000000101 for the lamp"));
		for (String text : refused) {
			assertNull(ClipboardWatcher.createItem(text), text);
		}
	}

	@Test
	void priceHistorySearchFindsEveryWordAndAveragesPerCurrency() {
		PriceHistory.instance.addEbayItems(set(
				ended("1", "Vintage brass desk lamp with green glass shade", "$24.50", "7"),
				ended("2", "Vintage art deco chrome table lamp", "$61.00", "12"),
				ended("3", "Pair of vintage ceramic bedside lamps", "£18.00", "3"),
				ended("4", "Vintage oil lamp, hurricane style", "$12.50", "0"),
				ended("5", "Brass lamp", "$9.99", "4"),
				ended("6", "Vintage Pyrex mixing bowl set", "$38.00", "11")));

		// The query is split into words, with case and surrounding spaces ignored, and an item
		// must contain every word. "lamp" also matches "lamps", item 5 lacks "vintage", and item 6
		// lacks "lamp".
		ArrayList<EbayItem> found = PriceHistoryPanel.findItems(PriceHistory.instance.getItems(), "  LAMP vintage ");
		Set<String> ids = new HashSet<String>();
		for (EbayItem item : found) {
			ids.add(item.id);
		}
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3", "4")), ids);
		String average = EbayItem.averagePriceMultipleCurrencies(found);
		// Averages are kept per currency. The expected dollar figure leaves out item 4, which has
		// 0 bids: (24.50 + 61.00) / 2 = 42.75. The pound part is item 3 alone. The parts may come
		// in either order, so they are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("$42.75", "£18.00")), new HashSet<String>(Arrays.asList(average.split(", "))));

		// A blank query finds nothing.
		assertTrue(PriceHistoryPanel.findItems(PriceHistory.instance.getItems(), "  ").isEmpty());
		// "oil" finds only item 4, which has 0 bids, so there is no average and the result is the
		// empty string.
		assertEquals("", EbayItem.averagePriceMultipleCurrencies(PriceHistoryPanel.findItems(PriceHistory.instance.getItems(), "oil")));
	}

	/**
	 * Builds an item with doneFinalScrape set, as an ended item in the price history would have.
	 */
	private static EbayItem ended(String id, String title, String price, String bids) {
		EbayItem item = new EbayItem();
		item.id = id;
		item.setTitle(title);
		item.priceInfo.setPrice(price);
		item.setBids(bids);
		item.doneFinalScrape = true;
		return item;
	}
}
