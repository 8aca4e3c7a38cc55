/*
 * Builds a horizontal Swing panel with a text field for the current word and three buttons that
 * add that word to the Catch or Trash lists of the owning SievePanel, or redisplay its single-word
 * results. Caret moves and key releases in the field run checkHighlightedWordChanged, which
 * records the text, toggles the buttons and notifies each registered HighlightListener. Key
 * releases and Enter also redisplay single-word results for the lowercased text. The constructor
 * must build the text field before the label and the layout, since both read it.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.ui.HighlightListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This shows the current highlighted word and lets you add it
 * to the Catch or Trash words or perform a Single-Word search.
 */
public class HighlightedWordPanel {

    private JPanel panel;
    private JLabel wordLabel;
    private JTextField highlightedWordTextField;
    private JButton addToCatchButton;
    private JButton addToTrashButton;
    private JButton findWordButton;
    private SievePanel sievePanel;
    /**
     * Last raw text seen by checkHighlightedWordChanged, not lowercased; it starts empty, so the
     * first non-empty text counts as a change.
     */
    public String currentHighlightedWord = "";

    private ArrayList<HighlightListener> highlightListeners = new ArrayList<HighlightListener>();

    public HighlightedWordPanel(SievePanel sievePanel) {
        this.sievePanel = sievePanel;
        // Created first because createWordLabel passes the field to setLabelFor and layoutPanel
        // reads its preferred size; the buttons must also exist before layoutPanel adds them.
        createHighlightedWordTextField();
        createWordLabel();
        createAddToCatchButton();
        createAddToTrashButton();
        createFindWordButton();
        layoutPanel();
    }

    private void layoutPanel()
    {
        panel = new JPanel();
        BoxLayout hbox = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(hbox);

// Prevent word TextField from wrapping
        Dimension minimumSize = highlightedWordTextField.getPreferredSize();
        // Only the width is overridden, so the height stays at the field's preferred height while
        // BoxLayout may shrink the width down to 50.
        minimumSize.width=50;
        highlightedWordTextField.setMinimumSize(minimumSize);

// Make the TextField as wide as we're allowed
        Dimension properSize = new Dimension();
        properSize.setSize(minimumSize);
        // Preferred and maximum widths are both 500, so BoxLayout grows the field no further and
        // the glue added last takes any spare width.
        properSize.width = 500;
        highlightedWordTextField.setPreferredSize(properSize);
        highlightedWordTextField.setMaximumSize(properSize);

        panel.add(wordLabel);
        panel.add(highlightedWordTextField);
        panel.add(addToCatchButton);
        panel.add(addToTrashButton);
        panel.add(findWordButton);
        panel.add(Box.createHorizontalGlue());
    }

    private void createWordLabel()
    {
        wordLabel = new JLabel("  Word : ");
        wordLabel.setDisplayedMnemonic(KeyEvent.VK_W);
        // Alt+W moves focus to the text field, which must already exist here.
        wordLabel.setLabelFor(highlightedWordTextField);
    }

    private void createHighlightedWordTextField()
    {
        highlightedWordTextField = new JTextField(25);
        highlightedWordTextField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                // Caret events also come from programmatic setText and selection changes; this
                // path only updates state and does not redisplay results.
                checkHighlightedWordChanged();
            } } );
        highlightedWordTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                checkHighlightedWordChanged();
                // Every key release, including arrow and modifier keys, redisplays results for the
                // lowercased text.
                redisplaySingleWordResultsOnTheFly(highlightedWordTextField.getText().toLowerCase());
            } } );
        highlightedWordTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                redisplaySingleWordResultsOnTheFly(highlightedWordTextField.getText().toLowerCase());
            } } );
    }

    private void createAddToCatchButton()
    {
        addToCatchButton = new JButton("Add to Catch Words");
        addToCatchButton.setMnemonic(KeyEvent.VK_C);
        addToCatchButton.setToolTipText("Add the word to the list of Catch Words and refilter the main results");
        // Stays disabled until checkHighlightedWordChanged sees non-empty text.
        addToCatchButton.setEnabled(false);

        addToCatchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String word = highlightedWordTextField.getText().toLowerCase();

                // The buttons are enabled for any non-empty text, so whitespace-only text such as
                // " " reaches this message instead of being added.
                if (word.trim().length() == 0) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui, "Please select some text or type a word");
                    return;
                }

                // An existing Catch Word is checked before the Trash list; only a word in neither
                // list is added directly.
                CatchWord existingCatchWord = sievePanel.sieve.getCatchWordDB().getKeywordFromValue(word);
                if (existingCatchWord != null) {
                    sievePanel.wordListsPanel.selectCatchWord(existingCatchWord);
                    JOptionPane.showMessageDialog(AuctionSieve.ui, "That Catch Word already exists");
                } else if (sievePanel.sieve.getTrashWordDB().trashWords.contains(word)) {
                    sievePanel.wordListsPanel.selectTrashWord(word);
                    int choice =
                            JOptionPane.showConfirmDialog(AuctionSieve.ui, "This is already a Trash word. " +
                                    "Remove from Trash words and add to Catch Words?",
                                    "Move from Trash to Catch?", JOptionPane.YES_NO_OPTION);
                    if (choice== JOptionPane.YES_OPTION) {
                        // The Trash word is removed before the Catch Word is added; the single
                        // refilter happens inside addCatchWord, after both changes.
                        sievePanel.wordListsPanel.removeTrashWord(word);
                        addCatchWord(word);
                    }
                } else {
                    addCatchWord(word);
                }

                highlightedWordTextField.requestFocus();


            } });
    }

    /**
     * Adds through wordListsPanel, refilters, and only then scrolls, so the scroll works on the
     * refiltered results.
     */
    private void addCatchWord(String word) {
        CatchWord newCatchWord = sievePanel.wordListsPanel.addCatchWord(word);
        sievePanel.filteredResultsPanel.refilterMainResults();
        if (AuctionSieveOptions.instance.scrollToCatchWordOnAdd)
            sievePanel.filteredResultsPanel.ensureFilteredCatchWordIsVisible(newCatchWord);
    }

    private void createAddToTrashButton()
    {
        addToTrashButton = new JButton("Add to Trash words");
        addToTrashButton.setMnemonic(KeyEvent.VK_T);
        // Index 7 of "Add to Trash words" is the 'T' of "Trash"; without it the first 't', in
        // "to", would be underlined.
        addToTrashButton.setDisplayedMnemonicIndex(7);
        addToTrashButton.setToolTipText("Add the word to the list of Trash words and refilter the main results");
        addToTrashButton.setEnabled(false);

        addToTrashButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String word = highlightedWordTextField.getText().toLowerCase();

                if (word.trim().length() == 0) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui, "Please select some text or type a word");
                    return;
                }

                // Mirrors the Catch flow with the order reversed: the Trash list is checked first,
                // by an exact contains on the lowercased string.
                if (sievePanel.sieve.getTrashWordDB().trashWords.contains(word)) {
                    sievePanel.wordListsPanel.selectTrashWord(word);
                    JOptionPane.showMessageDialog(AuctionSieve.ui, "That Trash word already exists");
                } else {
                    CatchWord existingCatchWord = sievePanel.sieve.getCatchWordDB().getKeywordFromValue(word);
                    if (existingCatchWord != null) {
                        sievePanel.wordListsPanel.selectCatchWord(existingCatchWord);
                        int choice =
                                JOptionPane.showConfirmDialog(AuctionSieve.ui, "This is already a Catch Word. " +
                                        "Remove from Catch Words and add to Trash words?",
                                        "Move from Catch to Trash?", JOptionPane.YES_NO_OPTION);
                        if (choice== JOptionPane.YES_OPTION) {
                            sievePanel.wordListsPanel.removeCatchWord(existingCatchWord);
                            sievePanel.wordListsPanel.addTrashWord(word);
                            // Refiltering runs only when a list changed; answering No leaves both
                            // lists and the results as they were.
                            sievePanel.filteredResultsPanel.refilterMainResults();
                        }
                    } else {
                        sievePanel.wordListsPanel.addTrashWord(word);
                        sievePanel.filteredResultsPanel.refilterMainResults();
                    }
                }

                highlightedWordTextField.requestFocus();
            }
        });

    }

    private void createFindWordButton()
    {
        findWordButton = new JButton("Find word");
        findWordButton.setMnemonic(KeyEvent.VK_D);
        findWordButton.setToolTipText("Find all the auctions that contain the word " +
                "and display them in the Temporary Work Area below");
        findWordButton.setEnabled(false);

        findWordButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Disabled after use; only setHighlightedWordFromSingleWordTable enables it again,
                // and only for non-empty text.
                findWordButton.setEnabled(false);
                redisplaySingleWordResultsOnTheFly(highlightedWordTextField.getText().toLowerCase());
                highlightedWordTextField.requestFocus();
            }
        });
    }

    /**
     * Checks whether the current word in the panel has changed and if so,
     * fires off the change event
     */
    private void checkHighlightedWordChanged() {
        String newWord = highlightedWordTextField.getText();
        // Comparison uses raw text, so a change of case alone counts as a change and notifies
        // listeners.
        if (!newWord.equals(currentHighlightedWord)) {
            currentHighlightedWord = newWord;
            // Any non-empty text enables the add buttons, whitespace included; every change
            // disables Find until a single-word table click enables it.
            boolean enabled = newWord.length() != 0;
            addToCatchButton.setEnabled(enabled);
            addToTrashButton.setEnabled(enabled);
            findWordButton.setEnabled(false);

            for (HighlightListener highlightListener : highlightListeners) {
                // Listeners are called in the order they were added, and a listener added twice is
                // called twice.
                highlightListener.highlightChanged(newWord);
            }
        }
    }

    /**
     * Set the highlighted word and redisplay the single word results for it.
     * @param newWord the new word
     */
    public void setHighlightedWord(String newWord) {
        highlightedWordTextField.setText(newWord);
        // Called directly so the state updates even if no caret event fires; a second run on the
        // same text does nothing because the text is unchanged.
        checkHighlightedWordChanged();

        // Passes newWord as given, not lowercased as the field's own listeners do.
        redisplaySingleWordResultsOnTheFly(newWord);
    }

    /**
     * Set the highlighted word from a click on a single word table
     * @param newWord the new word
     */
    public void setHighlightedWordFromSingleWordTable(String newWord) {
        highlightedWordTextField.setText(newWord);
        checkHighlightedWordChanged();
        // A table click only enables Find and does not redisplay results; the check runs first
        // because it disables Find on any change.
        if (newWord.length() != 0) findWordButton.setEnabled(true);
    }

    public void redisplaySingleWordResultsOnTheFly(String word) {
        // Every redisplay path goes through here, so the single-word panel always receives the
        // word as the caller formatted it.
        sievePanel.singleWordResultsPanel.redisplaySingleWordResults(word);
    }

    public JPanel getPanel() {
        return panel;
    }

    public void addHighlightListener(HighlightListener highlightListener) {
        // No duplicate check is made, so the same listener can be registered more than once.
        highlightListeners.add(highlightListener);
    }

}
