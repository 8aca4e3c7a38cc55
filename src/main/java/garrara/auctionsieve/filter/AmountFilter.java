package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.io.HBProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Compares a number of the item (a price, a count of bids) with an amount the user gives: a label,
 * a combo box of comparisons and a field for the amount. A subclass builds its UI with
 * createMoneyUI or createUI, and says which number of the item it compares in getItemAmount.
 * The amount is one of money, in cents, unless the subclass reads it otherwise in parseAmount.
 */
public abstract class AmountFilter extends Filter {

	/** What a comparison choice means: the item's number is less than, more than or the amount. */
	protected static final int LESS = 0;
	protected static final int MORE = 1;
	protected static final int EXACTLY = 2;

	/**
	 * Combo box index i means moneyComparisons[i]: 0 is "less than" (LESS) and 1 is "more than"
	 * (MORE).
	 */
	private static final String[] moneyComparisonOptions = { "less than", "more than" };
	private static final int[] moneyComparisons = { LESS, MORE };
	private JComboBox comparisonComboBox;
	private JTextField amountTextField;
	private int[] comparisons;
	private String amountKey;
	private String defaultAmount;
	private int comparison;
	/**
	 * The amount is in cents for money, or a plain count for subclasses that override parseAmount.
	 * isValid sets it and matchesCriteria reads it.
	 */
	private long amount;

	/**
	 * The UI for an amount of money: "label is less than / more than" and a field for an amount
	 * such as 12.50, saved under "amount".
	 */
	protected JPanel createMoneyUI(String label) {
		JTextField moneyTextField = new JTextField(6);
		moneyTextField.setToolTipText("An amount such as 12.50, in the items' own currency");
		return createUI(label + " is", moneyComparisonOptions, moneyComparisons, moneyTextField, "amount");
	}

	/**
	 * The label, the comparison combo box and the amount field. comparisons says what each of
	 * comparisonOptions means (LESS, MORE or EXACTLY). The field's text is saved under amountKey;
	 * the text it starts with is what populate sets when none was saved.
	 */
	protected JPanel createUI(String label, String[] comparisonOptions, int[] comparisons, JTextField amountTextField, String amountKey) {
		this.comparisons = comparisons;
		this.amountTextField = amountTextField;
		this.amountKey = amountKey;
		// The text is taken before populate can change it, so an unsaved filter gets the field's
		// initial text back, e.g. "0" for bids.
		defaultAmount = amountTextField.getText();
		comparisonComboBox = new JComboBox(comparisonOptions);
		return createChoiceAndTextUI(label, comparisonComboBox, amountTextField);
	}

	/**
	 * Valid when parseAmount reads the field.
	 */
	public boolean isValid() {
		// comparison and amount change only here. matchesCriteria uses whatever the last isValid
		// read, and the comparison is read even when the amount is rejected.
		comparison = comparisons[comparisonComboBox.getSelectedIndex()];
		try {
			amount = parseAmount(amountTextField.getText().trim());
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * The amount the field's trimmed text gives; throws NumberFormatException when it gives none.
	 * Here an amount of money of 0 or more, such as 12 or 12.50, in cents.
	 */
	protected long parseAmount(String text) {
		// BigDecimal keeps 12.10 exact as 1210 cents. It also accepts "1E2" (100), and throws
		// NumberFormatException on "" or "12,50".
		BigDecimal money = new BigDecimal(text);
		if (money.signum() < 0)
			throw new NumberFormatException("an amount below 0: " + text);
		// A third decimal rounds half up: 12.505 gives 1251 cents and 0.004 gives 0.
		return money.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	public boolean matchesCriteria(EbayItem i) {
		long itemAmount = getItemAmount(i);
		switch (comparison) {
		case LESS:
			return itemAmount < amount;
		case MORE:
			return itemAmount > amount;
		// EXACTLY, or any other value, means equal.
		default:
			return itemAmount == amount;
		}
	}

	/**
	 * The number of the item that is compared with the amount.
	 */
	protected abstract long getItemAmount(EbayItem i);

	public void populate(HBProperties p, String filterPrefix) {
		// With nothing saved, the first comparison is selected.
		comparisonComboBox.setSelectedIndex(p.getProperty(filterPrefix + "comparison", 0));
		amountTextField.setText(p.getProperty(filterPrefix + amountKey, defaultAmount));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "comparison", comparisonComboBox.getSelectedIndex());
		// The raw text is saved, not the parsed amount, so an entry that is not valid comes back
		// exactly as typed.
		p.setProperty(filterPrefix + amountKey, amountTextField.getText());
	}

}
