package garrara.ui;

/**
 * Told when the highlighted word changes.
 */
public interface HighlightListener {

	/**
	 * Called with the newly highlighted word each time the highlight changes.
	 */
	public void highlightChanged(String word);
}
