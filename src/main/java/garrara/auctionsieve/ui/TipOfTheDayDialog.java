/*
 * Shows one tip at a time from a fixed array in a modal dialog with Next and Close buttons and a
 * show-on-startup check box. show reads the saved tip number and falls back to the first tip when
 * it is out of range. It then blocks until the dialog is closed, and afterwards stores the number
 * after the tip last shown, together with the check box state, in the options and saves them.
 * showCurrentTip redraws the text and counter from currentTip, which the Next button advances.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help > Tip of the Day, also shown at start-up while showTipsOnStartup is on and unseen tips
 * remain. tipNumber is the tip shown next; after the last one it stays past the end of tips, so
 * start-up shows no more tips, and the menu starts again from the first.
 */
public class TipOfTheDayDialog {

    /**
     * Tips are shown in array order; adding or removing one changes tips.length, and with it both
     * the "of" count and where the wrap-around happens.
     */
    public static final String[] tips = {
        "Select a word in an item's title and click 'Add to Catch Words': every item whose title "
            + "contains that word is then grouped under it in the results.",
        "Trash Words remove items: click 'Add to Trash words' and every item whose title contains "
            + "the word disappears from the results.",
        "Give important Catch Words a higher weight to list their items first. Turn on 'Show Catch "
            + "Word weighting' in Tools > Options > Sieve Actions, and see Help > Catch Word weighting help.",
        "Switch on a sieve's 'Hide items shown before' filter to see only the items that are new "
            + "since you last got auctions with that sieve.",
        "Tick items in the results and add them to your Watchlist to follow their price, bids and time left. "
            + "When you quit, ended items move to the Price History tab.",
        "Copy an eBay item link while AuctionSieve is running and it can add the item to your "
            + "Watchlist (see Tools > Options > Watchlist).",
        "Tabs > New tab (Ctrl+T, Cmd+T on a Mac) opens a new search sieve, and Tabs > Get Auctions! "
            + "for all open sieves (Ctrl+G) runs every open sieve.",
        "Middle-click a sieve's tab to close it, or right-click the tab to close or delete the sieve.",
        "Give your sieves tags in File > Sieve details...: the Sieves menu groups sieves by tag, and "
            + "'Open all' opens a whole group at once."
    };

    private JDialog dialog;
    private JTextArea tipTextArea;
    private JLabel tipNumberLabel;
    /**
     * Index into tips of the tip on screen, from 0 to tips.length - 1.
     */
    private int currentTip;

    public void show() {
        AuctionSieveOptions options = AuctionSieveOptions.getInstance();
        currentTip = options.tipNumber;
        // Handles a fresh or stale saved number: with 9 tips, a saved 9 (left after the last tip)
        // or a negative value starts again at tip 0.
        if (currentTip < 0 || currentTip >= tips.length)
            currentTip = 0;

        // The dialog is modal, so setVisible(true) below does not return until it is hidden.
        dialog = new JDialog(AuctionSieve.ui, "Tip of the Day", true);

        JLabel titleLabel = new JLabel("Did you know...");
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize2D() + 4f));
        tipNumberLabel = new JLabel();
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.add(titleLabel, BorderLayout.WEST);
        titlePanel.add(tipNumberLabel, BorderLayout.EAST);

        tipTextArea = new JTextArea(5, 40);
        tipTextArea.setEditable(false);
        tipTextArea.setLineWrap(true);
        tipTextArea.setWrapStyleWord(true);
        tipTextArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JScrollPane tipScrollPane = new JScrollPane(tipTextArea);
        tipScrollPane.setPreferredSize(new Dimension(420, 110));

        final JCheckBox showOnStartupCheckBox = new JCheckBox("Show tips on startup", options.showTipsOnStartup);
        showOnStartupCheckBox.setMnemonic(KeyEvent.VK_S);

        JButton nextButton = new JButton("Next tip");
        nextButton.setMnemonic(KeyEvent.VK_N);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Wraps after the last tip: with 9 tips, index 8 goes back to 0.
                currentTip = (currentTip + 1) % tips.length;
                showCurrentTip();
            }
        });

        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hiding the dialog ends the modal setVisible call in show, which then disposes it
                // and saves the options.
                dialog.setVisible(false);
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(nextButton);
        buttonPanel.add(closeButton);
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(showOnStartupCheckBox, BorderLayout.WEST);
        southPanel.add(buttonPanel, BorderLayout.EAST);

        JPanel mainPanel = new JPanel(new BorderLayout(0, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        mainPanel.add(titlePanel, BorderLayout.NORTH);
        mainPanel.add(tipScrollPane, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        showCurrentTip();
        dialog.getContentPane().add(mainPanel);
        // Enter presses Next tip, since it is the root pane's default button.
        dialog.getRootPane().setDefaultButton(nextButton);
        dialog.pack();
        UIUtils.positionWindow(dialog, AuctionSieve.ui);
        // The window's own close button also just hides a JDialog by default, so the options are
        // saved the same way as with Close.
        dialog.setVisible(true);
        dialog.dispose();

        // This stores the next tip to show, not the one on screen: closing on index 3 ("Tip 4 of
        // 9") saves 4, and closing on index 8 saves 9, which the range check turns back to 0 next
        // time.
        options.tipNumber = currentTip + 1;
        options.showTipsOnStartup = showOnStartupCheckBox.isSelected();
        options.save();
    }

    private void showCurrentTip() {
        tipTextArea.setText(tips[currentTip]);
        tipTextArea.setCaretPosition(0);
        // The counter is one-based, so index 0 reads "Tip 1 of 9".
        tipNumberLabel.setText("Tip " + (currentTip + 1) + " of " + tips.length);
    }
}
