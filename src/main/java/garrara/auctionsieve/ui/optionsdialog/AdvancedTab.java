/*
 * An option page with two check boxes: one mapped to the useFileToURL option, one to whether a
 * marker file exists. populate loads both from the current state and save writes them back. The
 * marker file is created or deleted only when the box disagrees with it, and the user is then told
 * the change applies at the next start. A failure to create or delete the marker is reported, and
 * the confirmation is skipped.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;

import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options page for the rarely needed settings: how page files are turned into links for the
 * browser, and keeping the data in the program folder. The second is the marker file
 * AuctionSieveEnvironment.getStoreLocallyFile(), read only at start-up.
 */
public class AdvancedTab {
    private JCheckBox useFileToURLCheckBox;
    private JCheckBox storeLocallyCheckBox;
    private JPanel panel;

    public AdvancedTab () {
        buildUI ();
    }

    private void buildUI () {
        useFileToURLCheckBox = new JCheckBox ("Use standard file links when opening items in the browser");
        useFileToURLCheckBox.setMnemonic ('F');
        useFileToURLCheckBox.setToolTipText ("Try this if View opens an empty or missing page");

        storeLocallyCheckBox = new JCheckBox ("Store data in the program folder");
        storeLocallyCheckBox.setMnemonic ('D');
        storeLocallyCheckBox.setToolTipText ("Keeps sieves and options in " + AuctionSieveEnvironment.getInstance().currentDir
                + " instead of your user folder. Takes effect at the next start.");

        panel = new JPanel ();
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        panel.add (useFileToURLCheckBox);
        panel.add (storeLocallyCheckBox);
    }

    public JPanel getPanel () {
        return panel;
    }

    public void populate () {
        useFileToURLCheckBox.setSelected (AuctionSieveOptions.instance.useFileToURL);
        // The box reflects the file on disk, not an option value, so it also follows a marker
        // added or removed outside the program.
        storeLocallyCheckBox.setSelected (AuctionSieveEnvironment.getInstance().getStoreLocallyFile().exists());
    }

    public void save () {
        // Only the shared options object is changed here; this method does not write it to disk.
        AuctionSieveOptions.instance.useFileToURL = useFileToURLCheckBox.isSelected();

        File storeLocallyFile = AuctionSieveEnvironment.getInstance().getStoreLocallyFile();
        boolean storeLocally = storeLocallyCheckBox.isSelected();
        // Nothing more to do when the box already matches the file, so an unchanged box shows no
        // message.
        if (storeLocally == storeLocallyFile.exists())
            return;
        try {
            if (storeLocally) {
                // createNewFile returns false instead of throwing when it creates nothing, so that
                // case is turned into an IOException to share the error path.
                if (!storeLocallyFile.createNewFile())
                    throw new IOException("Could not create " + storeLocallyFile);
            }
            else if (!storeLocallyFile.delete()) {
                throw new IOException("Could not delete " + storeLocallyFile);
            }
        }
        catch (IOException e) {
            AuctionSieve.showGenericExceptionMessage ("changing where AuctionSieve stores its data.", e);
            return;
        }
        // The message names the folder that will be used, taken from currentDir or
        // userHomeDirAuctionSieveDir.
        String where = storeLocally ? "the program folder (" + AuctionSieveEnvironment.getInstance().currentDir + ")"
                : "your user folder (" + AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir + ")";
        JOptionPane.showMessageDialog (AuctionSieve.ui,
                "AuctionSieve will store its data in " + where + " from the next time it starts.");
    }
}
