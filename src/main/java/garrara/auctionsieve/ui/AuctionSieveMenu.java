/*
 * Builds the application's menu bar and wires each item to an action: either a dialog shown here
 * or a call on the shared AuctionSieve.ui window. The constructor assembles the File, Tools,
 * Sieves, Tabs and Help menus. The Sieves menu is kept in a field so refreshSievesMenu can empty
 * it and rebuild it through MenuTags. Update checks, news, feedback and browser launches run on
 * new threads in AuctionSieve.myThreadGroup, so their click handlers return without waiting. The
 * window calls sieveNameChanged and updateDetailsMenuItem to keep the per-sieve items' labels and
 * enabled state in step with the current sieve.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.dialog.SelectSieveDialog;
import garrara.auctionsieve.sieve.dialog.SieveDetailsDialog;
import garrara.auctionsieve.sieve.dialog.StandardNewSieveDialog;
import garrara.auctionsieve.sieve.dialog.WeightingHelpDialog;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.auctionsieve.ui.optionsdialog.OptionsDialog;
import garrara.ui.HtmlPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/** A class to build the menu for a typical AuctionSieve*/
public class AuctionSieveMenu{
	/**
	 * Stays null until the first import or export, when getImportAndExport creates it; the same
	 * instance is reused after that.
	 */
	private ImportAndExport importAndExport;
	/**
	 * Created once in createMenuBar before any create method runs, since each of them adds its
	 * menu to this bar.
	 */
	private JMenuBar menuBar;
	/**
	 * Kept so refreshSievesMenu can clear and refill the same menu object in place, leaving its
	 * position in the bar unchanged.
	 */
	private JMenu sievesMenu;

	/** The MenuItem for selecting properties on the current sieve. */
	private JMenuItem sieveDetailsMenuItem;
	
	/** The MenuItem for exporting the results. */
	private JMenuItem exportResultsMenuItem;

	/**
	 * Loaded once, when the menu is constructed, from AuctionSieve.imagesDir, and reused by every
	 * About dialog.
	 */
	private final ImageIcon aboutImage = new ImageIcon(AuctionSieve.imagesDir + "about.jpg");

	/**
	 * The whole bar is built here, so getMenuBar returns a complete bar from construction on.
	 */
	public AuctionSieveMenu(){
		createMenuBar();
	}
	
	/** Retrieves the menu bar for AuctionSieve. */
	public JMenuBar getMenuBar(){
		return menuBar;
	}
	
	/** Creates the menu bar for AuctionSieve. */
	private void createMenuBar(){
		menuBar = new JMenuBar();
		createFileMenu();
		createToolsMenu();
		// Menus appear left to right in the order they are added: File, Tools, Sieves, Tabs, Help.
		createSievesMenu();
		createTabsMenu();
		// Filling the Sieves menu must come after createSievesMenu has set sievesMenu, or
		// removeAll would run on a null field. Filling it after Tabs does not move it, because its
		// slot in the bar is already fixed.
		refreshSievesMenu();
		createHelpMenu();		
	}
	
	/** Create the File menu and add it to the menu bar. */
	private void createFileMenu(){
		JMenu menu = new JMenu("File");
		menu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(menu);
		
		// The second constructor argument is the item's mnemonic within the open File menu, e.g. N
		// for New Sieve.
		JMenuItem newSieveMenuItem = new JMenuItem("New Sieve...", KeyEvent.VK_N);
		newSieveMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				showNewSieveDialog();
			}
		});
		menu.add(newSieveMenuItem);
		
		JMenuItem selectSieveMenuItem = new JMenuItem("Manage Sieves...", KeyEvent.VK_M);
		selectSieveMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				selectSieve();
			}
		});
		menu.add(selectSieveMenuItem);
		
		
		// Kept in a field because updateDetailsMenuItem relabels it and enables or disables it.
		// Until that first call it reads "Sieve details..." and is enabled.
		sieveDetailsMenuItem = new JMenuItem("Sieve details...", KeyEvent.VK_P);
		sieveDetailsMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showSieveDetailsDialog();
			}
		});
		menu.add(sieveDetailsMenuItem);

		JMenuItem importResultsMenuItem = new JMenuItem("Import results...", KeyEvent.VK_I);
		importResultsMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				importSieveResults();
			}
		});
		menu.add(importResultsMenuItem);
		
		// Also a field for the same reason: its label and enabled state follow the current sieve.
		exportResultsMenuItem = new JMenuItem("Export results...", KeyEvent.VK_E);
		exportResultsMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				exportSieveResults();
			}
		});
		menu.add(exportResultsMenuItem);
		
		// Quit is added only when isMac() is false; when it is true the File menu has no Quit
		// item.
		if(!AuctionSieveEnvironment.getInstance().isMac()){
			JMenuItem exitMenuItem = new JMenuItem("Quit", KeyEvent.VK_Q);
			exitMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae) {    		
					AuctionSieve.ui.doQuit();
				}
			});
			menu.add(exitMenuItem);
		}
	}
	
	/** Adds the Tools menu and add it to the menu bar. */
	private void createToolsMenu(){
		JMenu menu = new JMenu("Tools");
		menu.setMnemonic(KeyEvent.VK_L);
		menuBar.add(menu);

		JMenuItem optionsMenuItem = new JMenuItem("Options...", KeyEvent.VK_O);
		optionsMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showOptionsDialog();
			}
		});
		menu.add(optionsMenuItem);
		
		JMenuItem checkForUpdatesMenuItem = new JMenuItem("Check for updates");
		checkForUpdatesMenuItem.setMnemonic(KeyEvent.VK_U);
		checkForUpdatesMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The check runs on a new thread in AuctionSieve.myThreadGroup, so the click
				// handler returns at once. This item passes false to UpdateHandler and the beta
				// item below passes true; both call checkForUpdates(true).
				Runnable runnable = new Runnable(){
					public void run(){
						new UpdateHandler(AuctionSieve.ui, false).checkForUpdates(true);
					}
				};
				new Thread(AuctionSieve.myThreadGroup, runnable).start();
			}
		});
		menu.add(checkForUpdatesMenuItem);
				
		JMenuItem checkForBetaUpdatesMenuItem = new JMenuItem("Check for beta updates");
		checkForBetaUpdatesMenuItem.setMnemonic(KeyEvent.VK_B);
		checkForBetaUpdatesMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				Runnable runnable = new Runnable(){
					public void run(){
						new UpdateHandler(AuctionSieve.ui, true).checkForUpdates(true);
					}
				};
				new Thread(AuctionSieve.myThreadGroup, runnable).start();
			}
		});
		menu.add(checkForBetaUpdatesMenuItem);
	}
	
	/**
	 * Three items get accelerators built from the toolkit's menu shortcut modifier, so they work
	 * with the menu closed. For example, shortcut+T opens a new tab, shortcut+W closes one and
	 * shortcut+G runs all open sieves.
	 */
	private void createTabsMenu(){
		JMenu menu = new JMenu("Tabs");
		menu.setMnemonic(KeyEvent.VK_B);
		menuBar.add(menu);
		
		JMenuItem newTabMenuItem = new JMenuItem("New tab");
		newTabMenuItem.setMnemonic(KeyEvent.VK_N);
		newTabMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		newTabMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// A new tab is a fresh sieve named "New sieve" with an empty category list and
				// exactly one default SearchGetter. It is saved and announced through sieveCreated
				// before openSieve shows it and initial focus is set in its panel.
				Sieve sieve = new Sieve("New sieve", new ArrayList<Category>());
				ArrayList<SearchGetter> searchGetters = new ArrayList<SearchGetter>();
				searchGetters.add(new SearchGetter());
				sieve.searchGetters = searchGetters;
				sieve.save();
				AuctionSieve.ui.sieveCreated(sieve);
				AuctionSieve.ui.openSieve(sieve).setInitialFocus();
			}
		});
		
		JMenuItem closeAllSievesMenuItem = new JMenuItem("Close all sieves", KeyEvent.VK_C);
		closeAllSievesMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				AuctionSieve.ui.closeAllSieves();
			}
		});

		JMenuItem closeTabMenuItem = new JMenuItem("Close tab", KeyEvent.VK_T);
		closeTabMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		closeTabMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				AuctionSieve.ui.closeTab();
			}
		});
		
		JMenuItem doSearchesMenuItem = new JMenuItem("Get Auctions! for all open sieves", KeyEvent.VK_G);
		doSearchesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		doSearchesMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				AuctionSieve.ui.runAllOpenSieves();
			}
		});
		
		// Items are added here rather than where they are built, which fixes their order: New tab,
		// Close tab, Close all sieves, then the search item.
		menu.add(newTabMenuItem);
		menu.add(closeTabMenuItem);
		menu.add(closeAllSievesMenuItem);
		menu.addSeparator();
		// A disabled item holding one space acts as blank padding between the separator and the
		// search item.
		JMenuItem spaceItem = new JMenuItem(" ");
		spaceItem.setEnabled(false);
		menu.add(spaceItem);
		menu.add(doSearchesMenuItem);
	}
	
	/** Creates the Sieves menu and add it to the menu bar. */
	private void createSievesMenu(){
		sievesMenu = new JMenu("Sieves");
		sievesMenu.setMnemonic(KeyEvent.VK_V);
		menuBar.add(sievesMenu);
	}
	
	/**
	 * Empties the Sieves menu and lets MenuTags fill it again. It is called at construction and
	 * after each sieve rename, so the menu lists current names.
	 */
	public void refreshSievesMenu(){
		sievesMenu.removeAll();
		new MenuTags().createMenu(sievesMenu);
	}

	/** Creates the Help menu and add it to the menu bar. */
	private void createHelpMenu(){
		JMenu menu = new JMenu("Help");
		menu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(menu);
		
		// The version is built into the label text once, when the menu is created.
		JMenuItem whatsNewMenuItem = new JMenuItem("What's New in " + AuctionSieve.VERSION);
		whatsNewMenuItem.setMnemonic(KeyEvent.VK_N);
		whatsNewMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				showWhatsNew();
			}
		});

		JMenuItem messageOfTheDayMenuItem = new JMenuItem("Latest News");
		messageOfTheDayMenuItem.setMnemonic(KeyEvent.VK_L);
		messageOfTheDayMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				Runnable motdChecker = new Runnable(){
					public void run(){
						new MessageOfTheDay(AuctionSieve.ui).checkForUpdates(true);
					}
				};
				new Thread(AuctionSieve.myThreadGroup, motdChecker).start();
			}
		});
		
    JMenuItem helpMenuItem = new JMenuItem("Help");
    helpMenuItem.setMnemonic(KeyEvent.VK_H);
		helpMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showHelp();
			}
		});

    JMenuItem tourMenuItem = new JMenuItem("Tour");
    tourMenuItem.setMnemonic(KeyEvent.VK_T);
  	tourMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showTour();
			}
		});
  	
    JMenuItem forumsMenuItem = new JMenuItem("Forums");
    forumsMenuItem.setMnemonic(KeyEvent.VK_F);
  	forumsMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showForums();
			}
		});
  	
		JMenuItem helpCatchWordWeightingMenuItem = new JMenuItem("Catch Word weighting help");
		helpCatchWordWeightingMenuItem.setMnemonic(KeyEvent.VK_W);
		// Index 11 of "Catch Word weighting help" is the lowercase w of "weighting". Without this
		// call Swing would underline the first matching letter, the W of "Word" at index 6.
		helpCatchWordWeightingMenuItem.setDisplayedMnemonicIndex(11);
		helpCatchWordWeightingMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showHelpCatchWordWeighting();
			}
		});
  	
		JMenuItem tipOfTheDayMenuItem = new JMenuItem("Tip of the Day");
		tipOfTheDayMenuItem.setMnemonic(KeyEvent.VK_D);
		tipOfTheDayMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				TipOfTheDayDialog totd = new TipOfTheDayDialog();
				totd.show();
			}
		});
  	
		JMenuItem feedbackMenuItem = new JMenuItem("Give Feedback...");
		feedbackMenuItem.setMnemonic(KeyEvent.VK_K);
		feedbackMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				// The feedback dialog is created and shown on a new thread in
				// AuctionSieve.myThreadGroup, so the click handler returns at once.
				new Thread(AuctionSieve.myThreadGroup, new Runnable(){
					public void run(){
						FeedbackDialog feedbackDialog = new FeedbackDialog(true);
						feedbackDialog.show();
					}
				}).start();
			}
		});
  	
    JMenuItem aboutMenuItem = new JMenuItem("About");
    aboutMenuItem.setMnemonic(KeyEvent.VK_A);
    aboutMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {    		
				showAbout();
			}
		});
  		
  	// Items go into the Help menu in this order, whatever order they were built in above.
  	menu.add(whatsNewMenuItem);
  	menu.add(messageOfTheDayMenuItem);
  	menu.add(helpMenuItem);
  	menu.add(tourMenuItem);
  	menu.add(forumsMenuItem);
  	menu.add(helpCatchWordWeightingMenuItem);
  	menu.add(tipOfTheDayMenuItem);
  	menu.add(feedbackMenuItem);
  	menu.add(aboutMenuItem);
    
    // When isMac() is true, MacUtil.addAboutHandler receives a Runnable that opens the same About
    // dialog as the menu item.
    if(AuctionSieveEnvironment.getInstance().isMac()){
    	MacUtil.addAboutHandler(new Runnable(){
    		public void run(){
    			showAbout();
    		}
    	});
    }
  }

	
	/**
	 * Shows the about image above a version line in a plain message dialog. Double-clicking the
	 * image opens a second dialog with credits.
	 */
	private void showAbout(){
		JPanel panel = new JPanel(new BorderLayout());

    JLabel imageLabel = new JLabel(aboutImage);
    imageLabel.addMouseListener(new MouseAdapter(){
    	public void mouseClicked(MouseEvent e){
    		// getClickCount() is 2 on a double click; single clicks do nothing.
    		if(e.getClickCount() == 2){ // double click!
    			JOptionPane.showMessageDialog(
    					AuctionSieve.ui,
    					"Thanks to my beta testers - Alex Sample, Jordan Tester, Casey Example - and extra special thanks to Morgan, my lovely wife. I love you!",
              "Credits",
              JOptionPane.PLAIN_MESSAGE
            );
    		}
    	}
    });   
    panel.add(imageLabel, BorderLayout.CENTER);
    panel.add(new JLabel("AuctionSieve " + AuctionSieve.VERSION + " Copyright 2015 Example Software Ltd", JLabel.CENTER), BorderLayout.SOUTH);
		JOptionPane.showMessageDialog(AuctionSieve.ui, panel, "About AuctionSieve", JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Shows the current version, a link-styled label, and the version history text in a scrollable
	 * pane with a preferred size of 800 by 400.
	 */
	private void showWhatsNew(){
		JLabel versionLabel = new JLabel("Your current version is " + AuctionSieve.VERSION);
		final JLabel moreInfoLabel = new JLabel("See version history");
		moreInfoLabel.setForeground(Color.blue);
		moreInfoLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		moreInfoLabel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// Recolouring marks the label as visited. The browser is then started on a new
				// thread, and an IOException from it goes to showGenericExceptionMessage instead
				// of propagating out of the thread.
				moreInfoLabel.setForeground(new Color(64, 0, 128));
				Runnable oldVersionsViewer = new Runnable(){
					public void run(){
						try {ASUIUtils.launchBrowser("http://www.product-site.example/downloads/#history");}
						catch(IOException ex){AuctionSieve.showGenericExceptionMessage("trying to load your browser", ex);}
					}
				};
				new Thread(AuctionSieve.myThreadGroup, oldVersionsViewer).start();
			}
		});
		JPanel labelPanel = new JPanel(new GridLayout(2,1));
		labelPanel.add(versionLabel);
		labelPanel.add(moreInfoLabel);

		HtmlPane htmlPane = HtmlPane.fromPlainText(VersionInfo.getInfo(), new Dimension(800, 400));	
		// Moving the caret to 0 makes the scroll pane open at the top of the history text.
		htmlPane.setCaretPosition(0);
		
		JScrollPane scroller = new JScrollPane(htmlPane);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(labelPanel, BorderLayout.NORTH);
		mainPanel.add(scroller, BorderLayout.CENTER);
		
		JOptionPane.showMessageDialog(AuctionSieve.ui, mainPanel, "What's New", JOptionPane.INFORMATION_MESSAGE);		
	}
		
	/**
	 * Stacks three rows (help page, forums, email) in the north, center and south of a
	 * BorderLayout. A single FlowLayout instance left-aligns all three rows.
	 */
	private void showHelp(){
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		JLabel helpLabel = ASUIUtils.createLinkJLabel("http://www.product-site.example/support/faq/");
		JPanel helpPanel = new JPanel(flowLayout);
		helpPanel.add(new JLabel("For help, please visit "));
		helpPanel.add(helpLabel);

		JLabel forumsLabel = ASUIUtils.createLinkJLabel("http://www.product-site.example/forums/");
		JPanel forumsPanel = new JPanel(flowLayout);
		forumsPanel.add(new JLabel("or "));
		forumsPanel.add(forumsLabel);

		JLabel emailLabel = ASUIUtils.createLinkJLabel("help@product-site.example", "mailto:help@product-site.example");
		JPanel emailPanel = new JPanel(flowLayout);
		emailPanel.add(new JLabel("Or send an email to "));
		emailPanel.add(emailLabel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(helpPanel, BorderLayout.NORTH);
		mainPanel.add(forumsPanel, BorderLayout.CENTER);
		mainPanel.add(emailPanel, BorderLayout.SOUTH);

		JOptionPane.showMessageDialog(AuctionSieve.ui, mainPanel, "Help", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows one left-aligned row of text followed by a link label for the tour.
	 */
	private void showTour(){
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		JPanel tourPanel = new JPanel(flowLayout);
		JLabel tourLabel = ASUIUtils.createLinkJLabel("http://www.product-site.example/tour/");
		tourPanel.add(new JLabel("A tour with screenshots is available here "));
		tourPanel.add(tourLabel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(tourPanel, BorderLayout.CENTER);
		JOptionPane.showMessageDialog(AuctionSieve.ui, mainPanel, "Tour", JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * Same layout as showTour, with different text and a link label for the forums.
	 */
	private void showForums(){
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		JPanel forumsPanel = new JPanel(flowLayout);
		JLabel forumsLabel = ASUIUtils.createLinkJLabel("http://www.product-site.example/forums/");
		forumsPanel.add(new JLabel("For feature requests, questions and chat, visit the forums! "));
		forumsPanel.add(forumsLabel);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(forumsPanel, BorderLayout.CENTER);
		JOptionPane.showMessageDialog(AuctionSieve.ui, mainPanel, "Forums", JOptionPane.INFORMATION_MESSAGE);
	}
	
	private void showHelpCatchWordWeighting(){
		new WeightingHelpDialog().show(AuctionSieve.ui);
	}
	
	private void showOptionsDialog(){
		OptionsDialog od = new OptionsDialog();
		od.show();
	}
	
	/**
	 * Does nothing when no sieve panel is current. The name reference is read before the dialog
	 * opens. If sieve.name no longer refers to the same String afterwards, the control panel,
	 * options panel and window are all told of the rename; otherwise none of the three is called.
	 */
	private void showSieveDetailsDialog(){    		
		SievePanel sievePanel = AuctionSieve.ui.currentSievePanel;
		if(sievePanel != null){
			Sieve sieve = sievePanel.sieve;
			String sieveName = sieve.name;
			new SieveDetailsDialog(AuctionSieve.ui).show(sieve);
			if(sieve.name != sieveName){
				sievePanel.sieveControlPanel.updateMainGetterPanel();
				sievePanel.sieveOptionsPanel.sieveChanged();
				AuctionSieve.ui.sieveNameChanged(sieve);
			}
		}
	}
	
	/**
	 * openSieve runs only when the dialog returns a sieve; a null result leaves the open tabs as
	 * they are.
	 */
	private void selectSieve(){
		Sieve newSieve = new SelectSieveDialog().showAndGetSieve();
		if(newSieve != null)
			AuctionSieve.ui.openSieve(newSieve);
	}	
	
	/**
	 * When the isAtLeastJava16 flag is false, the user sees showJava6IsRequiredMessage and the
	 * import never starts. exportSieveResults below makes the same check.
	 */
	private void importSieveResults(){
		if(!AuctionSieveEnvironment.getInstance().isAtLeastJava16){
			showJava6IsRequiredMessage();
		}else{
			getImportAndExport().importSieveResults();
		}
	}
	
	private void exportSieveResults(){
		if(!AuctionSieveEnvironment.getInstance().isAtLeastJava16){
			showJava6IsRequiredMessage();
		}else{
			getImportAndExport().exportSieveResults();
		}
	}
	
	/**
	 * Package-private lazy getter: the first call creates the ImportAndExport, and later calls
	 * return that same instance, so import and export share it.
	 */
	ImportAndExport getImportAndExport(){
		if(importAndExport == null)
			importAndExport = new ImportAndExport();
		return importAndExport;
	}
	
	/**
	 * The HtmlPane is made non-opaque so the dialog's own background shows behind the text.
	 */
	private void showJava6IsRequiredMessage(){
		HtmlPane label = HtmlPane.fromPlainText("You need the latest Java from http://java.com to use this feature");
		label.setOpaque(false);
		JOptionPane.showMessageDialog(AuctionSieve.ui, label);		
	}
	
	/**
	 * Like selectSieve, this opens a sieve only when the dialog returns a non-null one.
	 */
	private void showNewSieveDialog(){
		Sieve newSieve = new StandardNewSieveDialog(AuctionSieve.ui).showAndGetNewSieve();
		if(newSieve != null){
			AuctionSieve.ui.openSieve(newSieve);
		}
	}
	
	/** Performs updates on the menu when a sieve name changes, such as the "Sieve details..." menuitem 
	 * @param newName - the new name to set
	 */
	public void sieveNameChanged(String newName){
		// Relabels the per-sieve items first, then rebuilds the Sieves menu so it lists the new
		// name.
		updateDetailsMenuItem(newName);
		refreshSievesMenu();
	}

	/**
	 * A null name disables both per-sieve items and gives them placeholder labels ending in "...".
	 * Any other name enables both and names them after the sieve: for example, "Garden" gives
	 * "Properties for Garden..." and "Export results for Garden...". This replaces the details
	 * item's initial "Sieve details..." text.
	 */
	public void updateDetailsMenuItem(String sieveName){
		if(sieveName == null) {
			sieveDetailsMenuItem.setText("Properties for ...");
			sieveDetailsMenuItem.setEnabled(false);
			exportResultsMenuItem.setText("Export results for ...");
			exportResultsMenuItem.setEnabled(false);
		}else{
			sieveDetailsMenuItem.setText("Properties for " + sieveName + "...");
			sieveDetailsMenuItem.setEnabled(true);
			exportResultsMenuItem.setText("Export results for " + sieveName + "...");
			exportResultsMenuItem.setEnabled(true);
		}
	}
}
