/*
 * Builds the General page of the options dialog and moves values between its checkboxes and combo
 * boxes and the shared AuctionSieveOptions.instance. populate copies the options into the controls
 * and takes snapshots of the background image flag, the results position and the look-and-feel
 * index. On Ok, save copies the controls back and calls updateUI, which compares against those
 * snapshots to decide whether to switch look and feel and refresh the main window. Two checkbox
 * listeners apply help popups and the results position at once, while the dialog is still open, so
 * restoreCurrent reverts them on Cancel.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbaySite;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

public class GeneralTab {
    public JCheckBox showBackgroundImageCheckBox;
    public JCheckBox showToolTipsCheckBox;
    public JCheckBox confirmExitCheckBox;
    public JCheckBox confirmCloseTabCheckBox;
    public JCheckBox confirmGetAuctionsCheckBox;
    public JCheckBox positionResultsOnLeftCheckBox;
    /**
     * Installed look-and-feel entries, in the same order as the combo box names built from them,
     * so a combo box index picks the matching entry in updateUI.
     */
    public LookAndFeelInfo[] lookAndFeels;
    public JComboBox lookAndFeelComboBox;
    public JComboBox ebaySiteComboBox;
    private JPanel panel;
    /**
     * Snapshots taken by populate: updateUI compares against the background flag and the
     * look-and-feel index to decide what to refresh, and restoreCurrent puts the results position
     * back from its snapshot.
     */
    boolean currentShowBackgroundImage;
    boolean currentPositionResultsOnLeft;
    int currentLNFIndex;

    public GeneralTab () {
        buildUI ();
    }

    private void buildUI () {
        showBackgroundImageCheckBox = new JCheckBox ("Show background image");
        showBackgroundImageCheckBox.setMnemonic ('I');
        showToolTipsCheckBox = new JCheckBox ("Show help popups");
        showToolTipsCheckBox.setMnemonic ('H');
        // Index 5 of "Show help popups" is the h of "help"; by default the underline would fall on
        // the h at index 1 in "Show".
        showToolTipsCheckBox.setDisplayedMnemonicIndex (5);
        showToolTipsCheckBox.setToolTipText ("Turn off to get rid of these!");
        showToolTipsCheckBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // Takes effect at once, before Ok is pressed; save and updateUI then reapply the
                // saved choice, and restoreCurrent undoes this toggle on Cancel.
                ToolTipManager.sharedInstance ().setEnabled (
                        showToolTipsCheckBox.isSelected ());
            }
        });

        confirmExitCheckBox = new JCheckBox ("Ask for confirmation on Exit");
        confirmExitCheckBox.setMnemonic ('X');

        confirmCloseTabCheckBox = new JCheckBox ("Ask for confirmation when Closing a Tab");
        confirmCloseTabCheckBox.setMnemonic ('C');
        confirmCloseTabCheckBox.setToolTipText ("Only when the tab contains current results");

        confirmGetAuctionsCheckBox = new JCheckBox ("Ask for confirmation when clicking Get Auctions");
        confirmGetAuctionsCheckBox.setMnemonic ('K');
        confirmGetAuctionsCheckBox.setToolTipText ("Only when the tab contains current results");

        positionResultsOnLeftCheckBox = new JCheckBox ("Results on left, filters on right");
        positionResultsOnLeftCheckBox.setMnemonic ('R');
        positionResultsOnLeftCheckBox.setToolTipText ("Flips the location of the results panel");
        positionResultsOnLeftCheckBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // Writes the option straight away so the main window flips while the dialog is
                // still open; Cancel undoes it through restoreCurrent using
                // currentPositionResultsOnLeft.
                AuctionSieveOptions.instance.positionResultsOnLeft = positionResultsOnLeftCheckBox.isSelected();
                AuctionSieve.ui.updateResultsLocation ();

            }
        });

        String [] names;
        // Names go into a parallel array; entry i of names always comes from lookAndFeels[i],
        // which the index lookup in updateUI depends on.
        lookAndFeels = UIManager.getInstalledLookAndFeels ();
        names = new String [lookAndFeels.length];
        for (int i = 0; i < names.length; i++) {
            names [i] = lookAndFeels [i].getName ();
        }

        // The items are the name strings, so populate selects the stored look and feel by name
        // rather than by index.
        lookAndFeelComboBox = new JComboBox (names);
        JLabel lookAndFeelLabel = new JLabel ("Look and Feel: ");
        lookAndFeelLabel.setDisplayedMnemonic ('L');
        lookAndFeelLabel.setLabelFor (lookAndFeelComboBox);
        JPanel lookAndFeelPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        lookAndFeelPanel.add (lookAndFeelLabel);
        lookAndFeelPanel.add (lookAndFeelComboBox);
        lookAndFeelPanel.setAlignmentX (JPanel.LEFT_ALIGNMENT);

        ebaySiteComboBox = new JComboBox (EbaySite.VALUES);
        ebaySiteComboBox.setToolTipText ("Choose the ebay site you'd like to appear by default in dropdowns");
        JLabel ebaySiteLabel = new JLabel ("Default eBay site : ");
        ebaySiteLabel.setDisplayedMnemonic ('E');
        ebaySiteLabel.setLabelFor (ebaySiteComboBox);
        // Index 8 of "Default eBay site : " is the e of "eBay"; by default the underline would
        // fall on the e at index 1.
        ebaySiteLabel.setDisplayedMnemonicIndex (8);
        JPanel ebaySitePanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        ebaySitePanel.add (ebaySiteLabel);
        ebaySitePanel.add (ebaySiteComboBox);
        ebaySitePanel.setAlignmentX (JPanel.LEFT_ALIGNMENT);

        JPanel gridPanel = new JPanel (new GridBagLayout ());

        GridBagConstraints c = new GridBagConstraints ();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        // RELATIVE rows in a single column put each added component in the row below the previous
        // one, so the add order below is the on-screen order, top to bottom and anchored top-left.
        c.gridy = GridBagConstraints.RELATIVE;

        gridPanel.add (ebaySitePanel, c);

        gridPanel.add (showToolTipsCheckBox, c);
        gridPanel.add (positionResultsOnLeftCheckBox, c);
        gridPanel.add (showBackgroundImageCheckBox, c);
        gridPanel.add (confirmExitCheckBox, c);
        gridPanel.add (confirmCloseTabCheckBox, c);
        gridPanel.add (confirmGetAuctionsCheckBox, c);

        gridPanel.add (lookAndFeelPanel, c);
        // An outer left FlowLayout with no gaps keeps the grid at its preferred size in the
        // top-left corner instead of stretching it over the tab.
        panel = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
        panel.add (gridPanel);
    }

    public JPanel getPanel () {
        return panel;
    }

    public void populate () {
        AuctionSieveOptions options = AuctionSieveOptions.instance;

        // Snapshots are taken before the controls change, so they hold the values in force when
        // the dialog opened.
        currentShowBackgroundImage = options.showBackgroundImage;
        currentPositionResultsOnLeft = options.positionResultsOnLeft;
        showBackgroundImageCheckBox.setSelected (options.showBackgroundImage);
        positionResultsOnLeftCheckBox.setSelected (options.positionResultsOnLeft);
		showToolTipsCheckBox.setSelected (options.showToolTips);
        confirmExitCheckBox.setSelected (options.confirmExit);
        confirmCloseTabCheckBox.setSelected (options.confirmCloseTabWhenResults);
        confirmGetAuctionsCheckBox.setSelected (options.confirmGetAuctionsWhenResults);
        String lookAndFeelName = options.lookAndFeel;
        // With no stored name the combo box keeps whatever it already shows; a name missing from
        // the list also leaves the selection unchanged, because the combo box is not editable.
        if (lookAndFeelName != null)
            lookAndFeelComboBox.setSelectedItem (lookAndFeelName);
        ebaySiteComboBox.setSelectedItem (options.getDefaultEbaySite());
        // Read after the selection is set, so updateUI only switches look and feel when the user
        // picks a different entry from the one shown on opening.
        currentLNFIndex = lookAndFeelComboBox.getSelectedIndex ();
    }

    public void save () {
        // The look-and-feel name is not written here; updateUI stores it only after a switch
        // succeeds.
        AuctionSieveOptions.instance.showBackgroundImage = showBackgroundImageCheckBox.isSelected();
        AuctionSieveOptions.instance.showToolTips = showToolTipsCheckBox.isSelected();
        AuctionSieveOptions.instance.confirmExit = confirmExitCheckBox.isSelected();
        AuctionSieveOptions.instance.confirmCloseTabWhenResults = confirmCloseTabCheckBox.isSelected();
        AuctionSieveOptions.instance.confirmGetAuctionsWhenResults = confirmGetAuctionsCheckBox.isSelected();
        AuctionSieveOptions.instance.positionResultsOnLeft = positionResultsOnLeftCheckBox.isSelected();
		AuctionSieveOptions.instance.setDefaultEbaySite ((EbaySite) ebaySiteComboBox.getSelectedItem());
        // Runs after every field above is written, because updateUI reads showToolTips and
        // showBackgroundImage back from the options.
        updateUI ();
    }

    public void updateUI () {
        // update tool tips
        ToolTipManager.sharedInstance ().setEnabled (AuctionSieveOptions.instance.showToolTips);

        // A background refresh is needed when the image flag differs from the snapshot, for
        // example opened with it on and saved with it off; a look-and-feel switch below also
        // forces one.
        boolean needToUpdateBackground = false;
        if (AuctionSieveOptions.instance.showBackgroundImage != currentShowBackgroundImage)
            needToUpdateBackground = true;

        int selectedIndex = lookAndFeelComboBox.getSelectedIndex ();
        boolean changedLNF = (selectedIndex != currentLNFIndex);
        if (changedLNF) {
            try {
                // The combo box index selects the matching entry of the parallel lookAndFeels
                // array.
                LookAndFeelInfo info = lookAndFeels [selectedIndex];
                UIManager.setLookAndFeel (info.getClassName ());
                // updateComponentTreeUI restyles the main window that is already built, which
                // would otherwise keep drawing with the old look.
                if (null != AuctionSieve.ui)
                    SwingUtilities.updateComponentTreeUI (AuctionSieve.ui);
                // Only reached if setLookAndFeel did not throw, so a failed switch leaves the
                // stored name and the background flag as they were.
                AuctionSieveOptions.instance.lookAndFeel = info.getName();
                needToUpdateBackground = true;
            }
            catch (Exception e) {
                // The failure is reported and not rethrown, so save returns normally and
                // OptionsDialog goes on to persist the other options.
                AuctionSieve.showGenericExceptionMessage (e);
            }
        }

        // update backgound
        if (needToUpdateBackground && null != AuctionSieve.ui)
           AuctionSieve.ui.updateUI (changedLNF);
    }

    /**
     * Used on Cancel to undo the live preview of the results position and help popups made by
     * the checkbox listeners.
     */
    public void restoreCurrent () {
        // showToolTips is unchanged since populate because the checkbox listener only touches
        // ToolTipManager, so reapplying it reverts the live preview.
        ToolTipManager.sharedInstance ().setEnabled (AuctionSieveOptions.instance.showToolTips);
        // The position listener wrote the option itself, so the snapshot from populate is needed
        // to put it back.
        AuctionSieveOptions.instance.positionResultsOnLeft = currentPositionResultsOnLeft;
        if (null != AuctionSieve.ui)
            AuctionSieve.ui.updateResultsLocation ();
    }
}
