package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.filter.Filter;
import garrara.auctionsieve.filter.FilterFactory;
import garrara.auctionsieve.filter.IgnoreAlreadySeenFilter;
import garrara.auctionsieve.filter.NotCategorisedFilter;
import garrara.auctionsieve.filter.TrashWordFilter;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.io.HBProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A saved sieve: what it retrieves (a search or categories), its catch and trash words, its filters
 * and its layout. Its info file is an HBProperties file; the word files and the seen file are plain
 * text (see CatchWordDB, TrashWordDB, recordSeenItems). sieveItems holds the sieving rule.
 */
public class Sieve implements Comparable<Sieve> {

	public String name;
	/** Space separated. */
	public String tags = "";
	public List<String> tagList;
	public ArrayList<Category> categories;
	public ArrayList<SearchGetter> searchGetters;
	public AuctionEndingTime lastEndingTime = AuctionEndingTime.GOING;
	public SieveLayoutDetails sieveLayoutDetails;
	public SieveFileNames sieveFileNames;
	/** The user's filters, in order. */
	public ArrayList<Filter> filters = new ArrayList<Filter>();
	public TrashWordFilter trashWordFilter;
	public IgnoreAlreadySeenFilter ignoreAlreadySeenFilter;

	private CatchWordDB catchWordDB;
	private TrashWordDB trashWordDB;
	private Set<String> seenIds;

	/**
	 * A new sieve with fresh file names, the layout from the options and no user filters.
	 */
	public Sieve(String name, ArrayList<Category> categories) {
		AuctionSieveOptions.getInstance();
		this.name = name;
		// Null categories become an empty list.
		this.categories = categories == null ? new ArrayList<Category>() : categories;
		searchGetters = new ArrayList<SearchGetter>();
		tagList = new ArrayList<String>();
		sieveLayoutDetails = new SieveLayoutDetails();
		sieveFileNames = SieveFileNames.createUnique(name);
		trashWordFilter = new TrashWordFilter();
		trashWordFilter.setSieve(this);
		ignoreAlreadySeenFilter = new IgnoreAlreadySeenFilter();
		ignoreAlreadySeenFilter.setSieve(this);
	}

	private Sieve(SieveFileNames sieveFileNames, HBProperties p) {
		AuctionSieveOptions.getInstance();
		this.sieveFileNames = sieveFileNames;
		// A missing name falls back to the file name prefix.
		name = p.getProperty("name", sieveFileNames.getFileNamePrefix());
		tags = p.getProperty("tags", "");
		String trimmedTags = tags.trim();
		// E.g. " a  b " gives ["a", "b"]. Arrays.asList gives a fixed-size list, unlike the
		// growable one from the other constructor.
		tagList = trimmedTags.length() == 0 ? new ArrayList<String>() : Arrays.asList(trimmedTags.split(" +"));
		categories = Category.getCategories(p.getProperty("categories", ""));
		searchGetters = new ArrayList<SearchGetter>();
		// A missing count reads as 0, so there are no search getters.
		int count = p.getProperty("searchGetters.count", 0);
		for (int i = 0; i < count; i++) {
			SearchGetter searchGetter = new SearchGetter();
			searchGetter.readFromPropertiesWithPrefix(p, "searchGetter." + i + ".");
			searchGetters.add(searchGetter);
		}
		lastEndingTime = AuctionEndingTime.get(p.getProperty("lastEndingTime", ""));
		sieveLayoutDetails = new SieveLayoutDetails();
		sieveLayoutDetails.readFromPropertiesWithPrefix(p, "layout.");

		Filter filter = readFilter(p, "trashWordFilter.");
		// A missing trash word filter, or one of another type, is replaced by a new one.
		trashWordFilter = filter instanceof TrashWordFilter ? (TrashWordFilter) filter : new TrashWordFilter();
		// The trash word filter is turned on whatever was saved.
		trashWordFilter.setOn(true);
		trashWordFilter.setSieve(this);
		filter = readFilter(p, "ignoreAlreadySeenFilter.");
		ignoreAlreadySeenFilter = filter instanceof IgnoreAlreadySeenFilter ? (IgnoreAlreadySeenFilter) filter : new IgnoreAlreadySeenFilter();
		ignoreAlreadySeenFilter.setSieve(this);

		count = p.getProperty("filters.count", 0);
		for (int i = 0; i < count; i++) {
			filter = readFilter(p, "filter." + i + ".");
			// The trash word and ignore-seen filters live in their own fields; copies found among
			// the user filters are dropped so they are not applied twice.
			if (filter != null && filter != Filter.NULL_FILTER
					&& !(filter instanceof TrashWordFilter) && !(filter instanceof IgnoreAlreadySeenFilter))
				addFilter(filter);
		}
	}

	/**
	 * Null when the type is not saved (FilterFactory needs it).
	 */
	private static Filter readFilter(HBProperties p, String prefix) {
		if (p.getProperty(prefix + "type") == null)
			return null;
		return FilterFactory.createFilter(p, prefix);
	}

	/**
	 * Reads a saved sieve from its info file.
	 */
	static Sieve load(SieveFileNames sieveFileNames) throws IOException {
		HBProperties p = new HBProperties();
		// A missing info file throws here; the stream is closed even when loading fails.
		InputStream in = new BufferedInputStream(new FileInputStream(sieveFileNames.getInfoFileName()));
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return new Sieve(sieveFileNames, p);
	}

	public synchronized CatchWordDB getCatchWordDB() {
		if (catchWordDB == null)
			catchWordDB = new CatchWordDB(sieveFileNames.getCatchFileName());
		return catchWordDB;
	}

	public synchronized TrashWordDB getTrashWordDB() {
		if (trashWordDB == null)
			trashWordDB = new TrashWordDB(sieveFileNames.getTrashFileName());
		return trashWordDB;
	}

	public boolean isSearchSieve() {
		return !searchGetters.isEmpty();
	}

	/**
	 * True for a search sieve with nothing to search for yet: a Tabs &gt; New tab sieve until a
	 * search term or category is first given, so opening it runs no empty search.
	 */
	public boolean isNewSieveFromCtrlT() {
		// A sieve with its own categories is not new.
		if (!isSearchSieve() || !categories.isEmpty())
			return false;
		for (SearchGetter searchGetter : searchGetters) {
			if (searchGetter.searchTerm.trim().length() > 0 || !searchGetter.categories.isEmpty())
				return false;
		}
		return true;
	}

	public void addFilter(Filter filter) {
		// The filter is tied to this sieve before it joins the list.
		filter.setSieve(this);
		filters.add(filter);
	}

	public void removeFilter(Filter filter) {
		filters.remove(filter);
	}

	/**
	 * Writes the info file, and the word files that have been read.
	 */
	public synchronized void save() {
		HBProperties p = new HBProperties();
		p.setPropertyWithNullCheck("name", name);
		p.setPropertyWithNullCheck("tags", tags);
		p.setPropertyWithNullCheck("categories", Category.categoryListToIdList(categories));
		// Counts are written so that loading knows how many numbered prefixes to read.
		p.setProperty("searchGetters.count", searchGetters.size());
		for (int i = 0; i < searchGetters.size(); i++)
			searchGetters.get(i).writeToPropertiesWithPrefix(p, "searchGetter." + i + ".");
		// A null ending time is not written.
		if (lastEndingTime != null)
			p.setProperty("lastEndingTime", lastEndingTime.toString());
		sieveLayoutDetails.writeToPropertiesWithPrefix(p, "layout.");
		writeFilter(p, "trashWordFilter.", trashWordFilter);
		writeFilter(p, "ignoreAlreadySeenFilter.", ignoreAlreadySeenFilter);
		// A copy, so the count and the numbered filters agree even if the list changes meanwhile.
		ArrayList<Filter> userFilters = new ArrayList<Filter>(filters);
		p.setProperty("filters.count", userFilters.size());
		for (int i = 0; i < userFilters.size(); i++)
			writeFilter(p, "filter." + i + ".", userFilters.get(i));

		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(sieveFileNames.getInfoFileName()));
			try {
				p.store(out, "AuctionSieve sieve");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed info file write is reported, and the word files are still saved.
			AuctionSieve.showGenericExceptionMessage("saving the sieve " + name, e);
		}
		// Word files never read are left as they are on disk.
		if (catchWordDB != null)
			catchWordDB.save();
		if (trashWordDB != null)
			trashWordDB.save();
	}

	private static void writeFilter(HBProperties p, String prefix, Filter filter) {
		p.setProperty(prefix + "type", filter.getClass().getName());
		p.setProperty(prefix + "isOn", filter.isOn());
		filter.save(p, prefix);
	}

	/**
	 * Removes the sieve's files.
	 */
	public synchronized void delete() {
		// Each delete's result is ignored; a missing file is no error.
		new File(sieveFileNames.getInfoFileName()).delete();
		new File(sieveFileNames.getCatchFileName()).delete();
		new File(sieveFileNames.getTrashFileName()).delete();
		new File(sieveFileNames.getSeenFileName()).delete();
	}

	/**
	 * The ids recorded in the seen file so far: a read-only copy, safe to use on another thread.
	 */
	public synchronized Set<String> getSeenIds() {
		// Copied under the lock, so later recordSeenItems calls do not change the returned set.
		return Collections.unmodifiableSet(new HashSet<String>(readSeenIds()));
	}

	private Set<String> readSeenIds() {
		// Read once and kept; later calls add to this same set in memory. A failed read keeps the
		// ids read so far and is not retried.
		if (seenIds == null) {
			seenIds = new HashSet<String>();
			File file = new File(sieveFileNames.getSeenFileName());
			if (file.exists()) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							line = line.trim();
							if (line.length() > 0)
								seenIds.add(line);
						}
					} finally {
						reader.close();
					}
				} catch (IOException e) {
					AuctionSieve.showGenericExceptionMessage("reading the items seen before from " + file, e);
				}
			}
		}
		return seenIds;
	}

	/**
	 * Adds the items' ids to the seen file (one id per line).
	 *
	 * @return the ids of these items that were in it before
	 */
	public synchronized Set<String> recordSeenItems(Collection<EbayItem> items) {
		Set<String> seen = readSeenIds();
		Set<String> seenBefore = new HashSet<String>();
		Set<String> newIds = new LinkedHashSet<String>();
		// E.g. seen holds {"1"} and the ids are "1", "2", "2", "": "1" is returned, "2" is
		// appended once, and "" is skipped.
		for (EbayItem item : items) {
			if (seen.contains(item.id)) {
				// An id repeated within this batch was not seen before; only its first time adds
				// it.
				if (!newIds.contains(item.id))
					seenBefore.add(item.id);
			} else if (item.id.length() > 0) {
				seen.add(item.id);
				newIds.add(item.id);
			}
		}
		if (!newIds.isEmpty()) {
			try {
				// Opened for appending; the set in memory is already updated, so a failed write is
				// not retried.
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(sieveFileNames.getSeenFileName(), true), "UTF-8"));
				for (String id : newIds)
					writer.print(id + "\n");
				writer.close();
				// PrintWriter swallows write errors, so checkError is the only way to learn of
				// one.
				if (writer.checkError())
					throw new IOException("could not write " + sieveFileNames.getSeenFileName());
			} catch (IOException e) {
				AuctionSieve.showGenericExceptionMessage("saving the items seen to " + sieveFileNames.getSeenFileName(), e);
			}
		}
		return seenBefore;
	}

	private static final Comparator<CatchWord> HIGHEST_WEIGHT_FIRST = new Comparator<CatchWord>() {
		public int compare(CatchWord a, CatchWord b) {
			// Compared rather than subtracted, so extreme weights cannot overflow.
			if (a.weight != b.weight)
				return a.weight > b.weight ? -1 : 1;
			return a.word.compareTo(b.word);
		}
	};

	/**
	 * The sieving rule. Drops items whose titles hold a trash word, drops the previously seen ones
	 * while the ignore-already-seen filter is on, and keeps only items that pass every user filter
	 * that is on and valid. The rows returned start with the items no catch word caught, with no
	 * header above them, unless a NotCategorisedFilter is on; then, for each catch word by weight
	 * (highest first, ties by word) that caught at least one item, the CatchWord followed by its
	 * items; an item goes under the highest-weight catch word its title holds.
	 */
	public ArrayList sieveItems(Collection<EbayItem> items, Set<String> previouslySeenIds) {
		// With no previously seen ids given, nothing is hidden even while the filter is on.
		boolean hideSeen = ignoreAlreadySeenFilter.isOn() && previouslySeenIds != null;
		ArrayList<EbayItem> kept = new ArrayList<EbayItem>();
		for (EbayItem item : items) {
			if (!trashWordFilter.matchesCriteria(item))
				continue;
			if (hideSeen && previouslySeenIds.contains(item.id))
				continue;
			kept.add(item);
		}

		boolean hideUncaught = false;
		// Each user filter in turn gets the same kept list; a copy of the filter list is walked.
		for (Filter filter : new ArrayList<Filter>(filters)) {
			filter.apply(kept);
			// Uncaught items are hidden only while a NotCategorisedFilter is both on and valid.
			if (filter instanceof NotCategorisedFilter && filter.isOn() && filter.isValid())
				hideUncaught = true;
		}

		ArrayList<CatchWord> catchWords = getCatchWordDB().getCatchWords();
		// Re-sorted by weight, so the first catch word a title holds is its highest-weight one.
		Collections.sort(catchWords, HIGHEST_WEIGHT_FIRST);
		// Linked, so the header rows keep the weight order.
		Map<CatchWord, ArrayList<EbayItem>> caught = new LinkedHashMap<CatchWord, ArrayList<EbayItem>>();
		for (CatchWord catchWord : catchWords)
			caught.put(catchWord, new ArrayList<EbayItem>());
		ArrayList<EbayItem> uncaught = new ArrayList<EbayItem>();
		for (EbayItem item : kept) {
			CatchWord catcher = null;
			for (CatchWord catchWord : catchWords) {
				// E.g. with "red" at weight 2 and "car" at 1, "red car" goes under "red" only.
				if (item.titleContains(catchWord.word)) {
					catcher = catchWord;
					break;
				}
			}
			if (catcher == null)
				uncaught.add(item);
			else
				caught.get(catcher).add(item);
		}

		ArrayList<Object> rows = new ArrayList<Object>();
		if (!hideUncaught)
			rows.addAll(uncaught);
		for (Map.Entry<CatchWord, ArrayList<EbayItem>> entry : caught.entrySet()) {
			// Catch words that caught nothing get no header row.
			if (!entry.getValue().isEmpty()) {
				rows.add(entry.getKey());
				rows.addAll(entry.getValue());
			}
		}
		return rows;
	}

	public int compareTo(Sieve other) {
		// Case-insensitive first, then case-sensitive to break ties, so "abc" and "Abc" still
		// differ and have a fixed order.
		int result = String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
		return result != 0 ? result : name.compareTo(other.name);
	}

	public String toString() {
		return name;
	}
}
