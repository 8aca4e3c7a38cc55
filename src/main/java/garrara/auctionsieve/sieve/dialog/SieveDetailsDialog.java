/*
 * Edits a sieve's name and tags in an Ok/Cancel option pane. show builds a two-row form plus a
 * hint line and waits on the modal dialog. Only when the chosen option is "Ok" does it pass the
 * raw field texts to apply. apply then trims and checks the name, normalises the tags, saves the
 * sieve, and rebuilds the Sieves menu when the tags changed.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;
import garrara.ui.UIUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * "Sieve details...": the sieve's name and tags. A changed name is set as a new String object,
 * which is how AuctionSieveMenu tells that the sieve was renamed.
 */
public class SieveDetailsDialog
{
    /**
     * pane.getValue returns one of these objects, compared in show; closing the window gives a
     * different value, so nothing is applied.
     */
    private static final Object[] optionNames = { "Ok", "Cancel" };

    private final Component parent;

    public SieveDetailsDialog(Component parent)
    {
        this.parent = parent;
    }

    public void show(Sieve sieve)
    {
        JTextField nameField = new JTextField(sieve.name, 25);
        JLabel nameLabel = new JLabel("Name : ");
        nameLabel.setDisplayedMnemonic(KeyEvent.VK_N);
        nameLabel.setLabelFor(nameField);

        JTextField tagsField = new JTextField(sieve.tags, 25);
        tagsField.setToolTipText("Words separated by spaces; the Sieves menu groups sieves by their tags");
        JLabel tagsLabel = new JLabel("Tags : ");
        tagsLabel.setDisplayedMnemonic(KeyEvent.VK_T);
        tagsLabel.setLabelFor(tagsField);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 0);
        c.gridx = 0;
        c.gridy = 0;
        panel.add(nameLabel, c);
        c.gridx = 1;
        panel.add(nameField, c);
        c.gridx = 0;
        c.gridy = 1;
        panel.add(tagsLabel, c);
        c.gridx = 1;
        panel.add(tagsField, c);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        // gridwidth 2 lets the hint span both the label and the field columns.
        panel.add(new JLabel("Tags are separated by spaces, e.g. \"lamps brass\""), c);

        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
            null, optionNames, optionNames[0]);
        // createDialog gives a modal dialog, so setVisible blocks until a button is pressed or the
        // window is closed.
        JDialog dialog = pane.createDialog(parent, "Details for " + sieve.name);
        UIUtils.positionWindow(dialog, parent);
        dialog.setVisible(true);
        dialog.dispose();
        if (optionNames[0].equals(pane.getValue()))
            apply(sieve, nameField.getText(), tagsField.getText());
    }

    /**
     * What Ok does: sets the name typed (as a new String when it changed) and the tags, and saves.
     */
    void apply(Sieve sieve, String nameText, String tagsText)
    {
        // An example: "  Lamps " becomes "Lamps"; an all-blank name keeps the old one, but the
        // tags are still applied and saved below.
        String newName = nameText.trim();
        if (newName.length() == 0)
        {
            JOptionPane.showMessageDialog(parent, "A sieve needs a name, so the name was not changed.");
        }
        else if (!newName.equals(sieve.name))
        {
            // An unchanged name keeps its existing String object.
            sieve.name = new String(newName);
        }

        // Collapses any run of whitespace to one space, e.g. " lamps   brass " becomes "lamps
        // brass", so equal tag sets compare equal.
        String newTags = tagsText.trim().replaceAll("\\s+", " ");
        boolean tagsChanged = !newTags.equals(sieve.tags);
        sieve.tags = newTags;
        // Saved every time Ok is pressed, even when nothing changed or the name was rejected.
        sieve.save();
        // The null check lets apply run without the main window; the menu is rebuilt only when the
        // tags changed.
        if (tagsChanged && AuctionSieve.ui != null)
            AuctionSieve.ui.auctionSieveMenu.refreshSievesMenu();
    }
}
