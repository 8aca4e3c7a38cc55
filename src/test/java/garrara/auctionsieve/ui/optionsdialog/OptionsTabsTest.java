/*
 * Checks that four Options tabs write back exactly what they show. Each of two passes sets every
 * option to one pattern and has the tabs populate their controls. It then overwrites the options
 * and has the tabs save, expecting the pattern back. The store-locally setting is the presence of
 * a file, so the test creates or deletes that file each pass and checks it separately. values()
 * and restore() snapshot and put back the fifteen fields, because the options object is shared.
 */
package garrara.auctionsieve.ui.optionsdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Updates, Watchlist, Proxy and Advanced tabs of Tools > Options: what populate shows is what
 * save writes back, for each option they hold.
 */
class OptionsTabsTest {

    @Test
    void newTabsSaveWhatTheyPopulate() throws Exception {
        AuctionSieveOptions o = AuctionSieveOptions.getInstance();
        List<Object> before = values(o);
        // The environment reads the store-locally file once, when made: make it before the file.
        File storeLocallyFile = AuctionSieveEnvironment.getInstance().getStoreLocallyFile();
        final UpdatesTab updatesTab = new UpdatesTab();
        final WatchlistTab watchlistTab = new WatchlistTab();
        final ProxyTab proxyTab = new ProxyTab();
        final AdvancedTab advancedTab = new AdvancedTab();
        try {
            // Pass true and pass false set each boolean to opposite values, so each control is
            // checked with both states.
            for (final boolean a : new boolean[] { true, false }) {
                o.autoUpdateCheckOnStartup = a;
                o.autoUpdateCheckForBeta = !a;
                o.refreshWatchlistOnStartup = !a;
                o.downloadWatchlistAuctionImages = a;
                o.watchClipboard = !a;
                o.autoAddToWatchlist = a;
                o.notifyUserBeforeItemEnd = !a;
                // Both 17 and 1440 differ from the 5 written before save, so a minutes value not
                // written back would fail the check.
                o.minutesBeforeItemEndNotification = a ? 17 : 1440;
                o.useProxy = a;
                o.useSocksProxy = !a;
                // Empty text on one pass checks that blanks survive; the password " p w " checks
                // that its inner and outer spaces are kept.
                o.proxyHost = a ? "proxy.example" : "";
                o.proxyPort = a ? "3128" : "";
                o.username = a ? "" : "ann";
                o.password = a ? "" : " p w ";
                o.useFileToURL = !a;
                if (a)
                    storeLocallyFile.createNewFile();
                else
                    storeLocallyFile.delete();
                List<Object> expected = values(o);

                SwingUtilities.invokeAndWait(() -> {
                    updatesTab.populate();
                    watchlistTab.populate();
                    proxyTab.populate();
                    advancedTab.populate();
                });
                // Every flag becomes !a; flags whose pattern was a are flipped, the four text
                // fields become "x" and the minutes become 5.
                o.autoUpdateCheckOnStartup = o.autoUpdateCheckForBeta = o.refreshWatchlistOnStartup = !a;
                o.downloadWatchlistAuctionImages = o.watchClipboard = o.autoAddToWatchlist = !a;
                o.notifyUserBeforeItemEnd = o.useProxy = o.useSocksProxy = o.useFileToURL = !a;
                o.minutesBeforeItemEndNotification = 5;
                o.proxyHost = o.proxyPort = o.username = o.password = "x";
                SwingUtilities.invokeAndWait(() -> {
                    updatesTab.save();
                    watchlistTab.save();
                    proxyTab.save();
                    advancedTab.save();
                });

                assertEquals(expected, values(o), "options after populate and save, pass " + a);
                // Saving must create the file in the pass where it existed and delete it in the
                // other.
                assertEquals(a, storeLocallyFile.exists(), "store-locally file, pass " + a);
            }
        } finally {
            // Runs whether or not an assertion failed, removing the file and restoring the
            // snapshot taken before the first pass.
            storeLocallyFile.delete();
            restore(o, before);
        }
    }

    /**
     * The list order is the index order restore() reads; for example, index 7 is
     * minutesBeforeItemEndNotification.
     */
    private static List<Object> values(AuctionSieveOptions o) {
        return Arrays.<Object>asList(o.autoUpdateCheckOnStartup, o.autoUpdateCheckForBeta,
                o.refreshWatchlistOnStartup, o.downloadWatchlistAuctionImages, o.watchClipboard,
                o.autoAddToWatchlist, o.notifyUserBeforeItemEnd, o.minutesBeforeItemEndNotification,
                o.useProxy, o.useSocksProxy, o.proxyHost, o.proxyPort, o.username, o.password, o.useFileToURL);
    }

    /**
     * The casts unbox each snapshot entry back into its field.
     */
    private static void restore(AuctionSieveOptions o, List<Object> v) {
        o.autoUpdateCheckOnStartup = (Boolean) v.get(0);
        o.autoUpdateCheckForBeta = (Boolean) v.get(1);
        o.refreshWatchlistOnStartup = (Boolean) v.get(2);
        o.downloadWatchlistAuctionImages = (Boolean) v.get(3);
        o.watchClipboard = (Boolean) v.get(4);
        o.autoAddToWatchlist = (Boolean) v.get(5);
        o.notifyUserBeforeItemEnd = (Boolean) v.get(6);
        o.minutesBeforeItemEndNotification = (Integer) v.get(7);
        o.useProxy = (Boolean) v.get(8);
        o.useSocksProxy = (Boolean) v.get(9);
        o.proxyHost = (String) v.get(10);
        o.proxyPort = (String) v.get(11);
        o.username = (String) v.get(12);
        o.password = (String) v.get(13);
        o.useFileToURL = (Boolean) v.get(14);
    }
}
