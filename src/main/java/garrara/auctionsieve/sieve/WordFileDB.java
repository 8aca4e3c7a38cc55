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

import garrara.auctionsieve.AuctionSieve;

/**
 * Words kept in a file of a sieve, one a line (UTF-8); blank lines are passed over. A subclass
 * reads a line in addLine and gives the lines to write in getLines.
 */
public abstract class WordFileDB {

	private final String fileName;
	private final String wordsName;

	/**
	 * wordsName ("catch words") names the words in the messages about the file.
	 */
	protected WordFileDB(String fileName, String wordsName) {
		this.fileName = fileName;
		this.wordsName = wordsName;
	}

	/**
	 * Reads the file, when there is one. Subclasses call it from their constructors, once their own
	 * fields are set.
	 */
	protected void load() {
		File file = new File(fileName);
		// With no file the words stay empty, and no message is shown.
		if (!file.exists())
			return;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank or all-space lines are skipped. Other lines reach addLine untrimmed.
					if (line.trim().length() > 0)
						addLine(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("reading the " + wordsName + " from " + fileName, e);
		}
	}

	/**
	 * Adds what a line of the file (not blank) holds.
	 */
	protected abstract void addLine(String line);

	/**
	 * The lines to write, in order.
	 */
	protected abstract Collection<String> getLines();

	/**
	 * Locks the same object as the subclasses' add and remove methods, so the lines cannot change
	 * while they are written.
	 */
	public synchronized void save() {
		try {
			// Replaces the whole file. Lines end in "\n" on every platform.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
			for (String line : getLines())
				writer.print(line + "\n");
			writer.close();
			// PrintWriter keeps write errors to itself, and checkError after close is how they
			// show up here.
			if (writer.checkError())
				throw new IOException("could not write " + fileName);
		} catch (IOException e) {
			AuctionSieve.showGenericExceptionMessage("saving the " + wordsName + " to " + fileName, e);
		}
	}
}
