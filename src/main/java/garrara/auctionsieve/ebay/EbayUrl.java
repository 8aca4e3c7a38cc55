/*
 * Reads, replaces and appends query parameters in an eBay URL string, which uses either the old
 * "?name=value&name=value" syntax or the new "QQnameZvalue" one. Each public call builds a
 * ParameterSpec from the current urlString and oldStyle flag, so a style change through
 * setOldStyle only affects calls made after it. A value is found by searching for the
 * delimiter-name-separator text and reading up to the next delimiter or the end of the string.
 */
package garrara.auctionsieve.ebay;

public class EbayUrl
{
	String urlString;
	/**
	 * False by default; the constructor sets it to true when the URL contains "?".
	 */
	boolean oldStyle; //old style uses "?name=value&name=value", new style uses "QQnameZvalue"
	
	public EbayUrl(String urlString)
	{
		this.urlString = urlString;
		if (urlString.contains("?"))
			oldStyle = true;
	}
	
	public void setOldStyle(boolean oldStyle)
	{
		this.oldStyle = oldStyle;
	}
	
	public String getUrlString()
	{
		return this.urlString;
	}
	
	public boolean hasParameter(String parameterName)
	{
		return (getParameter(new ParameterSpec(parameterName)) != null); 
	}
	
	public String getParameter(String parameterName)
	{
		return getParameter(new ParameterSpec(parameterName));
	}
	
	private String getParameter(ParameterSpec pSpec)
	{
		// Only the first occurrence of the name counts; the value runs up to the next delimiter,
		// or to the end of the string when there is none.
		if (pSpec.isUsedInCurrentUrl())
		{
			int valueIndex = getValueIndex(pSpec);
			int endIndex = getDelimiterIndexAfterValue(pSpec, valueIndex);
		
			if (endIndex != -1)
				return urlString.substring(valueIndex, endIndex);
			return urlString.substring(valueIndex);
		}
		return null;
	}
	
	public void setParameter(String parameterName, String newValue)
	{
		setParameter(new ParameterSpec(parameterName), newValue);
	}
	
	private void setParameter(ParameterSpec pSpec, String newValue)
	{
		// Only new-style values are rewritten, e.g. "a+b" becomes "aQ20b"; old-style values are
		// used as given.
		if (!oldStyle && newValue.contains("+"))
		{
			StringBuilder newValueBuf = new StringBuilder();
			for (int i = 0; i < newValue.length(); i++)
			{
				char c = newValue.charAt(i);
				
				if (c == '+') //pluses are written as Q20 in new style urls
					newValueBuf.append("Q20");				
				else
					newValueBuf.append(c);
			}
			newValue = newValueBuf.toString();
		}
		
		// An existing value is swapped in place, keeping the text before and after it; an absent
		// parameter is appended at the end of the URL.
		if (pSpec.isUsedInCurrentUrl())
		{
			int valueIndex = getValueIndex(pSpec);
			int endIndex = getDelimiterIndexAfterValue(pSpec, valueIndex);
			
			
			StringBuilder newUrlBuf = new StringBuilder();
			newUrlBuf.append(urlString.substring(0, valueIndex));
			newUrlBuf.append(newValue);
			if (endIndex != -1)
				newUrlBuf.append(urlString.substring(endIndex));
			urlString = newUrlBuf.toString();
		}
		else
			urlString += pSpec.fullSpec + newValue;
	}
	
	public void addParameter(String parameterName, String value)
	{
		ParameterSpec pSpec = new ParameterSpec(parameterName);

		String fullParameter = pSpec.fullSpec + value;
		// Unlike setParameter, this appends a second copy of a name that already has a different
		// value, and skips only an exact name-and-value match.
		if (!urlString.contains(fullParameter))
			urlString += fullParameter;
	}
	
	
	private int getValueIndex(ParameterSpec pSpec)
	{
		// Callers check isUsedInCurrentUrl first; on a miss indexOf gives -1, and the result would
		// point into the wrong place.
		return urlString.indexOf(pSpec.fullSpec) + pSpec.fullSpec.length();
	}
	
	private int getDelimiterIndexAfterValue(ParameterSpec pSpec, int valueIndex)
	{
		// Returns -1 when the value is the last thing in the URL.
		return urlString.indexOf(pSpec.nextParameterDelimiter, valueIndex);
	}
	
	/**
	 * The inner class reads the outer urlString and oldStyle, so a spec reflects the URL as it was
	 * when the spec was built.
	 */
	private class ParameterSpec
	{
		public final String name;
		public final String equalsSign;
		public String parameterDelimiter;
		private final String nextParameterDelimiter;
		public String fullSpec;
		
		
		private ParameterSpec(String name)
		{
			this.name = name;
			if (oldStyle)
			{
				this.parameterDelimiter = "?";
				equalsSign = "=";
				this.nextParameterDelimiter = "&";
				//check with "?" first, fall back to "&" if the url already has parameters
				populateFullSpec();
				if (!isUsedInCurrentUrl() && urlString.contains("?"))
					this.parameterDelimiter = "&";
			}
			else
			{
				this.parameterDelimiter = "QQ";
				equalsSign = "Z";
				this.nextParameterDelimiter = "QQ";
			}
			populateFullSpec();
		}
						
		private void populateFullSpec()
		{
			fullSpec = parameterDelimiter + name + equalsSign;
		}
		
		public boolean isUsedInCurrentUrl()
		{
			return urlString.contains(fullSpec);
		}
	}
}
