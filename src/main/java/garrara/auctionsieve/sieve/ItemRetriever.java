/*
 * Downloads and parses result pages for each getter in turn, collecting items and showing progress
 * and page totals or estimates on a SieveControlPanel. Each fetch runs on its own thread while the
 * caller polls requestToStop every 200 ms, so requestStop from another thread can end the wait. A
 * stop ends the whole run, and the flag is cleared as getItems returns. Failed, truncated or
 * item-less pages are fetched again up to three times before the user is asked. Item ids are kept
 * for the retriever's lifetime, so repeats are dropped across pages, getters and calls.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayResultsPage;
import garrara.auctionsieve.net.ForwardingHandler;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.net.RawEbayResponse;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.ui.SieveControlPanel;
import garrara.auctionsieve.sieve.ui.SieveTabStatus;
import garrara.util.FileUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

public class ItemRetriever {

    /**
     * Written from other threads by requestStop, so volatile for the polling loops to see it.
     */
    volatile boolean requestToStop;
    /**
     * Never cleared, so a second getItems call on the same retriever drops items the first one
     * returned.
     */
    protected final Set<String> itemIds;
    protected final SieveControlPanel sieveControlPanel;
    /**
     * The fourth consecutive failure on a page shows the keep-retrying dialog.
     */
    private static final int RETRIES_BEFORE_ASKING = 3;
    /**
     * Both the size above which page 1 triggers a warning and the page at which a getter's
     * retrieval ends.
     */
    private static final int LOTS_OF_PAGES = 200;
    private static AtomicInteger pageCount = new AtomicInteger();
    private static final int requestToStopPollingDelay = 200;

    public ItemRetriever(SieveControlPanel sieveControlPanel) {
        itemIds = new HashSet<String>();
        this.sieveControlPanel = sieveControlPanel;
    }

    /**
     * Returns the items from all getters in download order. On a failure pageNumber is stepped
     * back so the next pass fetches the same page: a failed page 2 sets it to 1, and the next pass
     * refetches 2 with the retrying label.
     */
    public ArrayList<EbayItem> getItems(ArrayList<? extends Getter> getters, AuctionEndingTime auctionEndingTime) {

        int pagesDownloaded = 0;
        ArrayList<EbayItem> ebayItems = new ArrayList<EbayItem>();
        for (Getter getter : getters) {
            getter.calculateTheURLPrefix(auctionEndingTime);
            int pageNumber = 0;
            // Stays 1 until page 1 is parsed, so a first page with no items is not retried.
            int totalPageNumber = 1;
            sieveControlPanel.setTotalPagesText("", 0);
            int retries = 0;
            boolean triedThisPageBefore = false;
            int totalPageNumberEstimate = -1;
            while (true) {
                pageNumber++;
                updateUIWithGettingInfo(getter, pageNumber, triedThisPageBefore);
                triedThisPageBefore = false;
                RawEbayResponse rawEbayResponse = getRawHtmlWithPossibleErrorMessage(getter, pageNumber);
                // Checked before the response is examined, so a stop during a fetch ends at once
                // without counting a retry.
                if (requestToStop) {
                    break;
                }
                // Null here means the fetch threw, and the error has already been shown if that
                // option is on.
                if (rawEbayResponse == null || rawEbayResponse.html == null) {
                    retries++;
                    --pageNumber;
                    if (retries <= RETRIES_BEFORE_ASKING) {
                        triedThisPageBefore = true;
                        continue;
                    }
                    // Yes gives three more silent retries before asking again. No ends this getter
                    // only, and the next getter still runs.
                    if (userSaysWeShouldContinueAfterRetries(getter.getGettingLabel())) {
                        retries = 0;
                        continue;
                    }
                    break;
                }
                EbayResultsPage ebayResultsPage = new EbayResultsPage(rawEbayResponse.html, pageNumber, getter.getEbaySite());

                if (!ebayResultsPage.containsItems()) {
                    // A truncated page, or one short of the total, counts against the retry limit.
                    if (rawEbayResponse.eofOccurred || pageNumber < totalPageNumber) {
                        retries++;
                        --pageNumber;
                        if (retries <= RETRIES_BEFORE_ASKING) {
                            triedThisPageBefore = true;
                            continue;
                        }
                        if (userSaysWeShouldContinueAfterRetries(getter.getGettingLabel())) {
                            retries = 0;
                            continue;
                        }
                        break;
                    }
                }
                ArrayList<EbayItem> pageOfEbayItems = ebayResultsPage.getItems(auctionEndingTime, getter);
                removeDuplicates(pageOfEbayItems);

                // The total comes from page 1 only and stays fixed for the rest of this getter.
                if (pageNumber == 1) {
                    totalPageNumber = ebayResultsPage.getTotalPageNumber();
                }
                // page count used for the "lots of pages" warning
                int pagesToWarnAbout = totalPageNumber;
                // page count shown in the tab title
                int currentlySelectingTotalPageNumber = totalPageNumber;
                // Counts shown are items at 50 per page. The new-today, all, and end-today
                // category cases show the site's total; every other case shows an estimate.
                if (auctionEndingTime == AuctionEndingTime.NEW_TODAY) {
                    sieveControlPanel.setTotalPagesText(" of " + totalPageNumber * 50 + "(potentially)", totalPageNumber);
                } else if (auctionEndingTime == AuctionEndingTime.ALL) {
                    sieveControlPanel.setTotalPagesText(" of " + (totalPageNumber * 50), totalPageNumber);
                } else if (auctionEndingTime == AuctionEndingTime.END_TODAY && getter instanceof CategoryGetter) {
                    sieveControlPanel.setTotalPagesText(" of " + (totalPageNumber * 50), totalPageNumber);
                } else {
                    int generalPageEstimate = getGeneralPageEstimate(auctionEndingTime, totalPageNumber);
                    pagesToWarnAbout = generalPageEstimate;
                    if (pageNumber == 1) {
                        totalPageNumberEstimate = ensureInRange(generalPageEstimate, pageNumber, totalPageNumber);
                    }
                    // When no items are left after duplicates are removed, both estimates go up by
                    // one and are clamped to at least the next page and at most the total.
                    if (pageOfEbayItems.size() == 0) {
                        generalPageEstimate++;
                        totalPageNumberEstimate++;
                        int setTotalPageNumber = ensureInRange(generalPageEstimate, pageNumber + 1, totalPageNumber);
                        totalPageNumberEstimate = ensureInRange(totalPageNumberEstimate, pageNumber + 1, totalPageNumber);
                        sieveControlPanel.setTotalPagesText(" of " + setTotalPageNumber * 50 + "(estimated)", setTotalPageNumber);
                        currentlySelectingTotalPageNumber = setTotalPageNumber;
                    } else {
                        EbayItem lastItem = pageOfEbayItems.get(pageOfEbayItems.size() - 1);
                        // Gives the remaining minutes covered per page so far, floored at 1 so the
                        // next division never divides by zero. For example, 120 minutes left at
                        // page 2 gives 60, and a timeframe of 600 then gives an upper estimate of
                        // 11 pages.
                        int pseudoBarChartConstant = lastItem.getTimeLeftInMinutes() / pageNumber;
                        if (pseudoBarChartConstant == 0) {
                            pseudoBarChartConstant = 1;
                        }
                        int upperEstimate = (auctionEndingTime.getTimeframe() / pseudoBarChartConstant) + 1;
                        int ensuredTotalPageNumberEstimate = ensureInRange(totalPageNumberEstimate, 1, totalPageNumberEstimate);
                        int pagesStillToGet = ensuredTotalPageNumberEstimate - pageNumber;
                        int pagesGot = pageNumber;
                        // Once the page number passes the estimate, only the pages-got part of the
                        // blend is used, capped at the estimate.
                        if (pageNumber > ensuredTotalPageNumberEstimate) {
                            pagesStillToGet = 0;
                            pagesGot = ensuredTotalPageNumberEstimate;
                        }
                        // blend the estimate from the pages got so far with the general estimate for the rest
                        int newEstimate = ensureInRange(((upperEstimate + totalPageNumberEstimate) * pagesGot / 2 + generalPageEstimate * pagesStillToGet) / ensuredTotalPageNumberEstimate, pageNumber + 1, totalPageNumber);
                        totalPageNumberEstimate = newEstimate;
                        sieveControlPanel.setTotalPagesText(" of " + (newEstimate * 50) + "(estimated)", newEstimate);
                        currentlySelectingTotalPageNumber = newEstimate;
                    }
                }
                // Shows items so far against the chosen total; page 3 of an estimated 8 gives
                // (150/400).
                sieveControlPanel.sievePanel.updateTabTitle(sieveControlPanel.sievePanel.sieve.name + " (" + pageNumber * 50 + "/" + currentlySelectingTotalPageNumber * 50 + ")");
                sieveControlPanel.sievePanel.updateSieveTabStatus(SieveTabStatus.RETRIEVING);
                ebayItems.addAll(pageOfEbayItems);
                ++pagesDownloaded;

                // The loop stops at page LOTS_OF_PAGES whatever the total.
                if (!requestToStop && pageNumber < LOTS_OF_PAGES) {
                    if (AuctionSieveOptions.instance.displayResultsWhileDownloading) {
                        sieveControlPanel.sievePanel.setIntermediateResults(ebayItems);
                    }
                    // Continues only while both the total and the page's own last-page mark say
                    // more pages remain. The big-download check applies on page 1 only, and
                    // short-circuiting means the dialog appears only when the warning count
                    // exceeds LOTS_OF_PAGES and warnings are enabled.
                    if (pageNumber < totalPageNumber && !ebayResultsPage.isLastPage()
                            && (pageNumber != 1 || pagesToWarnAbout <= LOTS_OF_PAGES
                                || !AuctionSieveOptions.instance.warnLotsOfPages
                                || userSaysWeShouldContinueBigDownload(pagesToWarnAbout, getter))) {
                        retries = 0;
                        continue;
                    }
                }
                break;
            }
            // a stop request ends the retrieval for all remaining getters
            if (requestToStop) {
                break;
            }
        }
        // The labels are set before the flag is cleared, so they can tell a stopped run from a
        // finished one. Clearing the flag lets the retriever be reused.
        updateLabelsWithGrandTotal(pagesDownloaded);
        requestToStop = false;
        return ebayItems;
    }

    /**
     * Turns an IOException into a null result, which getItems counts as a failed attempt, after
     * showing a dialog if that option is on. Any response with html, even empty html, is saved.
     */
    private RawEbayResponse getRawHtmlWithPossibleErrorMessage(Getter getter, int pageNumber) {
        RawEbayResponse rawEbayResponse = null;
        String urlString = getter.getURL(pageNumber);
        try {
            ForwardingHandler forwardingHandler = getter.getForwardingHandler(pageNumber);
            rawEbayResponse = getRawHtml(urlString, forwardingHandler);
        } catch (IOException e) {
            if (AuctionSieveOptions.instance.displayErrorWhenRetrievalsFail) {
                String message = "Failed to connect to eBay for \"" + getter.getGettingLabel() +
                        "\".\nPerhaps try again later.\n" + e;
                JOptionPane.showMessageDialog(sieveControlPanel.getPanel().getParent(), message, "Network connection failed", JOptionPane.ERROR_MESSAGE);
            }
        }
        if (rawEbayResponse != null && rawEbayResponse.html != null) {
            writeExampleFile(rawEbayResponse.html, urlString);
        }
        return rawEbayResponse;
    }

    /**
     * Text is in items at 50 per page. Page 3 shows "downloaded : 100...", the items before it,
     * while a retry of page 3 shows 150, the items up to its end.
     */
    private void updateUIWithGettingInfo(Getter getter, int pageNumber, boolean triedThisPageBefore) {
        sieveControlPanel.gettingWhatLabel.setText(getter.getGettingLabel());
        String pageText;
        if (triedThisPageBefore) {
            pageText = " - retrying items : " + pageNumber * 50 + "...";
        } else if (pageNumber == 1) {
            pageText = " - searching for items...";
        } else {
            pageText = " - downloaded : " + (pageNumber - 1) * 50 + "...";
        }
        sieveControlPanel.setGettingPageText(pageText, pageNumber);
    }

    /**
     * When the bounds cross, upperBound wins: (5, 3, 2) gives 2.
     */
    private int ensureInRange(int value, int lowerBound, int upperBound) {
        return Math.min(Math.max(value, lowerBound), upperBound);
    }

    /**
     * Truncates toward zero. A timeframe of a third of TEN_DAYS gives sin(pi/6) = 0.5, so 40 total
     * pages give 20.
     */
    private int getGeneralPageEstimate(AuctionEndingTime auctionEndingTime, int totalPageNumber) {
        return (int) (totalPageNumber * Math.sin(auctionEndingTime.getTimeframe() / (double) AuctionEndingTime.TEN_DAYS * Math.PI / 2.0));
    }

    private boolean userSaysWeShouldContinueAfterRetries(String gettingLabel) {
        String message = "eBay is returning error pages or pages I can't" +
                " interpret, for\n" + gettingLabel + "\n" +
                "(they may have changed their pages - email me if the problem persists).\n" +
                "Do you want to keep trying?";
        int buttonIndex = JOptionPane.showConfirmDialog(AuctionSieve.ui, message, "Keep retrying?", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (buttonIndex == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives the warning count from getItems, which may be an estimate. Search getters get
     * wording about the LOTS_OF_PAGES cap that getItems enforces.
     */
    private boolean userSaysWeShouldContinueBigDownload(int currentlySelectingTotalPageNumber, Getter getter) {
        String message;
        if (getter instanceof SearchGetter) {
            message = "There are " + currentlySelectingTotalPageNumber + " pages of search results.\n" +
                    "eBay currently don't return more than " + LOTS_OF_PAGES + " pages of results.\n" +
                    "Perhaps you could refine your search criteria.\n" +
                    "Do you want to continue downloading the first " + LOTS_OF_PAGES + " pages?";
        } else {
            message = "There are " + currentlySelectingTotalPageNumber + " pages of results which will take a while to download.\n" +
                    "Perhaps you could choose a more appropriate subcategory or perform a search instead.\n" +
                    "Do you want to continue downloading all " + currentlySelectingTotalPageNumber + " pages?";
        }
        int buttonIndex = JOptionPane.showConfirmDialog(AuctionSieve.ui, message, "Continue?", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (buttonIndex == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    protected void updateLabelsWithGrandTotal(int pagesDownloaded) {
        sieveControlPanel.gettingWhatLabel.setText("");
        sieveControlPanel.setGettingPageText("", 0);
        if (requestToStop) {
            sieveControlPanel.setTotalPagesText("Got " + pagesDownloaded + " pages", pagesDownloaded);
        } else {
            sieveControlPanel.setTotalPagesText("Got " + pagesDownloaded + " of " + pagesDownloaded + " pages", pagesDownloaded);
        }
    }

    /**
     * Write a file of the html that was downloaded, followed by its url, so that the html can be examined later.
     */
    protected void writeExampleFile(String html, String urlString) {
        try {
            // The counter hands out 0 to 50, and handing out 50 resets it, so the files lastpage0
            // to lastpage50 are reused in turn.
            int ipageCount = pageCount.getAndIncrement();
            if (ipageCount == 50) {
                pageCount.getAndSet(0);
            }
            // The url after the html lets the source of a saved page be read from its last line.
            FileOutputStream os = new FileOutputStream(AuctionSieveEnvironment.getInstance().auctionSieveTmpDir
                    + FileUtils.FILE_SEPARATOR + "lastpage" + ipageCount + ".html");
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");

            /*  Write UTF-8 "byte-order mark", which flags that the file is encoded UTF-8. */
            byte[] UTF8_BOM = new byte[3];
            UTF8_BOM[0] = (byte) Integer.parseInt("EF", 16);
            UTF8_BOM[1] = (byte) Integer.parseInt("BB", 16);
            UTF8_BOM[2] = (byte) Integer.parseInt("BF", 16);
            writer.write(new String(UTF8_BOM, "UTF-8"));

            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(html);
            bufferedWriter.write('\n');
            bufferedWriter.write(urlString);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage("writing the lastpage file", e);
        }
    }

    /**
     * Works in place through the iterator. The first occurrence of an id is kept and recorded, and
     * later ones from any page, getter or call are removed.
     */
    protected void removeDuplicates(ArrayList<EbayItem> ebayItems) {

        for (Iterator<EbayItem> iter = ebayItems.iterator(); iter.hasNext();) {
            EbayItem ebayItem = iter.next();
            if (itemIds.contains(ebayItem.id)) {
                iter.remove();
            } else {
                itemIds.add(ebayItem.id);
            }
        }
    }

    /**
     * Run getting the HTML in another thread so as we can regularly check the stop-processing flag.
     */
    protected RawEbayResponse getRawHtml(final String urlToGet, final ForwardingHandler forwardingHandler) throws IOException {

        // One-element arrays let the anonymous Runnable hand back its result or exception, since
        // locals it captures must be final.
        final RawEbayResponse[] rawEbayResponse = {null};
        final IOException[] possibleException = {null};
        Runnable runnable = new Runnable() {

            public void run() {
                try {
                    rawEbayResponse[0] = ProxyManager.instance().getRawHtml(urlToGet, forwardingHandler);
                } catch (IOException e) {
                    possibleException[0] = e;
                }
            }
        };
        Thread downloader = new Thread(AuctionSieve.myThreadGroup, runnable);
        downloader.start();
        // Wakes every 200 ms to check for a stop, and an interrupt of this waiting thread becomes
        // a stop request.
        while (downloader.isAlive() && !requestToStop) {
            try {
                Thread.sleep(requestToStopPollingDelay);
            } catch (InterruptedException e) {
                requestStop();
            }
        }
        // The downloader is interrupted but not waited for. The result is whatever it had stored
        // by then, often null, which getItems ignores because it checks the flag first.
        if (requestToStop) {
            if (downloader.isAlive()) {
                downloader.interrupt();
            }
        }
        // An exception from the worker is rethrown here, so callers see it as if the fetch had run
        // on this thread.
        if (possibleException[0] != null) {
            throw possibleException[0];
        }
        return rawEbayResponse[0];
    }

    /**
     * Can be called from any thread. It only sets the volatile flag that getItems and getRawHtml
     * poll.
     */
    public void requestStop() {
        requestToStop = true;
    }
}
