package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.io.HBProperties;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CategoryFilter extends Filter {

	private static final String[] isOptions = { "is", "isn't" };
	private JComboBox isIsNotComboBox;
	private JTextField categoryIdsTextField;
	private boolean isSelected;
	private Set<String> categoryIds;

	public JComponent createUI() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(5);
		isIsNotComboBox = new JComboBox(isOptions);
		isIsNotComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterChanged();
			}
		});
		categoryIdsTextField = new JTextField(8);
		categoryIdsTextField.setToolTipText("One or more category ids, separated by spaces or commas");
		categoryIdsTextField.getDocument().addDocumentListener(new DocumentListener() {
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
		filterPanel.add(new JLabel("Category id"));
		filterPanel.add(isIsNotComboBox);
		filterPanel.add(categoryIdsTextField);
		return filterPanel;
	}

	/**
	 * Valid when at least one id is given. A country-code prefix on an id (US1234) is ignored.
	 */
	public boolean isValid() {
		isSelected = isIsNotComboBox.getSelectedIndex() == 0;
		Set<String> ids = new HashSet<String>();
		String[] parts = categoryIdsTextField.getText().trim().split("[\\s,]+");
		for (int i = 0; i < parts.length; i++) {
			String id = parts[i].replaceFirst("^[A-Za-z]+", "");
			if (id.length() > 0)
				ids.add(id);
		}
		categoryIds = ids;
		return !ids.isEmpty();
	}

	public boolean matchesCriteria(EbayItem i) {
		return isSelected == categoryIds.contains(i.categoryId);
	}

	public static String getName() {
		return "Category";
	}

	public static String getDescription() {
		return "the item's category id is (or is not) one of the given ids.";
	}

	public void populate(HBProperties p, String filterPrefix) {
		isIsNotComboBox.setSelectedIndex(p.getProperty(filterPrefix + "isIsnt", 0));
		categoryIdsTextField.setText(p.getProperty(filterPrefix + "categoryIds", ""));
	}

	public void save(HBProperties p, String filterPrefix) {
		p.setProperty(filterPrefix + "isIsnt", isIsNotComboBox.getSelectedIndex());
		p.setProperty(filterPrefix + "categoryIds", categoryIdsTextField.getText());
	}

}
