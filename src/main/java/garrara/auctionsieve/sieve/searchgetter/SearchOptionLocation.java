/*
 * Holds one search's location restriction as three choices, each starting at a NULL sentinel that
 * counts as unset. The setters do not clear the other choices, so several can be set at once.
 * getLocationType checks located-in, then available-to, then preferred location, and returns the
 * label of the first one that is set.
 */
package garrara.auctionsieve.sieve.searchgetter;

import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.PreferredLocation;

public class SearchOptionLocation
{
	public static final String[] locationTypes = new String[] {"Located in", "Available to", "From preferred locations"};

	Country locatedIn = Country.NULL;    // the country of the person who is selling the item
	Country availableTo = Country.NULL;  // only items being sold to this country
	PreferredLocation preferredLocation = PreferredLocation.NULL;

	public SearchOptionLocation()
	{
	}

	public Country getLocatedIn()
	{
		return locatedIn;
	}

	public void setLocatedIn(Country locatedIn)
	{
		this.locatedIn = locatedIn;
	}

	public Country getAvailableTo()
	{
		return availableTo;
	}

	public void setAvailableTo(Country availableTo)
	{
		this.availableTo = availableTo;
	}

	public boolean isLocatedInSet()
	{
		// Compares with equals against the sentinel, so the field must never hold a plain null.
		return !locatedIn.equals(Country.NULL);
	}

	public boolean isAvailableToSet()
	{
		return !availableTo.equals(Country.NULL);
	}

	public boolean isPreferredLocationSet()
	{
		return !preferredLocation.equals(PreferredLocation.NULL);
	}

	public String getLocationType()
	{
		if (isLocatedInSet())
			return locationTypes[0];
		if (isAvailableToSet())
			return locationTypes[1];
		if (isPreferredLocationSet())
			return locationTypes[2];

		// With nothing set, this returns the same label as located-in, so callers should use
		// isOptionBeingUsed to tell the two cases apart.
		return locationTypes[0];
	}

	public PreferredLocation getPreferredLocation()
	{
		return preferredLocation;
	}

	public void setPreferredLocation(PreferredLocation preferredLocation)
	{
		this.preferredLocation = preferredLocation;
	}

	public boolean isOptionBeingUsed()
	{
		return isAvailableToSet() || isLocatedInSet() || isPreferredLocationSet();
	}
}
