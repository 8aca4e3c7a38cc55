/*
 * Shows and edits a sieve's catch words, as a table in the upper half of a vertical split, and its
 * trash words, as a list in the lower half. It reads and writes them through the sieve's
 * CatchWordDB and TrashWordDB. Every change follows the same order: change the DB, save it, then
 * redraw the affected list. The Remove buttons also ask the filtered results panel to refilter.
 * The public add, remove and select methods let other panels change the words; they save and
 * redraw but do not refilter.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.sieve.CatchWordDB;
import garrara.auctionsieve.sieve.TrashWordDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The sieve's catch words (above) and trash words (below). Every change is saved to the sieve's
 * word file at once.
 */
public class WordListsPanel extends JPanel {
    public final CatchWordsJTable catchWordsJTable;
    private final JList trashWordsJList = new JList();
    public final JSplitPane catchAndTrashSplitPane;
    private final SievePanel sievePanel;

    public WordListsPanel(final SievePanel sievePanel) {
        super(new BorderLayout());
        this.sievePanel = sievePanel;

        catchWordsJTable = new CatchWordsJTable(sievePanel);
        JButton removeCatchWordButton = new JButton("Remove");
        removeCatchWordButton.setToolTipText("Remove the selected Catch Words and refilter the results");
        removeCatchWordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] rows = catchWordsJTable.getSelectedRows();
                // With nothing selected there is nothing to remove, save or refilter.
                if (rows.length == 0)
                    return;
                CatchWordDB catchWordDB = sievePanel.sieve.getCatchWordDB();
                for (int row : rows)
                    catchWordDB.removeCatchWord(catchWordsJTable.getCatchWordAt(row));
                // The DB is saved once, after all selected rows are removed; the table is
                // refreshed only after that, so it shows the saved list.
                catchWordDB.save();
                catchWordsJTable.refresh();
                // Refiltering comes last so the results are rebuilt against the shortened word
                // list.
                sievePanel.filteredResultsPanel.refilterMainResults();
            }
        });

        refreshTrashWords();
        JButton removeTrashWordButton = new JButton("Remove");
        removeTrashWordButton.setToolTipText("Remove the selected Trash words and refilter the results");
        removeTrashWordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List selected = trashWordsJList.getSelectedValuesList();
                if (selected.isEmpty())
                    return;
                TrashWordDB trashWordDB = sievePanel.sieve.getTrashWordDB();
                // The list values are the objects handed to setListData in refreshTrashWords, cast
                // back to String for the DB.
                for (Object word : selected)
                    trashWordDB.removeTrashWord((String) word);
                trashWordDB.save();
                refreshTrashWords();
                sievePanel.filteredResultsPanel.refilterMainResults();
            }
        });

        catchAndTrashSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                createListPanel(null, new JScrollPane(catchWordsJTable), removeCatchWordButton),
                createListPanel("Trash words", new JScrollPane(trashWordsJList), removeTrashWordButton));
        // A resize weight of 0.5 shares any extra height equally between the catch and trash
        // halves.
        catchAndTrashSplitPane.setResizeWeight(0.5);
        add(catchAndTrashSplitPane, BorderLayout.CENTER);
    }

    private JPanel createListPanel(String title, JComponent list, JButton removeButton) {
        JPanel panel = new JPanel(new BorderLayout());
        // Only the trash half gets a title; the catch half passes null.
        if (title != null)
            panel.add(new JLabel(title), BorderLayout.NORTH);
        // The preferred size is set on the scroll pane passed in, so each half asks for 150 by 100
        // pixels and scrolls beyond that.
        list.setPreferredSize(new Dimension(150, 100));
        panel.add(list, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(removeButton, BorderLayout.EAST);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    private void refreshTrashWords() {
        TrashWordDB trashWordDB = sievePanel.sieve.getTrashWordDB();
        Object[] words;
        synchronized (trashWordDB) {
            // The words are copied to an array while holding the DB object's lock, so the JList
            // gets a snapshot rather than the live collection.
            words = trashWordDB.trashWords.toArray();
        }
        trashWordsJList.setListData(words);
    }

    public CatchWord addCatchWord(String word) {
        CatchWordDB catchWordDB = sievePanel.sieve.getCatchWordDB();
        // Returns the CatchWord the DB made for the word, after it has been saved and selected in
        // the table.
        CatchWord catchWord = catchWordDB.addCatchWord(word);
        catchWordDB.save();
        catchWordsJTable.refresh();
        selectCatchWord(catchWord);
        return catchWord;
    }

    public void removeCatchWord(CatchWord catchWord) {
        CatchWordDB catchWordDB = sievePanel.sieve.getCatchWordDB();
        catchWordDB.removeCatchWord(catchWord);
        catchWordDB.save();
        catchWordsJTable.refresh();
    }

    public void selectCatchWord(CatchWord catchWord) {
        catchWordsJTable.selectCatchWord(catchWord);
    }

    public void addTrashWord(String word) {
        TrashWordDB trashWordDB = sievePanel.sieve.getTrashWordDB();
        trashWordDB.addTrashWord(word);
        trashWordDB.save();
        refreshTrashWords();
        // The selection uses the lower-cased word, because setSelectedValue matches by equals
        // against the listed words; a word listed in another case would not be selected.
        selectTrashWord(word.toLowerCase());
    }

    public void removeTrashWord(String word) {
        TrashWordDB trashWordDB = sievePanel.sieve.getTrashWordDB();
        trashWordDB.removeTrashWord(word);
        trashWordDB.save();
        refreshTrashWords();
    }

    public void selectTrashWord(String word) {
        trashWordsJList.setSelectedValue(word, true);
    }
}
