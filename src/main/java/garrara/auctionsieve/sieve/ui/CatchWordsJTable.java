/*
 * Shows a sieve's catch words in a two-column table whose model reads straight from the catchWords
 * list. refresh swaps that list for the one in the sieve's CatchWordDB and redraws. An edit to a
 * weight goes through setValueAt, which stores it on the CatchWord, saves the database and
 * re-sieves the main results. The weight column is a single TableColumn object, added to or
 * removed from the view by weightColumnVisibilityChanged, while the model keeps both columns.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.sieve.CatchWordDB;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * The sieve's catch words, by word, with their weights; the weight column shows while the
 * showWeighting option is on, and a weight typed there is saved and the results refiltered.
 */
public class CatchWordsJTable extends JTable {
    /**
     * These are model indices; they stay valid while the weight column is hidden from the view.
     */
    private static final int WORD_COLUMN_INDEX = 0;
    private static final int WEIGHT_COLUMN_INDEX = 1;

    private final SievePanel sievePanel;
    private final TableColumn weightColumn;
    /**
     * Replaced wholesale by refresh; the model and getCatchWordAt read whichever list is current.
     */
    private ArrayList<CatchWord> catchWords = new ArrayList<CatchWord>();

    private final AbstractTableModel catchWordsTableModel = new AbstractTableModel() {
        public int getRowCount() {
            return catchWords.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == WORD_COLUMN_INDEX ? "Catch Words" : "Weight";
        }

        public Class getColumnClass(int column) {
            return column == WORD_COLUMN_INDEX ? String.class : Integer.class;
        }

        public boolean isCellEditable(int row, int column) {
            return column == WEIGHT_COLUMN_INDEX;
        }

        public Object getValueAt(int row, int column) {
            CatchWord catchWord = catchWords.get(row);
            return column == WORD_COLUMN_INDEX ? catchWord.word : catchWord.weight;
        }

        public void setValueAt(Object value, int row, int column) {
            // Only the weight column can be edited, and a null value is ignored.
            if (column != WEIGHT_COLUMN_INDEX || value == null)
                return;
            // getColumnClass reports Integer, so the edited value arrives as a Number. The new
            // weight is saved, and the results are re-sieved, since weights decide the order of
            // the groups.
            catchWords.get(row).weight = ((Number) value).intValue();
            CatchWordDB catchWordDB = sievePanel.sieve.getCatchWordDB();
            catchWordDB.save();
            sievePanel.filteredResultsPanel.refilterMainResults();
        }
    };

    public CatchWordsJTable(SievePanel sievePanel) {
        this.sievePanel = sievePanel;
        setModel(catchWordsTableModel);
        // Stops a later structure change from rebuilding the columns, which would bring back a
        // weight column hidden by weightColumnVisibilityChanged.
        setAutoCreateColumnsFromModel(false);
        // Kept so the same column can be removed from the view and added back later.
        weightColumn = getColumnModel().getColumn(WEIGHT_COLUMN_INDEX);
        weightColumn.setPreferredWidth(50);
        weightColumn.setMaxWidth(60);
        getTableHeader().setReorderingAllowed(false);
        refresh();
        // Runs after the columns exist and removes the weight column when the option is off.
        weightColumnVisibilityChanged();
    }

    /**
     * Rereads the catch words from the sieve.
     */
    public void refresh() {
        // Cancels any open weight edit before the list is replaced, so the edit is not written to
        // a row of the new list.
        if (isEditing())
            getCellEditor().cancelCellEditing();
        catchWords = sievePanel.sieve.getCatchWordDB().getCatchWords();
        catchWordsTableModel.fireTableDataChanged();
    }

    public CatchWord getCatchWordAt(int row) {
        return catchWords.get(row);
    }

    public void selectCatchWord(CatchWord catchWord) {
        // indexOf uses equals; a word that is not in the list leaves the selection as it is.
        int row = catchWords.indexOf(catchWord);
        if (row == -1)
            return;
        setRowSelectionInterval(row, row);
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    public void weightColumnVisibilityChanged() {
        // Checks whether the weight column is in the view now, so it is never added twice or
        // removed when absent.
        boolean shown = false;
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
            if (getColumnModel().getColumn(i) == weightColumn)
                shown = true;
        boolean showWeighting = AuctionSieveOptions.getInstance().showWeighting;
        // addColumn appends at the end, which puts the weight column back to the right of the word
        // column.
        if (showWeighting && !shown)
            addColumn(weightColumn);
        else if (!showWeighting && shown)
            removeColumn(weightColumn);
    }
}
