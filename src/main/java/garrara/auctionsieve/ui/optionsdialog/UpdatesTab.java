/*
 * Builds the options page for the update check at start-up and moves its two choices between the
 * check boxes and the shared AuctionSieveOptions.instance. The constructor builds the widgets
 * once. populate copies the stored options into the boxes before the page is shown, and save
 * copies the boxes back. The beta box's enabled state follows the start-up box's ticked state
 * after each click and after each populate, since both paths call updateBetaCheckBoxEnabled.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Options page for the update check made at start-up.
 */
public class UpdatesTab {
    private JCheckBox autoUpdateCheckOnStartupCheckBox;
    private JCheckBox autoUpdateCheckForBetaCheckBox;
    private JPanel panel;

    public UpdatesTab () {
        buildUI ();
    }

    private void buildUI () {
        autoUpdateCheckOnStartupCheckBox = new JCheckBox ("Check for updates on startup");
        // Mnemonics C and B let each box be toggled from the keyboard with the look and feel's
        // mnemonic key.
        autoUpdateCheckOnStartupCheckBox.setMnemonic ('C');
        autoUpdateCheckOnStartupCheckBox.setToolTipText ("Keeps AuctionSieve working when eBay changes its pages");
        // The beta choice only matters while the startup check is on.
        autoUpdateCheckOnStartupCheckBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                updateBetaCheckBoxEnabled ();
            }
        });

        autoUpdateCheckForBetaCheckBox = new JCheckBox ("Include beta versions in the startup check");
        autoUpdateCheckForBetaCheckBox.setMnemonic ('B');
        autoUpdateCheckForBetaCheckBox.setToolTipText ("Beta versions have the newest fixes but are less tested");

        panel = new JPanel ();
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        panel.add (autoUpdateCheckOnStartupCheckBox);
        panel.add (autoUpdateCheckForBetaCheckBox);
        // A label holding a single space adds a blank row between the boxes and the hint below
        // them.
        panel.add (new JLabel (" "));
        panel.add (new JLabel ("You can also check at any time with Tools > Check for updates."));
    }

    public JPanel getPanel () {
        return panel;
    }

    public void populate () {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        autoUpdateCheckOnStartupCheckBox.setSelected (options.autoUpdateCheckOnStartup);
        autoUpdateCheckForBetaCheckBox.setSelected (options.autoUpdateCheckForBeta);
        // setSelected fires no action event, so the start-up box's listener does not run here and
        // the enabled state has to be set directly.
        updateBetaCheckBoxEnabled ();
    }

    private void updateBetaCheckBoxEnabled () {
        autoUpdateCheckForBetaCheckBox.setEnabled (autoUpdateCheckOnStartupCheckBox.isSelected ());
    }

    public void save () {
        AuctionSieveOptions.instance.autoUpdateCheckOnStartup = autoUpdateCheckOnStartupCheckBox.isSelected();
        // A disabled beta box is still saved, so the beta choice is kept while the start-up check
        // is off and is back in force when it is turned on again.
        AuctionSieveOptions.instance.autoUpdateCheckForBeta = autoUpdateCheckForBetaCheckBox.isSelected();
    }
}
