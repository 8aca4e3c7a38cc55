package garrara.auctionsieve.sieve;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A sieve's catch words, kept in its catch file: one "word&lt;TAB&gt;weight" per line (UTF-8). Words
 * are lower case.
 */
public class CatchWordDB extends WordFileDB {

	private final ArrayList<CatchWord> catchWords = new ArrayList<CatchWord>();

	public CatchWordDB(String fileName) {
		super(fileName, "catch words");
		load();
	}

	protected void addLine(String line) {
		String word = line;
		int weight = CatchWord.DEFAULT_WEIGHT;
		// The last tab splits word from weight: "red car\t3" gives "red car" and 3; "red car\tx"
		// keeps the word with weight 1.
		int tab = line.lastIndexOf('\t');
		if (tab != -1) {
			word = line.substring(0, tab);
			try {
				weight = Integer.parseInt(line.substring(tab + 1).trim());
			} catch (NumberFormatException e) {
			}
		}
		word = word.toLowerCase();
		// Blank words are dropped, and of duplicates in the file only the first is kept.
		if (word.trim().length() > 0 && getKeywordFromValue(word) == null)
			catchWords.add(new CatchWord(word, weight));
	}

	/**
	 * The catch word with exactly this (lower-case) text, or null.
	 */
	public synchronized CatchWord getKeywordFromValue(String word) {
		for (CatchWord catchWord : catchWords)
			if (catchWord.word.equals(word))
				return catchWord;
		return null;
	}

	/**
	 * A copy of the catch words, sorted by word.
	 */
	public synchronized ArrayList<CatchWord> getCatchWords() {
		ArrayList<CatchWord> list = new ArrayList<CatchWord>(catchWords);
		// By char values; the words are lower case already.
		Collections.sort(list, new Comparator<CatchWord>() {
			public int compare(CatchWord a, CatchWord b) {
				return a.word.compareTo(b.word);
			}
		});
		return list;
	}

	/**
	 * Adds the word in lower case with the default weight; an existing one is returned as it is.
	 */
	public synchronized CatchWord addCatchWord(String word) {
		word = word.toLowerCase();
		CatchWord catchWord = getKeywordFromValue(word);
		if (catchWord == null) {
			catchWord = new CatchWord(word, CatchWord.DEFAULT_WEIGHT);
			catchWords.add(catchWord);
		}
		return catchWord;
	}

	public synchronized void removeCatchWord(CatchWord catchWord) {
		catchWords.remove(catchWord);
	}

	protected Collection<String> getLines() {
		ArrayList<String> lines = new ArrayList<String>();
		// Sorted by word, so a saved file comes out in word order whatever order it was read in.
		for (CatchWord catchWord : getCatchWords())
			lines.add(catchWord.word + "\t" + catchWord.weight);
		return lines;
	}
}
