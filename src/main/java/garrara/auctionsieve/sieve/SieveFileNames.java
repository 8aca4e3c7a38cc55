package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieveOptions;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of a sieve's four files in AuctionSieveOptions.sieveStorageDir, all made from one
 * file-name prefix: PREFIX-info.properties, PREFIX-catch.txt, PREFIX-trash.txt and PREFIX-seen.txt.
 * The prefix never changes when the sieve is renamed; the options keep it for the open tabs.
 */
public class SieveFileNames {

	public static final String INFO_SUFFIX = "-info.properties";
	private static final String CATCH_SUFFIX = "-catch.txt";
	private static final String TRASH_SUFFIX = "-trash.txt";
	private static final String SEEN_SUFFIX = "-seen.txt";

	/**
	 * Prefixes handed out in this run, so two new sieves not yet saved never share one.
	 */
	private static final Set<String> prefixesGiven = new HashSet<String>();

	private final String fileNamePrefix;

	/**
	 * @param fileName an info file name when isInfoFileName (any folder part is ignored), else
	 *            the file-name prefix itself
	 */
	public SieveFileNames(String fileName, boolean isInfoFileName) {
		if (isInfoFileName) {
			// Only the last part of the path is kept, so "dir/lamp-info.properties" gives the
			// prefix "lamp". A name without the suffix is kept whole.
			String name = new File(fileName).getName();
			if (name.endsWith(INFO_SUFFIX))
				name = name.substring(0, name.length() - INFO_SUFFIX.length());
			fileNamePrefix = name;
		} else {
			fileNamePrefix = fileName;
		}
	}

	/**
	 * A prefix made from the sieve's name (letters and digits), numbered when already used.
	 */
	static synchronized SieveFileNames createUnique(String sieveName) {
		// Lower case with only a-z and 0-9 left: "Brass Lamps!" gives "brasslamps". It is cut to
		// 20 characters, and becomes "sieve" when nothing is left.
		String base = sieveName == null ? "" : sieveName.toLowerCase().replaceAll("[^a-z0-9]", "");
		if (base.length() > 20)
			base = base.substring(0, 20);
		if (base.length() == 0)
			base = "sieve";
		String prefix = base;
		int number = 1;
		SieveFileNames names = new SieveFileNames(prefix, false);
		// Numbering starts at 2: "lamp", then "lamp2", "lamp3" and so on. A prefix is passed over
		// if it was handed out in this run or if any of its four files exists.
		while (prefixesGiven.contains(prefix) || names.anyFileExists()) {
			number++;
			prefix = base + number;
			names = new SieveFileNames(prefix, false);
		}
		prefixesGiven.add(prefix);
		return names;
	}

	private boolean anyFileExists() {
		return new File(getInfoFileName()).exists() || new File(getCatchFileName()).exists()
				|| new File(getTrashFileName()).exists() || new File(getSeenFileName()).exists();
	}

	static boolean isInfoFileName(String fileName) {
		// A file named only "-info.properties" would give an empty prefix, so it does not count.
		return fileName.endsWith(INFO_SUFFIX) && fileName.length() > INFO_SUFFIX.length();
	}

	private String inStorageDir(String suffix) {
		// The storage folder is read from the options on every call, so changing it moves all four
		// names.
		return new File(AuctionSieveOptions.getInstance().sieveStorageDir, fileNamePrefix + suffix).getPath();
	}

	public String getFileNamePrefix() {
		return fileNamePrefix;
	}

	public String getInfoFileName() {
		return inStorageDir(INFO_SUFFIX);
	}

	public String getCatchFileName() {
		return inStorageDir(CATCH_SUFFIX);
	}

	public String getTrashFileName() {
		return inStorageDir(TRASH_SUFFIX);
	}

	public String getSeenFileName() {
		return inStorageDir(SEEN_SUFFIX);
	}
}
