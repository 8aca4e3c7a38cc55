/*
 * Builds a new-sieve form once and then shows it, checks it and turns it into a saved sieve.
 * showAndGetNewSieve repeats showDialog and getProblem until the input passes or the user cancels,
 * then runs createNewSieve. createNewSieve builds the sieve with createSieve, saves it and hands
 * it to sieveCreated. The two radio buttons decide both which fields are enabled and which branch
 * createSieve takes. The same panel is reused for every showing, so typed values survive a
 * warning.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.ui.EbayCategoryChooserDialog;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.ui.UIUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The form both new sieve dialogs show: a name, the eBay site, and either a search term (a search
 * sieve with one SearchGetter) or category ids (typed, or picked with the category chooser). The
 * sieve made is saved; subclasses decide what happens to it next.
 */
public abstract class NewSieveDialog
{
    /**
     * Index 0 is both the default button and the value showDialog compares against to tell Create
     * from any other way of closing.
     */
    private static final Object[] optionNames = { "Create", "Cancel" };

    private final Component parent;
    private final String title;
    private final String introText;

    JTextField nameField;
    JComboBox ebaySiteComboBox;
    JRadioButton searchRadioButton;
    JRadioButton categoriesRadioButton;
    JTextField searchTermField;
    JTextField categoriesField;
    private JButton chooseButton;
    /**
     * Kept in a field and reused by each showDialog call, so the form keeps the user's input
     * between showings.
     */
    private JPanel panel;

    protected NewSieveDialog(Component parent, String title, String introText)
    {
        this.parent = parent;
        this.title = title;
        this.introText = introText;
        // buildUI reads introText, so the fields must be assigned before it runs.
        buildUI();
    }

    /**
     * Called with the new, saved sieve before showAndGetNewSieve returns it.
     */
    protected abstract void sieveCreated(Sieve sieve);

    /**
     * Shows the form until it is filled in properly or cancelled.
     * @return the new sieve, or null on cancel
     */
    public Sieve showAndGetNewSieve()
    {
        // A failed check shows the problem and reopens the same form; Cancel or closing the window
        // ends the loop and returns null.
        while (showDialog())
        {
            String problem = getProblem();
            if (problem == null)
                return createNewSieve();
            JOptionPane.showMessageDialog(parent, problem, title, JOptionPane.WARNING_MESSAGE);
        }
        return null;
    }

    /**
     * Makes the sieve the filled-in form describes, saves it and passes it to sieveCreated.
     */
    Sieve createNewSieve()
    {
        // The sieve is saved before sieveCreated runs, so the subclass always receives a sieve
        // already written to its files.
        Sieve sieve = createSieve();
        sieve.save();
        sieveCreated(sieve);
        return sieve;
    }

    private void buildUI()
    {
        nameField = new JTextField(20);
        JLabel nameLabel = new JLabel("Sieve name : ");
        nameLabel.setDisplayedMnemonic(KeyEvent.VK_N);
        nameLabel.setLabelFor(nameField);

        ebaySiteComboBox = new JComboBox(EbaySite.VALUES);
        ebaySiteComboBox.setSelectedItem(EbaySite.defaultEbaySite);
        ebaySiteComboBox.setToolTipText("Category ids typed without a site prefix belong to this site");
        JLabel siteLabel = new JLabel("eBay site : ");
        siteLabel.setDisplayedMnemonic(KeyEvent.VK_E);
        siteLabel.setLabelFor(ebaySiteComboBox);

        searchRadioButton = new JRadioButton("Search for : ", true);
        searchRadioButton.setMnemonic(KeyEvent.VK_S);
        searchTermField = new JTextField(20);
        searchTermField.setToolTipText("The words to search eBay for, e.g. brass lamp");

        categoriesRadioButton = new JRadioButton("Categories : ");
        categoriesRadioButton.setMnemonic(KeyEvent.VK_C);
        categoriesField = new JTextField(14);
        categoriesField.setToolTipText("eBay category ids separated by spaces, e.g. 1234 5678");
        chooseButton = new JButton("Choose...");
        chooseButton.setMnemonic(KeyEvent.VK_H);
        chooseButton.setToolTipText("Pick a category from eBay's category lists");
        chooseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseCategory();
            }
        });

        // The group makes the two choices exclusive; the search button starts selected because it
        // was built with true.
        ButtonGroup group = new ButtonGroup();
        group.add(searchRadioButton);
        group.add(categoriesRadioButton);
        ActionListener typeListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateFieldsEnabled();
            }
        };
        searchRadioButton.addActionListener(typeListener);
        categoriesRadioButton.addActionListener(typeListener);

        JPanel categoriesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        categoriesPanel.add(categoriesField);
        categoriesPanel.add(chooseButton);

        panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 0);
        c.gridy = 0;
        // The intro label takes row 0 across both columns and pushes the form rows down one; with
        // a null intro the name row is row 0.
        if (introText != null)
        {
            c.gridx = 0;
            c.gridwidth = 2;
            panel.add(new JLabel(introText), c);
            c.gridwidth = 1;
            c.gridy++;
        }
        addRow(c, nameLabel, nameField);
        addRow(c, siteLabel, ebaySiteComboBox);
        addRow(c, searchRadioButton, searchTermField);
        addRow(c, categoriesRadioButton, categoriesPanel);

        // Run once here so the categories field and Choose button start disabled, matching the
        // initially selected search button.
        updateFieldsEnabled();
    }

    /**
     * The shared constraints object keeps its gridy across calls, so the order of the addRow calls
     * sets the order of the rows.
     */
    private void addRow(GridBagConstraints c, Component left, Component right)
    {
        c.gridx = 0;
        panel.add(left, c);
        c.gridx = 1;
        panel.add(right, c);
        c.gridy++;
    }

    private void updateFieldsEnabled()
    {
        boolean search = searchRadioButton.isSelected();
        searchTermField.setEnabled(search);
        categoriesField.setEnabled(!search);
        chooseButton.setEnabled(!search);
    }

    /**
     * The chooser gives the id with its site prefix, or only the prefix when nothing was chosen.
     */
    private void chooseCategory()
    {
        String fullId = EbayCategoryChooserDialog.displayAndGetCategory(panel);
        // A null or empty result, or one not ending in a digit, is ignored and leaves the field
        // unchanged.
        if (fullId == null || fullId.length() == 0 || !Character.isDigit(fullId.charAt(fullId.length() - 1)))
            return;
        String text = categoriesField.getText().trim();
        // The new id is appended after one space, so getCategories reads it as a separate token
        // next to any ids already there.
        categoriesField.setText(text.length() == 0 ? fullId : text + " " + fullId);
    }

    /**
     * @return true when Create was pressed
     */
    private boolean showDialog()
    {
        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
            null, optionNames, optionNames[0]);
        JDialog dialog = pane.createDialog(parent, title);
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // Focus goes to the name field each time the dialog opens.
                nameField.requestFocusInWindow();
            }
        });
        UIUtils.positionWindow(dialog, parent);
        dialog.setVisible(true);
        // Each showing builds and disposes its own JDialog; only the panel inside it is reused.
        dialog.dispose();
        // Closing the window or pressing Cancel leaves a value other than "Create", so both count
        // as cancel.
        return optionNames[0].equals(pane.getValue());
    }

    /**
     * @return what is missing from the form, or null when a sieve can be made from it
     */
    String getProblem()
    {
        // Input is trimmed, so a name of only spaces counts as missing.
        if (nameField.getText().trim().length() == 0)
            return "Please give the sieve a name.";
        if (searchRadioButton.isSelected())
        {
            if (searchTermField.getText().trim().length() == 0)
                return "Please type what to search for.";
        }
        else if (getCategories().isEmpty())
        {
            // A blank categories field gives an empty list here, and so may ids that
            // Category.getCategories does not turn into categories.
            return "Please type or choose at least one eBay category id.";
        }
        return null;
    }

    private Sieve createSieve()
    {
        String name = nameField.getText().trim();
        if (searchRadioButton.isSelected())
        {
            // A search sieve starts with no categories, and its getter list is replaced by one
            // getter holding the trimmed term and the selected site.
            Sieve sieve = new Sieve(name, new ArrayList<Category>());
            SearchGetter searchGetter = new SearchGetter();
            searchGetter.searchTerm = searchTermField.getText().trim();
            searchGetter.ebaySite = getEbaySite();
            ArrayList<SearchGetter> searchGetters = new ArrayList<SearchGetter>();
            searchGetters.add(searchGetter);
            sieve.searchGetters = searchGetters;
            return sieve;
        }
        // On this path the selected site only supplies the country code for unprefixed ids.
        return new Sieve(name, getCategories());
    }

    private EbaySite getEbaySite()
    {
        // The combo box is filled only from EbaySite.VALUES, so the cast matches its items.
        return (EbaySite) ebaySiteComboBox.getSelectedItem();
    }

    /**
     * Ids typed without a site prefix get the chosen site's country code.
     */
    private ArrayList<Category> getCategories()
    {
        // Tokens are split on spaces, commas and tabs; if getCountryCode returned "xx", the text
        // "12, 34" would become "xx12 xx34".
        String countryCode = getEbaySite().getCountryCode();
        StringBuilder ids = new StringBuilder();
        StringTokenizer st = new StringTokenizer(categoriesField.getText(), " ,\t");
        while (st.hasMoreTokens())
        {
            String id = st.nextToken();
            // StringTokenizer never returns empty tokens, so charAt(0) exists; tokens not starting
            // with a digit are kept as typed.
            if (Character.isDigit(id.charAt(0)))
                id = countryCode + id;
            ids.append(id).append(' ');
        }
        // The trim drops the trailing space added after the last id.
        return Category.getCategories(ids.toString().trim());
    }
}
