package garrara.auctionsieve.ebay;

/**
 * The preferred locations one eBay site offers.
 */
public class PreferredLocationList {

	/**
	 * The array is kept as given, not copied, and its order is the order shown.
	 */
	private final PreferredLocation[] preferredLocations;

	public PreferredLocationList(PreferredLocation[] preferredLocations) {
		this.preferredLocations = preferredLocations;
	}

	public PreferredLocation[] getPreferredLocations() {
		return preferredLocations;
	}

	/**
	 * The location with this code, or PreferredLocation.NULL when there is none.
	 */
	public PreferredLocation getPreferredLocation(String code) {
		// A null code gives NULL, just as an unknown code does. Callers never get null back.
		if (code == null)
			return PreferredLocation.NULL;
		for (PreferredLocation preferredLocation : preferredLocations) {
			// Codes must match exactly, including case.
			if (preferredLocation.code.equals(code))
				return preferredLocation;
		}
		return PreferredLocation.NULL;
	}
}
