/*
 * Builds the watchlist options page and moves six settings between its widgets and
 * AuctionSieveOptions.instance. populate fills the widgets from the options, and save writes them
 * back. One shared listener on the clipboard box and the warning box calls updateFieldsEnabled.
 * That method enables the auto-add box while the clipboard is watched, and the minutes label and
 * spinner while the warning is on.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Options page for the watchlist: refreshing, its images, watching the clipboard for item links,
 * and the warning before a watched item ends.
 */
public class WatchlistTab {
    private JCheckBox refreshWatchlistOnStartupCheckBox;
    private JCheckBox downloadWatchlistAuctionImagesCheckBox;
    private JCheckBox watchClipboardCheckBox;
    private JCheckBox autoAddToWatchlistCheckBox;
    private JCheckBox notifyUserBeforeItemEndCheckBox;
    private JLabel minutesLabel;
    private JSpinner minutesSpinner;
    private JPanel panel;

    public WatchlistTab () {
        buildUI ();
    }

    private void buildUI () {
        refreshWatchlistOnStartupCheckBox = new JCheckBox ("Refresh the Watchlist on startup");
        refreshWatchlistOnStartupCheckBox.setMnemonic ('R');
        refreshWatchlistOnStartupCheckBox.setToolTipText ("Gets the latest price, bids and time left of each watched item");

        downloadWatchlistAuctionImagesCheckBox = new JCheckBox ("Download item images again on each refresh");
        downloadWatchlistAuctionImagesCheckBox.setMnemonic ('D');
        downloadWatchlistAuctionImagesCheckBox.setToolTipText ("Turn off to use the images already kept and save bandwidth");

        // One listener object serves both boxes that control other widgets. It recomputes all the
        // enabled states, not just the part the clicked box affects.
        ActionListener enablingListener = new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                updateFieldsEnabled ();
            }
        };

        watchClipboardCheckBox = new JCheckBox ("Watch the clipboard for eBay item links");
        watchClipboardCheckBox.setMnemonic ('C');
        watchClipboardCheckBox.setToolTipText ("Copy an item link in your browser to add that item to the Watchlist");
        watchClipboardCheckBox.addActionListener (enablingListener);

        autoAddToWatchlistCheckBox = new JCheckBox ("Add copied item links to the Watchlist without asking");
        autoAddToWatchlistCheckBox.setMnemonic ('A');
        autoAddToWatchlistCheckBox.setToolTipText ("Turn off to be asked before each item is added");

        notifyUserBeforeItemEndCheckBox = new JCheckBox ("Warn me before a watched item ends");
        notifyUserBeforeItemEndCheckBox.setMnemonic ('W');
        notifyUserBeforeItemEndCheckBox.addActionListener (enablingListener);

        // The spinner starts at 5 and allows 1 to 1440 minutes (24 hours), in steps of 1.
        minutesSpinner = new JSpinner (new SpinnerNumberModel (5, 1, 1440, 1));
        minutesLabel = new JLabel ("Minutes before the end : ");
        minutesLabel.setDisplayedMnemonic ('M');
        // Linking the label to the spinner makes the M mnemonic move focus into the spinner.
        minutesLabel.setLabelFor (minutesSpinner);
        JPanel minutesPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        // A Y_AXIS BoxLayout places each child by its alignmentX, so this row is set to align on
        // its left edge.
        minutesPanel.setAlignmentX (JPanel.LEFT_ALIGNMENT);
        minutesPanel.add (minutesLabel);
        minutesPanel.add (minutesSpinner);
        // Capping the maximum at the preferred size stops BoxLayout stretching this row.
        minutesPanel.setMaximumSize (minutesPanel.getPreferredSize ());

        panel = new JPanel ();
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        panel.add (refreshWatchlistOnStartupCheckBox);
        panel.add (downloadWatchlistAuctionImagesCheckBox);
        panel.add (watchClipboardCheckBox);
        panel.add (autoAddToWatchlistCheckBox);
        panel.add (notifyUserBeforeItemEndCheckBox);
        panel.add (minutesPanel);
    }

    public JPanel getPanel () {
        return panel;
    }

    public void populate () {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        refreshWatchlistOnStartupCheckBox.setSelected (options.refreshWatchlistOnStartup);
        downloadWatchlistAuctionImagesCheckBox.setSelected (options.downloadWatchlistAuctionImages);
        watchClipboardCheckBox.setSelected (options.watchClipboard);
        autoAddToWatchlistCheckBox.setSelected (options.autoAddToWatchlist);
        notifyUserBeforeItemEndCheckBox.setSelected (options.notifyUserBeforeItemEnd);
        // Clamping keeps a stored value inside the spinner's 1 to 1440 range: a stored 0 shows as
        // 1, 5000 shows as 1440, and 30 stays 30.
        minutesSpinner.setValue (Integer.valueOf (Math.max (1, Math.min (1440, options.minutesBeforeItemEndNotification))));
        // setSelected does not fire the action listeners, so enablement is updated here.
        updateFieldsEnabled ();
    }

    private void updateFieldsEnabled () {
        // Auto-adding acts on copied links, so it is offered only while the clipboard is watched.
        autoAddToWatchlistCheckBox.setEnabled (watchClipboardCheckBox.isSelected ());
        boolean notify = notifyUserBeforeItemEndCheckBox.isSelected ();
        minutesLabel.setEnabled (notify);
        minutesSpinner.setEnabled (notify);
    }

    public void save () {
        // commitEdit has to run before getValue is read at the end of this method. Otherwise text
        // typed in the spinner but not yet committed would be ignored, and the previous value
        // would be stored.
        try {
            // A number still being typed counts too.
            minutesSpinner.commitEdit ();
        }
        catch (ParseException e) {
            // not a number: the last valid value stays
        }
        // Disabled boxes are saved with their current state too, so turning a controlling box off
        // does not erase the choice that depends on it.
        AuctionSieveOptions.instance.refreshWatchlistOnStartup = refreshWatchlistOnStartupCheckBox.isSelected();
        AuctionSieveOptions.instance.downloadWatchlistAuctionImages = downloadWatchlistAuctionImagesCheckBox.isSelected();
        AuctionSieveOptions.instance.watchClipboard = watchClipboardCheckBox.isSelected();
        AuctionSieveOptions.instance.autoAddToWatchlist = autoAddToWatchlistCheckBox.isSelected();
        AuctionSieveOptions.instance.notifyUserBeforeItemEnd = notifyUserBeforeItemEndCheckBox.isSelected();
        // The model holds Integer values, read here through Number. After a failed commit, this is
        // the last value the spinner accepted.
        AuctionSieveOptions.instance.minutesBeforeItemEndNotification = ((Number) minutesSpinner.getValue ()).intValue ();
    }
}
