package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveLayoutDetails;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * One sieve tab: the control strip and highlighted word above; the sieved results over the
 * Temporary Work Area on one side, the sieve's options (when shown) over its word lists on the
 * other. The split panes start from the sieve's layout details and write back into them.
 */
public class SievePanel extends JPanel {
    public final Sieve sieve;
    public AuctionResults auctionResults;
    public final SieveControlPanel sieveControlPanel;
    public final HighlightedWordPanel highlightedWordPanel;
    public final FilteredResultsPanel filteredResultsPanel;
    public final SingleWordResultsPanel singleWordResultsPanel;
    public final WordListsPanel wordListsPanel;
    public final SieveOptionsPanel sieveOptionsPanel;

    private final JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private final JSplitPane resultsSplitPane;
    private final JSplitPane optionsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * The word lists, below the options while they are shown.
     */
    private final JPanel manipulationPanel = new JPanel(new BorderLayout());
    private boolean resultsOnLeft;
    /**
     * Volatile because the status can be set on one thread and read on another through
     * getSieveTabStatus.
     */
    private volatile SieveTabStatus sieveTabStatus = SieveTabStatus.EMPTY;

    public SievePanel(Sieve sieve) {
        super(new BorderLayout());
        this.sieve = sieve;
        sieveControlPanel = new SieveControlPanel(this);
        sieveControlPanel.setSieve(sieve);
        highlightedWordPanel = new HighlightedWordPanel(this);
        filteredResultsPanel = new FilteredResultsPanel(this);
        singleWordResultsPanel = new SingleWordResultsPanel(this);
        wordListsPanel = new WordListsPanel(this);
        // Created last: its listeners reach sieveControlPanel and filteredResultsPanel, which must
        // exist by then.
        sieveOptionsPanel = new SieveOptionsPanel(this);

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(sieveControlPanel.getPanel(), BorderLayout.NORTH);
        northPanel.add(highlightedWordPanel.getPanel(), BorderLayout.SOUTH);
        add(northPanel, BorderLayout.NORTH);

        resultsSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, filteredResultsPanel, singleWordResultsPanel);
        // The results table gets 70% of any extra height, the single word table 30%.
        resultsSplitPane.setResizeWeight(0.7);
        optionsSplitPane.setTopComponent(new JScrollPane(sieveOptionsPanel));
        add(mainSplitPane, BorderLayout.CENTER);

        SieveLayoutDetails layoutDetails = sieve.sieveLayoutDetails;
        setDividerLocation(resultsSplitPane, layoutDetails.mainResultsPanelHeight);
        setDividerLocation(wordListsPanel.catchAndTrashSplitPane, layoutDetails.catchWordsPanelHeight);
        updateOptionsVisible(true);
        updateResultsLocation();

        // These listeners are added only after the first divider placements, so setting up the
        // panes does not record sizes taken before layout.
        PropertyChangeListener layoutListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                recordLayoutDetails();
            }
        };
        mainSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, layoutListener);
        resultsSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, layoutListener);
        optionsSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, layoutListener);
        wordListsPanel.catchAndTrashSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, layoutListener);
    }

    /**
     * A location below 0 leaves the split pane to its preferred sizes.
     */
    private static void setDividerLocation(JSplitPane splitPane, int location) {
        if (location >= 0)
            splitPane.setDividerLocation(location);
    }

    /**
     * Copies the divider positions into the sieve's layout details; the width of the word lists
     * side is kept whichever side it is on.
     */
    private void recordLayoutDetails() {
        SieveLayoutDetails layoutDetails = sieve.sieveLayoutDetails;
        layoutDetails.mainResultsPanelHeight = resultsSplitPane.getDividerLocation();
        layoutDetails.catchWordsPanelHeight = wordListsPanel.catchAndTrashSplitPane.getDividerLocation();
        // The options pane has a parent only while the options are shown; when hidden, its divider
        // is stale and the stored height is kept.
        if (optionsSplitPane.getParent() != null)
            layoutDetails.filterPanelHeight = optionsSplitPane.getDividerLocation();
        int location = mainSplitPane.getDividerLocation();
        // Before layout, the width is 0 and the location 0 or below; recording then would
        // overwrite the saved width.
        if (mainSplitPane.getWidth() > 0 && location > 0) {
            // With the results on the left, a width of 1000, a divider size of 5 and a location of
            // 695 give a word lists width of 300.
            layoutDetails.resultsManipulationPanelWidth = resultsOnLeft
                    ? mainSplitPane.getWidth() - location - mainSplitPane.getDividerSize()
                    : location;
        }
    }

    public void save() {
        recordLayoutDetails();
        sieve.save();
    }

    /**
     * Stops a running retrieval; its results then arrive to a closed tab.
     */
    public void close() {
        if (sieveControlPanel.alreadyRetrieving())
            sieveControlPanel.stopButton.doClick(0);
    }

    public boolean hasResults() {
        return auctionResults != null && auctionResults.getAllAuctions().size() > 0;
    }

    /**
     * Called with no items as a retrieval starts and with all its items when it ends (from the
     * retrieving thread), and by an import. The end of a retrieval, or any items, also puts the
     * control strip, tab title and tab status back.
     */
    public void setResults(final ArrayList items, final AuctionEndingTime auctionEndingTime) {
        // Read on the calling thread before the UI runnable is queued; a call made while a
        // retrieval is running counts as that retrieval's end.
        final boolean retrievalEnded = sieveControlPanel.alreadyRetrieving();
        ASUIUtils.doUIStuff(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                auctionResults = new AuctionResults(sieve, items);
                boolean displayingNewItems = auctionEndingTime == AuctionEndingTime.NEW_TODAY;
                filteredResultsPanel.filteredResultsTableModel.setDisplayingNewItems(displayingNewItems);
                singleWordResultsPanel.singleWordResultsTableModel.setDisplayingNewItems(displayingNewItems);
                filteredResultsPanel.refilterMainResults();
                singleWordResultsPanel.redisplaySingleWordResults(singleWordResultsPanel.currentWord);

                // An empty call at the start of a retrieval leaves the strip showing that it is
                // still retrieving.
                if (retrievalEnded || !items.isEmpty()) {
                    if (retrievalEnded)
                        AuctionSieveOptions.instance.auctionsRetrieved += items.size();
                    sieveControlPanel.toggleStartStopButtonsSetRetrievingAs(false);
                    sieveControlPanel.progressBar.setIndeterminate(false);
                    sieveControlPanel.progressBar.setVisible(false);
                    sieveControlPanel.auctionCountRetrievedLabel.setText(items.size() + (items.size() == 1 ? " auction" : " auctions"));
                    updateTabTitle(sieve.name);
                    updateSieveTabStatus(SieveTabStatus.FINISHED_RETRIEVING);
                }
            }
        });
    }

    /**
     * Shows the items retrieved so far, sieved as the final results will be: the items recorded
     * as seen by earlier retrievals are hidden while the sieve ignores already seen items.
     */
    @SuppressWarnings("unchecked")
    public void setIntermediateResults(ArrayList items) {
        // A snapshot, so the retrieving thread can keep adding to its list while the UI thread
        // sieves this copy.
        final ArrayList itemsSoFar = new ArrayList(items);
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                filteredResultsPanel.showRows(sieve.sieveItems(itemsSoFar, sieve.getSeenIds()));
            }
        });
    }

    public void updateTabTitle(final String title) {
        ASUIUtils.doUIStuff(new Runnable() {
            public void run() {
                AuctionSieve.ui.updateTabTitle(SievePanel.this, title);
            }
        });
    }

    public void updateSieveTabStatus(SieveTabStatus sieveTabStatus) {
        // Not handed to the UI thread here; the call inside setResults already runs there.
        this.sieveTabStatus = sieveTabStatus;
        AuctionSieve.ui.updateTabStatus(this);
    }

    public SieveTabStatus getSieveTabStatus() {
        return sieveTabStatus;
    }

    /**
     * Shows or hides the options above the word lists, as the sieve's layout says. Hiding them
     * (not while initialising) keeps their height as the height for new sieves.
     */
    public void updateOptionsVisible(boolean initialising) {
        SieveLayoutDetails layoutDetails = sieve.sieveLayoutDetails;
        // Only when hiding the pane, and only once it is laid out (divider above 0).
        if (!initialising && !layoutDetails.showSieveOptions && optionsSplitPane.getDividerLocation() > 0)
            AuctionSieveOptions.instance.sieveOptionsPanelHeight = optionsSplitPane.getDividerLocation();
        manipulationPanel.removeAll();
        if (layoutDetails.showSieveOptions) {
            optionsSplitPane.setBottomComponent(wordListsPanel);
            // The sieve's own height wins when it is set; otherwise the height last kept for all
            // sieves is used.
            setDividerLocation(optionsSplitPane, layoutDetails.filterPanelHeight > 0
                    ? layoutDetails.filterPanelHeight : AuctionSieveOptions.instance.sieveOptionsPanelHeight);
            manipulationPanel.add(optionsSplitPane, BorderLayout.CENTER);
        } else {
            manipulationPanel.add(wordListsPanel, BorderLayout.CENTER);
        }
        manipulationPanel.revalidate();
        manipulationPanel.repaint();
    }

    /**
     * Puts the results on the left or the right as positionResultsOnLeft says, keeping the width
     * of the other side.
     */
    public void updateResultsLocation() {
        int manipulationWidth = sieve.sieveLayoutDetails.resultsManipulationPanelWidth;
        resultsOnLeft = AuctionSieveOptions.instance.positionResultsOnLeft;
        // Both sides are cleared first, so swapping never sets a component that is still held as
        // the other side.
        mainSplitPane.setLeftComponent(null);
        mainSplitPane.setRightComponent(null);
        mainSplitPane.setLeftComponent(resultsOnLeft ? resultsSplitPane : manipulationPanel);
        mainSplitPane.setRightComponent(resultsOnLeft ? manipulationPanel : resultsSplitPane);
        // With the results on the left, all extra width goes to them; otherwise it goes to the
        // right side, the results. Either way, the word lists keep their width.
        mainSplitPane.setResizeWeight(resultsOnLeft ? 1 : 0);
        if (manipulationWidth > 0) {
            // The preferred width applies until the divider can be placed exactly.
            manipulationPanel.setPreferredSize(new Dimension(manipulationWidth, manipulationPanel.getPreferredSize().height));
            if (mainSplitPane.getWidth() > 0) {
                placeDivider(manipulationWidth);
            } else {
                // Not laid out yet: the divider is placed once the split pane has its width.
                final int width = manipulationWidth;
                mainSplitPane.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        // One-shot: removed on the first resize, so later resizes leave the
                        // divider alone.
                        mainSplitPane.removeComponentListener(this);
                        placeDivider(width);
                    }
                });
            }
        }
        mainSplitPane.revalidate();
    }

    private void placeDivider(int manipulationWidth) {
        // The inverse of recordLayoutDetails: a width of 1000, word lists of 300 and a divider
        // size of 5 put the divider at 695 when the results are on the left.
        mainSplitPane.setDividerLocation(resultsOnLeft
                ? mainSplitPane.getWidth() - manipulationWidth - mainSplitPane.getDividerSize()
                : manipulationWidth);
    }

    /**
     * The results tables paint the background image, or not, as showBackgroundImage says.
     */
    public void updateLookAndFeel() {
        repaint();
    }

    public void lnfChangedToMetal() {
        updateLookAndFeel();
    }

    public void setInitialFocus() {
        if (sieve.isSearchSieve())
            sieveControlPanel.setInitialFocus();
        else
            sieveControlPanel.categoryIdsTextField.requestFocus();
    }
}
