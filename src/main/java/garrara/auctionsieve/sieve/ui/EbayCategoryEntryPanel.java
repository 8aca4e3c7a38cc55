/*
 * Shows a category sieve's category ids in a text field with a "Choose..." button. Typing
 * re-parses the field after each key release. Choosing merges the picked categories into the
 * current ones. Both paths end in categoriesChanged, which sets sieve.categories, copies the ids
 * into the control panel's field when it has one, and saves the sieve.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.ui.EbayCategoryChooserDialog;
import garrara.auctionsieve.sieve.Sieve;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The categories of a category sieve: their ids, typed or added with the category chooser. Each
 * change is copied into the sieve and the control panel's field, and saved.
 */
public class EbayCategoryEntryPanel extends JPanel {
    private final JTextField categoryIdsTextField = new JTextField(20);
    private final SievePanel sievePanel;

    public EbayCategoryEntryPanel(SievePanel sievePanel) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 1));
        this.sievePanel = sievePanel;

        JLabel categoriesLabel = new JLabel("Categories : ");
        categoriesLabel.setLabelFor(categoryIdsTextField);
        categoryIdsTextField.setToolTipText("eBay category ids separated by spaces");
        // Every key release except action keys (arrows, function keys and the like) re-parses the
        // text and saves, so the sieve follows the field as it is typed.
        categoryIdsTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.isActionKey()) return;
                // false: the field already holds what was typed, and rewriting it would disturb
                // the user's text and caret.
                categoriesChanged(Category.getCategories(categoryIdsTextField.getText()), false);
            }
        });

        JButton chooseButton = new JButton("Choose...");
        chooseButton.setToolTipText("Add a category chosen from eBay's category lists");
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseCategory();
            }
        });

        add(categoriesLabel);
        add(categoryIdsTextField);
        add(chooseButton);
        // Fills the field from the sieve once, at construction.
        setCategories(sievePanel.sieve.categories);
    }

    public void setCategories(ArrayList<Category> categories) {
        categoryIdsTextField.setText(Category.categoryListToIdList(categories));
    }

    /**
     * The chooser gives the site's country code followed by the id, which is empty when no
     * category was picked.
     */
    private void chooseCategory() {
        String fullId = EbayCategoryChooserDialog.displayAndGetCategory(this);
        // null when the chooser was cancelled; a result with no digit, such as one with the
        // country code but an empty id, is ignored.
        if (fullId == null || !fullId.matches(".*\\d.*"))
            return;
        // A copy, so the sieve's list is not changed until categoriesChanged assigns the new one.
        ArrayList<Category> categories = new ArrayList<Category>(sievePanel.sieve.categories);
        for (Category chosen : Category.getCategories(fullId)) {
            boolean alreadyThere = false;
            // Duplicates are detected by full id, so choosing a category that is already listed
            // adds nothing.
            for (Category category : categories)
                if (category.getFullId().equals(chosen.getFullId()))
                    alreadyThere = true;
            if (!alreadyThere)
                categories.add(chosen);
        }
        // true, because the chosen categories are not yet shown in this panel's field.
        categoriesChanged(categories, true);
    }

    private void categoriesChanged(ArrayList<Category> categories, boolean updateOwnField) {
        Sieve sieve = sievePanel.sieve;
        sieve.categories = categories;
        if (updateOwnField)
            setCategories(categories);
        // The control panel may have no category field, in which case only this panel and the
        // sieve are updated.
        if (sievePanel.sieveControlPanel.categoryIdsTextField != null)
            sievePanel.sieveControlPanel.categoryIdsTextField.setText(Category.categoryListToIdList(categories));
        // Saves on every change, including each key release in the field.
        sieve.save();
    }
}
