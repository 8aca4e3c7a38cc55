package garrara.auctionsieve.sieve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import garrara.auctionsieve.AuctionSieve;

/**
 * A sieve's catch words, kept in its catch file: one "word&lt;TAB&gt;weight" per line (UTF-8). Words
 * are lower case.
 */
public class CatchWordDB {

	private final String fileName;
	private final ArrayList<CatchWord> catchWords = new ArrayList<CatchWord>();

	public CatchWordDB(String fileName) {
		this.fileName = fileName;
		load();
	}

	private void load() {
		File file = new File(fileName);
		if (!file.exists())
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() == 0)
						continue;
					String word = line;
					int weight = CatchWord.DEFAULT_WEIGHT;
					int tab = line.lastIndexOf('\t');
					if (tab != -1) {
						word = line.substring(0, tab);
						try {
							weight = Integer.parseInt(line.substring(tab + 1).trim());
						} catch (NumberFormatException e) {
						}
					}
					word = word.toLowerCase();
					if (word.trim().length() > 0 && getKeywordFromValue(word) == null)
						catchWords.add(new CatchWord(word, weight));
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("reading the catch words from " + fileName, e);
		}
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

	public synchronized void save() {
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
			for (CatchWord catchWord : getCatchWords())
				writer.print(catchWord.word + "\t" + catchWord.weight + "\n");
			writer.close();
			if (writer.checkError())
				throw new IOException("could not write " + fileName);
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("saving the catch words to " + fileName, e);
		}
	}
}
