/*
 * Exercises Sieve from end to end. Catch words, trash words, the seen-item record and each filter
 * kind decide which retrieved items survive and under which catch-word header they are listed. A
 * saved sieve must load back with everything it keeps. Items are built with the item helper and
 * filters are built from name/value pairs through FilterFactory. rows renders a sieved list as one
 * string, so a single assertion checks both membership and order. Every sieve a test makes goes
 * into sievesMade and is deleted after that test, so its files do not reach later tests.
 */
package garrara.auctionsieve.sieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.filter.Filter;
import garrara.auctionsieve.filter.FilterFactory;
import garrara.auctionsieve.filter.NotCategorisedFilter;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.searchgetter.StoreOption;
import garrara.auctionsieve.sieve.ui.AuctionResults;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.io.HBProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SieveTest {

	/**
	 * Sieves to delete after each test; a sieve made without newSieve has to be added by hand, as
	 * the save/load test does.
	 */
	private final List<Sieve> sievesMade = new ArrayList<Sieve>();

	/** The storage folder under the test user.home is not there after a clean build. */
	@BeforeAll
	static void makeStorageFolder() {
		new File(AuctionSieveOptions.getInstance().sieveStorageDir).mkdirs();
	}

	@AfterEach
	void deleteSieves() {
		for (Sieve sieve : sievesMade)
			sieve.delete();
	}

	private Sieve newSieve() {
		Sieve sieve = new Sieve("Test sieve", new ArrayList<Category>());
		sievesMade.add(sieve);
		return sieve;
	}

	/**
	 * Sets only the fields the filters and catch words read; bids is passed as text because
	 * setBids takes a String.
	 */
	private static EbayItem item(String id, String title, String price, String buyItNowPrice, int bids, String categoryId) {
		EbayItem item = new EbayItem();
		item.id = id;
		item.setTitle(title);
		item.priceInfo.setPrice(price);
		item.priceInfo.setBuyItNowPrice(buyItNowPrice);
		item.setBids(String.valueOf(bids));
		item.categoryId = categoryId;
		return item;
	}

	/**
	 * settings are name/value pairs, each stored as f.<name> beside f.type naming the class, and
	 * createFilter reads them back under the f. prefix. An odd count of settings throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private static Filter filter(Class<?> type, String... settings) {
		HBProperties p = new HBProperties();
		p.setProperty("f.type", type.getName());
		for (int i = 0; i < settings.length; i += 2)
			p.setProperty("f." + settings[i], settings[i + 1]);
		return FilterFactory.createFilter(p, "f.");
	}

	/** Rows as text: items by id, catch word headers as [word]. */
	private static String rows(Collection<?> rows) {
		StringBuilder sb = new StringBuilder();
		for (Object row : rows)
			sb.append(sb.length() == 0 ? "" : " ").append(row instanceof CatchWord ? "[" + row + "]" : ((EbayItem) row).id);
		return sb.toString();
	}

	@Test
	void aRetrievalIsSievedByTrashWordsSeenItemsFiltersAndCatchWords() {
		Sieve sieve = newSieve();
		// Seen items are dropped only while this filter is on, and the second retrieval depends on
		// that.
		sieve.ignoreAlreadySeenFilter.setOn(true);
		sieve.getCatchWordDB().addCatchWord("Lamp").weight = 5;
		sieve.getCatchWordDB().addCatchWord("brass");
		sieve.getTrashWordDB().addTrashWord("Broken");
		// Comparison 0 with amount 50 keeps items below 50, so dear at $80.00 is dropped.
		sieve.addFilter(filter(garrara.auctionsieve.filter.PriceFilter.class, "comparison", "0", "amount", "50"));

		ArrayList<EbayItem> first = new ArrayList<EbayItem>(Arrays.asList(
				item("clock", "Old clock", "$10.00", "", 0, "1"),
				item("brasslamp", "Brass LAMP", "$20.00", "", 2, "1"),
				item("bell", "brass bell", "$15.00", "", 0, "1"),
				item("broken", "BROKEN lamp", "$5.00", "", 0, "1"),
				item("dear", "Lamp shade", "$80.00", "", 1, "1")));
		// clock is uncaught and comes first, and broken is trashed by its BROKEN title. brasslamp
		// matches both words and goes under lamp, whose weight of 5 is the heavier. bell goes
		// under brass. These ids are now recorded as seen.
		ArrayList sieved = new AuctionResults(sieve, first).getSievedResults();
		assertEquals("clock [lamp] brasslamp [brass] bell", rows(sieved));
		// The header row is the CatchWord object itself, not a string.
		assertSame(sieve.getCatchWordDB().getKeywordFromValue("lamp"), sieved.get(1));

		ArrayList<EbayItem> second = new ArrayList<EbayItem>(Arrays.asList(
				item("bell", "brass bell", "$15.00", "", 0, "1"),
				item("desk", "Desk lamp", "$30.00", "", 0, "1")));
		// bell was seen in the first retrieval and is dropped; with no uncaught item left, the
		// list opens with the lamp header.
		assertEquals("[lamp] desk", rows(new AuctionResults(sieve, second).getSievedResults()));
	}

	@Test
	void uncaughtItemsComeFirstThenCatchWordsByWeightEachItemUnderItsHeaviestWord() {
		Sieve sieve = newSieve();
		CatchWordDB catchWords = sieve.getCatchWordDB();
		catchWords.addCatchWord("alpha").weight = 1;
		catchWords.addCatchWord("gamma").weight = 3;
		catchWords.addCatchWord("beta").weight = 3;
		catchWords.addCatchWord("delta").weight = 2;
		// ag matches alpha and gamma and goes under gamma at weight 3. a is caught by alpha inside
		// alphabet, so a word matches anywhere in a title. delta catches nothing and gets no
		// header.
		List<EbayItem> items = Arrays.asList(
				item("ag", "Alpha gamma thing", "$1.00", "", 0, "1"),
				item("b", "BETA box", "$1.00", "", 0, "1"),
				item("a", "alphabet", "$1.00", "", 0, "1"),
				item("plain", "Plain thing", "$1.00", "", 0, "1"));
		// beta and gamma share weight 3, and beta comes first although gamma was added first; the
		// uncaught plain leads.
		assertEquals("plain [beta] b [gamma] ag [alpha] a", rows(sieve.sieveItems(items, null)));

		Filter notCategorised = filter(NotCategorisedFilter.class);
		// NotCategorisedFilter drops items no catch word caught, here plain; turning it off brings
		// plain back without removing the filter.
		sieve.addFilter(notCategorised);
		assertEquals("[beta] b [gamma] ag [alpha] a", rows(sieve.sieveItems(items, null)));
		notCategorised.setOn(false);
		assertEquals("plain [beta] b [gamma] ag [alpha] a", rows(sieve.sieveItems(items, null)));
	}

	@Test
	void catchAndTrashWordsAreLowerCaseAndTrashWordsDropItemsWhileTheyAreListed() {
		Sieve sieve = newSieve();
		CatchWord lamp = sieve.getCatchWordDB().addCatchWord("LAMP");
		// Catch words are stored in lower case, and adding one in another case returns the
		// existing object rather than a second entry.
		assertEquals("lamp", lamp.word);
		assertSame(lamp, sieve.getCatchWordDB().addCatchWord("Lamp"));
		assertSame(lamp, sieve.getCatchWordDB().getKeywordFromValue("lamp"));
		sieve.getCatchWordDB().removeCatchWord(lamp);
		assertNull(sieve.getCatchWordDB().getKeywordFromValue("lamp"));

		// crack matches inside Cracked; removing it as Crack, in another case, still brings item 1
		// back.
		sieve.getTrashWordDB().addTrashWord("CRACK");
		List<EbayItem> items = Arrays.asList(item("1", "Cracked vase", "$1.00", "", 0, "1"), item("2", "Vase", "$1.00", "", 0, "1"));
		assertEquals("2", rows(sieve.sieveItems(items, null)));
		sieve.getTrashWordDB().removeTrashWord("Crack");
		assertEquals("1 2", rows(sieve.sieveItems(items, null)));
	}

	@Test
	void seenItemsAreRecordedKeptInTheSeenFileAndHiddenOnlyWhileTheFilterIsOn() throws Exception {
		Sieve sieve = newSieve();
		sieve.ignoreAlreadySeenFilter.setOn(true);
		List<EbayItem> items = Arrays.asList(item("1", "One", "$1.00", "", 0, "1"), item("2", "Two", "$1.00", "", 0, "1"));
		// recordSeenItems returns the given ids that were already seen before the call. Nothing is
		// seen yet, so the set is empty, and item 1 is now recorded.
		assertTrue(sieve.recordSeenItems(items.subList(0, 1)).isEmpty());

		// the results shown while a retrieval runs hide what earlier retrievals saw
		final SievePanel sievePanel = new SievePanel(sieve);
		sievePanel.setIntermediateResults(new ArrayList<EbayItem>(items));
		final List<Object> shown = new ArrayList<Object>();
		// invokeAndWait reads the table model on the Swing event thread and waits, so the rows are
		// those the panel holds.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int row = 0; row < sievePanel.filteredResultsPanel.filteredResultsTableModel.getRowCount(); row++)
					shown.add(sievePanel.filteredResultsPanel.filteredResultsTableModel.getRowAt(row));
			}
		});
		assertEquals("2", rows(shown));

		sieve.save();
		Sieve reloaded = Sieve.load(sieve.sieveFileNames);
		// Only 1 was seen before this call, so only 1 is returned, and the call records 2.
		assertEquals(new HashSet<String>(Arrays.asList("1")), reloaded.recordSeenItems(items));
		assertEquals(new HashSet<String>(Arrays.asList("1", "2")), reloaded.getSeenIds());
		// Both ids are in the seen set passed in, so nothing is left while the filter is on; with
		// it off, the same set hides nothing.
		assertEquals("", rows(reloaded.sieveItems(items, reloaded.getSeenIds())));
		reloaded.ignoreAlreadySeenFilter.setOn(false);
		assertEquals("1 2", rows(reloaded.sieveItems(items, reloaded.getSeenIds())));
	}

	@Test
	void eachFilterKindKeepsOnlyTheItemsItsRuleAccepts() {
		// Bids are a=0, b=3, c=0, d=1 and e=5. c has only a buy-it-now price and b has both
		// prices. d is in pounds, e is in euros written with a comma, and the categories are 100,
		// 200 and 300.
		List<EbayItem> items = Arrays.asList(
				item("a", "A", "$10.00", "", 0, "100"),
				item("b", "B", "$30.00", "$40.00", 3, "200"),
				item("c", "C", "", "$15.00", 0, "300"),
				item("d", "D", "\u00a312.50", "", 1, "100"),
				item("e", "E", "EUR 50,00", "", 5, "300"));
		// Each row holds the filter's simple class name, the ids expected to survive, then setting
		// pairs. Comparison codes differ by kind. For bids, 0 keeps more than 1 (b e), 1 keeps
		// fewer than 1 (a c) and 2 keeps exactly 3 (b). PriceFilter 1 keeps above 15, which
		// excludes c's 15. BINFilter 1 keeps b at 40. eur matches EUR 50,00 regardless of case,
		// and US100 and 200 both match categories.
		String[][] cases = {
				{ "BidFilter", "b e", "comparison", "0", "bids", "1" }, // more than 1
				{ "BidFilter", "a c", "comparison", "1", "bids", "1" },
				{ "BidFilter", "b", "comparison", "2", "bids", "3" },
				{ "BidFilter", "a b c d e", "comparison", "2", "bids", "x" }, // invalid: not applied
				{ "PriceFilter", "a c d", "comparison", "0", "amount", "20" },
				{ "PriceFilter", "b e", "comparison", "1", "amount", "15" },
				{ "PriceFilter", "a b c d e", "comparison", "1", "amount", "-1" },
				{ "HasBINFilter", "b c", "hasHasnt", "0" },
				{ "HasBINFilter", "a d e", "hasHasnt", "1" },
				{ "BINFilter", "c", "comparison", "0", "amount", "20" },
				{ "BINFilter", "b", "comparison", "1", "amount", "15.00" },
				{ "CurrencyFilter", "d", "isIsnt", "0", "currency", "\u00a3" },
				{ "CurrencyFilter", "a b c", "isIsnt", "0", "currency", "$" },
				{ "CurrencyFilter", "a b c d", "isIsnt", "1", "currency", "eur" },
				{ "CategoryFilter", "a b d", "isIsnt", "0", "categoryIds", "US100, 200" },
				{ "CategoryFilter", "c e", "isIsnt", "1", "categoryIds", "100 200" },
				{ "IsAuctionFilter", "c", "isIsnt", "1" },
				{ "NotCategorisedFilter", "" }, // no catch words: everything is uncaught
		};
		// A fresh sieve per row has no catch words, so the filter alone drops items; every row
		// also checks that turning the filter off restores all five.
		for (String[] c : cases) {
			Sieve sieve = newSieve();
			Filter filter = filter(classNamed(c[0]), Arrays.copyOfRange(c, 2, c.length));
			sieve.addFilter(filter);
			assertEquals(c[1], rows(sieve.sieveItems(items, null)), Arrays.toString(c));
			filter.setOn(false);
			assertEquals("a b c d e", rows(sieve.sieveItems(items, null)), Arrays.toString(c) + " off");
		}
	}

	/**
	 * A name missing from FilterFactory.filterClasses fails its row with IllegalArgumentException.
	 */
	private static Class<?> classNamed(String simpleName) {
		for (Class<?> type : FilterFactory.filterClasses)
			if (type.getSimpleName().equals(simpleName))
				return type;
		throw new IllegalArgumentException(simpleName);
	}

	@Test
	void aSieveIsSavedLoadedWithEverythingItKeepsAndDeletedWithItsFiles() throws Exception {
		// The unprefixed 1234 comes back as US1234 below, and the ampersand in the name must
		// survive the save.
		Sieve sieve = new Sieve("Lamps & Clocks", Category.getCategories("1234, UK5678"));
		sievesMade.add(sieve);
		sieve.tags = "home brass";
		SearchGetter searchGetter = new SearchGetter();
		searchGetter.searchTerm = "brass lamp";
		searchGetter.ebaySite = EbaySite.DE;
		searchGetter.storeOption = StoreOption.BINS;
		searchGetter.maxPrice = "40";
		searchGetter.conditionOptions.conditionUsed = true;
		searchGetter.categories = Category.getCategories("DE99");
		sieve.searchGetters.add(searchGetter);
		sieve.lastEndingTime = AuctionEndingTime.END_3;
		sieve.sieveLayoutDetails.showSieveOptions = true;
		sieve.sieveLayoutDetails.catchWordsPanelHeight = 111;
		sieve.sieveLayoutDetails.mainResultsPanelHeight = 222;
		sieve.sieveLayoutDetails.resultsManipulationPanelWidth = 333;
		sieve.sieveLayoutDetails.filterPanelHeight = 444;
		sieve.ignoreAlreadySeenFilter.setOn(false);
		sieve.addFilter(filter(garrara.auctionsieve.filter.PriceFilter.class, "comparison", "1", "amount", "12.50"));
		sieve.addFilter(filter(garrara.auctionsieve.filter.CategoryFilter.class, "isIsnt", "1", "categoryIds", "77"));
		Filter off = filter(garrara.auctionsieve.filter.BidFilter.class, "comparison", "2", "bids", "4");
		off.setOn(false);
		sieve.addFilter(off);
		sieve.getCatchWordDB().addCatchWord("Brass").weight = 7;
		sieve.getCatchWordDB().addCatchWord("clock");
		sieve.getTrashWordDB().addTrashWord("Broken");
		sieve.save();

		String infoName = new File(sieve.sieveFileNames.getInfoFileName()).getName();
		assertTrue(Arrays.asList(SieveList.getSieveInfoFilenames()).contains(infoName));
		// Loads by the bare info file name as SieveList lists it, not by the full path.
		Sieve loaded = Sieve.load(new SieveFileNames(infoName, true));

		assertEquals("Lamps & Clocks", loaded.name);
		assertEquals(sieve.sieveFileNames.getFileNamePrefix(), loaded.sieveFileNames.getFileNamePrefix());
		// tags are split on spaces into tagList, in order.
		assertEquals(Arrays.asList("home", "brass"), loaded.tagList);
		assertEquals("US1234 UK5678", Category.categoryListToIdList(loaded.categories));
		assertEquals(1, loaded.searchGetters.size());
		assertEquals(propertiesOf(searchGetter), propertiesOf(loaded.searchGetters.get(0)));
		assertTrue(loaded.isSearchSieve());
		assertSame(AuctionEndingTime.END_3, loaded.lastEndingTime);
		SieveLayoutDetails layout = loaded.sieveLayoutDetails;
		assertEquals("true 111 222 333 444", layout.showSieveOptions + " " + layout.catchWordsPanelHeight + " "
				+ layout.mainResultsPanelHeight + " " + layout.resultsManipulationPanelWidth + " " + layout.filterPanelHeight);
		assertFalse(loaded.ignoreAlreadySeenFilter.isOn());
		// The trash-word filter is on after loading although it is never set here.
		assertTrue(loaded.trashWordFilter.isOn());
		// Filters compare by class, on/off state and saved settings, in order, so the switched-off
		// BidFilter must load switched off.
		assertEquals(filtersOf(sieve), filtersOf(loaded));
		assertEquals(7, loaded.getCatchWordDB().getKeywordFromValue("brass").weight);
		assertEquals(CatchWord.DEFAULT_WEIGHT, loaded.getCatchWordDB().getKeywordFromValue("clock").weight);
		// Trash words come back in lower case.
		assertEquals(Arrays.asList("broken"), new ArrayList<String>(loaded.getTrashWordDB().trashWords));

		// delete removes the info, catch and trash files, and the info file leaves the list
		// SieveList reads.
		loaded.delete();
		assertFalse(Arrays.asList(SieveList.getSieveInfoFilenames()).contains(infoName));
		assertFalse(new File(sieve.sieveFileNames.getCatchFileName()).exists());
		assertFalse(new File(sieve.sieveFileNames.getTrashFileName()).exists());
	}

	private static HBProperties propertiesOf(SearchGetter searchGetter) {
		HBProperties p = new HBProperties();
		searchGetter.writeToPropertiesWithPrefix(p, "");
		return p;
	}

	private static List<String> filtersOf(Sieve sieve) {
		List<String> filters = new ArrayList<String>();
		for (Filter filter : sieve.filters) {
			HBProperties p = new HBProperties();
			filter.save(p, "");
			// The TreeMap sorts keys so that equal settings give equal strings whatever order the
			// properties iterate in.
			filters.add(filter.getClass().getSimpleName() + " " + filter.isOn() + " " + new java.util.TreeMap<Object, Object>(p));
		}
		return filters;
	}
}
