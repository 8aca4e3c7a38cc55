package garrara.auctionsieve.ebay;

/**
 * A site's "preferred locations" search choice: the code sent to the site and the name shown.
 */
public class PreferredLocation {

	/**
	 * No preferred location chosen; its code is empty, so it is saved as "".
	 */
	public static final PreferredLocation NULL = new PreferredLocation("", "", false);

	public final String code;
	public final String name;
	private final boolean worldwide;

	public PreferredLocation(String code, String name, boolean worldwide) {
		this.code = code;
		this.name = name;
		this.worldwide = worldwide;
	}

	public boolean isWorldwide() {
		return worldwide;
	}

	/**
	 * Locations are the same when their codes are.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PreferredLocation))
			return false;
		// Names do not count, so "United States only" and "UK only" are equal, as both have code
		// "1".
		return code.equals(((PreferredLocation) o).code);
	}

	public int hashCode() {
		// The hash uses the code alone to stay consistent with equals.
		return code.hashCode();
	}

	public String toString() {
		return name;
	}
}
