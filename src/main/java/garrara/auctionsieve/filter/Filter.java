package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveChangeListener;
import garrara.io.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A rule that keeps or drops retrieved items, with a small UI to set it. Each subclass also has
 * static getName() and getDescription(), read by reflection on FilterFactory.filterClasses.
 * The base constructor builds the UI, so subclass fields set by createUI must have no
 * initialisers (they would overwrite what createUI made).
 */
public abstract class Filter {

	/**
	 * This filter is never valid, so apply never drops an item. It still builds a UI, an empty
	 * panel.
	 */
	public static final Filter NULL_FILTER = new Filter() {
		public JComponent createUI() {
			return new JPanel();
		}

		public boolean isValid() {
			return false;
		}
	};

	protected Sieve sieve;
	/** Told when the user changes the filter; the sieve tab sets it. */
	public SieveChangeListener changeListener = SieveChangeListener.NULL;
	private boolean on = true;
	/**
	 * The component is built once per filter, and getUI always returns the same one.
	 */
	private final JComponent ui;

	protected Filter() {
		// This runs before the subclass's field initialisers and constructor body. createUI may
		// set subclass fields but must not rely on them.
		ui = createUI();
	}

	public abstract JComponent createUI();

	/**
	 * A row of the given components, left to right, as the filters lay out their UI.
	 */
	protected static JPanel createFilterPanel(JComponent... components) {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		JPanel filterPanel = new JPanel(flowLayout);
		for (JComponent component : components)
			filterPanel.add(component);
		return filterPanel;
	}

	/**
	 * A row of a label, a combo box of choices and a text field; a change to the combo box or the
	 * field calls filterChanged.
	 */
	protected JPanel createChoiceAndTextUI(String label, JComboBox comboBox, JTextField textField) {
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});
		// Every insert or delete calls filterChanged, even while the typed text is not yet valid.
		textField.getDocument().addDocumentListener(new DocumentListener() {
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
		return createFilterPanel(new JLabel(label), comboBox, textField);
	}

	public JComponent getUI() {
		return ui;
	}

	public void setSieve(Sieve sieve) {
		this.sieve = sieve;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public boolean isOn() {
		return on;
	}

	public void filterChanged() {
		// changeListener starts as SieveChangeListener.NULL rather than null, so a change before
		// the sieve tab sets a listener does not fail.
		changeListener.sieveChanged();
	}

	/**
	 * Whether the UI holds a usable setting; an invalid filter is not applied. Subclasses read
	 * their UI here, so it runs before matchesCriteria.
	 */
	public boolean isValid() {
		return true;
	}

	public boolean matchesCriteria(EbayItem item) {
		return true;
	}

	/**
	 * Removes the items that fail matchesCriteria, when the filter is on and valid.
	 */
	public void apply(ArrayList finalResults) {
		// isValid must run first because it reads the UI into the fields matchesCriteria uses.
		if (!isOn() || !isValid())
			return;
		// Entries that are not an EbayItem are always left in the list.
		for (Iterator iterator = finalResults.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			// Removing through the iterator keeps the loop going. finalResults.remove here would
			// throw ConcurrentModificationException.
			if (object instanceof EbayItem && !matchesCriteria((EbayItem) object))
				iterator.remove();
		}
	}

	/**
	 * Reads the filter's own settings (FilterFactory has read type and isOn).
	 */
	public void populate(HBProperties p, String filterPrefix) {
	}

	/**
	 * Writes the filter's own settings (the sieve writes type and isOn).
	 */
	public void save(HBProperties p, String filterPrefix) {
	}
}
