package garrara.auctionsieve.ebay;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveStats;
import garrara.auctionsieve.sieve.Getter;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.util.FieldStringTokenizer;
import garrara.util.StringUtils;

import java.util.ArrayList;

/**
 * Represents the Web page that lists all the results from an eBay search.
 */
public class EbayResultsPage {
  
  //TODO move these into EbaySite, Ordered by age 9 to 12
  private String ITEM_START_DELIMITER9 = "<table id=\"item_";
  /**
   * The list order matters: containsItems tests the older table marker first and records a stats
   * flag only when that first entry matches.
   */
  private String ITEM_START_DELIMITER12 = "<li id=\"item";
  private String[] ITEM_START_DELIMITERS = { ITEM_START_DELIMITER9, ITEM_START_DELIMITER12 };
  
  public String rawHtml;
  
  private final EbaySite ebaySite;
  /** Which page this object represents. */
  private int pageNumber;
  private boolean isLastPage;
  
  
  /**
   * The HTML is cleaned once here, so every later search in this class runs against the cleaned
   * text rather than the page as fetched.
   */
  public EbayResultsPage(String rawHtml, int pageNumber, EbaySite ebaySite) {
    this.rawHtml = StringUtils.cleanup(rawHtml);
    this.ebaySite = ebaySite;
    this.pageNumber = pageNumber;
  }
  
  
  /**
   * Checks whether this eBay Web page has any items on it.
   * 
   * @return true if this page has items, false otherwise
   */
  public boolean containsItems() {
    // Each loop pass overwrites the flag, so the result reflects the first delimiter found, or
    // false when none appear.
    boolean containsItems = false;
    for (int i = 0; i < ITEM_START_DELIMITERS.length; i++) {
      containsItems = rawHtml.contains(ITEM_START_DELIMITERS[i]);
      if (containsItems) {
        if (i == 0) {
          AuctionSieveStats.instance.matchedItem9 = true;
        }
        break;
      }
    }
    return containsItems;
  }
  
  
  /**
   * The item-count markers are tried before the "Page 1 of N" text; when a count is found it is
   * turned into pages at 50 items per page.
   */
  public int getTotalPageNumber() {
    FieldStringTokenizer tokenizer = new FieldStringTokenizer(rawHtml);
    if (tokenizer.seek("class=\"listingscnt")) {
      String itemNumberText = StringUtils.getDigits(tokenizer.getField(">", "</span"));
      if (itemNumberText.length() != 0)
        return convertItemCountToPageCount(itemNumberText);
    }
    // The tokenizer is never rewound between these seeks, so each later marker is only searched
    // for after the point an earlier successful seek reached.
    if (tokenizer.seek("class=\"rcnt\"")) {
      String itemNumberText = StringUtils.getDigits(tokenizer.getField(">", "</span"));
      if (itemNumberText.length() != 0)
        return convertItemCountToPageCount(itemNumberText);
    }
    if (tokenizer.seek("class=\"rcnt ")) {
      String itemNumberText = StringUtils.getDigits(tokenizer.getField("span>", "</span"));
      if (itemNumberText.length() != 0)
        return convertItemCountToPageCount(itemNumberText);
    }
    // A page with neither an item count nor the site's page label is treated as a single page.
    if (!tokenizer.seek(ebaySite.getPageText())) {
      return 1;
    }
    
    try {
      String ofText = ebaySite.getOfText(); // returns for example " of "
      
      // Each fallback rewinds and tries another layout of "Page 1 of N"; the first non-empty field
      // wins, so more specific layouts must stay ahead of looser ones.
      String field = tokenizer.getField("1</b> " + ofText, "<"); // <b>Page 1</b> of 10
      if (StringUtils.isEmpty(field)) {
        tokenizer.rewind();
        field = tokenizer.getField("1</b> / ", "</");
        if (StringUtils.isEmpty(field)) {
          tokenizer.rewind();
          field = tokenizer.getField("1 " + ofText + " </b>", "</"); // Page 1 of 456 </b>
          if (StringUtils.isEmpty(field)) {
            tokenizer.rewind();
            field = tokenizer.getField("1 " + ofText + " </b>", "</"); // Pagina 1 di 456 </b>
            if (StringUtils.isEmpty(field)) {
              tokenizer.rewind();
              field = tokenizer.getField("1</b> " + ofText, "</"); // Pagina 1</b> di 456
              if (StringUtils.isEmpty(field)) {
                tokenizer.rewind();
                field = tokenizer.getField("1 <span>" + ofText, "</"); // Pagina 1 <span> di 456
                if (StringUtils.isEmpty(field)) {
                  tokenizer.rewind();
                  field = tokenizer.getField("1</span> " + ofText + " <span>", "</"); // Pagina 1</span> di <span>456
                  if (StringUtils.isEmpty(field)) {
                    tokenizer.rewind();
                    field = tokenizer.getField("1</span>/<span>", "</"); // Pagina 1 / 456
                    if (StringUtils.isEmpty(field)) {
                      tokenizer.rewind();
                      field = tokenizer.getField("1<span>/<span>", "</"); // Pagina 1 / 456
                      if (StringUtils.isEmpty(field)) {
                        tokenizer.rewind();
                        field = tokenizer.getField("1</span><span>/ ", "</"); // Pagina 1 / 456
                        if (StringUtils.isEmpty(field)) {
                          tokenizer.rewind();
                          // This is the last layout tried; when the page span or both of its
                          // patterns are missing, the result falls back to one page.
                          if (!tokenizer.seek("<span class=\"page\">")) {
                            return 1;
                          }
                          field = tokenizer.getField("1 " + ofText + " ", "</span"); // 1 of 2313 </span>
                          if (StringUtils.isEmpty(field)) {
                            field = tokenizer.getField("1/", "</span"); // 1/123 </span>
                            if (StringUtils.isEmpty(field)) {
                              return 1;
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      
      // field is for example <b> 40 </b>
      field = field.trim();
      // A leading bold tag would otherwise leave its digits out of the way, so it is dropped
      // before the digits are taken.
      if (field.startsWith("<b>")) { field = field.substring(3); } // chop off initial <b>
      
      String numberText = StringUtils.getDigits(field);
      // A field with no digits makes parseInt throw, and the catch below reports it and returns
      // one page.
      return Integer.parseInt(numberText);
    } catch (Exception e) {
      AuctionSieve.showGenericExceptionMessage("interpreting an eBay page.", e);
      return 1;
    }
  }
  
  private int convertItemCountToPageCount(String itemNumberText) {
    // Rounds up to whole pages of 50, for example 100 items gives 99/50+1 = 2 and 120 gives 3; no
    // items still gives one page.
    return (Integer.parseInt(itemNumberText) - 1) / 50 + 1;
  }
  
  /**
   * Retrieves the items contained in this page of eBay results and returns a parsed
   * ArrayList of EbayItems.
   * 
   * @param timeLimiter a filter determining the earliest auction end time
   * @param getter decides whether store items are included
   * @return an ArrayList of EbayItem objects
   */
  public ArrayList<EbayItem> getItems(AuctionEndingTime timeLimiter, Getter getter) {
    ArrayList<EbayItem> items = new ArrayList<EbayItem>();
    // An empty result page stops paging at once and returns no items.
    if (rawHtml.contains("<b>0</b>")
        || rawHtml.contains("<b class=\"sectiontitle\">0</b>")) {
      isLastPage = true; // eBay says, "0 results found"
      return items;
    }
    if (rawHtml.contains("_arr=1\"")) { // eBay says, "The item was not found. Check the item number or the Web address."
      isLastPage = true;
      return items;
    }
    FieldStringTokenizer tokenizer = new FieldStringTokenizer(rawHtml);
    // Footer and expansion sections are cut off the end so their markup is not scraped as extra
    // items; each cut uses the page number and the site's "of" word where the layout includes
    // them.
    tokenizer.cutFromEnd(pageNumber + "</b> " + ebaySite.getOfText()); // removes everything starting with "<b>1</b> of ..."
    tokenizer.cutFromEnd(pageNumber + " " + ebaySite.getOfText() + " </b>"); // removes everything starting with "1 of 456 </b>..."
    tokenizer.cutFromEnd(pageNumber + " of </b>"); // removes everything starting with "1 of </b>"
    tokenizer.cutFromEnd(pageNumber + "</b> of"); // removes everything starting with "1</b> of"
    tokenizer.cutFromEnd("div id=\"exp");
    tokenizer.cutFromEnd("div class=\"expHeader\"");
    tokenizer.cutFromEnd("class=\"page\""); // removes the "1 of 10" footer
    tokenizer.cutFromEnd("AnswersPlaceHolderContainer9999");
    tokenizer.cutFromEnd("nullHeader");
    // Skipping the featured block must come after the cuts and before the item loop, so those
    // entries are not returned as ordinary results.
    skipFeaturedItems(tokenizer); // moves to after all the Featured items
    
    // The newer list-item layout is chosen when its marker appears anywhere in the page; otherwise
    // the table layout is split by row nesting.
    boolean isAge12 = rawHtml.contains(ITEM_START_DELIMITER12);
    if (isAge12) {
      AuctionSieveStats.instance.matchedItem12 = true;
    }
    
    while (true) {
      String itemString;
      if (isAge12) {
        itemString = tokenizer.getClosestField(ITEM_START_DELIMITER12, ITEM_START_DELIMITER12);
        if (itemString == null) {
          // The last item has no following start marker, so the remaining text after it is taken
          // as that item.
          itemString = tokenizer.getRest(ITEM_START_DELIMITER12);
        }
      } else {
        itemString = tokenizer.getClosestFieldAtSameLevel(ITEM_START_DELIMITERS, "<tr>", "</tr>");
      }
      if (itemString == null) { break; }
      // Text from "sif2hdr" on belongs to a following section, so it is trimmed before the item is
      // scraped.
      if (itemString.contains("sif2hdr")) {
        itemString = itemString.substring(0, itemString.indexOf("sif2hdr")); // cut off everything from "sif2hdr" on
      }
      
      // Store listings are skipped entirely unless the getter asks for them, and a skipped item
      // does not end the page.
      if (itemString.contains("stores.ebay.")) {
        if (!getter.includeStoreItems()) {
          continue;
        }
      }
      EbayItem item = new EbayResultsPageItem(itemString).scrapeItem();
      // Results are assumed to be ordered by end time, so the first item outside the time frame
      // marks this as the last page and stops the loop; that item is not added.
      if (!timeLimiter.isInTimeFrame(item)) {
        isLastPage = true;
        break;
      }
      item.ebaySite = ebaySite;
      items.add(item);
    }
    return items;
  }
  
  
  /**
   * Indicates whether this eBay item result page is the last in the list of pages.  A page
   * is considered the last if its items are past the time limiter used to filter the results,
   * or if eBay reports that no items were found.
   * 
   * @return true if this is the last page of search results, or false if not 
   */
  public boolean isLastPage() {
    return isLastPage;
  }
  
  
  /**
   * Moves tokenizer over the Featured Items text if its present.
   * 
   * @param tokenizer string
   */
  private void skipFeaturedItems(FieldStringTokenizer tokenizer) {
    // Every seek is tried in turn; a seek that finds nothing leaves the position where it was, so
    // only the markers present move the tokenizer forward.
    tokenizer.seek(">" + ebaySite.getItemTitle() + "<");
    tokenizer.seek("alt=\"\"></td></tr></table></td></tr>");
    tokenizer.seek("<hr noshade size=\"2\">");
    tokenizer.seek("navigation ebMsg"); //<div class="navigation ebMsg"> </div><div class="ebdivider"></div><div class="header-res">
    tokenizer.seek("div class=\"navigation top bottom");
    if (tokenizer.seek("divider g-nav g-b")) { //<div id="divider1" class="divider g-nav g-b">
      // With only the first divider present, nothing after it is read as an item, so the tokenizer
      // goes to the end.
      if (!tokenizer.seek("divider g-nav\"")) { // should be <div id="divider2" class="divider g-nav">
        // Ended at the beginning of the first "divider" div. Need to go to end.
        tokenizer.gotoEnd();
      }
    }
  }
  
}
