package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.ui.HtmlPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This is the non-editable text field used for the view links in the
 * Results Table. Clicking it shows the eBay item of the row being edited,
 * or all the items of a Catch Word row.
 */
public class LinkingJTextField extends JTextField {
    /**
     * The row in the Results Table currently being edited
     */
    public int rowBeingEdited;

    /**
     * Whether the Apple III 3-Inches Message has been shown
     */
    private boolean shownApple3Message;

    /**
     * Shows the selected eBay items
     */
    final ViewLauncher viewLauncher = new ViewLauncher();

    /**
     * Sets up the LinkingJTextField and adds a MouseListener to it
     * to display the EbayItem when clicked
     * @param resultsTableModel the table model that holds the EbayItems
     * @param parent the parent component for the confirmation dialog
     */
    public LinkingJTextField(final ResultsTableModel resultsTableModel, final Component parent) {
        // A read-only field used as a link. The hand cursor shows it can be clicked.
        setEditable(false);
        setBackground(Color.white);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Dark grey while pressed. The release handler turns the text back to blue.
                setForeground(Color.darkGray);

                // rowBeingEdited has to point at the row being edited before any click, because
                // both handlers look up the row with it.
                Object row = resultsTableModel.getRowAt(rowBeingEdited);
                
                if (row instanceof EbayItem) {
                    setBackground(Color.white);
                    setText("View");
                } else {
                    setBackground(ResultsTable.catchWordRowBGColor);
                    setText("View All");
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                setForeground(Color.blue);

                // Releasing the mouse outside the field cancels the click, as a button does.
                if (!contains(evt.getPoint())) return;

                Object row = resultsTableModel.getRowAt(rowBeingEdited);
                if (row instanceof EbayItem) {
                    final EbayItem ebayItem = (EbayItem) row;

                    Runnable launchBrowserSingle = new Runnable() {
                        public void run() {
                            if (ebayItem.titleContains("tsoj")) {
                                JOptionPane.showMessageDialog(AuctionSieve.ui,
                                        "Playing Barry Manillow... Mwu ha ha ha ha ha ha.... Hello fellow Acaeum forum members!");
                            }

                            // This message is shown at most once for each field instance.
                            if (!shownApple3Message &&
                                    (ebayItem.titleContains("apple iii") ||
                                     ebayItem.titleContains("apple ///")))
                            {
                                HtmlPane appleMessage = HtmlPane.fromPlainText(
                                        "Don't forget to drop it 3 inches and listen to http://www.open-apple.net/");
                                appleMessage.setOpaque(false);
                                JOptionPane.showMessageDialog(AuctionSieve.ui, appleMessage);
                                shownApple3Message = true;
                            }

                            // Counts one view click for each item shown.
                            AuctionSieveOptions.instance.viewClicks++;
                            viewLauncher.showSingleEbayItem(ebayItem);
                        }
                    };

                    // Runs off the event thread so opening the browser doesn't freeze the table.
                    new Thread(AuctionSieve.myThreadGroup, launchBrowserSingle).start();
                } else { // Catch Word Row
                    final ArrayList ebayItems = resultsTableModel.getCatchWordRows(rowBeingEdited);

                    // Asks for confirmation before showing more than 8 items. Declining shows
                    // nothing and counts nothing.
                    if (ebayItems.size() > ResultsTable.MAX_ITEMS_WITHOUT_WARNING && !new WarnLotsOfLinksDialog().showAndGetConfirmation(parent, ebayItems.size())) return;

                    Runnable launchBrowserMultiple = new Runnable() {
                        public void run() {
                            // Counts one view click for every item in the Catch Word row.
                            AuctionSieveOptions.instance.viewClicks += ebayItems.size();
                            viewLauncher.showMultipleEbayItems(ebayItems);
                        }
                    };

                    new Thread(AuctionSieve.myThreadGroup, launchBrowserMultiple).start();
                }
            }
        });
    }
}
