/*
 * Builds the Sieve Actions page: a vertical stack of checkboxes, then a checkbox that enables or
 * disables a row holding a seller list label and text field. populate copies the shared options
 * into the controls, snapshots showWeighting and brings the row's enabled state in line with its
 * checkbox. save copies every control back and tells the main window that the weighting column
 * changed only when the value differs from the snapshot and the window exists. Nothing here takes
 * effect before save is called.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SieveActionsTab {
    private JCheckBox ignoreAlreadySeenCheckBox;
    private JCheckBox scrollToCatchWordOnAddCheckBox;
    private JCheckBox showWeightingCheckBox;
    private JCheckBox downloadAuctionImagesCheckBox;
    private JCheckBox largeThumbnailImagesCheckBox;
    private JCheckBox displayResultsWhileDownloadingCheckBox;
    private JCheckBox autoRunSieveOnOpenCheckBox;
    private JCheckBox autoRunSievesOnStartCheckBox;
    private JCheckBox displayErrorWhenRetrievalsFailCheckBox;
    private JCheckBox ignoreTheWordTheForSortingCheckBox;
    private JCheckBox warnWhenLotsOfPagesCheckBox;

    private JCheckBox useGlobalSellerList;
    private JLabel globalSellerListLabel;
    private JTextField globalSellerListTextField;

    /**
     * showWeighting as it stood when populate ran; save compares against it so the main window is
     * told only on an actual change.
     */
    private boolean currentShowWeighting;
    private JPanel panel;

    public SieveActionsTab () {
        buildUI ();
    }

    private void buildUI () {
        downloadAuctionImagesCheckBox = new JCheckBox ("Download auction images");
        downloadAuctionImagesCheckBox.setMnemonic ('D');
        downloadAuctionImagesCheckBox.setToolTipText ("Turn off to keep the results more compact or save bandwidth");

        largeThumbnailImagesCheckBox = new JCheckBox ("Use large image thumbnails");
        largeThumbnailImagesCheckBox.setMnemonic ('N');
        largeThumbnailImagesCheckBox.setToolTipText ("Turn off to display smaller thumbnails and more compact results");

        displayResultsWhileDownloadingCheckBox = new JCheckBox ("Display results while downloading");
        displayResultsWhileDownloadingCheckBox.setMnemonic ('Y');
        displayResultsWhileDownloadingCheckBox.setToolTipText ("Turn off to make it wait for all results to be downloaded before displaying them");

        autoRunSieveOnOpenCheckBox = new JCheckBox ("Automatically Get Auctions! when opening a sieve");
        autoRunSieveOnOpenCheckBox.setMnemonic ('O');
        autoRunSieveOnOpenCheckBox.setToolTipText ("Turn off to always start manually");

        autoRunSievesOnStartCheckBox = new JCheckBox ("Automatically Get Auctions! when starting AuctionSieve");
        autoRunSievesOnStartCheckBox.setMnemonic ('T');
        autoRunSievesOnStartCheckBox.setToolTipText ("Turn on to make AuctionSieve start getting auctions as soon as possible on startup");

        ignoreAlreadySeenCheckBox = new JCheckBox ("Turn on 'Ignore auctions already seen filter' by default for new Sieves");
        ignoreAlreadySeenCheckBox.setMnemonic ('I');
        ignoreAlreadySeenCheckBox.setToolTipText ("When you get auctions, those you've gotten before will be removed from the results");

        scrollToCatchWordOnAddCheckBox = new JCheckBox ("After adding a Catch Word, scroll to it in the main results");
        scrollToCatchWordOnAddCheckBox.setMnemonic ('R');
        // Index 29 of the label is the r of "scroll"; by default the underline would fall on the r
        // at index 4 in "After".
        scrollToCatchWordOnAddCheckBox.setDisplayedMnemonicIndex (29);
        scrollToCatchWordOnAddCheckBox.setToolTipText ("Turn this off so you can stay where you are in the results");

        displayErrorWhenRetrievalsFailCheckBox = new JCheckBox ("Display error when retrieval fails");
        displayErrorWhenRetrievalsFailCheckBox.setMnemonic ('E');
        displayErrorWhenRetrievalsFailCheckBox.setToolTipText ("Turn off so AuctionSieve keeps going with further searches even if errors happen");

        showWeightingCheckBox = new JCheckBox ("Show Catch Word weighting");
        showWeightingCheckBox.setMnemonic ('C');
        showWeightingCheckBox.setToolTipText ("This is a powerful option! See the 'Help->Catch Word weighting Help' menu");

        ignoreTheWordTheForSortingCheckBox = new JCheckBox ("Ignore 'The ' when sorting titles");
        ignoreTheWordTheForSortingCheckBox.setMnemonic ('H');
        ignoreTheWordTheForSortingCheckBox.setToolTipText ("For example 'The Lord of the Rings' will show up next to titles beginning with L");

        warnWhenLotsOfPagesCheckBox = new JCheckBox ("Warn when search returns lots of pages");
        warnWhenLotsOfPagesCheckBox.setMnemonic ('L');
        warnWhenLotsOfPagesCheckBox.setToolTipText ("You may get out of memory errors if you download too many items");

        useGlobalSellerList = new JCheckBox ("Exclude these sellers for all sieves");
        useGlobalSellerList.setMnemonic ('X');
        useGlobalSellerList.setToolTipText ("These will be added to any you've specified in a sieve - won't be added if you're 'including' sellers");
        // Enables or disables the seller list row as soon as the user toggles the box, before Ok.
        useGlobalSellerList.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent actionEvent) {
                updateSellerListFieldsEnabled ();
            }
        });
        // Starts empty and 40 columns wide; populate replaces the text on every show.
        globalSellerListTextField = new JTextField ("", 40);
        globalSellerListTextField.setToolTipText ("List of seller ids separated by spaces - maximum of 10");
        globalSellerListLabel = new JLabel ("Seller list : ");
        globalSellerListLabel.setDisplayedMnemonic ('L');
        globalSellerListLabel.setLabelFor (globalSellerListTextField);
        // The label and field share one row, which updateSellerListFieldsEnabled enables or
        // disables as a pair.
        JPanel sellerListPanel = createLinePanel (globalSellerListLabel, globalSellerListTextField);

        panel = new JPanel ();
        // A vertical BoxLayout stacks children in add order, so the add calls below set the
        // on-screen order, top to bottom.
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        panel.add (ignoreAlreadySeenCheckBox);
        panel.add (scrollToCatchWordOnAddCheckBox);
        panel.add (downloadAuctionImagesCheckBox);
        panel.add (largeThumbnailImagesCheckBox);
        panel.add (displayResultsWhileDownloadingCheckBox);
        panel.add (autoRunSieveOnOpenCheckBox);
        panel.add (autoRunSievesOnStartCheckBox);
        panel.add (showWeightingCheckBox);
        panel.add (displayErrorWhenRetrievalsFailCheckBox);
        panel.add (ignoreTheWordTheForSortingCheckBox);
        panel.add (warnWhenLotsOfPagesCheckBox);

        panel.add (useGlobalSellerList);
        panel.add (sellerListPanel);
    }

    private JPanel createLinePanel (JLabel label, JTextField textField) {
        JPanel p = new JPanel (new FlowLayout (FlowLayout.LEFT));
        // Left alignment sets where this row sits in the tab's vertical BoxLayout.
        p.setAlignmentX (JPanel.LEFT_ALIGNMENT);
        p.add (label);
        p.add (textField);
        // Capping the maximum at the preferred size stops the vertical BoxLayout from stretching
        // this row over the spare width and height of the tab.
        p.setMaximumSize (p.getPreferredSize ());
        return p;
    }

    public JPanel getPanel () {
        return panel;
    }

    public void populate () {
        AuctionSieveOptions options = AuctionSieveOptions.instance;

        // Snapshot taken before the checkbox is set, so it holds the value in force when the
        // dialog opened.
        currentShowWeighting = options.showWeighting;
        showWeightingCheckBox.setSelected (options.showWeighting);

        ignoreAlreadySeenCheckBox.setSelected (options.ignoreAlreadySeen);
        scrollToCatchWordOnAddCheckBox.setSelected (options.scrollToCatchWordOnAdd);
        downloadAuctionImagesCheckBox.setSelected (options.downloadAuctionImages);
        largeThumbnailImagesCheckBox.setSelected (options.largeThumbnailImages);
        displayResultsWhileDownloadingCheckBox.setSelected (options.displayResultsWhileDownloading);
        autoRunSieveOnOpenCheckBox.setSelected (options.autoRunSieveOnOpen);
        autoRunSievesOnStartCheckBox.setSelected (options.autoRunSievesOnStart);
        displayErrorWhenRetrievalsFailCheckBox.setSelected (options.displayErrorWhenRetrievalsFail);
        ignoreTheWordTheForSortingCheckBox.setSelected (options.ignoreTheWordTheForSorting);
        warnWhenLotsOfPagesCheckBox.setSelected (options.warnLotsOfPages);

        useGlobalSellerList.setSelected(options.useGlobalSellerList);
        globalSellerListTextField.setText(options.globalSellerList);
        // setSelected does not fire ActionListeners, so the enabled state is synced here by hand;
        // otherwise the row would keep its state from the previous showing.
        updateSellerListFieldsEnabled ();
    }

    public void updateSellerListFieldsEnabled () {
        // The label and text field follow the checkbox together; disabling them does not clear the
        // text, so save still stores it.
        boolean enable = useGlobalSellerList.isSelected();
        globalSellerListLabel.setEnabled (enable);
        globalSellerListTextField.setEnabled (enable);
    }

    public void save () {
        AuctionSieveOptions.instance.ignoreAlreadySeen = ignoreAlreadySeenCheckBox.isSelected();
        AuctionSieveOptions.instance.scrollToCatchWordOnAdd = scrollToCatchWordOnAddCheckBox.isSelected();
        AuctionSieveOptions.instance.downloadAuctionImages = downloadAuctionImagesCheckBox.isSelected();
        AuctionSieveOptions.instance.largeThumbnailImages = largeThumbnailImagesCheckBox.isSelected();
        AuctionSieveOptions.instance.displayResultsWhileDownloading = displayResultsWhileDownloadingCheckBox.isSelected();
        AuctionSieveOptions.instance.autoRunSieveOnOpen = autoRunSieveOnOpenCheckBox.isSelected();
        AuctionSieveOptions.instance.autoRunSievesOnStart = autoRunSievesOnStartCheckBox.isSelected();
        AuctionSieveOptions.instance.displayErrorWhenRetrievalsFail = displayErrorWhenRetrievalsFailCheckBox.isSelected();
        AuctionSieveOptions.instance.ignoreTheWordTheForSorting = ignoreTheWordTheForSortingCheckBox.isSelected();
        AuctionSieveOptions.instance.warnLotsOfPages = warnWhenLotsOfPagesCheckBox.isSelected();

        // Written before the comparison below, which reads the new value back from the options.
        AuctionSieveOptions.instance.showWeighting = showWeightingCheckBox.isSelected();
        // adjust visibility of various stuff if weighting column was de/selected
        if (AuctionSieveOptions.instance.showWeighting != currentShowWeighting && null != AuctionSieve.ui)
            AuctionSieve.ui.weightColumnVisibilityChanged ();

        // The list is stored as the raw typed text; splitting it into seller ids is not done in
        // this class.
        AuctionSieveOptions.instance.useGlobalSellerList = useGlobalSellerList.isSelected();
        AuctionSieveOptions.instance.globalSellerList = globalSellerListTextField.getText();
    }
}
