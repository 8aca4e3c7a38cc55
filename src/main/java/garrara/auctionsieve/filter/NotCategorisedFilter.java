package garrara.auctionsieve.filter;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Hides the items no catch word caught. The sieve does it when it groups the items under their
 * catch words (Sieve.sieveItems).
 */
public class NotCategorisedFilter extends Filter {

	public JComponent createUI() {
		// A label is all there is to set. Validity, populate and save are the Filter defaults.
		return createFilterPanel(new JLabel("Hide items not caught by a Catch Word"));
	}

	//does not remove anything from the results: the sieve leaves out the uncaught items
	public void apply(ArrayList finalResults) {
	}

	public static String getName() {
		return "Not Categorised";
	}

	public static String getDescription() {
		return "the item is caught by one of the Catch Words (items caught by none are hidden).";
	}

}
