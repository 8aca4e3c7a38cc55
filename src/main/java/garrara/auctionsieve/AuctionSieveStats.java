/*
 * Collects boolean flags in one shared object, reached through the static instance field, and
 * packs them into a single integer that is reported as a decimal string.
 */
package garrara.auctionsieve;

public class AuctionSieveStats {
	public static AuctionSieveStats instance = new AuctionSieveStats();
	
	public boolean displayedOptionsDialog;
	public boolean mrj31;
	public boolean winnt;
	public boolean jvmother;
	public boolean desktopOpen;
	public boolean desktopBrowse;
	public boolean nbsp;
	public boolean titleZeroLength;
	public boolean scrapeItem2008;
	public boolean scrapeItemOld;
	public boolean matchedItem12;
	public boolean matchedItem9;

	/**
	 * Each set flag ORs in its own fixed bit, so the order of the lines does not matter; e.g.
	 * displayedOptionsDialog and winnt alone give 0x0001 | 0x0400 = 1025, returned as "1025".
	 */
	public String getStatsBitString() {
		int bits = 0;
		
		bits |= displayedOptionsDialog ? 0x0001 : 0;
		bits |= matchedItem9           ? 0x0002 : 0;
		bits |= mrj31                  ? 0x0010 : 0;
		
		bits |= winnt                  ? 0x0400 : 0;
		bits |= jvmother               ? 0x0800 : 0;
		
		bits |= desktopOpen            ? 0x80000 : 0;
		bits |= desktopBrowse          ? 0x100000 : 0;
		
		bits |= nbsp                   ? 0x0200000 : 0;
		bits |= titleZeroLength        ? 0x0400000 : 0;
		
		bits |= scrapeItem2008         ? 0x2000000 : 0;
		bits |= scrapeItemOld          ? 0x4000000 : 0;
		
		// 0x40000000 is the highest bit used, so the sign bit is never set and the result is never
		// negative.
		bits |= matchedItem12          ? 0x40000000 : 0;
		
		return Integer.toString(bits);
	}
}
