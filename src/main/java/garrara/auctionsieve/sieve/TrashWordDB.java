package garrara.auctionsieve.sieve;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.TreeSet;

import garrara.auctionsieve.AuctionSieve;

/**
 * A sieve's trash words, kept in its trash file: one word per line (UTF-8). Items whose titles hold
 * one are dropped from the results.
 */
public class TrashWordDB {

	/**
	 * Lower case, sorted. Changed only through this class, which locks on itself while doing so.
	 */
	public final Collection<String> trashWords = new TreeSet<String>();
	private final String fileName;

	public TrashWordDB(String fileName) {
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
					if (line.trim().length() > 0)
						trashWords.add(line.toLowerCase());
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("reading the trash words from " + fileName, e);
		}
	}

	public synchronized void addTrashWord(String word) {
		trashWords.add(word.toLowerCase());
	}

	public synchronized void removeTrashWord(String word) {
		trashWords.remove(word.toLowerCase());
	}

	public synchronized void save() {
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
			for (String word : trashWords)
				writer.print(word + "\n");
			writer.close();
			if (writer.checkError())
				throw new IOException("could not write " + fileName);
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("saving the trash words to " + fileName, e);
		}
	}
}
