package garrara.auctionsieve.sieve.searchgetter;

import garrara.io.HBProperties;

/**
 * The item conditions a search is limited to; none ticked means any condition.
 */
public class ConditionOptions
{
	/**
	 * These are sent as LH_ItemCondition values. getOptionValues always puts them in the order
	 * new, used, unspecified.
	 */
	private static final String NEW_VALUE = "3";
	private static final String USED_VALUE = "4";
	private static final String UNSPECIFIED_VALUE = "10";
	// an encoded "|", the separator between several values
	private static final String SEPARATOR = "%7C";

	public boolean conditionNew;
	public boolean conditionUsed;
	public boolean conditionUnspecified;

	public ConditionOptions()
	{
	}

	/**
	 * When false, no condition limit is sent at all.
	 */
	public boolean beingUsed()
	{
		return conditionNew || conditionUsed || conditionUnspecified;
	}

	/**
	 * The LH_ItemCondition value for the ticked conditions, e.g. "3%7C4" for new and used.
	 */
	public String getOptionValues()
	{
		// All three ticked gives "3%7C4%7C10", used alone gives "4", and none gives "".
		StringBuilder sb = new StringBuilder();
		if (conditionNew)
			append(sb, NEW_VALUE);
		if (conditionUsed)
			append(sb, USED_VALUE);
		if (conditionUnspecified)
			append(sb, UNSPECIFIED_VALUE);
		return sb.toString();
	}

	private void append(StringBuilder sb, String value)
	{
		// The separator goes only between values, never before the first one.
		if (sb.length() > 0)
			sb.append(SEPARATOR);
		sb.append(value);
	}

	/**
	 * The key is a prefix joined directly to the field name, so it must carry its own separator.
	 * For example, "search." reads "search.conditionNew". A missing key reads as false.
	 */
	public void readFromPropertiesWithPrefix(HBProperties properties, String key)
	{
		conditionNew = properties.getProperty(key + "conditionNew", false);
		conditionUsed = properties.getProperty(key + "conditionUsed", false);
		conditionUnspecified = properties.getProperty(key + "conditionUnspecified", false);
	}

	public void writeToPropertiesWithPrefix(HBProperties properties, String key)
	{
		properties.setProperty(key + "conditionNew", conditionNew);
		properties.setProperty(key + "conditionUsed", conditionUsed);
		properties.setProperty(key + "conditionUnspecified", conditionUnspecified);
	}
}
