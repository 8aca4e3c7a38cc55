package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.Sieve;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * A tab's retrieved items. Making one records the items as seen by the sieve, keeping which of
 * them had been seen before.
 */
public class AuctionResults {

	private final Sieve sieve;
	private final ArrayList<EbayItem> allAuctions;
	private final Set<String> previouslySeenIds;

	public AuctionResults(Sieve sieve, ArrayList<EbayItem> items) {
		this.sieve = sieve;
		// A copy, so later changes to the caller's list do not change these results.
		this.allAuctions = new ArrayList<EbayItem>(items);
		// Seen items are recorded once, here. Each later sieving reuses this set rather than
		// recording again.
		this.previouslySeenIds = sieve.recordSeenItems(allAuctions);
	}

	/**
	 * This is the internal list, not a copy, and getSievedResults sieves whatever it holds.
	 */
	public Collection<EbayItem> getAllAuctions() {
		return allAuctions;
	}

	/**
	 * The rows to show: catch words and items, as Sieve.sieveItems gives them.
	 */
	public ArrayList getSievedResults() {
		// Sieves afresh on every call, so changed words or filters show up.
		return sieve.sieveItems(allAuctions, previouslySeenIds);
	}
}
