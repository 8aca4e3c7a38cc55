/*
 * Lists every retrieved item whose title contains one chosen word, whether sieved or not, in its
 * own results table with a checked-items count and a label naming the word.
 * redisplaySingleWordResults rebuilds the rows from the sieve panel's full auction results on each
 * call, sorted by the column and direction saved in the options. updateSelectedLabel brings the
 * count up to date after checks change.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Temporary Work Area: every retrieved item (sieved or not) whose title holds the highlighted
 * word.
 */
public class SingleWordResultsPanel extends JPanel {
    public final ResultsTableModel singleWordResultsTableModel;
    private final ResultsTable resultsTable;
    private final SievePanel sievePanel;
    private final JLabel selectedLabel = new JLabel();
    private final JLabel wordLabel = new JLabel();
    /**
     * The word whose items are shown, lower case; empty shows nothing.
     */
    public String currentWord = "";

    public SingleWordResultsPanel(SievePanel sievePanel) {
        super(new BorderLayout());
        this.sievePanel = sievePanel;
        singleWordResultsTableModel = new ResultsTableModel(sievePanel);
        resultsTable = new ResultsTable(singleWordResultsTableModel, sievePanel, true);
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(resultsTable.createSelectionPanel("Temporary Work Area", selectedLabel), BorderLayout.WEST);
        northPanel.add(wordLabel, BorderLayout.CENTER);
        add(northPanel, BorderLayout.NORTH);
        add(resultsTable.createScrollPane(), BorderLayout.CENTER);
        selectedLabel.setText(resultsTable.getCheckedCountText());
    }

    @SuppressWarnings("unchecked")
    public void redisplaySingleWordResults(String word) {
        // The word is trimmed and lower-cased before matching and kept in currentWord, so " Lens "
        // is matched as "lens"; a null word throws here.
        currentWord = word.trim().toLowerCase();
        ArrayList items = new ArrayList();
        // With an empty word, or before any results exist, the list stays empty, so the table is
        // cleared and the word label is blanked.
        if (currentWord.length() > 0 && sievePanel.auctionResults != null) {
            for (EbayItem item : sievePanel.auctionResults.getAllAuctions()) {
                if (item.titleContains(currentWord))
                    items.add(item);
            }
        }
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        singleWordResultsTableModel.setData(ResultsTable.sortRows(items,
                options.singleWordResultsSortedColumnIndex, options.singleWordResultsSortedAscending));
        // For example, 3 matches on "lens" give '  3 items with "lens"'; the leading spaces keep
        // the text apart from the selection panel to its left.
        wordLabel.setText(currentWord.length() == 0 ? "" : "  " + items.size() + " items with \"" + currentWord + "\"");
    }

    public void updateSelectedLabel() {
        selectedLabel.setText(resultsTable.getCheckedCountText());
        resultsTable.getTableHeader().repaint();
    }
}
