package garrara.auctionsieve.ebay;

import garrara.auctionsieve.AuctionSieveStats;
import garrara.util.FieldStringTokenizer;
import garrara.util.SimpleElement;
import garrara.util.StringUtils;

/**
 * Represents an Item as listed on the page of search results from an eBay search. 
 */
public class EbayResultsPageItem {
  
  /**
   * This HTML is already limited to a single item, so searches here cannot reach neighbouring
   * listings.
   */
  private final String itemRawHtml;
  
  /** The HTML from the item on its page in the search result. */
  public EbayResultsPageItem(String itemRawHtml) {
    // Cleanup Item html string
    this.itemRawHtml = StringUtils.convertHighSpaces(itemRawHtml);
  }
  
  
  public EbayItem scrapeItem() {
    EbayItem item = new EbayItem();
    
    // A camera spacer means no picture; isDefaultPicture is only cleared when there is a picture
    // that is not a default camera image.
    if ( ! hasCameraSpacer()) { // no spacer image, so the item has a picture
      item.hasPicture = true;
      if ( ! hasDefaultCameraPicture()) {
        item.isDefaultPicture = false;
      }
    }
    item.isNew = hasNewIcon();
    
    doScrape(item);
    return item;
  }
  
  
  private void doScrape(EbayItem item) {
    FieldStringTokenizer tokenizer = new FieldStringTokenizer(itemRawHtml);
    // The tokenizer is set to complain, so failed lookups can be reported while this item is
    // scraped.
    tokenizer.complain = true;
    
    // Start with Item ID and Category ID
    String idTuple = tokenizer.getField("itemZ", "QQ"); // pattern: "itemZcategoryQQid"
    // The mark is placed at the start so each later section can return to the beginning of the
    // item.
    tokenizer.rewind();
    tokenizer.setMark(); // remember where we are
    // Each fallback runs only while the ID is still null, and seekBackwards to "/" lets the path
    // segment just before the query be read as the ID.
    if ((idTuple == null) && tokenizer.seek("?cmd=ViewItem") && tokenizer.seekBackwards("/")) {
      idTuple = tokenizer.getField("/", "?"); // pattern: "16107/item11111 category?cmd=ViewItem..."
    }
    if ((idTuple == null) && tokenizer.seek("?pt=") && tokenizer.seekBackwards("/")) {
      idTuple = tokenizer.getField("/", "?");
    }
    if ((idTuple == null) && tokenizer.seek("href=\"http", true)) {
      if (tokenizer.seek("?")) {
        if (tokenizer.seekBackwards("/")) {
          idTuple = tokenizer.getField("/", "?");
        }
      } else if (tokenizer.seek("\"") && tokenizer.seekBackwards("/")) {
        idTuple = tokenizer.getField("/", "\"");
      }
    }
    // Without an ID the item is returned with all other fields unset.
    if (idTuple == null) return;
    // Only the leading digits are kept, for example "16107item..." gives "16107"; the category is
    // always left empty.
    item.id = StringUtils.getLeadingDigits(idTuple);
    item.categoryId = "";
    
    // Get image URL if present
    if (tokenizer.seek("http://thumbs")) {
      item.imageId = tokenizer.getField("ebaystatic.com/m/", "/140.jpg"); // ...m/25xxx/140.jpg
      if (item.imageId == null) {
        item.imageId = tokenizer.getField("ebaystatic.com/d/l180/m/", ".jpg"); // ...l180/m/...thisNumber...jpg
        if (item.imageId == null) {
          item.imageId = tokenizer.getField("ebaystatic.com/d/l225/m/", ".jpg"); // ...l225/m/...thisNumber...jpg
        }
      }
    }
    // The image search moved the tokenizer forward, so it returns to the mark before the title is
    // sought.
    tokenizer.goToMark(); // return to beginning of item
    
    // Title
    tokenizer.seek("div class=\"ittl\"");
    tokenizer.seek("div class=\"ttl\"");
    tokenizer.seek("class=\"details ttl\"");
    tokenizer.seek("class=\"dtl ttl\""); // <div id="ti_100395" class="dtl ttl">
    tokenizer.seek("lv-title-box");
    tokenizer.seek("lvtitle");
    
    // A title tagged as the item name is preferred; otherwise the title attribute of the next link
    // is used, then that link's body, then text up to the next closing link tag.
    String title = tokenizer.getField("itemprop=\"name\">", "</a");
    if (title != null) {
      // <h3 class="lvtitle" itemprop="name">...title...</h3></a>
      // Remove "new item" image tag
      title = StringUtils.removeTagWithAttribute(title, "\"new\"");
      title = StringUtils.cleanupWithTagRemoval(title);
    } else {
      SimpleElement element = tokenizer.getNextElement("a");
      if (element != null) {
        title = StringUtils.removeHTML(element.getAttributeValue("title"), true);
        if ("".equals(title)) {
          title = StringUtils.removeTagWithAttribute(
              StringUtils.removeHTML(element.body, true), "\"newly\""); //<span class="newly">some text</span>
        }
      }
      if ((title == null) || (title.length() == 0)) {
        title = StringUtils.removeHTML(tokenizer.getField(">", "</a"), true);
      }
      //title above may have junk, because maybe field starts from <a> that had empty title (using body instead)
      
      if (title.contains("&nbsp;")) {
        AuctionSieveStats.instance.nbsp = true;
        // Only the text after the first &nbsp; is kept, for example "New&nbsp;Lamp" becomes
        // "Lamp".
        title = title.substring(title.indexOf("&nbsp;") + 6); // keep only the text after the first &nbsp;
      }
      
      if (title.length() == 0) {
        AuctionSieveStats.instance.titleZeroLength = true;
        // This fallback and the length comparison below read element.body, so they are skipped
        // when no anchor element was found above.
        if (element != null) title = StringUtils.removeTagWithAttribute(element.body, "\"newly\"");
      } else if (element != null) {
        String titleWithoutImage = StringUtils.removeHTML(StringUtils.removeTagWithAttribute(element.body, "\"newly\""));
        // A title longer than the link body, where the body is not cut short with "...", has
        // picked up text from the next link, so the shorter body text is used.
        if ((title.length() > titleWithoutImage.length()) && (titleWithoutImage.endsWith("...") == false)) {
          // took too much text (includes part of next link), so use body/element text
          title = titleWithoutImage;
        }
      }
    }
    item.setTitle(title);
    tokenizer.goToMark(); // return to beginning of item
    
    // Remember if has Buy It Now, in case price is actually BIN
    boolean hasLvformatBin = tokenizer.seek("lvformat bin");
    tokenizer.goToMark();
    
    // Price (in case there is no Buy It Now)
    PriceInfo priceInfo = item.priceInfo;
    tokenizer.seek("class=\"prices");
    // Price layouts are tried in order after the "prices" container; the first one found sets the
    // price and the rest are skipped.
    if (tokenizer.seek("prices g-b")) {
      // <td class="prices g-b"><span id="cur_100403" class="bold">.00</span></td>
      priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</td")));
    } else if (tokenizer.seek("prc g-b")) {
      // <td class="prc g-b"><div id="cur_100329" class="g-b">.68</div></td>
      priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</td")));
    } else if (tokenizer.seek("span class=\"g-b")) {
      // <span class="g-b">...
      priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</span")));
    } else if (tokenizer.seek("class=\"g-b")) {
      priceInfo.setPrice(StringUtils.cleanupWithTagRemoval(tokenizer.getField(">", "</div")));
    } else if (tokenizer.seek("t1 prc")) {
      // seek t1 prc since many prc's on listing page
      priceInfo.setPrice(tokenizer.getField("prc\">", "</b"));
    } else if (tokenizer.seek("lv-ps\"")) {
      tokenizer.seek("lv-pb5");
      priceInfo.setPrice(tokenizer.getField("b>", "</b"));
    } else if (tokenizer.seek("itemprop=\"price\"")) {
      priceInfo.setPrice(tokenizer.getField(">", "<"));
    } else if (tokenizer.seek("lvprice prc")) {
      priceInfo.setPrice(tokenizer.getField(">", "</span"));
    }
    // When a price was found and the item shows a Buy It Now format, the mark moves here so the
    // later Buy It Now search starts after this price.
    if ((priceInfo.getPrice() != null) && (hasLvformatBin)) {
      // price is sometimes where Buy It Now should be,
      // so remember this location to look for the BIN price from here
      tokenizer.setMark();
    }
    tokenizer.goToMark();
    
    String bidString = tokenizer.getField("td class=\"bids\">", "</td"); // works for age 10, 11
    if (bidString == null) {
      bidString = tokenizer.getField("td class=\"bids \">", "</td");
      if (bidString == null) {
        bidString = tokenizer.getField("td class=\"bids bin1\">", "</td");
        if (bidString == null) {
          bidString = tokenizer.getField("td class=\"lv-bds\">", "</td"); // <td class="lv-bds"><span ...>0</span></td>
          if (bidString == null) { // age 16
            bidString = tokenizer.getField("class=\"bids\">", "</");
            if (bidString == null) {
              bidString = tokenizer.getField("lvformat bids\">", "</");
              if (bidString == null) {
                bidString = tokenizer.getField("lvformat\">", "</"); // <td class="lvformat"><span class='bid-cnt bin' hidden="">15</span><span class="g-b">€7.00</span></td>
                if (bidString == null) {
                  bidString = tokenizer.getField("/b>", "<b");
                  if (bidString == null) {
                    bidString = tokenizer.getField("lvaucbin bids\">", "</"); // <span class="lvaucbin bids tme" timeMs="104587000">13 offers</span>
                  }
                }
              }
            }
          }
        }
      }
    }
    // Cleaned bid text over ten characters is taken to be other wording rather than a count, so no
    // bids are recorded.
    String cleanedBidString = StringUtils.cleanupWithTagRemoval(bidString);
    String bids = StringUtils.getLeadingDigits(cleanedBidString);
    if (cleanedBidString.length() > 10) {
      // too long to be a bid count, so it is some other text
      bids = "";
    }
    item.setBids(bids);
    
    // Check if there is a Buy It Now price
    boolean hasBuyItNowPrice = tokenizer.containsMoreThanOnce("lvprice prc");
    // With fewer than two "lvprice prc" entries the tokenizer returns to the mark, so the one
    // regular price is not read again as Buy It Now.
    if ( ! hasBuyItNowPrice) tokenizer.goToMark(); // at regular price, don't look for BIN price
    
    boolean hasInstantPurchasePrice = tokenizer.seek("lvaucbin bin");
    boolean hasTransparencyPrice = tokenizer.seek("class=\"g-b tsp"); // <span class="g-b tsp" id="tsp_115844">-</span></td>
    
    
    // An item with no bid count is also searched for a Buy It Now price.
    if (hasBuyItNowPrice || hasLvformatBin || hasInstantPurchasePrice || hasTransparencyPrice ||
        hasBuyItNowImage() || StringUtils.ensureNotNull(bids).trim().length() == 0) {
      tokenizer.seek("class=\"prices");
      if (tokenizer.seek("class=\"lvprice prc")) { // for age 8
        priceInfo.setBuyItNowPrice(tokenizer.getField(">", "</span"));
      } else if (tokenizer.seek("class=\"binc")) { // for age 10
        priceInfo.setBuyItNowPrice(tokenizer.getField(">", "</b"));
      } else if (tokenizer.seek("itemprop=\"price\"")) {
        priceInfo.setBuyItNowPrice(tokenizer.getField(">", "</div"));
      } else if (tokenizer.seek("class=\"g-b")) {
        // The price div is skipped and shipping spans are removed, so only the price text in the
        // cell remains.
        String td = tokenizer.getField("</div>", "</td");
        if (td != null) {
          td = StringUtils.removeTagWithAttribute(td, "tfsp"); // <span class="tfsp" id="ship_9164611026">Free shipping</span>
          td = StringUtils.removeTagWithAttribute(td, "ship fee");
          td = StringUtils.removeTagWithAttribute(td, "fee"); // <span class="fee" id="shipFee_39841916">Free shipping</span>
          td = StringUtils.removeTagWithAttribute(td, "ship");
          priceInfo.setBuyItNowPrice(td);
        }
      } else if (tokenizer.seek("conprices g-b")) {
        // <div class="conprices g-b"><div class="lEntry" ...><span class="clear notr">Buy It Now:  </span>$367.99</div></div>
        priceInfo.setBuyItNowPrice(tokenizer.getField("</div>", "</td"));
      } else if (tokenizer.seek("bin1")) {
        if (tokenizer.seek("prc \"")) { // Age 12: prc ">
          priceInfo.setBuyItNowPrice(tokenizer.getField("prc \">", "</td"));
        } else {
          String td = tokenizer.getField("prc\">", "</td");
          if (td != null) {
            td = StringUtils.removeTagWithAttribute(td, "tfsp");
            priceInfo.setBuyItNowPrice(td);
          } else { // price class using an apostrophe: prc'>GBP 3,243.55 <span>
            String td2 = tokenizer.getField("prc'>", "</td");
            if (td2 != null) {
              td2 = StringUtils.removeTagWithAttribute(td2, "tfsp");
              priceInfo.setBuyItNowPrice(td2);
            }
          }
        }
      } else if (tokenizer.seek("lv-bp")) { // Age 13: <td class="lv-bp nopad"><span>Buy&nbsp;It&nbsp;Now</span>BRL&nbsp;12.95<br>
        priceInfo.setBuyItNowPrice(tokenizer.getField(">", "<"));
      }
      // A transparency price is left alone; in every other case PriceInfo is asked to make sure a
      // Buy It Now price is filled.
      if ( ! hasTransparencyPrice) {
        priceInfo.ensureBuyItNowFilled();
      }
    }
    //<span class="lv-tl alert lv-mb">2h  36m</span>
    String timeLeftString = StringUtils.removeTags(tokenizer.getField("time alert\">", "</span"));
    if (StringUtils.isEmpty(timeLeftString)) {
      timeLeftString = StringUtils.removeTags(tokenizer.getField("class=\"time\">", "</span"));
      if (StringUtils.isEmpty(timeLeftString)) {
        timeLeftString = StringUtils.removeTags(tokenizer.getField("class=\"lv-tl\">", "</td"));
        if (StringUtils.isEmpty(timeLeftString)) {
          timeLeftString = StringUtils.removeTags(tokenizer.getField("class=\"lv-tl lv-ls\">", "</td"));
          if (StringUtils.isEmpty(timeLeftString)) {
            timeLeftString = StringUtils.removeTags(tokenizer.getField("time rt\">", "</td")); // for hours
            if (StringUtils.isEmpty(timeLeftString)) {
              timeLeftString = StringUtils.removeTags(tokenizer.getField("time alert rt\">", "</td"));
              if (StringUtils.isEmpty(timeLeftString)) {
                timeLeftString = StringUtils.removeTags(tokenizer.getField("alert\">", "</td")); // for less than 1 hour
                if (StringUtils.isEmpty(timeLeftString)) {
                  timeLeftString = StringUtils.removeTags(tokenizer.getField("alert\">", "</span"));
                  if (StringUtils.isEmpty(timeLeftString)) {
                    timeLeftString = StringUtils.removeTags(tokenizer.getField("span class=\"time\">", "</span"));
                    if (StringUtils.isEmpty(timeLeftString)) {
                      timeLeftString = StringUtils.removeTags(tokenizer.getField("span class=\"tlft\">", "</span"));
                      if (StringUtils.isEmpty(timeLeftString)) {
                        if (tokenizer.seek("tme rt")) {
                          timeLeftString = StringUtils.removeTags(tokenizer.getField("span>", "</span")); //<span class="tme rt"><span>...
                        } else if (tokenizer.seek("class=\"timeleft")) {
                          timeLeftString = StringUtils.removeTags(tokenizer.getField("class=\"tme\"", "</span"));
                        }
                        if (StringUtils.isEmpty(timeLeftString)) {
                          // The hidden-label layouts are searched again from the item's mark,
                          // since the searches before may have moved past them.
                          tokenizer.goToMark();
                          if (tokenizer.seek("hidlb")) { // <span class="hidlb">Time left:</span>
                            timeLeftString = StringUtils.removeTags(tokenizer.getField("span class=\"tlft\">", "</span"));
                            if (StringUtils.isEmpty(timeLeftString)) {
                              timeLeftString = StringUtils.removeTags(tokenizer.getFieldIncludingDelimiters("<span", "</span")); // <span class="timeleft"> 246h 52m</span>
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
    }
    if (StringUtils.isEmpty(timeLeftString)) {
      // When there is no readable time-left text, the ending time is taken from the first timeMs
      // attribute in the item; a value that is not a number leaves the time unset.
      tokenizer.rewind();
      String timeMs = StringUtils.removeTags(tokenizer.getField("timeMs=\"", "\"")); // <span class="lvaucbin tme" timeMs="0">60 offers</span>
      if (StringUtils.isEmpty(timeMs) == false) {
        try { // use eBay's timeMs value for the ending time
          item.setEndingTimeInMillis(Long.parseLong(timeMs));
        } catch (NumberFormatException e) { // not a number, leave the ending time unset
        }
      }
    } else {
      // got the time left
      item.setTimeLeft(StringUtils.removeHTML(timeLeftString));
    }
  }
  
  
  protected boolean hasCameraSpacer() {
    return StringUtils.containsAtLeastOneOf(itemRawHtml, new String[] {
        "____64x15.gif", "ebcPic\"> </td", "ebcPic_noComp\"> </td>"
    });
  }
  
  
  /**
   * Checks whether the New icon is present.
   */
  protected boolean hasNewIcon() {
    return StringUtils.containsAtLeastOneOf(itemRawHtml, new String[] {
        "<span class=\"new\">", "<span class=\"newly\">", "iconNew", "new.gif", "iiNew"
    });
  }
  
  
  protected boolean hasDefaultCameraPicture() {
    return StringUtils.containsAtLeastOneOf(itemRawHtml, new String[] { "_p__64x15.gif", "iconPic_20x20.gif" });
  }
  
  
  protected boolean hasBuyItNowImage() {
    return StringUtils.containsAtLeastOneOf(itemRawHtml, new String[] {
        "bin_15x54.gif", "class=\"logoBin\"", "logoBinBo_70x20", "<div class=\"bin1\">", "class=\"lv-bi\"", "class=\"lv-cbin\"", "class=\"binc\""
    });
  }
  
}
