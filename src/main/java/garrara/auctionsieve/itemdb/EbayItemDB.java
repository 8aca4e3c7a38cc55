/*
 * Holds a set of eBay items that is loaded from a 14-column tab-separated file when the object is
 * built and saved back by writeOut. Bad lines are counted: the first one shows a dialog and the
 * rest are summed up after loading. Saving writes a temp file, keeps the previous file as ".bak"
 * and moves the temp file into place. The protected constructor starts the file with a version
 * line, and the File constructor starts it with a column header row.
 */
package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayItemComparator;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.io.BadLineException;
import garrara.io.TSVFile;
import garrara.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EbayItemDB {
	/**
	 * A synchronized set that initialise replaces with a new one, so loading always starts empty.
	 */
	public Set<EbayItem> ebayItemSet;
	private final String filename, fullPath;
	private static final String VERSION_LABEL = "VERSION";
	private int errorCount;
	private Throwable lastException;
	/**
	 * Set only by the protected constructor. It chooses a bare version line instead of a header
	 * row as the first line written.
	 */
	private boolean isWatchlistOrPriceHistory;
	
	
	protected EbayItemDB(String filename) {
		this.filename = filename;
		this.fullPath = AuctionSieveOptions.instance.sieveStorageDir + filename;
		this.isWatchlistOrPriceHistory=true;
		initialise();
	}
	
	public EbayItemDB(File f) {
		this.filename = f.getName();
		this.fullPath = f.getPath();
		initialise();
	}

	private synchronized void initialise() {
		this.ebayItemSet = Collections.synchronizedSet(new HashSet<EbayItem>());
		// A missing file leaves the set empty and shows no error.
		if (new File(fullPath).exists()) {
			this.errorCount=0;
			// Each line is read as 14 fields, in the order that writeOutTo writes them.
			TSVFile tsvFile = new TSVFile(fullPath, 14);
			String[] fields = getNextLineFields(tsvFile);
			EbayItem i;
			while (fields != null) {
				i = new EbayItem();
				try {
					i.id = StringUtils.ensureNotNull(fields[0]);
					// The id must be non-blank and parse as a long. For example "12a", or a number
					// beyond the long range, rejects the whole line.
					if (i.id.length() == 0) {
						throw new BadLineException("Item id is blank");
					}
					try {
						Long.parseLong(i.id);
					} catch (NumberFormatException e) {
						throw new BadLineException("Item id is not a number");
					}
					i.categoryId = StringUtils.ensureNotNull(fields[1]);
					i.setTitle(fields[2]);
					i.priceInfo.setPrice(fields[3]);
					String bin = fields[4];
					// An empty Buy It Now column leaves the Buy It Now price unset.
					if (bin.length() != 0) {
						i.priceInfo.setBuyItNowPrice(bin);
					}
					i.setBids(fields[5]);
			
					try {
						// An ending time that will not parse is stored as the unknown constant,
						// and the line is kept.
						i.setEndingTimeInMillis(Long.parseLong(fields[6]));
					} catch (NumberFormatException e) {
						i.setEndingTimeInMillis(EbayItem.ENDING_TIME_UNKNOWN);
					}
					// Boolean.valueOf gives true only for "true" in any case. Any other text gives
					// false.
					i.hasPicture=Boolean.valueOf(fields[7]);
					i.isDefaultPicture=Boolean.valueOf(fields[8]);
					i.setHighBidder(fields[9]);
					i.setSeller(fields[10]);
					i.ebaySite = EbaySite.get(fields[11]);
					try {
						i.setLastUpdated(Long.parseLong(fields[12]));
					} catch (NumberFormatException e) {
						i.setLastUpdated(EbayItem.LAST_UPDATED_UNKNOWN);
					}
					i.doneFinalScrape=Boolean.valueOf(fields[13]);
				
					this.ebayItemSet.add(i);
				} catch (Throwable t) {
					lastException=t;
					errorCount++;
					if(errorCount == 1) {
						AuctionSieve.showGenericExceptionMessage("loading an item from the " + getDescription(), t, "Problem line <" + tsvFile.currentLineStr + ">");
					}
				}
				fields = getNextLineFields(tsvFile);
			}
			tsvFile.close();
			// With more than one bad line, one summary reports the count and the last exception.
			if(errorCount > 1) {
				AuctionSieve.showGenericExceptionMessage("loading items from the " + getDescription(), lastException, "There were " + errorCount + " lines with errors");
			}
		}
	}

	/**
	 * Keeps reading past lines that TSVFile rejects and counts each one. The loop in initialise
	 * stops at a null array.
	 */
	private String[] getNextLineFields(TSVFile tsvFile) {
		String[] fields=null;
		boolean done=false;
		while(!done) {
			try {
				fields = tsvFile.getNextLineFields();
				done=true;
			} catch (BadLineException e) {
				lastException=e;
				errorCount++;
				if(errorCount == 1) {
					AuctionSieve.showGenericExceptionMessage("loading an item from the " + getDescription(), e, "Problem line <" + tsvFile.currentLineStr + ">");
				}
			}
		}
		return fields;
	}

	/**
	 * The error dialogs include this text. Here it is empty.
	 */
	protected String getDescription() {
		return "";
	}

	//writes the data to a temp file, keeps the old file as a .bak and moves the temp file into place
	public synchronized void writeOut()   {
		File tmp;
		BufferedWriter w=null;
		try {
			// createTempFile throws IllegalArgumentException when filename is shorter than three
			// characters.
			tmp = File.createTempFile(filename, null);
			w=writeOutTo(tmp);
			File oldFile = new File(fullPath + ".bak");
			// The old backup is deleted first, so the rename to ".bak" is not blocked by an
			// existing file.
			oldFile.delete();
			File current = new File(fullPath);
			current.renameTo(oldFile);
			current = new File(fullPath);
			// Deletes the current file in case the rename to ".bak" left it in place, so the move
			// below is not blocked.
			current.delete();
			// If the rename fails, for example across file systems, the data is written a second
			// time, straight to the real path.
			if(!tmp.renameTo(current)) {
				//the temp file couldn't be moved, so write directly
				w=writeOutTo(current);
			}
		} catch(IOException e) {
			AuctionSieve.showGenericExceptionMessage("saving your watchlist or pricehistory", e, "Problem saving " + fullPath);
		} finally {
			try {
				if (w != null) {
					w.flush();
					w.close();
				}
			} catch(IOException e) {
				//we can't close the writer
			}
		}
	}

	/**
	 * Returns the writer already closed, also when a write fails; the caller's later flush and
	 * close act on a closed writer.
	 */
	private BufferedWriter writeOutTo(File f) throws IOException {
		BufferedWriter w;
		w = new BufferedWriter(new FileWriter(f));
		try {
			if(this.isWatchlistOrPriceHistory) {
				w.write(VERSION_LABEL + AuctionSieve.VERSION);
			} else {
				// Other files start with a header row that names the columns and ends with the
				// version.
				w.write(getHeader());
			}
			w.newLine();

			ArrayList<EbayItem> items;
			synchronized(ebayItemSet) {
				//copy while holding the set's lock, as traversing a synchronized collection requires it
				items=new ArrayList<EbayItem>(ebayItemSet);
			}
			//sort by the id so the output order is stable
			Collections.sort(items,EbayItemComparator.getIDComparator());
			for(EbayItem i : items) {
				// The line is built in full before anything is written. An item that throws is
				// left out whole, never half-written.
				StringBuilder line = new StringBuilder();
				try {
					appendField(line, i.id);
					appendField(line, i.categoryId);
					appendField(line, i.title);
					appendField(line, i.priceInfo.getPrice());
					appendField(line, i.priceInfo.getBuyItNowPrice());
					appendField(line, i.bids);
					appendField(line, Long.toString( i.getEndingTimeInMillis()));
					appendField(line, Boolean.valueOf(i.hasPicture).toString());
					appendField(line, Boolean.valueOf(i.isDefaultPicture).toString());
					appendField(line, i.getHighBidder());
					appendField(line, i.getSeller());
					appendField(line, i.ebaySite.getCountryCode());
					// lastUpdated is read straight from the field here, where the ending time uses
					// its getter.
					appendField(line, Long.toString(i.lastUpdated));
					appendField(line, Boolean.valueOf(i.doneFinalScrape).toString());
				} catch (Exception e) {
					AuctionSieve.showGenericExceptionMessage("saving item in your watchlist", e, "Problem item id <" + i.id + ">, title <" + i +">");
					continue;
				}
				w.write(line.toString());
				w.newLine();
			}
			w.flush();
		} finally {
			w.close();
		}
		return w;
	}

	private String getHeader() {
		StringBuilder line = new StringBuilder();
		appendField(line, "Item Id");
		appendField(line, "Category Id");
		appendField(line, "Title");
		appendField(line, "Price");
		appendField(line, "Buy It Now Price");
		appendField(line, "Bids");
		appendField(line, "Ending Time");
		appendField(line, "Has Picture");
		appendField(line, "Is Default Picture");
		appendField(line, "High Bidder");
		appendField(line, "Seller");
		appendField(line, "Country Code");
		appendField(line, "Last Updated");
		appendField(line, "Done Final Scrape");
		// The header has 15 columns, one more than the 14 item fields.
		appendField(line, VERSION_LABEL + AuctionSieve.VERSION);
		return line.toString();
	}

	private void appendField(StringBuilder line, String field) {
		// Every field, the last one included, is followed by a tab, so each line ends with a tab.
		line.append(field);
		line.append('\t');
	}

}
