/*
 * Fetches a news page over HTTP on a background thread while the calling thread polls for
 * completion or a cancel click, then shows it in a dialog. The request reports the app version,
 * usage counters, option bits, system details and the feedback name and email. A sum-of-characters
 * checksum decides whether an unrequested check shows the page, and the new sum is then saved to
 * the options.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.ui.HtmlPane;
import garrara.ui.ProgressWindow;
import garrara.util.NetUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class MessageOfTheDay {

    private String motdHtml;
    /**
     * Sum of the page's char values, set after each download.
     */
    private int checksum;
    private final Component parent;
    private static final int downloadPollingDelay = 20;

    public MessageOfTheDay(Component parent) {
        this.parent = parent;
    }

    /**
     * With showResults false no progress window appears and the loop waits for the download to
     * end; true allows a cancel and, once a sieve exists, an error dialog.
     */
    public void checkForUpdates(boolean showResults) {
        ProgressWindow progressWindow = null;
        if (showResults) {
            String s = "Retrieving latest news";
            progressWindow = new ProgressWindow(parent, s, s);
            progressWindow.show();
        }

        // One-slot array carries an exception out of the anonymous Runnable, which cannot assign a
        // local.
        final IOException[] possibleException = new IOException[1];

        Runnable r = new Runnable() {

            public void run() {
                try {
                    getMotdFileFromAuctionSieve();
                } catch (IOException e) {
                    possibleException[0] = e;
                }
            }
        };
        Thread downloadThread = new Thread(AuctionSieve.myThreadGroup, r);
        downloadThread.start();

        // Poll the progress window to see if they pressed the cancel button
        while (downloadThread.isAlive() && (progressWindow == null || progressWindow.cancelled == false)) {
            try {
                Thread.sleep(downloadPollingDelay);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // Unless cancelled, the loop ended because isAlive() returned false, which under the Java
        // memory model makes the thread's writes to motdHtml, checksum and possibleException
        // visible here.
        if (showResults) {
            progressWindow.hide();
            if (progressWindow.cancelled) {
                if (downloadThread.isAlive()) {
                    downloadThread.interrupt();
                }
                return;
            }
        }

        if (possibleException[0] != null) {
            if (showResults && !AuctionSieve.beforeFirstSieveCreation()) {
                AuctionSieve.showGenericExceptionMessage("connecting to bidfilter.example. Perhaps try again later.", possibleException[0]);
            }
            return;
        }

        // A requested check always shows the page; otherwise it appears only when its checksum
        // differs from the last one saved.
        if (showResults ||
                (checksum != AuctionSieveOptions.getInstance().lastMotdChecksum)) {
            showMotd();
            AuctionSieveOptions.instance.lastMotdChecksum = checksum;
            AuctionSieveOptions.instance.save();

        }
    }

    private void getMotdFileFromAuctionSieve() throws IOException {
        String os = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        String java = System.getProperty("java.version");

        String motdURL = "http://www.bidfilter.example/download/motd.html";
        // Beta builds fetch a separate beta page.
        if (AuctionSieve.VERSION.isBeta()) {
            motdURL = "http://www.bidfilter.example/download/motdbeta.html";
        }
        AuctionSieveOptions o = AuctionSieve.instance.auctionSieveOptions;

        motdURL += "?v=" + AuctionSieve.VERSION +
                "&c=" + o.viewClicks +
                "&r=" + o.auctionsRetrieved +
                "&op=" + o.getOptionBitString() +
                "&os.name=" + NetUtils.urlEncode(os) +
                "&os.version=" + NetUtils.urlEncode(osVersion) +
                "&email=" + NetUtils.urlEncode(o.feedbackEmail) +
                "&name=" + NetUtils.urlEncode(o.feedbackName) +
                "&java=" + NetUtils.urlEncode(java);

        motdHtml = ProxyManager.instance().getRawHtml(motdURL).html;

        calculateChecksum();
    }

    private void calculateChecksum() {
        checksum = 0;
        // Example: "ab" gives 97 + 98 = 195; a very long page wraps around int silently.
        for (int i = 0; i < motdHtml.length(); i++) {
            checksum += motdHtml.charAt(i);
        }
    }

    /**
     * Modal, so the options are saved only after the dialog is closed.
     */
    private void showMotd() {
        JScrollPane infoPanel = createInfoPanel();
        JOptionPane.showMessageDialog(AuctionSieve.ui, infoPanel, "Latest News", JOptionPane.PLAIN_MESSAGE);
    }

    private JScrollPane createInfoPanel() {
        Dimension minSize = new Dimension(700, 300);
        HtmlPane htmlPane = HtmlPane.fromHtml(motdHtml, minSize);
        return new JScrollPane(htmlPane);
    }
}
