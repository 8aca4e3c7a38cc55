/*
 * Holds one listing's auction price and buy-it-now price as cleaned text, together with values
 * derived from them: cents, the currency prefix, a flag for buy-it-now and a combined display
 * string. Each setter cleans its input, recomputes the matching cents value and then rebuilds
 * displayPrice, so the derived fields follow the last setter call. ensureBuyItNowFilled moves a
 * price into the buy-it-now slot for fixed-price listings, and comparePriceTo orders listings by
 * the cent values.
 */
package garrara.auctionsieve.ebay;

import garrara.util.StringUtils;

public class PriceInfo
{
	public String price;	
	public String buyItNowPrice;
	public boolean hasBuyItNow;
		
	public String displayPrice;
	public String currencyPrefix;
	public int priceInCents;
	public int buyItNowPriceInCents;
	
	public PriceInfo()
	{
		this.price = "";
		this.buyItNowPrice = "";
		this.displayPrice = "";
		this.currencyPrefix = "";
	}
	
	public String getPrice()
	{
		return price;
	}
	public void setPrice(String price)
	{
		//Check for stuff like "$ 10 Approx. US"
		if (price != null && price.contains("Approx"))
			price = price.substring(0, price.indexOf("Approx"));
		
		// Anything from the first "[" onward is dropped too, and the result is trimmed.
		this.price = StringUtils.cleanupWithTagRemoval(price);
		if (this.price.contains("["))
			this.price = this.price.substring(0, this.price.indexOf('[')).trim();
		
		priceInCents = getPriceInCents(this.price);
		
		// The currency prefix comes from the cleaned text.
		currencyPrefix = getCurrencyPrefix(this.price);
		
		updateDisplayPrice();		
	}
	
	public String getBuyItNowPrice()
	{
		return buyItNowPrice;
	}
	public void setBuyItNowPrice(String buyItNowPrice)
	{
		this.buyItNowPrice =  StringUtils.cleanupWithTagRemoval(
			StringUtils.removeTagWithAttribute(StringUtils.ensureNotNull(buyItNowPrice), "fshp"));
			
		buyItNowPriceInCents = getPriceInCents(this.buyItNowPrice);
		
		// Only a non-empty buy-it-now after cleanup counts as having one.
		hasBuyItNow = !this.buyItNowPrice.equals("");
		
		updateDisplayPrice();
	}
	
	public void ensureBuyItNowFilled()
	{
		// A missing or digit-free buy-it-now takes the price text, with any old buy-it-now text
		// after a space; the price is cleared, so the listing no longer counts as an auction.
		if (buyItNowPrice.equals("") || !containsNumbers(buyItNowPrice))
		{
			String newBuyItNow = this.price;
			setPrice("");
			if (buyItNowPrice.equals(""))
				setBuyItNowPrice(newBuyItNow);
			else
				setBuyItNowPrice(newBuyItNow + " " + buyItNowPrice);
		}
		else if (buyItNowPrice.equals(this.price))
		{
			// When both prices are equal, the price is cleared and the buy-it-now is cut before
			// the first "to", e.g. "$5 to $10" becomes "$5".
			setPrice("");
			
			if (buyItNowPrice != null && buyItNowPrice.contains("to"))
			{
				setBuyItNowPrice(buyItNowPrice.substring(0, buyItNowPrice.indexOf("to")));
			}
		}
	}
	
	private boolean containsNumbers(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (Character.isDigit(s.charAt(i)))
				return true;		
		}	
		return false;	
	}
		
	public void updateDisplayPrice()
	{
		StringBuilder buf = new StringBuilder();
		// E.g. price "$5" with buy-it-now "$10" gives "$5 ($10)"; buy-it-now only gives "($10)";
		// price only gives "$5".
		if (isAnAuction())
		{
			buf.append(price);
			if (hasBuyItNow)
				buf.append(' ');
		}
		if (hasBuyItNow)
		{
			buf.append('(');
			buf.append(buyItNowPrice);
			buf.append(')');
		}
		displayPrice = buf.toString();
	}
	
	/**
	 * Only the last four digit runs count, as a,b,c,d. "$1,234.56" gives b=1, c=234, d=56, so
	 * 100000+23400+56 = 123456. Only two digits after a '.' or ',' end in cents; otherwise the
	 * last run is whole units, so "$10" gives c=10, d=0 = 1000. No digits gives 0.
	 */
	public static int getPriceInCents(String p)
	{
		int buffer = 0;
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		int digits = 0;
		boolean afterPoint = false;
		boolean priceStarted = false;
		
		for (int i = 0; i < p.length(); i++)
		{
			char ch = p.charAt(i);
			if (Character.isDigit(ch))
			{
				if (!priceStarted)
				{
					digits = 0;
					// digits and afterPoint are reset at the start of each run, so after the loop
					// they describe only the last run.
					afterPoint = i > 0 && (p.charAt(i - 1) == '.' || p.charAt(i - 1) == ',');
				}
				digits++;
				buffer *= 10;
				buffer += (ch - '0');
				
				priceStarted = true;
			}
			else
				if (priceStarted)
				{
					a = b;
					b = c;
					c = d;
					d = buffer;
					buffer = 0;
					priceStarted = false;
				}
		}
		
		// Flushes a run that reaches the end of the string, as in "$10".
		if (priceStarted)
		{
			a = b;
			b = c;
			c = d;
			d = buffer;
		}
		// A last run that is not cents is shifted up one place, and d becomes 0.
		if (digits != 2 || !afterPoint)
		{
			a = b;
			b = c;
			c = d;
			d = 0;
		}
		
		return a * 10000 * 10000 + b * 100000 + c * 100 + d ;
	}
	
	public static String getCurrencyPrefix(String p)
	{
		// E.g. "US $10" gives "US $"; text with no digit is returned whole.
		for (int i = 0; i < p.length(); i++)
			if (Character.isDigit(p.charAt(i)))
			{
				return p.substring(0, i);
			}
		return p;
	}
	
	public int comparePriceTo(PriceInfo pi)
	{
		// Auction price decides first and buy-it-now breaks ties; a negative result means this
		// listing is cheaper.
		int rtn = priceInCents - pi.priceInCents;
		if (rtn == 0)
			rtn = buyItNowPriceInCents - pi.buyItNowPriceInCents;
		return rtn;
	}
	
	public boolean isAnAuction()
	{
		return price.length() > 0;
	}
	
}
