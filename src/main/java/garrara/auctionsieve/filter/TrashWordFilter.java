/*
 * Drops items whose title holds any of the sieve's trash words; until setSieve gives it a sieve,
 * isValid is false and apply skips it.
 */
package garrara.auctionsieve.filter;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.TrashWordDB;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Every sieve has one: drops items whose titles hold one of the sieve's trash words.
 */
public class TrashWordFilter extends Filter {

	public JComponent createUI() {
		return createFilterPanel(new JLabel("Hide items with a Trash word in the title"));
	}

	public boolean isValid() {
		return sieve != null;
	}

	public boolean matchesCriteria(EbayItem i) {
		if (sieve == null)
			return true;
		TrashWordDB trashWordDB = sieve.getTrashWordDB();
		// Holds the database's lock for the whole scan, so code also synchronizing on it waits
		// until the loop ends.
		synchronized (trashWordDB) {
			for (String word : trashWordDB.trashWords) {
				// The first word found drops the item; later words are not checked.
				if (i.titleContains(word))
					return false;
			}
		}
		return true;
	}

	public static String getName() {
		return "Trash words";
	}

	public static String getDescription() {
		return "the item's title holds none of the Trash words.";
	}

}
