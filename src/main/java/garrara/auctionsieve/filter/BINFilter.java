package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.io.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BINFilter extends Filter {

	private static final String[] comparisonOptions = { "less than", "more than" };
	private JComboBox comparisonComboBox;
	private JTextField amountTextField;
	private boolean lessThanSelected;
	private long amountInCents;

	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		comparisonComboBox = new JComboBox(comparisonOptions);
		comparisonComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});
		amountTextField = new JTextField(6);
		amountTextField.setToolTipText("An amount such as 12.50, in the items' own currency");
		amountTextField.getDocument().addDocumentListener(new DocumentListener() {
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
		filterPanel.add(new JLabel("Buy It Now price" + " is"));
		filterPanel.add(comparisonComboBox);
		filterPanel.add(amountTextField);
		return filterPanel;
	}

	/**
	 * Valid when the field holds an amount of 0 or more, such as 12 or 12.50.
	 */
	public boolean isValid() {
		lessThanSelected = comparisonComboBox.getSelectedIndex() == 0;
		try {
			BigDecimal amount = new BigDecimal(amountTextField.getText().trim());
			if (amount.signum() < 0)
				return false;
			amountInCents = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public boolean matchesCriteria(EbayItem i) {
		if (!i.priceInfo.hasBuyItNow)
			return false;
		int price = i.priceInfo.buyItNowPriceInCents;
		return lessThanSelected ? price < amountInCents : price > amountInCents;
	}

	public static String getName() {
		return "Buy It Now Price";
	}

	public static String getDescription() {
		return "the item has a Buy It Now price, and it is less than or more than the given amount.";
	}

	public void populate(HBProperties p, String filterPrefix) {
		comparisonComboBox.setSelectedIndex(p.getProperty(filterPrefix + "comparison", 0));
		amountTextField.setText(p.getProperty(filterPrefix + "amount", ""));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "comparison", comparisonComboBox.getSelectedIndex());
		p.setProperty(filterPrefix + "amount", amountTextField.getText());
	}

}
