package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Every sieve in the storage folder, sorted by name. Loaded on first use.
 */
public class SieveList {

	private static SieveList instance;

	private final ArrayList<Sieve> sieves = new ArrayList<Sieve>();

	/**
	 * A sieve that fails to load is reported and left out, and the others still load. The list is
	 * then sorted by Sieve's natural order.
	 */
	private SieveList() {
		String[] infoFilenames = getSieveInfoFilenames();
		for (int i = 0; i < infoFilenames.length; i++) {
			try {
				sieves.add(Sieve.load(new SieveFileNames(infoFilenames[i], true)));
			} catch (IOException e) {
				AuctionSieve.showGenericExceptionMessage("loading the sieve " + infoFilenames[i], e);
			}
		}
		Collections.sort(sieves);
	}

	/**
	 * Synchronized so that two first callers cannot each build and load a list.
	 */
	public static synchronized SieveList getInstance() {
		if (instance == null)
			instance = new SieveList();
		return instance;
	}

	/**
	 * The names (without folder) of the sieve info files in AuctionSieveOptions.sieveStorageDir,
	 * sorted.
	 */
	public static String[] getSieveInfoFilenames() {
		// File.list gives null when the folder is missing or cannot be read, which ends in an
		// empty array.
		String[] names = new File(AuctionSieveOptions.getInstance().sieveStorageDir).list();
		ArrayList<String> infoFilenames = new ArrayList<String>();
		if (names != null) {
			// Sorted before filtering, so the sieves load in file-name order.
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				if (SieveFileNames.isInfoFileName(names[i]))
					infoFilenames.add(names[i]);
			}
		}
		return infoFilenames.toArray(new String[infoFilenames.size()]);
	}

	/**
	 * A copy of the list, sorted by name.
	 */
	public synchronized ArrayList<Sieve> getSieves() {
		return new ArrayList<Sieve>(sieves);
	}

	/**
	 * The first sieve with this name, or null.
	 */
	public synchronized Sieve getSieve(String name) {
		// Names match exactly, case included.
		for (Sieve sieve : sieves)
			if (sieve.name.equals(name))
				return sieve;
		return null;
	}

	/**
	 * The sieve whose files use this prefix, or null.
	 */
	public synchronized Sieve getSieveFromFileName(String fileNamePrefix) {
		for (Sieve sieve : sieves)
			if (sieve.sieveFileNames.getFileNamePrefix().equals(fileNamePrefix))
				return sieve;
		return null;
	}

	public synchronized void newSieveCreated(Sieve sieve) {
		// A sieve already in the list (by equals) is not added again. The list is resorted either
		// way.
		if (!sieves.contains(sieve))
			sieves.add(sieve);
		Collections.sort(sieves);
	}

	public synchronized void sieveDeleted(Sieve sieve) {
		sieves.remove(sieve);
	}

	/**
	 * Resorts the list after a rename, since the order follows the sieves.
	 */
	public synchronized void sieveNameChanged() {
		Collections.sort(sieves);
	}
}
