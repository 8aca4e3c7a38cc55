/*
 * Tests EbayResultsPageItem.scrapeItem on one fixed result-page list item, with the title markup
 * chosen by each test. Also tests PriceInfo's conversion of price texts to whole cents and its
 * price comparison.
 */
package garrara.auctionsieve.ebay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The result page item scraper and the prices it reads, on plain strings. */
class EbayPagesTest {

	/** A result page item as the stand-in writes it, with the given title markup. */
	private static EbayItem scrape(String titleMarkup) {
		return new EbayResultsPageItem("<li id=\"item110000000001\" class=\"sresult\"><div class=\"lvpic\">"
				+ "<a href=\"http://www.ebay.com/itm/110000000001?pt=LH_DefaultDomain_0\"><img src=\"http://thumbs.ebaystatic.com/m/mABC123/140.jpg\"></a></div>"
				+ "<h3 class=\"lvtitle\">" + titleMarkup + "</h3><ul class=\"lvprices\"><li class=\"lvprice prc\"><span>$12.50</span></li>"
				+ "<li class=\"lvformat\"><span>3 bids</span></li></ul><ul class=\"lvdetails\"><li class=\"timeleft\"><span class=\"tme\"><span>1d 2h 5m</span></span></li></ul></li>")
				.scrapeItem();
	}

	@Test
	void aTitleWithNoWholeLinkAfterItIsStillScraped() {
		// The closing tag is written as "</a >", so no exact link end follows the title. The test
		// still expects the plain title text.
		EbayItem unclosedLink = scrape("<a href=\"http://www.ebay.com/itm/110000000001\">Brass lamp</a >");
		assertEquals("Brass lamp", unclosedLink.title);
		// With no link in the title, the id, price and bid count are still expected, since they
		// come from elements outside the title.
		EbayItem noLink = scrape("Brass lamp");
		assertEquals("110000000001", noLink.id);
		assertEquals("$12.50", noLink.priceInfo.getPrice());
		assertEquals(3, noLink.bidsInt);
	}

	@Test
	void aPriceWithoutCentsIsWholeUnits() {
		PriceInfo whole = new PriceInfo();
		// Spaces and trailing words are ignored, and a price with no cents means whole units. "$
		// 10 Approx. US" gives 1000, which then compares above the 999 of "$9.99".
		whole.setPrice("$ 10 Approx. US");
		PriceInfo cents = new PriceInfo();
		cents.setPrice("$9.99");
		assertEquals(1000, whole.priceInCents);
		assertTrue(whole.comparePriceTo(cents) > 0);
		// Three digits after the point are expected to read as a thousands group: "EUR 1.234"
		// gives 123400, that is 1234 whole units.
		assertEquals(123400, PriceInfo.getPriceInCents("EUR 1.234"));
		assertEquals(123456, PriceInfo.getPriceInCents("$1,234.56"));
	}
}
