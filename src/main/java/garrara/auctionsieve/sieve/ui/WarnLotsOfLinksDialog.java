package garrara.auctionsieve.sieve.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Asks before many items are opened in the browser at once.
 */
public class WarnLotsOfLinksDialog {

    /**
     * True only for Yes; No, or closing the dialog, gives false.
     */
    public boolean showAndGetConfirmation(Component parent, int count) {
        int answer = JOptionPane.showConfirmDialog(parent,
                "This will open " + count + " items in your browser.\nDo you want to continue?",
                "View " + count + " items?", JOptionPane.YES_NO_OPTION);
        return answer == JOptionPane.YES_OPTION;
    }
}
