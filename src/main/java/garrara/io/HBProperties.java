package garrara.io;

import java.util.Properties;

/**
 * Properties with typed getters and setters. A missing or unparsable value gives the default.
 */
public class HBProperties extends Properties
{
	public HBProperties()
	{
	}

	/**
	 * Only "true" or "false" count, in any case and with spaces around them; "yes" or "1" give the
	 * default.
	 */
	public boolean getProperty(String key, boolean defaultValue)
	{
		String value = getProperty(key);
		if (value == null)
			return defaultValue;
		value = value.trim();
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		return defaultValue;
	}

	/**
	 * Spaces around the value are allowed, so " 42 " gives 42. "4.2" or a number beyond int range
	 * gives the default.
	 */
	public int getProperty(String key, int defaultValue)
	{
		String value = getProperty(key);
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public void setProperty(String key, boolean value)
	{
		setProperty(key, Boolean.toString(value));
	}

	public void setProperty(String key, int value)
	{
		setProperty(key, Integer.toString(value));
	}

	/**
	 * Sets the value only when it is not null; a null leaves the key as it was.
	 */
	public void setPropertyWithNullCheck(String key, String value)
	{
		if (value != null)
			setProperty(key, value);
	}
}
