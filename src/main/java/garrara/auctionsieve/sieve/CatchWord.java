package garrara.auctionsieve.sieve;

/**
 * A word whose presence in a title catches the item; in the results it is the header row of the
 * items it caught. An item goes under the highest-weight catch word its title holds.
 */
public class CatchWord {

	/**
	 * The weight for words added without one, or saved with one that is not a number.
	 */
	public static final int DEFAULT_WEIGHT = 1;

	public String word;
	public int weight;

	public CatchWord(String word, int weight) {
		this.word = word;
		this.weight = weight;
	}

	public String toString() {
		return word;
	}
}
