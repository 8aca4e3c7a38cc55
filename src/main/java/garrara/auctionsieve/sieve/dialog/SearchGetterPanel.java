/*
 * Builds a Swing form that edits the criteria of one search and turns them into a SearchGetter and
 * back again. The constructor stacks one row panel per group of controls, and each create method
 * builds a row and stores its controls in fields. Each input control is wired to one of three
 * shared listeners, and each of these calls updateSieve, which tells the SieveChangeListener about
 * the change unless inFlux is set. getSearchGetter reads every control into a new SearchGetter,
 * and setFields writes one back; setFields must select the site first so that the
 * preferred-location list is refilled before a saved preferred location is chosen from it.
 */
package garrara.auctionsieve.sieve.dialog;

import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.Country;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.ebay.PreferredLocation;
import garrara.auctionsieve.sieve.SieveChangeListener;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.searchgetter.SearchOptionLocation;
import garrara.auctionsieve.sieve.searchgetter.StoreOption;
import garrara.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements the raw Comparable so that panels can be sorted by the text of their search term
 * field; compareTo casts its argument to SearchGetterPanel.
 */
public class SearchGetterPanel
        extends JPanel
        implements Comparable
{
    /**
     * Public because compareTo reads this field on the other panel.
     */
    public JTextField searchTermTextField;
    private JComboBox searchTermTypeComboBox;

    private JTextField sellerExclusionIdsTextField;
    private JComboBox sellerExclusionComboBox;

    private JCheckBox includeDescriptionCheckBox;
    private JCheckBox onlyPayPalCheckBox;
    private JCheckBox quantityGreaterThanOneCheckBox;
    private JCheckBox onlySearchInCategoriesCheckBox;
    private JCheckBox freeShippingCheckBox;
    private JCheckBox completedItemsCheckBox;
    private JCheckBox bestOfferCheckBox;
    private JCheckBox includeStoreItemsCheckBox;

    private JTextField minPriceTextField;
    private JTextField maxPriceTextField;
    private JTextField catIdField;
    private JTextField excludeWordsTextField;

    private JComboBox ebaySiteComboBox;

    private JCheckBox mustBeStoreTypeCheckbox;
    private JComboBox storeOptionComboBox;

    private JCheckBox locationSpecifiedCheckBox;
    private JComboBox locationTypeComboBox;
    private JComboBox locationOptionCountryComboBox;
    private JComboBox locationPreferredComboBox;

    private JCheckBox saleItemsCheckBox;
    private JCheckBox conditionNewCheckBox;
    private JCheckBox conditionUsedCheckBox;
    private JCheckBox conditionUnspecifiedCheckBox;

    /** True when updating the panel with new values. */
    private boolean inFlux;

    /**
     * One left-aligned FlowLayout instance, with no horizontal gap and a 1 pixel vertical gap,
     * shared by every flow row built in this class.
     */
    private static FlowLayout FLOW_LAYOUT_LEFT = new FlowLayout(FlowLayout.LEFT, 0, 1);

    /**
     * Attached to the free-text fields other than the search term, so those report a change only
     * when the user leaves the field, not on each keystroke.
     */
    private FocusAdapter generalFocusAdapter = new FocusAdapter()
    {
        public void focusLost(FocusEvent fe)
        {
            updateSieve();
        }
    };

    /**
     * Starts as the NULL listener so updateSieve can call it with no null check before
     * setSieveChangeListener is called.
     */
    private SieveChangeListener sieveChangeListener = SieveChangeListener.NULL;
    /**
     * Single point through which every control change is reported; while inFlux is true the change
     * is dropped, so programmatic refills do not count as user edits.
     */
    private void updateSieve()
    {
        if ( !inFlux )
        {
            sieveChangeListener.sieveChanged();
        }
    }

    /**
     * isActionKey is true for keys such as the arrows, Home or F1, which move the caret without
     * changing the text, so those are ignored; a letter or Backspace is not an action key and does
     * notify the listener.
     */
    private KeyAdapter generalKeyAdapter = new KeyAdapter()
    {
        public void keyReleased(KeyEvent event)
        {
            if ( !event.isActionKey() )
            {
                updateSieve();
            }
        }
    };

    /**
     * Shared by the check boxes and combo boxes, which fire an action event when clicked or when
     * their selection changes.
     */
    private ActionListener generalActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            updateSieve();
        }
    };


    /**
     * Each row is added with gridx 0 and the default relative gridy, so GridBagLayout places every
     * row below the one before it in a single column, anchored to the top left.
     */
    public SearchGetterPanel()
    {
        this.setLayout(new GridBagLayout());

        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.anchor = GridBagConstraints.NORTHWEST; // anchor at top of panel
        gridBag.gridx = 0;                             // 0 so they all line up
        // A non-zero weightx lets the column take the panel's extra width instead of centring it;
        // the west or northwest anchors keep the contents against the left edge.
        gridBag.weightx = 0.1;

        Insets noInsets = new Insets(0, 0, 0, 0);
        Insets indentInsets = new Insets(0, 5, 0, 0);

        // The site and search term rows get a 5 pixel left inset, the check box rows from
        // description to category get none, and the condition and price rows are indented again.
        gridBag.insets = indentInsets;
        this.add(createSitePanel(), gridBag);
        
        this.add(createSearchTermAndExcludePanel(), gridBag);

        gridBag.insets = noInsets;
        
        this.add(createSearchInDescriptionPanel(), gridBag);
        this.add(createStoreTypePanel(), gridBag);
        this.add(createLocationPanel(), gridBag);
        this.add(createCatIdPanel(), gridBag);

        gridBag.fill = GridBagConstraints.NONE;
        this.add(createItemOptionsLinePanel(), gridBag);

        gridBag.insets = indentInsets;
        this.add(createConditionLinePanel(), gridBag);

        this.add(createPriceLinePanel(), gridBag);

        this.setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * Replaces the NULL default; passing null would make the next reported change throw a
     * NullPointerException in updateSieve.
     */
    public void setSieveChangeListener(
            SieveChangeListener sieveChangeListener)
    {
        this.sieveChangeListener = sieveChangeListener;
    }

    /**
     * Lays out three rows on a four-column grid, with gridx RELATIVE placing each control to the
     * right of the previous one. Row 0: the label spans columns 0 and 1, the field sits in column
     * 2 and the type combo in column 3. Row 1: the label spans 0 and 1 and the field spans 2 and
     * 3. Row 2: the label is in column 0, the combo in column 1 and the field spans 2 and 3. All
     * three text fields therefore start in column 2, and row 2 reads as "Sellers to" followed by
     * the chosen option.
     */
    private JPanel createSearchTermAndExcludePanel()
    {
        // Search term text field
        searchTermTextField = new JTextField("", 30);
        searchTermTextField.setToolTipText("Can be a complex eBay search term - limit of about 1000 characters");
        // The search term field alone uses the key listener, so it reports a change on each edited
        // keystroke, while the other text fields wait for focus loss.
        searchTermTextField.addKeyListener(generalKeyAdapter);

        // Search term label and type combo box
        JLabel searchTermLabel = new JLabel("Search term : ");
        searchTermLabel.setDisplayedMnemonic(KeyEvent.VK_S);
        searchTermLabel.setLabelFor(searchTermTextField);
        searchTermTypeComboBox = new JComboBox(SearchGetter.searchTermTypes);
        searchTermTypeComboBox.addActionListener(generalActionListener);

        // Exclude words text field
        excludeWordsTextField = new JTextField("", 30);
        excludeWordsTextField.setToolTipText("List of words separated by spaces");
        excludeWordsTextField.addFocusListener(generalFocusAdapter);

        // Exclude words label
        JLabel excludeWordsLabel = new JLabel("Words to exclude : ");
        excludeWordsLabel.setDisplayedMnemonic('E');
        excludeWordsLabel.setLabelFor(excludeWordsTextField);


        // Seller exclude ids text field
        sellerExclusionIdsTextField = new JTextField("", 30);
        sellerExclusionIdsTextField.setToolTipText("List of seller ids separated by spaces - maximum of 10");
        sellerExclusionIdsTextField.addFocusListener(generalFocusAdapter);

        // Seller exclude ids label
        JLabel sellerExclusionIdsLabel = new JLabel("Sellers to ");
        sellerExclusionIdsLabel.setLabelFor(sellerExclusionIdsTextField);


        // Seller exclusion combo box
        sellerExclusionComboBox = new JComboBox(SearchGetter.sellerExclusionTypes);
        sellerExclusionComboBox.addActionListener(generalActionListener);

        // Panel
        JPanel jPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.gridx = GridBagConstraints.RELATIVE;
        Insets cellInsets = new Insets(1, 1, 1, 1);
        gridBag.insets = cellInsets;

        gridBag.gridy = 0;
        gridBag.gridwidth = 2;
        jPanel.add(searchTermLabel, gridBag);
        gridBag.gridwidth = 1;
        jPanel.add(searchTermTextField, gridBag);
        jPanel.add(searchTermTypeComboBox, gridBag);

        gridBag.gridy = 1;
        gridBag.gridwidth = 2;
        jPanel.add(excludeWordsLabel, gridBag);
        jPanel.add(excludeWordsTextField, gridBag);

        gridBag.gridy = 2;
        gridBag.gridwidth = 1;
        jPanel.add(sellerExclusionIdsLabel, gridBag);
        jPanel.add(sellerExclusionComboBox, gridBag);
        gridBag.gridwidth = 2;
        jPanel.add(sellerExclusionIdsTextField, gridBag);

        return jPanel;
    }

    private JPanel createSearchInDescriptionPanel()
    {
        includeDescriptionCheckBox = new JCheckBox("Search title and description");
        includeDescriptionCheckBox.setToolTipText("Usually returns more results");
        includeDescriptionCheckBox.setMnemonic(KeyEvent.VK_D);
        // Index 17 in "Search title and description" is the 'd' that starts "description"; without
        // it the first 'd', in "and" at index 15, would be underlined.
        includeDescriptionCheckBox.setDisplayedMnemonicIndex(17);
        includeDescriptionCheckBox.addActionListener(generalActionListener);

        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(includeDescriptionCheckBox, BorderLayout.WEST);
        return jPanel;
    }

    /**
     * Wraps the location row in a BorderLayout west slot so the row keeps its preferred width at
     * the left.
     */
    private JPanel createLocationPanel()
    {
        JPanel locationOptionPanel = createLocationOptionPanel();

        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(locationOptionPanel, BorderLayout.WEST);

        return jPanel;
    }

    private JPanel createLocationOptionPanel()
    {
        locationSpecifiedCheckBox = new JCheckBox("Show items");
        locationSpecifiedCheckBox.setMnemonic('O');
        locationSpecifiedCheckBox.setToolTipText("Limit or extend your search by location");
        locationSpecifiedCheckBox.addActionListener(generalActionListener);
        // The second listener keeps the three location combos enabled only while the check box is
        // ticked.
        locationSpecifiedCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                locationSpecifiedUpdated();
            }
        });

        locationTypeComboBox = new JComboBox(SearchOptionLocation.locationTypes);
        locationTypeComboBox.addActionListener(generalActionListener);
        // The second listener swaps which value combo is shown each time the location type
        // changes.
        locationTypeComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                locationTypeUpdated();
            }
        });

        locationOptionCountryComboBox = new JComboBox(Country.allCountries);
        locationOptionCountryComboBox.addActionListener(generalActionListener);

        // Starts empty; ebaySiteUpdated fills it with the preferred locations of the selected
        // site.
        locationPreferredComboBox = new JComboBox();
        locationPreferredComboBox.addActionListener(generalActionListener);

        final JPanel panel = new JPanel(FLOW_LAYOUT_LEFT);
        panel.add(locationSpecifiedCheckBox);
        panel.add(locationTypeComboBox);
        panel.add(locationOptionCountryComboBox);
        panel.add(locationPreferredComboBox);

        return panel;
    }

    /**
     * Disabling the combos keeps their selections; getSearchGetter ignores all of them while the
     * check box is clear.
     */
    private void locationSpecifiedUpdated()
    {
        boolean buttonChecked = locationSpecifiedCheckBox.isSelected();
        locationTypeComboBox.setEnabled(buttonChecked);
        locationOptionCountryComboBox.setEnabled(buttonChecked);
        locationPreferredComboBox.setEnabled(buttonChecked);
    }

    /**
     * Index 2 is the preferred-location entry, matching case 2 in getSearchGetter. Only one value
     * combo is visible at a time: the preferred-location list for index 2, or the country list for
     * any other index.
     */
    private void locationTypeUpdated()
    {
        int locationTypeIndex = locationTypeComboBox.getSelectedIndex();
        boolean isPreferredLocationItem = locationTypeIndex == 2;

        locationPreferredComboBox.setVisible(isPreferredLocationItem);
        locationOptionCountryComboBox.setVisible(!isPreferredLocationItem);
    }

    private JPanel createStoreTypePanel()
    {
        JPanel storeTypeOptionPanel = createStoreTypeOptionPanel();

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(storeTypeOptionPanel, BorderLayout.WEST);

        return panel;
    }

    /**
     * Builds the "Must be" check box, the buying format combo (preset to AUCTIONS) and the store
     * items check box on one flow row.
     */
    private JPanel createStoreTypeOptionPanel()
    {
        mustBeStoreTypeCheckbox = new JCheckBox("Must be");
        mustBeStoreTypeCheckbox.setMnemonic(KeyEvent.VK_M);
        mustBeStoreTypeCheckbox.setToolTipText("Auction, Buy It Now, etc");
        mustBeStoreTypeCheckbox.addActionListener(generalActionListener);
        mustBeStoreTypeCheckbox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mustBeStoreTypeUpdated();
            }
        });

        storeOptionComboBox = new JComboBox(StoreOption.allStoreOptions);
        storeOptionComboBox.setToolTipText("Specify the eBay buying format");
        storeOptionComboBox.setSelectedItem(StoreOption.AUCTIONS);
        storeOptionComboBox.addActionListener(generalActionListener);

        includeStoreItemsCheckBox = new JCheckBox("Include store items");
        includeStoreItemsCheckBox.setToolTipText("Filtered out by default");
        includeStoreItemsCheckBox.addActionListener(generalActionListener);

        final JPanel panel = new JPanel(FLOW_LAYOUT_LEFT);
        panel.add(mustBeStoreTypeCheckbox);
        panel.add(storeOptionComboBox);
        panel.add(includeStoreItemsCheckBox);

        return panel;
    }

    /**
     * The format combo is usable only while "Must be" is ticked; when it is clear, getSearchGetter
     * replaces the combo's value with ALL_ITEMS.
     */
    private void mustBeStoreTypeUpdated()
    {
        boolean selected = mustBeStoreTypeCheckbox.isSelected();
        storeOptionComboBox.setEnabled(selected);
    }

    /**
     * Builds the site row with the default site preselected; changing the site refills the
     * preferred-location list.
     */
    private JPanel createSitePanel()
    {
        // EbaySite combo box
        ebaySiteComboBox = new JComboBox(EbaySite.VALUES);
        ebaySiteComboBox.setToolTipText("Choose the ebay site you'd like to search");
        ebaySiteComboBox.setSelectedItem(EbaySite.defaultEbaySite);
        ebaySiteComboBox.addActionListener(generalActionListener);
        ebaySiteComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ebaySiteUpdated();
            }
        });

        // Label
        JLabel siteLabel = new JLabel("Use : ");
        siteLabel.setDisplayedMnemonic(KeyEvent.VK_U);
        siteLabel.setLabelFor(ebaySiteComboBox);

        final JPanel jPanel = new JPanel(FLOW_LAYOUT_LEFT);
        jPanel.add(siteLabel);
        jPanel.add(ebaySiteComboBox);

        return jPanel;
    }

    /**
     * Runs on any action event from the site combo, including selections made by setFields.
     * removeAllItems and addItem change the preferred combo's selection and so fire action events
     * that generalActionListener would pass on; setting inFlux around the refill suppresses them,
     * and one updateSieve follows once the list is complete.
     */
    private synchronized void ebaySiteUpdated()
    {
        inFlux = true;

        locationPreferredComboBox.removeAllItems();

        EbaySite site = (EbaySite)ebaySiteComboBox.getSelectedItem();

        // The list is rebuilt from the newly selected site, so a preferred location from another
        // site is no longer available for selection.
        PreferredLocation[] preferredLocations =
                site.getPreferredLocations().getPreferredLocations();
        for (int i = 0; i < preferredLocations.length; ++i)
        {
            PreferredLocation prefLoc = preferredLocations[i];
            locationPreferredComboBox.addItem(prefLoc);
        }

        inFlux = false;

        updateSieve();
    }

    /**
     * The category filter applies only when the check box is ticked; the ids are parsed from
     * catIdField in getSearchGetter.
     */
    private JPanel createCatIdPanel()
    {
        onlySearchInCategoriesCheckBox = new JCheckBox("Only search in category : ");
        onlySearchInCategoriesCheckBox.setMnemonic('L');
        onlySearchInCategoriesCheckBox.setToolTipText("Can greatly help to narrow down your search");
        onlySearchInCategoriesCheckBox.addActionListener(generalActionListener);

        // Text
        catIdField = new JTextField("", 9);
        catIdField.setToolTipText("A category ID from eBay");
        // Category ids are reported on focus loss, like the other free-text fields.
        catIdField.addFocusListener(generalFocusAdapter);

        final JPanel panel = new JPanel(FLOW_LAYOUT_LEFT);
        panel.add(onlySearchInCategoriesCheckBox);
        panel.add(catIdField);

        return panel;
    }

    private JPanel createItemOptionsLinePanel()
    {
        onlyPayPalCheckBox = new JCheckBox("Must accept PayPal");
        onlyPayPalCheckBox.setMnemonic(KeyEvent.VK_P);
        onlyPayPalCheckBox.setToolTipText("Only get auctions where the user accepts PayPal");
        // Index 12 in "Must accept PayPal" is the capital P of PayPal; without it the 'p' in
        // "accept" at index 9 would be underlined.
        onlyPayPalCheckBox.setDisplayedMnemonicIndex(12);
        onlyPayPalCheckBox.addActionListener(generalActionListener);

        saleItemsCheckBox = new JCheckBox("Sale Items");
        saleItemsCheckBox.setMnemonic(KeyEvent.VK_I);
        saleItemsCheckBox.setToolTipText("Only get items on sale");
        saleItemsCheckBox.addActionListener(generalActionListener);

        quantityGreaterThanOneCheckBox = new JCheckBox("Quantity greater than 1");
        quantityGreaterThanOneCheckBox.setMnemonic(KeyEvent.VK_Q);
        quantityGreaterThanOneCheckBox.setToolTipText("Only get lot auctions");
        quantityGreaterThanOneCheckBox.addActionListener(generalActionListener);

        freeShippingCheckBox = new JCheckBox("Free Shipping");
        freeShippingCheckBox.setMnemonic(KeyEvent.VK_R);
        freeShippingCheckBox.setToolTipText("Only get items specifically marked with free shipping");
        freeShippingCheckBox.addActionListener(generalActionListener);

        completedItemsCheckBox = new JCheckBox("Completed Items");
        completedItemsCheckBox.setToolTipText("Only get auctions that have ended");
        completedItemsCheckBox.addActionListener(generalActionListener);

        final JPanel panel = new JPanel(FLOW_LAYOUT_LEFT);
        panel.add(onlyPayPalCheckBox);
        panel.add(saleItemsCheckBox);
        panel.add(quantityGreaterThanOneCheckBox);
        panel.add(freeShippingCheckBox);
        panel.add(completedItemsCheckBox);

        return panel;
    }

    /**
     * Builds the three independent condition check boxes on one labelled row; each maps directly
     * to a flag in conditionOptions.
     */
    private JPanel createConditionLinePanel()
    {
        conditionNewCheckBox = new JCheckBox("New");
        conditionNewCheckBox.setToolTipText("Only get items where seller has marked them as New");
        conditionNewCheckBox.addActionListener(generalActionListener);

        conditionUsedCheckBox = new JCheckBox("Used");
        conditionUsedCheckBox.setToolTipText("Only get items where seller has marked them as Used");
        conditionUsedCheckBox.addActionListener(generalActionListener);

        conditionUnspecifiedCheckBox = new JCheckBox("Unspecified");
        conditionUnspecifiedCheckBox.setToolTipText("Only get items where seller has not specified the condition");
        conditionUnspecifiedCheckBox.addActionListener(generalActionListener);

        final JPanel panel = new JPanel(FLOW_LAYOUT_LEFT);
        panel.add(new JLabel("Condition : "));
        panel.add(conditionNewCheckBox);
        panel.add(conditionUsedCheckBox);
        panel.add(conditionUnspecifiedCheckBox);

        return panel;
    }

    /**
     * The price fields are stored as plain text, so no number checking happens here.
     */
    private JPanel createPriceLinePanel()
    {
        // Min price text field
        minPriceTextField = new JTextField("", 4);
        minPriceTextField.setToolTipText("Only get auctions greater than or equal to this amount");
        minPriceTextField.addFocusListener(generalFocusAdapter);

        JLabel minPriceLabel = new JLabel("Min price : ");
        minPriceLabel.setDisplayedMnemonic(KeyEvent.VK_N);
        minPriceLabel.setLabelFor(minPriceTextField);

        maxPriceTextField = new JTextField("", 4);
        maxPriceTextField.setToolTipText("Only get auctions with prices less than or equal to this amount");
        maxPriceTextField.addFocusListener(generalFocusAdapter);

        JLabel maxPriceLabel = new JLabel("    Max price : ");
        maxPriceLabel.setDisplayedMnemonic(KeyEvent.VK_X);
        maxPriceLabel.setLabelFor(maxPriceTextField);

        bestOfferCheckBox = new JCheckBox("Best Offer");
        bestOfferCheckBox.setToolTipText("Only get BINs where you can make an offer");
        bestOfferCheckBox.addActionListener(generalActionListener);

        final JPanel panel = new JPanel(FLOW_LAYOUT_LEFT);
        panel.add(minPriceLabel);
        panel.add(minPriceTextField);
        panel.add(maxPriceLabel);
        panel.add(maxPriceTextField);
        panel.add(bestOfferCheckBox);

        return panel;
    }

    /**
     * A null id is ignored, so the field keeps its current text.
     */
    private void addCategoryIdToTextField(String catId)
    {
        if ( catId != null )
        {
            catIdField.setText(catId);
        }
    }

    /**
     * Creates a new SearchGetter on each call from the current state of the controls, so later
     * edits do not change an object already returned.
     */
    public SearchGetter getSearchGetter()
    {
        SearchGetter searchGetter = new SearchGetter();

        searchGetter.searchTerm = searchTermTextField.getText();
        searchGetter.searchTermType = (String) searchTermTypeComboBox.getSelectedItem();

        searchGetter.includeDescription = includeDescriptionCheckBox.isSelected();
        searchGetter.onlyPayPal = onlyPayPalCheckBox.isSelected();
        searchGetter.freeShipping = freeShippingCheckBox.isSelected();
        searchGetter.completedItems = completedItemsCheckBox.isSelected();
        searchGetter.bestOffer = bestOfferCheckBox.isSelected();
        searchGetter.includeStoreItems = includeStoreItemsCheckBox.isSelected();
        searchGetter.saleItems = saleItemsCheckBox.isSelected();
        searchGetter.quantityGreaterThanOne = quantityGreaterThanOneCheckBox.isSelected();

        searchGetter.minPrice = minPriceTextField.getText();
        searchGetter.maxPrice = maxPriceTextField.getText();

        // Both lists pass through getListOfWords, so commas typed between words become spaces;
        // exclude words go through a setter while seller ids are set directly.
        searchGetter.setExcludeWords(getListOfWords(excludeWordsTextField));

        searchGetter.sellerExclusionIds = getListOfWords(sellerExclusionIdsTextField);
        searchGetter.sellerExclusionOption = (String)sellerExclusionComboBox.getSelectedItem();

        searchGetter.ebaySite = (EbaySite) ebaySiteComboBox.getSelectedItem();
        searchGetter.storeOption = (StoreOption) storeOptionComboBox.getSelectedItem();
        // With "Must be" clear the format combo's value is discarded and ALL_ITEMS is stored;
        // setFields maps ALL_ITEMS back to a clear check box.
        if ( !mustBeStoreTypeCheckbox.isSelected() )
        {
            searchGetter.storeOption = StoreOption.ALL_ITEMS;
        }

        // Categories are read only while the check box is ticked; otherwise the field keeps
        // whatever value the new SearchGetter holds.
        if ( onlySearchInCategoriesCheckBox.isSelected() )
        {
            searchGetter.categories = Category.getCategories(catIdField.getText());
        }

        if ( locationSpecifiedCheckBox.isSelected() )
        {
            // The country is read before the switch even though case 2 does not use it. An index
            // outside 0 to 2, such as -1 for no selection, matches no case and leaves the location
            // unset.
            int locationTypeIndex = locationTypeComboBox.getSelectedIndex();
            Country country = (Country) locationOptionCountryComboBox.getSelectedItem();

            switch ( locationTypeIndex )
            {
                case 0:
                    // User selected "Located in"
                    searchGetter.searchOptionLocation.setLocatedIn(country);
                    break;
                case 1:
                    // User selected "Available to"
                    searchGetter.searchOptionLocation.setAvailableTo(country);
                    break;
                case 2:
                    // User selected "Preferred location"
                    PreferredLocation preferredLocation = (PreferredLocation)
                            locationPreferredComboBox.getSelectedItem();
                    searchGetter.searchOptionLocation.setPreferredLocation(preferredLocation);
                    break;
            }
        }

        searchGetter.conditionOptions.conditionNew = conditionNewCheckBox.isSelected();
        searchGetter.conditionOptions.conditionUsed = conditionUsedCheckBox.isSelected();
        searchGetter.conditionOptions.conditionUnspecified =
                conditionUnspecifiedCheckBox.isSelected();

        return searchGetter;
    }

    /**
     * Trims the text, and only when it contains a comma turns every comma into a space and
     * collapses the whitespace. For example, " a,b " becomes "a,b" and then "a b". Text without a
     * comma is only trimmed, so "a   b" keeps its inner spaces.
     */
    private String getListOfWords(JTextField textField)
    {
        String listOfWords = textField.getText().trim();
        if ( listOfWords.contains(",") )
        {
            listOfWords = listOfWords.replace(',', ' ');
            listOfWords = StringUtils.collapseWhitespace(listOfWords);
        }
        return listOfWords;
    }

    /**
     * Writes a SearchGetter into the controls. The site goes first because ebaySiteUpdated must
     * refill the preferred-location list before the saved preferred location is selected.
     * Selecting an item that is not in a non-editable JComboBox's list leaves the selection
     * unchanged.
     */
    public void setFields(SearchGetter searchGetter)
    {
        ebaySiteComboBox.setSelectedItem(searchGetter.ebaySite);
        // Refill the preferred locations for the selected site.
        ebaySiteUpdated();

        searchTermTextField.setText(searchGetter.searchTerm);
        searchTermTypeComboBox.setSelectedItem(searchGetter.searchTermType);

        includeDescriptionCheckBox.setSelected(searchGetter.includeDescription);
        onlyPayPalCheckBox.setSelected(searchGetter.onlyPayPal);
        freeShippingCheckBox.setSelected(searchGetter.freeShipping);
        completedItemsCheckBox.setSelected(searchGetter.completedItems);
        bestOfferCheckBox.setSelected(searchGetter.bestOffer);
        includeStoreItemsCheckBox.setSelected(searchGetter.includeStoreItems);
        saleItemsCheckBox.setSelected(searchGetter.saleItems);
        quantityGreaterThanOneCheckBox.setSelected(searchGetter.quantityGreaterThanOne);

        minPriceTextField.setText(searchGetter.minPrice);
        maxPriceTextField.setText(searchGetter.maxPrice);

        excludeWordsTextField.setText(searchGetter.getExcludeWords());

        sellerExclusionComboBox.setSelectedItem(searchGetter.sellerExclusionOption);
        sellerExclusionIdsTextField.setText(searchGetter.sellerExclusionIds);

        // A non-empty category list ticks the filter box; the list must not be null here.
        onlySearchInCategoriesCheckBox.setSelected(searchGetter.categories.size() > 0);
        catIdField.setText(Category.categoryListToIdList(searchGetter.categories));

        SearchOptionLocation searchOptionLocation = searchGetter.searchOptionLocation;
        locationSpecifiedCheckBox.setSelected(searchOptionLocation.isOptionBeingUsed());
        // Selects the saved location type, then puts the saved value in the combo that matches
        // whichever of the three location values is set.
        locationTypeComboBox.setSelectedItem(searchOptionLocation.getLocationType());
        if ( searchOptionLocation.isLocatedInSet() )
        {
            locationOptionCountryComboBox.setSelectedItem(searchOptionLocation.getLocatedIn());
        }
        else
        if ( searchOptionLocation.isAvailableToSet() )
        {
            locationOptionCountryComboBox.setSelectedItem(searchOptionLocation.getAvailableTo());
        }
        else
        if ( searchOptionLocation.isPreferredLocationSet() )
        {
            locationPreferredComboBox.setSelectedItem(searchOptionLocation.getPreferredLocation());
        }
        // setSelected on a check box fires no action event, so these helpers are called directly
        // to bring enabled state and visibility in line with the loaded values.
        locationSpecifiedUpdated();
        locationTypeUpdated();

        // Reverses the mapping in getSearchGetter: ALL_ITEMS clears "Must be" and resets the
        // hidden combo to AUCTIONS, and any other option ticks the box and is selected.
        boolean storeOptionIsAllItems = searchGetter.storeOption == StoreOption.ALL_ITEMS;
        mustBeStoreTypeCheckbox.setSelected(!storeOptionIsAllItems);
        if ( storeOptionIsAllItems )
        {
            storeOptionComboBox.setSelectedItem(StoreOption.AUCTIONS);
        }
        else
        {
            storeOptionComboBox.setSelectedItem(searchGetter.storeOption);
        }

        conditionNewCheckBox.setSelected(searchGetter.conditionOptions.conditionNew);
        conditionUsedCheckBox.setSelected(searchGetter.conditionOptions.conditionUsed);
        conditionUnspecifiedCheckBox.setSelected(searchGetter.conditionOptions.conditionUnspecified);

        // Called for the same reason as the location helpers, so the format combo's enabled state
        // matches the check box just set.
        mustBeStoreTypeUpdated();
    }

    /**
     * Moves keyboard focus to the search term field.
     */
    public void getFocus()
    {
        searchTermTextField.requestFocus();
    }

    /**
     * Uses case-sensitive String ordering, so "Zebra" sorts before "apple" because 'Z' (90) is
     * less than 'a' (97). Any argument that is not a SearchGetterPanel throws ClassCastException.
     */
    public int compareTo(Object rhs)
    {
        SearchGetterPanel rhsPanel = (SearchGetterPanel) rhs;

        String lhsTerm = searchTermTextField.getText();
        String rhsTerm = rhsPanel.searchTermTextField.getText();

        return lhsTerm.compareTo(rhsTerm);
    }
}
