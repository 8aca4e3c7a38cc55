/*
 * Builds the horizontal control bar for one sieve: an entry field for the search term or category
 * ids, an Options toggle, Get and Stop buttons, status labels and a progress bar. startRetrieving
 * empties the results, swaps the button states and runs an ItemRetriever on a new thread, which
 * hands its list to sievePanel.setResults, while Stop asks that retriever to end. The Stop
 * button's enabled state is the only record of whether a retrieval is running. setSieve must be
 * called before a retrieval or any edit in the entry field, since sieve stays null until then.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.sieve.CategoryGetter;
import garrara.auctionsieve.sieve.ItemRetriever;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.ui.ExpandIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SieveControlPanel {
    private Sieve sieve;
    public JButton startButton;
    public JButton stopButton;
    private JPanel mainGetterPanel;
    public JLabel gettingWhatLabel;
    private JLabel gettingPageNumberLabel;
    private JLabel totalPagesLabel;
    public JLabel auctionCountRetrievedLabel;
    private ItemRetriever itemRetriever;
    private final JPanel panel;
    /**
     * Button icons loaded from the images folder on the classpath.
     */
    final ImageIcon downloadImage = new ImageIcon(ClassLoader.getSystemResource("images/download.png"));
    final ImageIcon stopImage = new ImageIcon(ClassLoader.getSystemResource("images/stop.png"));
    private JButton optionsButton;
    public final SievePanel sievePanel;
    public JTextField searchTermTextField;
    public JTextField categoryIdsTextField;
    /**
     * Hidden until a retrieval starts; after that the page callbacks drive its maximum and value.
     */
    public final JProgressBar progressBar;

    public SieveControlPanel(SievePanel sievePanel) {
        this.sievePanel = sievePanel;

        panel = new JPanel();
        BoxLayout controlPanelBoxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(controlPanelBoxLayout);

        // The create methods only build components; they are then added left to right with 5-pixel
        // struts between them, and the glue pushes the progress bar to the right edge.
        createMainGetterOption();
        createOptionsButton();
        createStartButton();
        createStopButton();

        panel.add(mainGetterPanel);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(optionsButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(startButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(stopButton);
        panel.add(Box.createHorizontalStrut(5));
        addStatusLabels();
        panel.add(Box.createHorizontalGlue());

        progressBar = new JProgressBar();
        progressBar.setVisible(false);
        progressBar.setStringPainted(true);
        panel.add(progressBar);
    }

    private void createMainGetterOption() {
        mainGetterPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(mainGetterPanel, BoxLayout.X_AXIS);
        mainGetterPanel.setLayout(boxLayout);
    }

    private void createOptionsButton() {
        optionsButton = new JButton();
        optionsButton.setText("Options");
        optionsButton.setMnemonic(KeyEvent.VK_I);
        optionsButton.setHorizontalTextPosition(SwingConstants.LEFT);

        // Toggles the sieve's options panel, copies the choice into the global options, refreshes
        // the icon and panel, and saves the sieve.
        optionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sieve.sieveLayoutDetails.showSieveOptions = !sieve.sieveLayoutDetails.showSieveOptions;
                AuctionSieveOptions.getInstance().showSieveOptions = sieve.sieveLayoutDetails.showSieveOptions;
                updateSieveOptionDisplay();
                sievePanel.updateOptionsVisible(false);
                sieve.save();
            }
        });
        // sieve is still null during construction, so this shows the expanding icon.
        updateSieveOptionDisplay();
    }

    public void updateSieveOptionDisplay() {
        // A null sieve counts as options hidden.
        if (sieve != null && sieve.sieveLayoutDetails.showSieveOptions) {
            optionsButton.setIcon(ExpandIcon.COLLAPSING);
        } else {
            optionsButton.setIcon(ExpandIcon.EXPANDING);
        }
    }

    private void createStartButton() {
        startButton = new JButton("Get auctions!");
        startButton.setMnemonic(KeyEvent.VK_G);
        startButton.setIcon(downloadImage);
        startButton.setToolTipText("Gets all the auctions from eBay for your selected categories and time frame");
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startRetrieving();
            }
        });
    }

    /**
     * Does nothing while a retrieval runs. When confirmation is enabled and results exist, it asks
     * first and returns on any answer but Yes, including a closed dialog.
     */
    public void startRetrieving() {
        if (alreadyRetrieving())
            return;
        if (AuctionSieveOptions.instance.confirmGetAuctionsWhenResults) {
            if (sievePanel.hasResults()) {
                int answer = JOptionPane.showConfirmDialog(null,
                        "Get Auctions for " + sieve.name + "? (Current results will be lost)",
                        "Confirm Get Auctions", JOptionPane.YES_NO_OPTION);
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }
            }
        }
        // Captured as final so the worker uses the ending time in force when Get was pressed, even
        // if sieve.lastEndingTime is reassigned later.
        final AuctionEndingTime auctionEndingTime = sieve.lastEndingTime;

        // Old results are cleared first, with the same ending time the new fetch will use.
        sievePanel.setResults(new ArrayList(), auctionEndingTime);
        toggleStartStopButtonsSetRetrievingAs(true);
        // Emptying the thumbnail cache makes the new results download their images afresh.
        sievePanel.filteredResultsPanel.filteredResultsTableModel.clearCache();

        sievePanel.updateSieveTabStatus(SieveTabStatus.RETRIEVING);
        // itemRetriever is assigned before the worker starts, so Stop always reaches this fetch's
        // retriever.
        itemRetriever = new ItemRetriever(SieveControlPanel.this);
        Runnable runnable = new Runnable() {
            public void run() {
                auctionCountRetrievedLabel.setText("");
                ArrayList getters;
                // Search sieves use their own getters; category sieves get getters built from
                // their categories.
                if (sievePanel.sieve.isSearchSieve()) {
                    getters = sievePanel.sieve.searchGetters;
                } else {
                    getters = CategoryGetter.getCategoryGetters(sievePanel.sieve.categories);
                }
                // Runs on this worker thread, off the Swing event thread; the list it returns
                // replaces the emptied results.
                ArrayList results = itemRetriever.getItems(getters, auctionEndingTime);
                sievePanel.setResults(results, auctionEndingTime);
            }
        };
        Thread thread = new Thread(AuctionSieve.myThreadGroup, runnable);
        thread.start();

        // Set up the progress bar
        progressBar.setIndeterminate(true);
        // Stays indeterminate until setTotalPagesText supplies a page total.
        progressBar.setVisible(true);
        progressBar.setValue(0);
    }

    /**
     * true disables Start and enables Stop, false the reverse; alreadyRetrieving reads the Stop
     * state back.
     */
    public void toggleStartStopButtonsSetRetrievingAs(boolean retrieving) {
        startButton.setEnabled(!retrieving);
        stopButton.setEnabled(retrieving);
    }

    public boolean alreadyRetrieving() {
        return stopButton.isEnabled();
    }

    private void createStopButton() {
        stopButton = new JButton("Stop");
        stopButton.setIcon(stopImage);
        stopButton.setMnemonic(KeyEvent.VK_S);
        stopButton.setToolTipText("Stop the current retrieval process and just display what we've got");
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only asks the retriever to stop; the worker thread itself is not interrupted
                // here.
                itemRetriever.requestStop();
            }
        });
    }

    private void addStatusLabels() {
        gettingWhatLabel = new JLabel();
        // A zero minimum width lets the BoxLayout shrink this label on a narrow bar instead of
        // pushing later controls off the edge.
        Dimension labelMinDim = gettingWhatLabel.getMinimumSize();
        labelMinDim.width = 0;
        gettingWhatLabel.setMinimumSize(labelMinDim);
        panel.add(gettingWhatLabel);

        gettingPageNumberLabel = new JLabel();
        panel.add(gettingPageNumberLabel);
        totalPagesLabel = new JLabel();
        panel.add(totalPagesLabel);
        panel.add(new JLabel(" "));
        auctionCountRetrievedLabel = new JLabel();
        panel.add(auctionCountRetrievedLabel);
    }

    /**
     * Switches the bar to another sieve: rebuilds the entry field and blanks every status label,
     * and the empty total makes the progress bar indeterminate.
     */
    public void setSieve(Sieve sieve) {
        this.sieve = sieve;
        updateMainGetterPanel();
        gettingWhatLabel.setText("");
        gettingPageNumberLabel.setText("");
        setTotalPagesText("", 0);
        auctionCountRetrievedLabel.setText("");
        updateSieveOptionDisplay();
    }

    /**
     * Replaces the entry field with one for the sieve's kind; only the first search getter is
     * shown and edited. Each key release that edits text copies it into the matching field of the
     * options panel and saves the sieve, keeping both fields in step.
     */
    public void updateMainGetterPanel() {
        mainGetterPanel.removeAll();

        if (sieve.isSearchSieve()) {
            JLabel searchTermLabel = new JLabel("  Search term: ");
            searchTermTextField = new JTextField(15);
            SearchGetter searchGetter = sieve.searchGetters.get(0);
            searchTermTextField.setText(searchGetter.searchTerm);
            searchTermTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // Action keys such as arrows and function keys are ignored. Enter starts a
                    // retrieval only while Start is enabled; otherwise it falls to the else branch
                    // and just saves.
                    if (e.isActionKey()) return;
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && startButton.isEnabled()) {
                        startRetrieving();
                    } else {
                        SearchGetter searchGetter = sieve.searchGetters.get(0);
                        searchGetter.searchTerm = searchTermTextField.getText();
                        sievePanel.sieveOptionsPanel.searchGetterPanel.searchTermTextField.setText(searchGetter.searchTerm);
                        sieve.save();
                    }
                }
            });
            mainGetterPanel.add(searchTermLabel);
            mainGetterPanel.add(searchTermTextField);
        } else {
            JLabel categoryLabel = new JLabel("Categories: ");
            categoryIdsTextField = new JTextField(8);
            categoryIdsTextField.setText(Category.categoryListToIdList(sieve.categories));
            categoryIdsTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (e.isActionKey()) return;
                    // The category list is reparsed from the whole text on each key release.
                    sieve.categories = Category.getCategories(categoryIdsTextField.getText());
                    sievePanel.sieveOptionsPanel.ebayCategoryEntryPanel.setCategories(sieve.categories);
                    sieve.save();
                }
            });
            mainGetterPanel.add(categoryLabel);
            mainGetterPanel.add(categoryIdsTextField);
        }
        // Fixing minimum and maximum to the preferred size stops the BoxLayout from stretching or
        // squeezing the entry field.
        Dimension preferredSize = mainGetterPanel.getPreferredSize();
        mainGetterPanel.setMaximumSize(preferredSize);
        mainGetterPanel.setMinimumSize(preferredSize);
    }

    /**
     * Runs through ASUIUtils.doUIStuff like setGettingPageText. A total of 0 makes the bar
     * indeterminate; a total of 10 sets its maximum to 10 and shows measured progress.
     */
    public void setTotalPagesText(final String format, final int total) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                totalPagesLabel.setText(format);
                if (total == 0) {
                    progressBar.setIndeterminate(true);
                } else {
                    progressBar.setMaximum(total);
                    progressBar.setIndeterminate(false);
                }
            }
        });
    }

    /**
     * Sets the bar to one less than the page number, so while page 3 is fetched it shows 2;
     * numbers below -1 reset it to 0.
     */
    public void setGettingPageText(final String format, final int pageNumber) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                gettingPageNumberLabel.setText(format);
                if (pageNumber < -1) {
                    progressBar.setValue(0);
                } else {
                    progressBar.setValue(pageNumber - 1);
                }
            }
        });
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * searchTermTextField is created only by updateMainGetterPanel, and only for a search sieve.
     */
    public void setInitialFocus() {
        searchTermTextField.requestFocus();
    }
}
