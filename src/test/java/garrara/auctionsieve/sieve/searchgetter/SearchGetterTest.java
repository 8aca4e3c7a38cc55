/*
 * Checks the two ways search settings leave the program. AuctionSieveOptions and SearchGetter are
 * written to properties and read back. Search URLs are built for every site, store option,
 * condition set, location choice and seller row. searchGetter builds a getter from loop indexes,
 * so each combination is named in the assertion message, and checkUrls parses the URL with query
 * and checks each parameter. The options singleton, its file and EbaySite.defaultEbaySite are
 * changed, and are restored in finally blocks.
 */
package garrara.auctionsieve.sieve.searchgetter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.PreferredLocation;
import garrara.auctionsieve.sieve.CategoryGetter;
import garrara.io.HBProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SearchGetterTest {

	private static final StoreOption[] STORE_OPTIONS = { StoreOption.ALL_ITEMS, StoreOption.AUCTIONS, StoreOption.BINS,
			StoreOption.AUCTION_AND_BINS, StoreOption.CLASSIFIED };
	/** Seller choices: option, ids, whether the global seller list is on, the list the URL must carry. */
	private static final String[][] SELLERS = { { "Exclude", "", "false", null }, { "Exclude", "bad_seller other.one", "false", "bad_seller other.one" },
			{ "Include", "good_seller", "false", "good_seller" }, { "Exclude", "bad_seller", "true", "bad_seller spam&co" },
			{ "Include", "good_seller", "true", "good_seller" }, { "Exclude", " ", "true", "spam&co" } };
	/**
	 * Country codes go straight to Country.getCountry; the checks only compare them with the code
	 * in the URL.
	 */
	private static final Country LOCATED_IN = Country.getCountry("77");
	private static final Country AVAILABLE_TO = Country.getCountry("3");

	/** Location choices of a site: none, located in, available to, then each preferred location. */
	private static int locationCount(EbaySite site) {
		// A site with two preferred locations has five choices: none, located in, available to,
		// then indexes 3 and 4.
		return 3 + site.getPreferredLocations().getPreferredLocations().length;
	}

	private static PreferredLocation preferred(EbaySite site, int location) {
		return location < 3 ? null : site.getPreferredLocations().getPreferredLocations()[location - 3];
	}

	/**
	 * conditions is a bit set: 1 is new, 2 is used and 4 is unspecified. Its value mod 3 also
	 * picks the search term type, so conditions 5 gives new and unspecified with type index 2. The
	 * category gets the site's country prefix so that it belongs to the site under test, and the
	 * term holds & and spaces to test encoding.
	 */
	private static SearchGetter searchGetter(EbaySite site, StoreOption storeOption, int conditions, int location, String[] seller) {
		SearchGetter g = new SearchGetter();
		g.ebaySite = site;
		g.storeOption = storeOption;
		g.searchTerm = "brass & copper lamp";
		g.searchTermType = SearchGetter.searchTermTypes[conditions % 3];
		g.excludeWords = "broken";
		g.minPrice = "5";
		g.maxPrice = "50.5";
		g.categories = Category.getCategories(site.getCountryCode() + "1234");
		g.conditionOptions.conditionNew = (conditions & 1) != 0;
		g.conditionOptions.conditionUsed = (conditions & 2) != 0;
		g.conditionOptions.conditionUnspecified = (conditions & 4) != 0;
		if (location == 1)
			g.searchOptionLocation.setLocatedIn(LOCATED_IN);
		else if (location == 2)
			g.searchOptionLocation.setAvailableTo(AVAILABLE_TO);
		else if (location >= 3)
			g.searchOptionLocation.setPreferredLocation(preferred(site, location));
		g.sellerExclusionOption = seller[0];
		g.sellerExclusionIds = seller[1];
		return g;
	}

	private static HBProperties write(SearchGetter g) {
		HBProperties p = new HBProperties();
		g.writeToPropertiesWithPrefix(p, "searchGetter.0.");
		return p;
	}

	@Test
	void optionsAndSearchGettersReadBackEveryKeyTheyWriteAndDefaultsForMissingOrBadValues() throws Exception {
		AuctionSieveOptions original = AuctionSieveOptions.getInstance();
		EbaySite originalDefaultSite = EbaySite.defaultEbaySite;
		// The options file in the storage folder is kept byte for byte first, because save writes
		// to it.
		File file = new File(original.sieveStorageDir, AuctionSieveOptions.AUCTION_SIEVE_OPTIONS_FILENAME);
		file.getParentFile().mkdirs(); // not there after a clean build
		byte[] fileBefore = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		List<String> notSaved = Arrays.asList("sieveStorageDir", "needsToBeCopiedToUserDir", "firstRun", "lastUptime", "lastStats",
				"propertiesLastSavedWithVersion", "lastSieveUsedName", "openSieveSelected");
		try {
			AuctionSieveOptions options = new AuctionSieveOptions();
			List<Field> fields = new ArrayList<Field>();
			for (Field field : AuctionSieveOptions.class.getFields()) {
				// Only public instance fields that are not final and not listed in notSaved are
				// changed and compared.
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || notSaved.contains(field.getName()))
					continue;
				fields.add(field);
				// Each field moves off its default value. Booleans flip and ints grow by 7 times
				// the field's position, so the third field gains 21. Strings hold = and : to test
				// escaping, and any other type is given a list of strings.
				if (field.getType() == boolean.class)
					field.setBoolean(options, !field.getBoolean(options));
				else if (field.getType() == int.class)
					field.setInt(options, field.getInt(options) + 7 * fields.size());
				else if (field.getType() == String.class)
					field.set(options, "value " + fields.size() + " = a:b");
				else
					field.set(options, new ArrayList<String>(Arrays.asList("lamps", "clocks2")));
			}
			options.setDefaultEbaySite(EbaySite.UK);
			options.save();
			// Setting US here shows the loaded UK came from the file, and that loading puts the
			// global default back to UK.
			EbaySite.defaultEbaySite = EbaySite.US;
			AuctionSieveOptions loaded = new AuctionSieveOptions();
			for (Field field : fields)
				assertEquals(field.get(options), field.get(loaded), field.getName());
			assertSame(EbaySite.UK, loaded.getDefaultEbaySite());
			assertSame(EbaySite.UK, EbaySite.defaultEbaySite);

			// Bad or empty values fall back to defaults: x is not a number and gives 20, perhaps
			// is not true, and an empty tipNumber gives 0. A valid proxyPort is kept.
			Files.write(file.toPath(), "x=left\nuseProxy=perhaps\ntipNumber=\nproxyPort=8089\n".getBytes(StandardCharsets.ISO_8859_1));
			AuctionSieveOptions defaults = new AuctionSieveOptions();
			assertEquals(20, defaults.x);
			assertFalse(defaults.useProxy);
			assertEquals(0, defaults.tipNumber);
			assertEquals("8089", defaults.proxyPort);
		} finally {
			// Restores the shared instance, the default site and the file as it was, or deletes
			// the file if there was none.
			AuctionSieveOptions.instance = original;
			EbaySite.defaultEbaySite = originalDefaultSite;
			if (fileBefore == null)
				file.delete();
			else
				Files.write(file.toPath(), fileBefore);
		}

		// Covers every site, store option and location, with conditions 5, the Include seller row
		// and all boolean flags on. Rereading and then rewriting must give identical properties.
		for (EbaySite site : EbaySite.VALUES) {
			for (StoreOption storeOption : STORE_OPTIONS) {
				for (int location = 0; location < locationCount(site); location++) {
					SearchGetter g = searchGetter(site, storeOption, 5, location, SELLERS[2]);
					g.includeDescription = g.onlyPayPal = g.quantityGreaterThanOne = g.saleItems = true;
					g.includeStoreItems = g.freeShipping = g.completedItems = g.bestOffer = true;
					HBProperties written = write(g);
					SearchGetter read = new SearchGetter();
					read.readFromPropertiesWithPrefix(written, "searchGetter.0.");
					assertEquals(written, write(read), site + " " + storeOption + " location " + location);
				}
			}
		}
		// Reading empty properties must leave every default a new SearchGetter writes.
		SearchGetter fromNothing = new SearchGetter();
		fromNothing.readFromPropertiesWithPrefix(new HBProperties(), "searchGetter.0.");
		assertEquals(write(new SearchGetter()), write(fromNothing));
	}

	@Test
	void searchUrlsCarryEveryOptionForEverySiteAndParse() throws Exception {
		AuctionSieveOptions options = AuctionSieveOptions.getInstance();
		boolean useGlobalSellerList = options.useGlobalSellerList;
		String globalSellerList = options.globalSellerList;
		try {
			// The global list holds & so the checks see it encoded and decoded.
			options.globalSellerList = "spam&co";
			for (EbaySite site : EbaySite.VALUES)
				for (StoreOption storeOption : STORE_OPTIONS)
					for (int conditions = 0; conditions < 8; conditions++)
						for (int location = 0; location < locationCount(site); location++)
							for (String[] seller : SELLERS) {
								// Each seller row's third entry switches the global list on or off
								// for that row.
								options.useGlobalSellerList = Boolean.parseBoolean(seller[2]);
								checkUrls(site, storeOption, conditions, location, seller);
							}
		} finally {
			options.useGlobalSellerList = useGlobalSellerList;
			options.globalSellerList = globalSellerList;
		}
	}

	private static void checkUrls(EbaySite site, StoreOption storeOption, int conditions, int location, String[] seller) throws Exception {
		String what = site + " " + storeOption + " conditions " + conditions + " location " + location + " sellers " + seller[1];
		SearchGetter g = searchGetter(site, storeOption, conditions, location, seller);
		// Only conditions 3 uses NEW_TODAY, so both sort orders are checked: 2 for NEW_TODAY and 1
		// otherwise.
		AuctionEndingTime endingTime = conditions == 3 ? AuctionEndingTime.NEW_TODAY : AuctionEndingTime.END_3;
		g.calculateTheURLPrefix(endingTime);
		// Page 3 skips 100 records, two pages of 50.
		String url = g.getURL(3);
		assertTrue(url.startsWith(site.getSearchString() + "exclude=&"), what);
		Map<String, String> q = query(url, site, what);
		assertEquals(g.getFullSearchTerm(), decode(q.get("satitle")), what);
		assertEquals("100", q.get("sorecordstoskip"), what);
		assertEquals(storeOption.urlCode, q.get("saobfmts"), what);
		assertEquals(storeOption.extraParameterValue, q.get("LH_IncludeSIF"), what);
		assertEquals(storeOption == StoreOption.BINS || storeOption == StoreOption.AUCTION_AND_BINS ? "2" : null, q.get("itf"), what);
		assertEquals(endingTime == AuctionEndingTime.NEW_TODAY ? "2" : "1", q.get("sosortproperty"), what);
		assertEquals(String.valueOf(g.getSearchTermType()), q.get("search_option"), what);
		// The category id carries no site prefix in the URL.
		assertEquals("5 50.5 1234", q.get("saprclo") + " " + q.get("saprchi") + " " + q.get("sacategory"), what);
		checkChoices(q, site, conditions, location, seller, what);

		// The forwarding handler rewrites a URL of the _nkw form. Page 2 replaces _pgn=1 and 50
		// items per page are asked for. Every choice must reappear in the rewritten URL.
		String forwarded = g.getForwardingHandler(2).rewriteURL(site.getSearchString() + "_nkw=lamp&_sacat=1234&_pgn=1");
		q = query(forwarded, site, what + " forwarded");
		assertEquals("2 50 1", q.get("_pgn") + " " + q.get("_ipg") + " " + q.get("_dmd"), what);
		assertEquals(storeOption == StoreOption.AUCTIONS || storeOption == StoreOption.AUCTION_AND_BINS ? "1" : null, q.get("LH_Auction"), what);
		assertEquals(storeOption == StoreOption.BINS || storeOption == StoreOption.AUCTION_AND_BINS ? "1" : null, q.get("LH_BIN"), what);
		assertEquals(storeOption == StoreOption.CLASSIFIED ? "1" : null, q.get("LH_CAds"), what);
		checkChoices(q, site, conditions, location, seller, what + " forwarded");
	}

	private static void checkChoices(Map<String, String> q, EbaySite site, int conditions, int location, String[] seller, String what) {
		List<String> conditionValues = new ArrayList<String>();
		// Bit 0 gives 3, bit 1 gives 4 and bit 2 gives 10, joined by %7C, the encoded vertical
		// bar. Conditions 5 expects 3%7C10, and 0 expects no parameter.
		for (int bit = 0; bit < 3; bit++)
			if ((conditions & 1 << bit) != 0)
				conditionValues.add(new String[] { "3", "4", "10" }[bit]);
		assertEquals(conditionValues.isEmpty() ? null : String.join("%7C", conditionValues), q.get("LH_ItemCondition"), what);

		// Located in and available to each add the country code plus a flag of 1, and are absent
		// for every other choice.
		assertEquals(location == 1 ? LOCATED_IN.code + " 1" : "null null", q.get("_salic") + " " + q.get("LH_LocatedIn"), what);
		assertEquals(location == 2 ? AVAILABLE_TO.code + " 1" : "null null", q.get("_saact") + " " + q.get("LH_AvailTo"), what);
		PreferredLocation preferred = preferred(site, location);
		if (preferred == null) {
			assertNull(q.get("_fsradio2"), what);
			assertNull(q.get("LH_PrefLoc"), what);
		} else {
			// These values carry encoded & and = that decode to further parameters; LH_PrefLoc 2
			// appears only for a worldwide location.
			assertEquals("&LH_PrefLoc=1", decode(q.get("_fsradio2")), what);
			assertEquals("-1&saslc=" + preferred.code, decode(q.get("_sargn")), what);
			assertEquals(preferred.isWorldwide() ? "2" : null, q.get("LH_PrefLoc"), what);
		}

		// Seller rows are option, own ids, global list on, and expected list. With the list on,
		// Exclude appends the global list after the own ids, giving bad_seller spam&co, while
		// Include ignores it. Blank own ids leave only the global list, and blank ids with the
		// list off give no seller parameters. saslop is 2 for Exclude and 1 for Include.
		if (seller[3] == null) {
			assertNull(q.get("sasl"), what);
			assertNull(q.get("saslop"), what);
		} else {
			assertEquals(seller[3], decode(q.get("sasl")), what);
			assertEquals(seller[3], decode(q.get("_sasl")), what);
			assertEquals(seller[0].equals("Exclude") ? "2" : "1", q.get("saslop"), what);
			assertEquals("1", q.get("LH_SpecificSeller"), what);
		}
	}

	/** Parses the url as a URI on the site's host and returns its parameters (raw values; the first of each name). */
	private static Map<String, String> query(String url, EbaySite site, String what) {
		// URI.create throws on an unencoded illegal character, so parsing also checks encoding.
		URI uri = URI.create(url);
		assertEquals("www." + site.getHostName(), uri.getHost(), what);
		Map<String, String> parameters = new HashMap<String, String>();
		// Values stay raw and encoded; only the first value of a repeated name is kept, and a name
		// without = maps to an empty string.
		for (String parameter : uri.getRawQuery().split("&")) {
			int equals = parameter.indexOf('=');
			String name = equals < 0 ? parameter : parameter.substring(0, equals);
			if (!parameters.containsKey(name))
				parameters.put(name, equals < 0 ? "" : parameter.substring(equals + 1));
		}
		return parameters;
	}

	private static String decode(String value) {
		// null passes through, so an absent parameter compares with assertNull or a null
		// expectation.
		return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	@Test
	void typedAndSavedCategoryIdsKeepTheirSites() {
		EbaySite originalDefaultSite = EbaySite.defaultEbaySite;
		try {
			// With CA as the default, the list mixes commas, a tab, spaces, lower case, an empty
			// entry, an unknown XX prefix and a bare UK.
			EbaySite.defaultEbaySite = EbaySite.CA;
			HBProperties p = new HBProperties();
			p.setProperty("s.categoryList", " 1234, UK5678,de99,,XX7\tUK  AU0");
			SearchGetter g = new SearchGetter();
			g.readFromPropertiesWithPrefix(p, "s.");
			// The unprefixed 1234 and XX7 take CA, de99 becomes DE99, and the empty entry and the
			// bare UK yield nothing.
			assertEquals("CA1234 UK5678 DE99 CA7 AU0", Category.categoryListToIdList(g.categories));

			// Changing the default before saving shows that saved ids keep their own site.
			EbaySite.defaultEbaySite = EbaySite.US;
			HBProperties saved = write(g);
			SearchGetter read = new SearchGetter();
			read.readFromPropertiesWithPrefix(saved, "searchGetter.0.");
			assertEquals("CA1234 UK5678 DE99 CA7 AU0", Category.categoryListToIdList(read.categories));

			// Each getter's page 2 URL with NEW_TODAY is on its own site's host, has the id in the
			// path and has exactly _sop=10&_skc=50 as its query.
			for (CategoryGetter categoryGetter : CategoryGetter.getCategoryGetters(read.categories)) {
				categoryGetter.calculateTheURLPrefix(AuctionEndingTime.NEW_TODAY);
				URI uri = URI.create(categoryGetter.getURL(2));
				assertEquals("www." + categoryGetter.getEbaySite().getHostName(), uri.getHost());
				assertTrue(uri.getPath().matches("/sch/\\d+/i.html"), uri.toString());
				assertEquals("_sop=10&_skc=50", uri.getRawQuery());
			}
			// The third category, typed as de99, is the DE site object itself.
			assertSame(EbaySite.DE, read.categories.get(2).ebaySite);
		} finally {
			EbaySite.defaultEbaySite = originalDefaultSite;
		}
	}
}
