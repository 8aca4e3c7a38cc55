package garrara.auctionsieve.sieve;

/**
 * Told when something about a sieve changed (its search, options or filters), so the tab can save
 * and refilter.
 */
public interface SieveChangeListener {

	/**
	 * A listener that ignores every change, for callers that need one but have nothing to tell.
	 */
	public static final SieveChangeListener NULL = new SieveChangeListener() {
		public void sieveChanged() {
		}
	};

	public void sieveChanged();
}
