/*
 * Holds five layout values for one sieve's tab, seeded from the global options when constructed.
 * They are stored under keys that start with a caller-given prefix. A sieve's stored layout is
 * only read back if readFromPropertiesWithPrefix is given the same prefix that
 * writeToPropertiesWithPrefix used.
 */
package garrara.auctionsieve.sieve;

import garrara.auctionsieve.AuctionSieveOptions;
import garrara.io.HBProperties;

/**
 * The sizes and options-panel state of one sieve's tab. A new sieve starts from the options'
 * values, which AuctionSieveUI copies back from the selected sieve.
 */
public class SieveLayoutDetails {

	public boolean showSieveOptions;
	public int catchWordsPanelHeight;
	public int mainResultsPanelHeight;
	public int resultsManipulationPanelWidth;
	public int filterPanelHeight;

	public SieveLayoutDetails() {
		// The field names differ from the option names they copy: catchWordsPanelHeight comes from
		// catchAndTrashPaneDividerLocation, mainResultsPanelHeight from
		// mainAndSingleWordPaneDividerLocation, resultsManipulationPanelWidth from
		// mainAndWordPaneDividerLocation, and filterPanelHeight from leftPaneDividerLocation.
		AuctionSieveOptions options = AuctionSieveOptions.getInstance();
		showSieveOptions = options.showSieveOptions;
		catchWordsPanelHeight = options.catchAndTrashPaneDividerLocation;
		mainResultsPanelHeight = options.mainAndSingleWordPaneDividerLocation;
		resultsManipulationPanelWidth = options.mainAndWordPaneDividerLocation;
		filterPanelHeight = options.leftPaneDividerLocation;
	}

	/**
	 * Missing keys keep the current values.
	 */
	public void readFromPropertiesWithPrefix(HBProperties p, String prefix) {
		// Each current value is passed as the default, so a key missing after construction leaves
		// the options' value in place; with prefix "p." the key read here is "p.showSieveOptions".
		showSieveOptions = p.getProperty(prefix + "showSieveOptions", showSieveOptions);
		catchWordsPanelHeight = p.getProperty(prefix + "catchWordsPanelHeight", catchWordsPanelHeight);
		mainResultsPanelHeight = p.getProperty(prefix + "mainResultsPanelHeight", mainResultsPanelHeight);
		resultsManipulationPanelWidth = p.getProperty(prefix + "resultsManipulationPanelWidth", resultsManipulationPanelWidth);
		filterPanelHeight = p.getProperty(prefix + "filterPanelHeight", filterPanelHeight);
	}

	/**
	 * The key names must match those in readFromPropertiesWithPrefix exactly, or saved values come
	 * back as defaults.
	 */
	public void writeToPropertiesWithPrefix(HBProperties p, String prefix) {
		p.setProperty(prefix + "showSieveOptions", showSieveOptions);
		p.setProperty(prefix + "catchWordsPanelHeight", catchWordsPanelHeight);
		p.setProperty(prefix + "mainResultsPanelHeight", mainResultsPanelHeight);
		p.setProperty(prefix + "resultsManipulationPanelWidth", resultsManipulationPanelWidth);
		p.setProperty(prefix + "filterPanelHeight", filterPanelHeight);
	}
}
