/*
 * Defines what ItemRetriever needs from a source of result pages. That is a one-time URL set-up
 * for an ending time, a URL and redirect handler for each page number, a label for progress text,
 * the site, and whether store items are included.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;

public interface Getter {

    /**
     * Null object whose methods do nothing or return null or false; NULL is one shared instance.
     */
    public class NullGetter implements Getter {

        public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime) {
        }

        public String getURL(int pageNumber) {
            return null;
        }

        public String getGettingLabel() {
            return null;
        }

        public EbaySite getEbaySite() {
            return null;
        }

        public ForwardingHandler getForwardingHandler(int pageNumber) {
            return null;
        }

        public boolean includeStoreItems() {
            return false;
        }
    }

    public static final Getter NULL = new NullGetter();

    public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime);

    public String getURL(int pageNumber);

    public String getGettingLabel();

    public EbaySite getEbaySite();

    public ForwardingHandler getForwardingHandler(int pageNumber);

    public boolean includeStoreItems();
}
