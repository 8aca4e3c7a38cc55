/*
 * Assembles seven option tabs into a tabbed pane and runs them as a modal Ok/Cancel dialog. The
 * tabs and their panels are made once in the constructor, so one dialog object can be shown again
 * and again. Each show first has every tab populate its controls from the shared options. Ok has
 * each tab save, then persists the options and asks ClipboardWatcher to check its state; any other
 * result only calls generalTab.restoreCurrent.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.AuctionSieveStats;
import garrara.auctionsieve.itemdb.ClipboardWatcher;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class OptionsDialog {
    /**
     * Button labels; index 0 is Ok, matching the choice == 0 test in show.
     */
    static final Object [] optionNames = { "Ok", "Cancel" };
    static final String title = "AuctionSieve Options";

    /**
     * Built once and reused on every show, so the pane keeps its selected tab between showings.
     */
    final JTabbedPane mainPanel;

    private final GeneralTab generalTab;
    private final SieveActionsTab sieveActionsTab;
    private final UpdatesTab updatesTab;
    private final WatchlistTab watchlistTab;
    private final BrowserTab browserTab;
    private final ProxyTab proxyTab;
    private final AdvancedTab advancedTab;

    public OptionsDialog () {
        // Constructing the dialog, not showing it, is what sets this statistics flag.
        AuctionSieveStats.instance.displayedOptionsDialog = true;
        //////////////////////////////////////////////////////////////////////////
        // create subpanels first
        generalTab = new GeneralTab ();
        sieveActionsTab = new SieveActionsTab ();
        updatesTab = new UpdatesTab ();
        watchlistTab = new WatchlistTab ();
        browserTab = new BrowserTab ();
        proxyTab = new ProxyTab ();
        advancedTab = new AdvancedTab ();

        ///////////////////////////////////////////////////////////////////////////
        // panels
        JPanel generalPanel = generalTab.getPanel ();
        JPanel sieveActionsPanel = sieveActionsTab.getPanel ();
        JPanel updatesPanel = updatesTab.getPanel ();
        JPanel watchlistPanel = watchlistTab.getPanel ();
        JPanel browserPanel = browserTab.getPanel ();
        JPanel proxyPanel = proxyTab.getPanel ();
        JPanel advancedPanel = advancedTab.getPanel ();

        // add some empty space around them
        Border border = BorderFactory.createEmptyBorder (10, 10, 10, 10);
        generalPanel.setBorder (border);
        sieveActionsPanel.setBorder (border);
        updatesPanel.setBorder (border);
        watchlistPanel.setBorder (border);
        browserPanel.setBorder (border);
        proxyPanel.setBorder (border);
        advancedPanel.setBorder (border);

        mainPanel = new JTabbedPane ();
        // The tab order here differs from the construction order; the mnemonic indices below
        // follow this order, so index 5 is Updates.
        mainPanel.addTab ("General", generalPanel);
        mainPanel.addTab ("Sieve Actions", sieveActionsPanel);
        mainPanel.addTab ("Watchlist", watchlistPanel);
        mainPanel.addTab ("Browser", browserPanel);
        mainPanel.addTab ("Proxy", proxyPanel);
        mainPanel.addTab ("Updates", updatesPanel);
        mainPanel.addTab ("Advanced", advancedPanel);

        mainPanel.setMnemonicAt (0, 'G');
        mainPanel.setMnemonicAt (1, 'S');
        mainPanel.setMnemonicAt (2, 'W');
        mainPanel.setMnemonicAt (3, 'B');
        mainPanel.setMnemonicAt (4, 'P');
        mainPanel.setMnemonicAt (5, 'U');
        mainPanel.setMnemonicAt (6, 'A');
	}

    public void show () {
        show (false);
    }

    public void showProxy () {
        show (true);
    }

    public void show (boolean showProxyTab) {
        // Called before populate and before any live preview can change the main window.
        if (null != AuctionSieve.ui)
            AuctionSieve.ui.saveUIPositions ();

        ///////////////////////////////////////////////////////////////////////////
        // ask groups to set their values
        sieveActionsTab.populate();
        browserTab.populate ();
        updatesTab.populate ();
        watchlistTab.populate ();
        // populate runs on every show, so each tab reloads from the options and takes fresh
        // snapshots, discarding edits left over from a cancelled showing.
        generalTab.populate ();
        proxyTab.populate ();
        advancedTab.populate ();

        // Without the flag the pane stays on whichever tab was selected last time.
        if (showProxyTab)
            mainPanel.setSelectedComponent (proxyTab.getPanel());
        // Blocks until the dialog closes; closing the window returns CLOSED_OPTION, which is -1
        // and so takes the Cancel branch.
        int choice = JOptionPane.showOptionDialog (AuctionSieve.ui, mainPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames [0]);
        if (choice == 0) {
            advancedTab.save();
            browserTab.save ();
            updatesTab.save ();
            watchlistTab.save ();
            proxyTab.save ();                      

            // The General tab saves last; its updateUI may switch look and feel and refresh the
            // main window, which then happens after every other tab has written its values.
            sieveActionsTab.save ();
            generalTab.save ();
			
            // Persists only after every tab has copied its controls into the shared options
            // object.
            AuctionSieveOptions.instance.save();
            ClipboardWatcher.getInstance ().checkState ();
        }
        else {
            // Only the results position and help popups are previewed live, so they are the only
            // values that need restoring here.
            generalTab.restoreCurrent();
        }
    }
}
