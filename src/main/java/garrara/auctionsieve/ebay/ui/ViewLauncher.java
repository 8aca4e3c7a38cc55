/*
 * Builds the pages that open eBay items in the user's browser and starts the browser on them.
 * showSingleEbayItem either opens the item's URL directly or writes a one-item HTML page to the
 * temp directory and opens that. showMultipleEbayItems writes one page per item, or one page that
 * opens every item. Temp file names come from a counter shared by all instances. Each browser
 * launch runs on its own thread, and an IOException there is reported in an error dialog.
 */
package garrara.auctionsieve.ebay.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ui.ASUIUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

//spawns the view in the user's browser
public class ViewLauncher {
	/**
	 * Supplies the temp directory that every view file name starts with.
	 */
	final AuctionSieveEnvironment environment = AuctionSieveEnvironment.getInstance();
	/**
	 * The counter has only this many values, so after ten names a file name comes round again and
	 * the older file is overwritten.
	 */
	private static final int ROLLOVER_THRESHOLD = 10;
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	
	/**
	 * Shared by every instance so each new temp file name gets the next number; guarded by
	 * lastIndexUsedLock.
	 */
	private static int lastIndexUsed = 0;
	private static final Object lastIndexUsedLock = new Object();
	

	private void loadBrowserWithPlainUrl(EbayItem itemToView) {
		kickOffBrowser(itemToView.getURL());
	}
	
	/**
	 * For example, when the counter returns 3 the name is "<tmp>/view03.html".
	 */
	private String getNextTmpViewFileName() {
		return environment.auctionSieveTmpDir + FILE_SEPARATOR + "view0" +  getNextFileNumber() + ".html";
	}
	
	/**
	 * The sequence goes after the counter digit, so counter 4 with sequence 12 gives
	 * "viewall412.html".
	 */
	private String getNextTmpViewAllFileName(int sequence) {
		return environment.auctionSieveTmpDir + FILE_SEPARATOR + "viewall" +  getNextFileNumber() + sequence + ".html";
	}
	
	private String getNextTmpViewAllFileName() {
		return environment.auctionSieveTmpDir + FILE_SEPARATOR + "viewall" +  getNextFileNumber() + ".html";
	}

	private void showErrorMessage(IOException e) {
		String message = "There was a problem viewing the item:\n" + e.getMessage();
		JOptionPane.showMessageDialog(AuctionSieve.ui, message, "Error viewing item", JOptionPane.ERROR_MESSAGE);
	}

	//returns a number from 0 up to (but not including) ROLLOVER_THRESHOLD
	private static int getNextFileNumber() {
		synchronized (lastIndexUsedLock) {
			// The counter starts at 0, so the first call returns 1, the ninth returns 9 and the
			// tenth wraps to 0.
			lastIndexUsed = (lastIndexUsed + 1) % ROLLOVER_THRESHOLD;
			return lastIndexUsed;
		}
	}

	private void kickOffBrowserForFile(String fileNameToLoad) {
		kickOffBrowser(getUrlFromFilename(fileNameToLoad));
	}

	private String getUrlFromFilename(String fileNameToLoad) {
		if(AuctionSieveOptions.instance.useFileToURL) {
			File f = new File(fileNameToLoad);
			try {
				return f.toURI().toURL().toString();
			} catch (MalformedURLException e) {
				//this ought to be unreachable code
				throw new RuntimeException(e);
			}
			
		} else {
			return "file:///" + fileNameToLoad;
		}
	}

	/**
	 * Launching runs on a new thread in the application's thread group, so the caller does not
	 * wait for the browser.
	 */
	private void kickOffBrowser(final String url) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					ASUIUtils.launchBrowser(url);
				} catch (IOException e) {
					showErrorMessage(e);
				}
			}
		};
		Thread t = new Thread(AuctionSieve.myThreadGroup, r);
		t.start();
	}
	
	private void writeViewFileWithCatch(ArrayList<EbayItem> itemsToView, String viewFileName) {
		try {
			writeViewFile(itemsToView, viewFileName);
		} catch(IOException e) {
			AuctionSieve.showGenericExceptionMessage("trying to write a file for your browser to load", e, "Problem writing " + itemsToView.size() + " items to " + viewFileName);
		}
	}

	/**
	 * The page's script opens items 1 to n-1 in windows named by their index, then sends this
	 * window to item 0. An empty list fails at get(0).
	 */
	private void writeViewFile(ArrayList<EbayItem> itemsToView, String viewFileName)
			throws IOException {
		BufferedWriter w = new BufferedWriter(new FileWriter(viewFileName));
		try {
			writeFileLine(w,"<html><body>");
			writeFileLine(w, "<!-- saved from url=(0027)http://www.bidsifts.example -->");
			writeFileLine(w,"<script language=\"JavaScript\"><!--");
			EbayItem item;
			// The loop starts at 1 because item 0 is loaded into the page's own window. Distinct
			// window names stop each open from reusing an earlier window.
			for(int i=1; i < itemsToView.size();i++) {
				item = itemsToView.get(i);
				writeFileLine(w, "window" + i + " = window.open('" + item.getURL() + "', 'messageWindow" + i + "');");
			}
			item = itemsToView.get(0);
			writeFileLine(w, "window.location.href='" + item.getURL() + "';");
			writeFileLine(w, "//--></script>");
			writeFileLine(w, "</body></html>");
	    
			w.flush();
		} finally {
			w.close();
		}
	}

	private void writeFileLine(BufferedWriter w, String line) throws IOException {
		w.write(line);
		w.newLine();
	}

	public void showSingleEbayItem(EbayItem itemToView) {
		// The question is asked only until the user answers Yes once, unless the option to always
		// answer No is set.
		if(!EbayItem.doneFirstClick && !AuctionSieveOptions.instance.alwaysAnswerNoToEbay) {
			askUserIfEbayAlreadyOpen();
		}
		if(AuctionSieveOptions.instance.reuseBrowserWindowOnView) {
			loadBrowserWithPlainUrl(itemToView);
		} else {
			String viewFileName = getNextTmpViewFileName();
			ArrayList<EbayItem> itemsToView = new ArrayList<EbayItem>(1);
			itemsToView.add(itemToView);
			try {
				writeViewFile(itemsToView, viewFileName);
			} catch(IOException e) {
				// If the page cannot be written, the item's own URL is opened, so the user still
				// sees it.
				loadBrowserWithPlainUrl(itemToView);
				return;
			}
			kickOffBrowserForFile(viewFileName);
		}
	}
	
	private void askUserIfEbayAlreadyOpen() {
		// The spaces pad the Yes button to make it wider.
		Object[] options = {"      " + UIManager.getString("OptionPane.yesButtonText")+"      ",
		 	UIManager.getString("OptionPane.noButtonText")};
		int answer = JOptionPane.showOptionDialog(AuctionSieve.ui,
				"Is eBay already open in your browser?",
				"Already on eBay?",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null, //no custom icon
				options,
				options[1]);

		// Only Yes sets the flag. No or closing the dialog leaves it false, so the question comes
		// again on the next view.
		if(answer == JOptionPane.YES_OPTION) {
			EbayItem.doneFirstClick = true;
		}
	}

	public void showMultipleEbayItems(ArrayList<EbayItem> itemsToView) {
		if(itemsToView.size() > 0) {
			// Fast mode writes and launches a separate one-item page for each item, one launch
			// thread each.
			if(AuctionSieveOptions.instance.useFastViewAll) {
		    	 for (int i=0; i < itemsToView.size(); i++) {
	    	    	 EbayItem itemToView = itemsToView.get(i);
	    	    	 String viewFileName = getNextTmpViewAllFileName(i);
	    		      ArrayList<EbayItem> singleItemToView=new ArrayList<EbayItem>(1);
	    		      singleItemToView.add(itemToView);
	    		      writeViewFileWithCatch(singleItemToView, viewFileName);
	    			  kickOffBrowserForFile(viewFileName);
	    		}
			} else {
				// Writes one page for the whole list. Its script opens the other items from item
				// 0's window.
				String viewFileName = getNextTmpViewAllFileName();
				writeViewFileWithCatch(itemsToView, viewFileName);
				kickOffBrowserForFile(viewFileName);
			}
		}

	}
}
