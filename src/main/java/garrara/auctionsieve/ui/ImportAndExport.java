/*
 * Moves the current sieve tab's results to and from tab-separated files through one file chooser
 * that is created on first use. Import loads an EbayItemDB from the chosen file and replaces the
 * tab's results with its items. Export copies the tab's auctions into a new EbayItemDB, writes it
 * and reports the count. Both read the current tab from the main window and stop with a message
 * when there is none.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.itemdb.EbayItemDB;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.ui.AuctionResults;
import garrara.auctionsieve.sieve.ui.SievePanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImportAndExport {
	private final FileNameExtensionFilter auctionSieveFileFilter = new FileNameExtensionFilter("AuctionSieve tsv file", "tsv");

	/**
	 * Created on first use and then reused, so later dialogs open in the directory last visited.
	 */
	private JFileChooser fileChooser;

	void importSieveResults(){
		//check if a tab is open
		SievePanel currentTab = AuctionSieve.ui.currentSievePanel;
		if (currentTab == null){
			JOptionPane.showMessageDialog(AuctionSieve.ui, "You need to have a sieve tab open");
			return;
		}
		JFileChooser fileChooser = getFileChooser();
		fileChooser.setFileFilter(auctionSieveFileFilter);
		int ret = fileChooser.showOpenDialog(AuctionSieve.ui);
		if (ret == JFileChooser.APPROVE_OPTION){
			File selectedFile = fileChooser.getSelectedFile();
			EbayItemDB eidb = new EbayItemDB(selectedFile);
			// The item set is copied into a list, so the order of the imported results follows the
			// set's iteration order.
			currentTab.setResults(new ArrayList<>(eidb.ebayItemSet), AuctionEndingTime.END_TODAY);
		}
	}

	
	
	void exportSieveResults() {
		SievePanel currentTab = AuctionSieve.ui.currentSievePanel;

		if (currentTab == null || !currentTab.hasResults()) {
			JOptionPane.showMessageDialog(AuctionSieve.ui, "No results to export");
			return;
		}

		JFileChooser fileChooser = getFileChooser();
		fileChooser.setFileFilter(auctionSieveFileFilter);
		int ret = fileChooser.showSaveDialog(AuctionSieve.ui);
	    if (ret == JFileChooser.APPROVE_OPTION) {
	        File selectedFile = fileChooser.getSelectedFile();
	        // ensure ends with .tsv
	        if (!selectedFile.getName().endsWith(".tsv"))
	        	selectedFile = new File(selectedFile.getPath() + ".tsv");
	        AuctionResults auctionResults = currentTab.auctionResults;
			EbayItemDB eidb = new EbayItemDB(selectedFile);
			eidb.ebayItemSet = new HashSet<>(auctionResults.getAllAuctions());
			eidb.writeOut();

			int count = auctionResults.getAllAuctions().size();
			// Uses the singular only for exactly one, e.g. "Exported 1 item"; zero gives "0
			// items".
			String itemsString = (count == 1? "item" : "items");
        	JOptionPane.showMessageDialog(AuctionSieve.ui, "Exported " + count + " " + itemsString + " to " + selectedFile.getName());
	    }
	}

	JFileChooser getFileChooser() {
		if (fileChooser == null)
			fileChooser = new JFileChooser();
		return fileChooser;
	}
}
