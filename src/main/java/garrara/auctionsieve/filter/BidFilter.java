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
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BidFilter extends Filter {

	private static final String[] comparisonOptions = { "more than", "fewer than", "exactly" };
	private JComboBox comparisonComboBox;
	private JTextField bidsTextField;
	private int comparison;
	private int bids;

	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		comparisonComboBox = new JComboBox(comparisonOptions);
		comparisonComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});
		bidsTextField = new JTextField("0", 4);
		bidsTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				filterChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				filterChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				filterChanged();
			}
		});

		JPanel filterPanel = new JPanel(flowLayout);
		filterPanel.add(new JLabel("Has"));
		filterPanel.add(comparisonComboBox);
		filterPanel.add(bidsTextField);
		filterPanel.add(new JLabel("bids"));
		return filterPanel;
	}

	/**
	 * Valid when the field holds a whole number of 0 or more.
	 */
	public boolean isValid() {
		comparison = comparisonComboBox.getSelectedIndex();
		try {
			bids = Integer.parseInt(bidsTextField.getText().trim());
		} catch (NumberFormatException e) {
			return false;
		}
		return bids >= 0;
	}

	public boolean matchesCriteria(EbayItem i) {
		switch (comparison) {
		case 0:
			return i.bidsInt > bids;
		case 1:
			return i.bidsInt < bids;
		default:
			return i.bidsInt == bids;
		}
	}

	public static String getName() {
		return "Number of Bids";
	}

	public static String getDescription() {
		return "the item has more than, fewer than or exactly the given number of bids.";
	}

	public void populate(HBProperties p, String filterPrefix) {
		comparisonComboBox.setSelectedIndex(p.getProperty(filterPrefix + "comparison", 0));
		bidsTextField.setText(p.getProperty(filterPrefix + "bids", "0"));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "comparison", comparisonComboBox.getSelectedIndex());
		p.setProperty(filterPrefix + "bids", bidsTextField.getText());
	}

}
