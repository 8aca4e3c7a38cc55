/*
 * Builds the option controls for one sieve and keeps them in step with it in both directions. The
 * constructor lays out the controls and ends by calling sieveChanged, which fills them from the
 * sieve under the updating flag with the search listener silenced, then rebuilds the filter rows.
 * Each row's filter gets filterChangeListener attached, so toggling, editing, adding or removing a
 * filter saves the sieve and refilters the results shown in the owning SievePanel. Edits to the
 * search go through searchGetterChangeListener, which writes them into the sieve and copies the
 * search term to the control strip.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.filter.Filter;
import garrara.auctionsieve.filter.FilterFactory;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveChangeListener;
import garrara.auctionsieve.sieve.dialog.SearchGetterPanel;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A sieve's options: its search (SearchGetterPanel) or its categories (EbayCategoryEntryPanel),
 * the ending time of the auctions to get, and its filters, which can be added, removed and
 * switched on and off. Every change is saved; a filter change also refilters the results.
 */
public class SieveOptionsPanel extends JPanel {
    /**
     * Exactly one of these two is set by the constructor, depending on isSearchSieve; the other
     * stays null, and sieveChanged tests for that.
     */
    public SearchGetterPanel searchGetterPanel;
    public EbayCategoryEntryPanel ebayCategoryEntryPanel;
    private final SievePanel sievePanel;
    private final Sieve sieve;
    private final JComboBox endingTimeComboBox = new JComboBox(AuctionEndingTime.allEndingTimes);
    private final JComboBox addFilterComboBox;
    private final JPanel filtersPanel = new JPanel();
    /**
     * True while sieveChanged fills the fields, so the ending time listener does not write the
     * same value back and save it again.
     */
    private boolean updating;

    private final SieveChangeListener searchGetterChangeListener = new SieveChangeListener() {
        public void sieveChanged() {
            SearchGetter searchGetter = searchGetterPanel.getSearchGetter();
            // Replaces the sieve's first search getter, so searchGetters must already hold at
            // least one entry or set throws.
            sieve.searchGetters.set(0, searchGetter);
            // The text is set only when it differs, which avoids needless edits to a field the
            // user may be typing in.
            if (sievePanel.sieveControlPanel.searchTermTextField != null
                    && !sievePanel.sieveControlPanel.searchTermTextField.getText().equals(searchGetter.searchTerm))
                sievePanel.sieveControlPanel.searchTermTextField.setText(searchGetter.searchTerm);
            sieve.save();
        }
    };

    private final SieveChangeListener filterChangeListener = new SieveChangeListener() {
        public void sieveChanged() {
            sieve.save();
            // Saving comes first, then the main results are refiltered with the sieve's current
            // filters.
            sievePanel.filteredResultsPanel.refilterMainResults();
        }
    };

    public SieveOptionsPanel(SievePanel sievePanel) {
        super(new BorderLayout());
        this.sievePanel = sievePanel;
        this.sieve = sievePanel.sieve;

        if (sieve.isSearchSieve()) {
            searchGetterPanel = new SearchGetterPanel();
            add(searchGetterPanel, BorderLayout.NORTH);
        } else {
            ebayCategoryEntryPanel = new EbayCategoryEntryPanel(sievePanel);
            add(ebayCategoryEntryPanel, BorderLayout.NORTH);
        }

        endingTimeComboBox.setToolTipText("Which auctions to get");
        endingTimeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (updating) return;
                sieve.lastEndingTime = (AuctionEndingTime) endingTimeComboBox.getSelectedItem();
                sieve.save();
            }
        });
        JPanel endingTimePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        endingTimePanel.add(new JLabel("Get auctions that : "));
        endingTimePanel.add(endingTimeComboBox);

        // Names are built in the order of FilterFactory.filterClasses, so the combo's selected
        // index maps straight back to a class: picking entry 2 adds an instance of
        // filterClasses[2].
        String[] filterNames = new String[FilterFactory.filterClasses.length];
        for (int i = 0; i < filterNames.length; i++)
            filterNames[i] = callStaticString(FilterFactory.filterClasses[i], "getName");
        addFilterComboBox = new JComboBox(filterNames);
        JButton addFilterButton = new JButton("Add filter");
        addFilterButton.setToolTipText("Only show the items that match this filter too");
        addFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFilter(FilterFactory.filterClasses[addFilterComboBox.getSelectedIndex()]);
            }
        });
        JPanel addFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        addFilterPanel.add(addFilterComboBox);
        addFilterPanel.add(addFilterButton);

        filtersPanel.setLayout(new BoxLayout(filtersPanel, BoxLayout.Y_AXIS));
        JPanel filtersBox = new JPanel(new BorderLayout());
        filtersBox.setBorder(BorderFactory.createTitledBorder("Filters"));
        filtersBox.add(filtersPanel, BorderLayout.NORTH);
        filtersBox.add(addFilterPanel, BorderLayout.SOUTH);

        JPanel centrePanel = new JPanel(new BorderLayout());
        centrePanel.add(endingTimePanel, BorderLayout.NORTH);
        centrePanel.add(filtersBox, BorderLayout.CENTER);
        add(centrePanel, BorderLayout.CENTER);

        // Run last, because it needs the combo boxes and filter panel built above.
        sieveChanged();
    }

    /**
     * Shows the sieve as it is now (after it was changed elsewhere, such as renamed).
     */
    public void sieveChanged() {
        updating = true;
        setBorder(BorderFactory.createTitledBorder("Options for " + sieve.name));
        if (searchGetterPanel != null) {
            // Filling the panel fires its listener part way through, so it is silenced meanwhile.
            searchGetterPanel.setSieveChangeListener(SieveChangeListener.NULL);
            searchGetterPanel.setFields(sieve.searchGetters.get(0));
            searchGetterPanel.setSieveChangeListener(searchGetterChangeListener);
        }
        if (ebayCategoryEntryPanel != null)
            ebayCategoryEntryPanel.setCategories(sieve.categories);
        // This fires the combo's action listener, which returns at once because updating is still
        // true.
        endingTimeComboBox.setSelectedItem(sieve.lastEndingTime);
        // Cleared before the filter rows are rebuilt, since those rows do not check the flag.
        updating = false;
        updateFiltersPanel();
    }

    /**
     * One row per filter: the seen-items filter (always there), then the sieve's own filters.
     */
    private void updateFiltersPanel() {
        // Rows are rebuilt from scratch and every filter has the listener attached again,
        // including filters added since the last rebuild.
        filtersPanel.removeAll();
        sieve.ignoreAlreadySeenFilter.changeListener = filterChangeListener;
        // The seen-items filter gets an empty label and no Remove button.
        filtersPanel.add(createFilterRow(sieve.ignoreAlreadySeenFilter, "", false));
        for (Filter filter : sieve.filters) {
            filter.changeListener = filterChangeListener;
            filtersPanel.add(createFilterRow(filter, callStaticString(filter.getClass(), "getName") + " : ", true));
        }
        filtersPanel.revalidate();
        filtersPanel.repaint();
    }

    private JPanel createFilterRow(final Filter filter, String name, boolean removable) {
        // The box starts from the filter's current on state.
        final JCheckBox onCheckBox = new JCheckBox(name, filter.isOn());
        onCheckBox.setToolTipText("Switch this filter on or off");
        onCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filter.setOn(onCheckBox.isSelected());
                filterChangeListener.sieveChanged();
            }
        });
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row.add(onCheckBox);
        row.add(filter.getUI());
        if (removable) {
            row.setToolTipText("Shows only the items where " + callStaticString(filter.getClass(), "getDescription"));
            JButton removeButton = new JButton("Remove");
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The listener is detached so later changes to the removed filter no longer
                    // save or refilter; the rows are then rebuilt and the sieve saved.
                    sieve.removeFilter(filter);
                    filter.changeListener = SieveChangeListener.NULL;
                    updateFiltersPanel();
                    filterChangeListener.sieveChanged();
                }
            });
            row.add(Box.createHorizontalStrut(5));
            row.add(removeButton);
        }
        return row;
    }

    private void addFilter(Class filterClass) {
        Filter filter;
        try {
            // Needs a no-argument constructor; any reflection failure is rethrown unchecked.
            filter = (Filter) filterClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Added to the sieve first, so the rebuild that follows shows the new row before the save
        // and refilter.
        sieve.addFilter(filter);
        updateFiltersPanel();
        filterChangeListener.sieveChanged();
    }

    /**
     * Filters give their name and description through static methods of their own class.
     */
    private static String callStaticString(Class filterClass, String methodName) {
        try {
            // The null target works because the method is static; getMethod finds only public
            // methods, and a missing method or non-String result ends in a RuntimeException.
            return (String) filterClass.getMethod(methodName).invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
