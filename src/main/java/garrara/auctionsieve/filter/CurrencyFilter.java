package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.PriceInfo;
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

public class CurrencyFilter extends Filter {

	private static final String[] isOptions = { "is", "isn't" };
	private JComboBox isIsNotComboBox;
	private JTextField currencyTextField;
	private boolean isSelected;
	private String currency;

	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		isIsNotComboBox = new JComboBox(isOptions);
		isIsNotComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});
		currencyTextField = new JTextField(4);
		currencyTextField.setToolTipText("The currency as the prices show it, such as $, £ or EUR");
		currencyTextField.getDocument().addDocumentListener(new DocumentListener() {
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
		filterPanel.add(new JLabel("Currency"));
		filterPanel.add(isIsNotComboBox);
		filterPanel.add(currencyTextField);
		return filterPanel;
	}

	/**
	 * Valid when a currency is given.
	 */
	public boolean isValid() {
		isSelected = isIsNotComboBox.getSelectedIndex() == 0;
		currency = currencyTextField.getText().trim();
		return currency.length() > 0;
	}

	/**
	 * The currency is what comes before the digits of the price (of the Buy It Now price when the
	 * item is not an auction); case and spaces do not count.
	 */
	public boolean matchesCriteria(EbayItem i) {
		PriceInfo priceInfo = i.priceInfo;
		String itemCurrency = priceInfo.isAnAuction() ? priceInfo.currencyPrefix : PriceInfo.getCurrencyPrefix(priceInfo.buyItNowPrice);
		return isSelected == itemCurrency.trim().equalsIgnoreCase(currency);
	}

	public static String getName() {
		return "Currency";
	}

	public static String getDescription() {
		return "the item's price is (or is not) in the given currency, such as $, £ or EUR.";
	}

	public void populate(HBProperties p, String filterPrefix) {
		isIsNotComboBox.setSelectedIndex(p.getProperty(filterPrefix + "isIsnt", 0));
		currencyTextField.setText(p.getProperty(filterPrefix + "currency", ""));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "isIsnt", isIsNotComboBox.getSelectedIndex());
		p.setProperty(filterPrefix + "currency", currencyTextField.getText());
	}

}
