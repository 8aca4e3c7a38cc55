/*
 * Builds the result-page URLs for one category on its site, at 50 items per page, and rewrites
 * redirect targets so they keep the requested page. calculateTheURLPrefix must run first, because
 * getURL only appends an item offset to the prefix it stores. The forwarding handler puts the page
 * number, offset and page-size parameters back onto any Location a redirect returns.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.EbayUrl;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;

import java.util.ArrayList;

public class CategoryGetter implements Getter {

    private final Category category;
    private String urlPrefix;

    public CategoryGetter(Category category) {
        this.category = category;
    }

    public void calculateTheURLPrefix(AuctionEndingTime auctionEndingTime) {
        String urlString = "http://" + "www." + category.ebaySite.getHostName() + "/sch/" + category.id + "/" + "i.html";
        EbayUrl ebayUrl = new EbayUrl(urlString);
        ebayUrl.setOldStyle(true);
        auctionEndingTime.addNewCategoryURLParameters(ebayUrl);
        // the item offset is appended to this prefix by getURL
        ebayUrl.setParameter("_skc", "");
        this.urlPrefix = ebayUrl.getUrlString();
    }

    /**
     * Page numbers start at 1, and the offset is the number of items before the page: page 1 gives
     * 0 and page 3 gives 100.
     */
    public String getURL(int page) {
        int pageSize = 50;
        return urlPrefix + (pageSize * (page - 1));
    }

    public String getGettingLabel() {
        return "Category " + category.getFullId();
    }

    public EbaySite getEbaySite() {
        return category.ebaySite;
    }

    /**
     * page is captured in the returned handler, so each page needs its own handler. Its offset
     * follows the same 50-per-page rule as getURL, which the 50s in ItemRetriever's progress text
     * also assume.
     */
    public ForwardingHandler getForwardingHandler(final int page) {
        return new ForwardingHandler() {

            public String rewriteURL(String urlString) {
                int pageSize = 50;
                EbayUrl ebayUrl = new EbayUrl(urlString);
                ebayUrl.setParameter("_pgn", Integer.toString(page));
                ebayUrl.setParameter("_dmd", "1");
                ebayUrl.setParameter("_skc", String.valueOf(pageSize * (page - 1)));
                ebayUrl.setParameter("_ipg", "50");
                ebayUrl.setParameter("frpp", "50");
                return ebayUrl.getUrlString();
            }
        };
    }

    public boolean includeStoreItems() {
        return false;
    }

    /**
     * Returns one getter per category, in list order. An empty list gives an empty list.
     */
    public static ArrayList<CategoryGetter> getCategoryGetters(ArrayList<Category> categories) {
        ArrayList<CategoryGetter> categoryGetters = new ArrayList<CategoryGetter>();
        for (Category category : categories) {
            CategoryGetter categoryGetter = new CategoryGetter(category);
            categoryGetters.add(categoryGetter);
        }
        return categoryGetters;
    }
}
