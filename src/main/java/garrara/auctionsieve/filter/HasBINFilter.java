/*
 * Keeps items that have, or lack, a Buy It Now price as the combo box says; with no text field it
 * builds its own panel instead of using createChoiceAndTextUI.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.io.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HasBINFilter extends Filter {

	private static final String[] hasOptions = { "Has", "Hasn't" };
	private JComboBox hasHasNotComboBox;
	/**
	 * Set by isValid from the combo box and read by matchesCriteria.
	 */
	private boolean hasSelected;

	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		hasHasNotComboBox = new JComboBox(hasOptions);
		// Each change of choice reaches the sieve's change listener through filterChanged.
		hasHasNotComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});

		JPanel filterPanel = new JPanel(flowLayout);
		filterPanel.add(hasHasNotComboBox);
		filterPanel.add(new JLabel("a Buy It Now price"));
		return filterPanel;
	}

	public boolean isValid() {
		// Filter.apply calls isValid before matchesCriteria, so the choice is read here; index 0
		// is "Has", and the filter is always valid.
		hasSelected = hasHasNotComboBox.getSelectedIndex() == 0;
		return true;
	}

	public boolean matchesCriteria(EbayItem i) {
		// e.g. with "Hasn't" chosen, hasSelected is false, so only items whose hasBuyItNow is
		// false match.
		return hasSelected == i.priceInfo.hasBuyItNow;
	}

	public static String getName() {
		return "Has Buy It Now";
	}

	public static String getDescription() {
		return "the item has (or has not) a Buy It Now price.";
	}

	public void populate(HBProperties p, String filterPrefix) {
		// Index 0, "Has", when nothing is saved under "hasHasnt".
		hasHasNotComboBox.setSelectedIndex(p.getProperty(filterPrefix + "hasHasnt", 0));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "hasHasnt", hasHasNotComboBox.getSelectedIndex());
	}

}
