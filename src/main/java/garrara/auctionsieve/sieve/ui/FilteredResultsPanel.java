package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.CatchWord;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The sieved results of a tab: the uncaught items first, then each catch word that caught
 * something as a header row with its items beneath.
 */
public class FilteredResultsPanel extends JPanel {
    public final ResultsTableModel filteredResultsTableModel;
    private final ResultsTable resultsTable;
    private final SievePanel sievePanel;
    private final JLabel selectedLabel = new JLabel();

    public FilteredResultsPanel(SievePanel sievePanel) {
        super(new BorderLayout());
        this.sievePanel = sievePanel;
        filteredResultsTableModel = new ResultsTableModel(sievePanel);
        // false marks this as the sieved results table, not the Temporary Work Area's.
        resultsTable = new ResultsTable(filteredResultsTableModel, sievePanel, false);
        add(resultsTable.createSelectionPanel("Sieved results", selectedLabel), BorderLayout.NORTH);
        add(resultsTable.createScrollPane(), BorderLayout.CENTER);
        selectedLabel.setText(resultsTable.getCheckedCountText());
    }

    /**
     * Sieves the tab's items again (after a change of words, filters or sort) and shows them,
     * sorted as the options say.
     */
    public void refilterMainResults() {
        // With nothing retrieved yet, an empty list clears the table.
        showRows(sievePanel.auctionResults == null ? new ArrayList() : sievePanel.auctionResults.getSievedResults());
    }

    /**
     * Shows rows sieved elsewhere (the results so far of a running retrieval), sorted as the
     * options say.
     */
    void showRows(ArrayList rows) {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        // Sorting happens after sieving, within each catch word's group.
        filteredResultsTableModel.setData(ResultsTable.sortRows(rows,
                options.filteredResultsSortedColumnIndex, options.filteredResultsSortedAscending));
    }

    public void updateSelectedLabel() {
        selectedLabel.setText(resultsTable.getCheckedCountText());
        // The header is repainted so its tick-all box reflects the ticks.
        resultsTable.getTableHeader().repaint();
    }

    /**
     * Scrolls so that the catch word's header row is at the top, when it is shown.
     */
    public void ensureFilteredCatchWordIsVisible(CatchWord catchWord) {
        // -1 when the catch word has no header row, as when it caught nothing.
        int row = filteredResultsTableModel.getCatchWordRow(catchWord);
        if (row == -1)
            return;
        Rectangle rect = resultsTable.getCellRect(row, 0, true);
        // Stretching the rectangle to the visible height scrolls the header row to the top instead
        // of just into view at the bottom.
        rect.height = resultsTable.getVisibleRect().height;
        resultsTable.scrollRectToVisible(rect);
    }
}
