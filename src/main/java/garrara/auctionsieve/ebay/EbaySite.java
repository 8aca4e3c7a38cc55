package garrara.auctionsieve.ebay;

/**
 * The eBay sites the program can search: each site's country code, host, search and item URLs,
 * the words its result pages use and its preferred locations.
 */
public class EbaySite {

	/**
	 * Arguments in order are the code, the name shown, the host, the "Page" and "of" words of
	 * "Page 1 of 10", the title-column heading, then the preferred locations.
	 */
	public static final EbaySite US = new EbaySite("US", "United States", "ebay.com", "Page", "of", "Item Title",
			locations("United States only", "North America"));
	public static final EbaySite UK = new EbaySite("UK", "United Kingdom", "ebay.co.uk", "Page", "of", "Item Title",
			locations("UK only", "European Union"));
	public static final EbaySite CA = new EbaySite("CA", "Canada", "ebay.ca", "Page", "of", "Item Title",
			locations("Canada only", "North America"));
	/**
	 * Australia has no region between its own country and worldwide.
	 */
	public static final EbaySite AU = new EbaySite("AU", "Australia", "ebay.com.au", "Page", "of", "Item Title",
			locations("Australia only", null));
	public static final EbaySite IE = new EbaySite("IE", "Ireland", "ebay.ie", "Page", "of", "Item Title",
			locations("Ireland only", "European Union"));
	public static final EbaySite DE = new EbaySite("DE", "Germany", "ebay.de", "Seite", "von", "Artikelbezeichnung",
			locations("Germany only", "European Union"));
	public static final EbaySite AT = new EbaySite("AT", "Austria", "ebay.at", "Seite", "von", "Artikelbezeichnung",
			locations("Austria only", "European Union"));
	public static final EbaySite CH = new EbaySite("CH", "Switzerland", "ebay.ch", "Seite", "von", "Artikelbezeichnung",
			locations("Switzerland only", "Europe"));
	public static final EbaySite FR = new EbaySite("FR", "France", "ebay.fr", "Page", "sur", "Objet",
			locations("France only", "European Union"));
	public static final EbaySite IT = new EbaySite("IT", "Italy", "ebay.it", "Pagina", "di", "Oggetto",
			locations("Italy only", "European Union"));
	public static final EbaySite ES = new EbaySite("ES", "Spain", "ebay.es", "P\u00e1gina", "de", "Art\u00edculo",
			locations("Spain only", "European Union"));
	public static final EbaySite NL = new EbaySite("NL", "Netherlands", "ebay.nl", "Pagina", "van", "Objecttitel",
			locations("Netherlands only", "European Union"));

	/**
	 * Every site, in the order the combo boxes show them.
	 */
	public static final EbaySite[] VALUES = { US, UK, CA, AU, IE, DE, AT, CH, FR, IT, ES, NL };

	/**
	 * The site used when none is given; AuctionSieveOptions keeps it in step with the options.
	 */
	public static EbaySite defaultEbaySite = US;

	private final String countryCode;
	private final String name;
	private final String hostName;
	private final String pageText;
	private final String ofText;
	private final String itemTitle;
	private final PreferredLocationList preferredLocations;

	/**
	 * The constructor is private, so the constants above are the only sites and == between two
	 * sites is enough.
	 */
	private EbaySite(String countryCode, String name, String hostName, String pageText, String ofText,
			String itemTitle, PreferredLocationList preferredLocations) {
		this.countryCode = countryCode;
		this.name = name;
		this.hostName = hostName;
		this.pageText = pageText;
		this.ofText = ofText;
		this.itemTitle = itemTitle;
		this.preferredLocations = preferredLocations;
	}

	/**
	 * The site's own country, an optional region, then worldwide.
	 */
	private static PreferredLocationList locations(String domestic, String region) {
		// Codes are the same on every site: "1" is the site's country, "3" its region and "2"
		// worldwide. "2" is always last and the only location marked worldwide.
		if (region == null) {
			return new PreferredLocationList(new PreferredLocation[] {
					new PreferredLocation("1", domestic, false),
					new PreferredLocation("2", "Worldwide", true) });
		}
		// The region sits between domestic and worldwide, in the order the list is shown.
		return new PreferredLocationList(new PreferredLocation[] {
				new PreferredLocation("1", domestic, false),
				new PreferredLocation("3", region, false),
				new PreferredLocation("2", "Worldwide", true) });
	}

	/**
	 * The site with this country code (any case); an unknown, empty or null code gives
	 * defaultEbaySite, never null.
	 */
	public static EbaySite get(String countryCode) {
		if (countryCode != null) {
			// Surrounding spaces and case are ignored, so " uk " gives UK.
			String code = countryCode.trim();
			for (EbaySite site : VALUES) {
				if (site.countryCode.equalsIgnoreCase(code))
					return site;
			}
		}
		// A mistyped or missing code gives the default site silently, never null.
		return defaultEbaySite;
	}

	/**
	 * Letters such as "US" or "UK": what is saved for the site, and the prefix of a full category
	 * id.
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * The host without "www.", e.g. "ebay.co.uk".
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * The search URL up to and including "?"; the parameters follow it.
	 */
	public String getSearchString() {
		return "http://www." + hostName + "/sch/i.html?";
	}

	/**
	 * The word before the page number in "Page 1 of 10".
	 */
	public String getPageText() {
		return pageText;
	}

	/**
	 * The word between the page number and the page count in "Page 1 of 10".
	 */
	public String getOfText() {
		return ofText;
	}

	/**
	 * The heading of the title column in a results page.
	 */
	public String getItemTitle() {
		return itemTitle;
	}

	public PreferredLocationList getPreferredLocations() {
		return preferredLocations;
	}

	/**
	 * An item URL on the site's host ending in a query, so "&icep_item=" and the item id can
	 * follow.
	 */
	public String getItemURLPrefix() {
		return "http://www." + hostName + "/itm/?mkevt=1";
	}

	public String toString() {
		// This is the text the combo boxes show, e.g. "Germany (ebay.de)".
		return name + " (" + hostName + ")";
	}
}
