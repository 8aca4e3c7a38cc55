package garrara.auctionsieve.sieve.ui;

/**
 * The retrieval state of a sieve tab, shown by the colour of the tab's title.
 */
public enum SieveTabStatus {
    /**
     * Declared in the order a tab goes through, from nothing retrieved to retrieval finished.
     */
    EMPTY,
    RETRIEVING,
    FINISHED_RETRIEVING
}
