/*
 * Keeps or drops items by category, checking the item's categoryId against a set of ids read from
 * the field, with the is / isn't choice from IsIsntTextFilter.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class CategoryFilter extends IsIsntTextFilter {

	private Set<String> categoryIds;

	public JComponent createUI() {
		JTextField categoryIdsTextField = new JTextField(8);
		categoryIdsTextField.setToolTipText("One or more category ids, separated by spaces or commas");
		return createUI("Category id", categoryIdsTextField, "categoryIds");
	}

	/**
	 * Valid when at least one id is given. A country-code prefix on an id (US1234) is ignored.
	 */
	protected boolean readText(String text) {
		Set<String> ids = new HashSet<String>();
		// e.g. "US1234, 5678" splits into "US1234" and "5678"; stripping leading letters gives ids
		// 1234 and 5678, and a part of only letters is dropped.
		String[] parts = text.split("[\\s,]+");
		for (int i = 0; i < parts.length; i++) {
			String id = parts[i].replaceFirst("^[A-Za-z]+", "");
			if (id.length() > 0)
				ids.add(id);
		}
		categoryIds = ids;
		return !ids.isEmpty();
	}

	protected boolean hasText(EbayItem i) {
		// An exact string match, so "01234" and "1234" count as different ids.
		return categoryIds.contains(i.categoryId);
	}

	public static String getName() {
		return "Category";
	}

	public static String getDescription() {
		return "the item's category id is (or is not) one of the given ids.";
	}

}
