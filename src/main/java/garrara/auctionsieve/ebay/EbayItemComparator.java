package garrara.auctionsieve.ebay;

import java.util.Comparator;

/**
 * Comparators for sorting items: by id, and one for each sortable results column, built on
 * EbayItem's compare methods. Descending reverses the ascending order.
 */
public class EbayItemComparator {

	/**
	 * A single shared instance is enough because the comparator holds no state.
	 */
	private static final Comparator<EbayItem> ID_COMPARATOR = new Comparator<EbayItem>() {
		public int compare(EbayItem item1, EbayItem item2) {
			// ids are digit strings: a shorter one is the smaller number
			if (item1.id.length() != item2.id.length())
				return item1.id.length() - item2.id.length();
			// Ids of equal length compare as numbers do when compared as strings: "1234" comes
			// before "1299".
			return item1.id.compareTo(item2.id);
		}
	};

	public static Comparator<EbayItem> getIDComparator() {
		return ID_COMPARATOR;
	}

	/**
	 * Items with pictures after those without; within a group, titles stay A to Z in both
	 * directions.
	 */
	public static Comparator<EbayItem> getPictureComparator(final boolean ascending) {
		return new Comparator<EbayItem>() {
			public int compare(EbayItem item1, EbayItem item2) {
				// The flag tells compareImageTo which way the result will face. After the negation
				// below, titles still come A to Z.
				if (ascending)
					return item1.compareImageTo(item2, true);
				return -item1.compareImageTo(item2, false);
			}
		};
	}

	public static Comparator<EbayItem> getTitleComparator(final boolean ascending) {
		return new Comparator<EbayItem>() {
			public int compare(EbayItem item1, EbayItem item2) {
				int result = item1.compareTitleTo(item2);
				// Negating reverses the order. The compare methods must not return
				// Integer.MIN_VALUE, whose negation is itself.
				return ascending ? result : -result;
			}
		};
	}

	public static Comparator<EbayItem> getPriceComparator(final boolean ascending) {
		return new Comparator<EbayItem>() {
			public int compare(EbayItem item1, EbayItem item2) {
				int result = item1.comparePriceTo(item2);
				return ascending ? result : -result;
			}
		};
	}

	public static Comparator<EbayItem> getBidsComparator(final boolean ascending) {
		return new Comparator<EbayItem>() {
			public int compare(EbayItem item1, EbayItem item2) {
				int result = item1.compareBidsTo(item2);
				return ascending ? result : -result;
			}
		};
	}

	public static Comparator<EbayItem> getEndingTimeComparator(final boolean ascending) {
		return new Comparator<EbayItem>() {
			public int compare(EbayItem item1, EbayItem item2) {
				int result = item1.compareEndingTimeTo(item2);
				return ascending ? result : -result;
			}
		};
	}
}
