/*
 * Filter that keeps items depending on whether they are auctions, with an Is / Isn't combo box.
 * createUI has to run first, because populate, save and isValid use the combo box it creates.
 * isValid copies the selection into isSelected, and matchesCriteria compares that against each
 * item.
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

public class IsAuctionFilter extends Filter {

	private static final String[] isOptions = { "Is", "Isn't" };
	/**
	 * Index 0 is "Is" and index 1 is "Isn't". That index is what gets saved.
	 */
	private JComboBox isIsNotComboBox;
	private boolean isSelected;

	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		isIsNotComboBox = new JComboBox(isOptions);
		// Any change to the selection calls filterChanged.
		isIsNotComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});

		JPanel filterPanel = new JPanel(flowLayout);
		filterPanel.add(isIsNotComboBox);
		filterPanel.add(new JLabel("an auction"));
		return filterPanel;
	}

	public boolean isValid() {
		// The selection is cached here, so matchesCriteria sees the choice as of the last isValid
		// call.
		isSelected = isIsNotComboBox.getSelectedIndex() == 0;
		return true;
	}

	public boolean matchesCriteria(EbayItem i) {
		// For example, with "Isn't" selected isSelected is false, so only items whose isAnAuction
		// is false match.
		return isSelected == i.priceInfo.isAnAuction();
	}

	public static String getName() {
		return "Is an Auction";
	}

	public static String getDescription() {
		return "the item is (or is not) an auction (regardless of whether a Buy It Now price has been specified).";
	}
	
	public void populate(HBProperties p, String filterPrefix) {
		// A missing key selects index 0, "Is".
		isIsNotComboBox.setSelectedIndex(p.getProperty(filterPrefix + "isIsnt",0));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "isIsnt", isIsNotComboBox.getSelectedIndex());
	}

}
