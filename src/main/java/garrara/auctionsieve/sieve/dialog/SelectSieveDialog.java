/*
 * Shows a modal list of all sieves, sorted, from which one can be opened or deleted.
 * showAndGetSieve builds the dialog and then blocks in setVisible(true) until Open, a double-click
 * or Close hides it. It then disposes the dialog and returns selectedSieve. refreshList rebuilds
 * the list from SieveList when the dialog opens and after each delete. updateButtonsEnabled ties
 * the Open and Delete buttons to whether a row is selected.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * "Manage Sieves...": lists every sieve, to open one or delete sieves.
 */
public class SelectSieveDialog
{
    private JDialog dialog;
    private JList sieveJList;
    private JButton openButton;
    private JButton deleteButton;
    /**
     * Set only by openSelected; closing the dialog any other way leaves it null, and that null is
     * what the caller gets.
     */
    private Sieve selectedSieve;

    /**
     * @return the sieve to open, or null when the dialog was closed without choosing one
     */
    public Sieve showAndGetSieve()
    {
        // Modal, so the setVisible(true) call further down does not return until the dialog is
        // hidden.
        dialog = new JDialog(AuctionSieve.ui, "Manage Sieves", true);

        sieveJList = new JList();
        sieveJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sieveJList.setVisibleRowCount(15);
        sieveJList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtonsEnabled();
            }
        });
        sieveJList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // The emptiness check keeps openSelected from taking a null selection.
                if (e.getClickCount() == 2 && !sieveJList.isSelectionEmpty())
                    openSelected();
            }
        });
        // The list is filled before pack so the dialog is sized to its content; the buttons it
        // enables do not exist yet, so updateButtonsEnabled runs later, once they do.
        refreshList();

        openButton = new JButton("Open");
        openButton.setMnemonic(KeyEvent.VK_O);
        openButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openSelected();
            }
        });

        deleteButton = new JButton("Delete");
        deleteButton.setMnemonic(KeyEvent.VK_D);
        deleteButton.setToolTipText("Closes and deletes the selected sieve forever!");
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelected();
            }
        });

        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic(KeyEvent.VK_C);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dialog.setVisible(false);
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(openButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(closeButton);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        mainPanel.add(new JScrollPane(sieveJList), BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        dialog.getContentPane().add(mainPanel);
        // Enter presses Open; while Open is disabled because nothing is selected, Enter does
        // nothing.
        dialog.getRootPane().setDefaultButton(openButton);
        updateButtonsEnabled();
        dialog.pack();
        UIUtils.positionWindow(dialog, AuctionSieve.ui);
        // Blocks here until openSelected or Close hides the dialog; after that the dialog is
        // disposed and the choice returned.
        dialog.setVisible(true);
        dialog.dispose();
        return selectedSieve;
    }

    private void refreshList()
    {
        // Sorts a new ArrayList, so the order of SieveList's own collection is untouched;
        // Collections.sort needs Sieve to be Comparable.
        ArrayList<Sieve> sieves = new ArrayList<Sieve>(SieveList.getInstance().getSieves());
        Collections.sort(sieves);
        sieveJList.setListData(sieves.toArray());
    }

    private void updateButtonsEnabled()
    {
        boolean selected = !sieveJList.isSelectionEmpty();
        openButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }

    private void openSelected()
    {
        // Reached only with a selection: the button is disabled without one and the double-click
        // handler checks first.
        selectedSieve = (Sieve) sieveJList.getSelectedValue();
        dialog.setVisible(false);
    }

    /**
     * Deletes the way the tab's "Delete sieve" does: confirm, close its tab, delete its files,
     * then drop it from the sieve list and the menu.
     */
    private void deleteSelected()
    {
        Sieve sieve = (Sieve) sieveJList.getSelectedValue();
        // The sieve's toString supplies the name shown in the question.
        int answer = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to delete '" + sieve + "'?", "Delete Sieve?", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION)
        {
            // The UI is told before the files go and again afterwards, so it can close the tab
            // first and then update its menus.
            AuctionSieve.ui.sieveBeingDeleted(sieve);
            sieve.delete();
            AuctionSieve.ui.sieveDeleted(sieve);
            // setListData replaces the model and clears the selection, so the explicit button
            // update then disables Open and Delete.
            refreshList();
            updateButtonsEnabled();
        }
    }
}
