package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.io.HBProperties;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Keeps the items whose text (a category id, a currency) is, or isn't, the one the user gives: a
 * label, an is / isn't combo box and a text field. A subclass builds its UI with createUI, reads
 * the field in readText and says in hasText whether an item has that text.
 */
public abstract class IsIsntTextFilter extends Filter {

	/**
	 * Index 0, "is", keeps items that have the text. Index 1, "isn't", keeps items that do not.
	 */
	private static final String[] isOptions = { "is", "isn't" };
	private JComboBox isIsNotComboBox;
	private JTextField textField;
	private String textKey;
	private boolean isSelected;

	/**
	 * The label, the is / isn't combo box and the text field, whose text is saved under textKey.
	 */
	protected JPanel createUI(String label, JTextField textField, String textKey) {
		this.textField = textField;
		this.textKey = textKey;
		isIsNotComboBox = new JComboBox(isOptions);
		return createChoiceAndTextUI(label, isIsNotComboBox, textField);
	}

	public boolean isValid() {
		// The choice is read before readText, so it is set even when the text is rejected.
		isSelected = isIsNotComboBox.getSelectedIndex() == 0;
		// readText gets the text trimmed, so it never sees surrounding spaces. Deciding whether an
		// empty text is enough is left to readText.
		return readText(textField.getText().trim());
	}

	/**
	 * Reads the field's trimmed text; false when it gives nothing to compare with.
	 */
	protected abstract boolean readText(String text);

	public boolean matchesCriteria(EbayItem i) {
		// With "isn't", an item is kept exactly when hasText is false.
		return isSelected == hasText(i);
	}

	/**
	 * Whether the item has the text readText read.
	 */
	protected abstract boolean hasText(EbayItem i);

	public void populate(HBProperties p, String filterPrefix) {
		isIsNotComboBox.setSelectedIndex(p.getProperty(filterPrefix + "isIsnt", 0));
		// With nothing saved, the text is empty. CategoryFilter and CurrencyFilter both reject it,
		// so the filter stays invalid until text is typed.
		textField.setText(p.getProperty(filterPrefix + textKey, ""));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "isIsnt", isIsNotComboBox.getSelectedIndex());
		// The field's text is saved untrimmed, as typed.
		p.setProperty(filterPrefix + textKey, textField.getText());
	}

}
