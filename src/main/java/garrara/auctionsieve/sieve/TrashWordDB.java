package garrara.auctionsieve.sieve;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A sieve's trash words, kept in its trash file: one word per line (UTF-8). Items whose titles hold
 * one are dropped from the results.
 */
public class TrashWordDB extends WordFileDB {

	/**
	 * Lower case, sorted. Changed only through this class, which locks on itself while doing so.
	 */
	public final Collection<String> trashWords = new TreeSet<String>();

	public TrashWordDB(String fileName) {
		super(fileName, "trash words");
		load();
	}

	protected void addLine(String line) {
		// Lines from the file are lowered too, so the set stays lower case whatever case the file
		// holds.
		trashWords.add(line.toLowerCase());
	}

	public synchronized void addTrashWord(String word) {
		trashWords.add(word.toLowerCase());
	}

	public synchronized void removeTrashWord(String word) {
		trashWords.remove(word.toLowerCase());
	}

	/**
	 * The live set itself, so the file is written in sorted order.
	 */
	protected Collection<String> getLines() {
		return trashWords;
	}
}
