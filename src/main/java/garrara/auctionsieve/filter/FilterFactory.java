/*
 * Rebuilds a saved filter from properties. Every key starts with the given prefix. The "type" key
 * holds a fully qualified class name, which is matched against the known filter classes to choose
 * the instance. Its on state and its own settings are then loaded into it. The filterClasses array
 * lists filter types but is not read here.
 */
package garrara.auctionsieve.filter;

import garrara.io.HBProperties;

public class FilterFactory {
	//whenever you add a new Filter class, be sure to update this list
	public static final Class[] filterClasses = new Class[]{
		BidFilter.class,
		PriceFilter.class,
		HasBINFilter.class,
		BINFilter.class,
		IsAuctionFilter.class,	
		NotCategorisedFilter.class,
		CurrencyFilter.class,
		CategoryFilter.class
	};

	public static Filter createFilter(HBProperties p,
			String filterPrefix) {
		// The value has to equal Class.getName(), for example
		// "garrara.auctionsieve.filter.PriceFilter".
		String filterClass = p.getProperty(filterPrefix + "type");
		// An unmatched type name leaves NULL_FILTER, and setOn and populate are still called on
		// it.
		Filter f = Filter.NULL_FILTER;
		
		if(filterClass.equals(TrashWordFilter.class.getName())) {
			f = new TrashWordFilter();
		} else if(filterClass.equals(IgnoreAlreadySeenFilter.class.getName())) {
			f = new IgnoreAlreadySeenFilter();
		} else if(filterClass.equals(HasBINFilter.class.getName())) {
			f = new HasBINFilter();
		} else if(filterClass.equals(BINFilter.class.getName())) {
			f = new BINFilter();
		} else if(filterClass.equals(PriceFilter.class.getName())) {
			f = new PriceFilter();
		} else if(filterClass.equals(BidFilter.class.getName())) {
			f = new BidFilter();
		} else if(filterClass.equals(CategoryFilter.class.getName())) {
			f = new CategoryFilter();
		} else if(filterClass.equals(CurrencyFilter.class.getName())) {
			f = new CurrencyFilter();
		} else if(filterClass.equals(NotCategorisedFilter.class.getName())) {
			f = new NotCategorisedFilter();
		} else if(filterClass.equals(IsAuctionFilter.class.getName())) {
			f = new IsAuctionFilter();
		}
		
		// A missing "isOn" key counts as on.
		f.setOn(p.getProperty(filterPrefix + "isOn", true));
		f.populate(p,filterPrefix);
		return f;
	}

}
