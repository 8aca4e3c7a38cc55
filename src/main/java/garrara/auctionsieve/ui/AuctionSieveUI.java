/*
 * Builds and runs the main window: a tab pane with a watchlist tab, a price history tab and one
 * tab per open sieve, plus the menu bar and a tab popup menu. The sievePanels list and the tab
 * pane are kept in step by openSieve and closeSievePanelTab. Each change to the set of open sieves
 * is written back to the options as a list of file name prefixes. currentSievePanel is set only by
 * the tab change listener and cleared on close, and saveUIPositions reads it together with the
 * window bounds. createIt must run after construction, because the constructor only sets the title
 * and every UI field stays null until createUI runs.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.itemdb.PriceHistory;
import garrara.auctionsieve.itemdb.PriceHistoryPanel;
import garrara.auctionsieve.itemdb.WatchList;
import garrara.auctionsieve.itemdb.WatchListPanel;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveList;
import garrara.auctionsieve.sieve.ui.SievePanel;
import garrara.ui.SaferJTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AuctionSieveUI extends JFrame {
	/**
	 * Tab title colours picked in updateTabStatus from the panel's status: black when empty, dark
	 * red while retrieving, dark green once retrieval has finished.
	 */
	private static final Color TAB_EMPTY_COLOR = new Color(0,0,0);
	private static final Color TAB_FINISHED_RETRIEVING_COLOR = new Color(0,100,0);
	private static final Color TAB_RETRIEVING_COLOR = new Color(100,0,0);

	public JTabbedPane tabbedPane;
	public AuctionSieveMenu auctionSieveMenu;
	private JPopupMenu tabPopupMenu;
	private JMenuItem closeMenuItem, deleteMenuItem;
	/**
	 * The sieve tab last targeted by a middle click or popup trigger; the close and delete menu
	 * items act on it, so it must be set before the popup is shown.
	 */
	private SievePanel popupTabSievePanel;

	/**
	 * Open sieve panels in the order they were opened; their tabs follow the two fixed tabs at
	 * index 0 and 1.
	 */
	public final ArrayList<SievePanel> sievePanels = new ArrayList<SievePanel>();
	public SievePanel currentSievePanel;
	public PriceHistoryPanel priceHistoryPanel;
	public WatchListPanel watchListPanel;

	/**
	 * Set once by doQuit so that a second quit request, such as the window close button followed
	 * by the Mac quit handler, does not start a second shutdown thread.
	 */
	private boolean quitCalled;

	public AuctionSieveUI() {
		super("AuctionSieve");

	}
	/**
	 * Sizes the window from the saved options, builds the UI and routes both the window close
	 * button and the Mac quit handler through doQuit.
	 */
	public void createIt() {
        // Work out where to put the AuctionSieve window
        AuctionSieveOptions options = AuctionSieveOptions.instance;

        // Tooltips stay up for 7000 ms before they are dismissed; the option turns them on or off
        // globally.
        ToolTipManager.sharedInstance().setDismissDelay(7000);
        ToolTipManager.sharedInstance().setEnabled( options.showToolTips );

		// A width of -1 means no bounds were saved, so the window fills the screen minus its
		// insets; for example, a 1920x1080 screen with a 40-pixel bottom bar gives x 0, y 0, width
		// 1920 and height 1040.
		if (options.width == -1) {
			// No previous settings
			// open AuctionSieve almost fullscreen...
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Insets inset = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
			options.x = inset.left;
			options.y = inset.top;
			options.width = (screenSize.width - (inset.left + inset.right));
			options.height = (screenSize.height - (inset.top + inset.bottom));
		}

		this.setBounds( options.x, options.y, options.width, options.height );
		// The window listener below handles closing, so the confirmation in doQuit can cancel it.
		this.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );

		createUI();
		this.pack();
		// The bounds are set again because pack resizes the window to its preferred size, which
		// would otherwise replace the saved size.
		this.setBounds( options.x, options.y, options.width, options.height );
		this.setIconImage( AuctionSieve.iconImage.getImage() );


		this.addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
            	doQuit();
            }
        } );

		Runnable r = new Runnable() {
			public void run() {
            	doQuit();
			}
		};

		if (AuctionSieveEnvironment.getInstance().isMac()) {
			MacUtil.addQuitHandler(r);
		}

	}

	/**
	 * Quits after an optional confirmation, then saves positions and runs shutdown followed by
	 * System.exit(0) on a separate thread.
	 */
	public void doQuit() {
		// If you don't want to confirm quit, DO NOT call doQuit, call shutdown
    	if (AuctionSieveOptions.instance.confirmExit) {
    		int answer = JOptionPane.showConfirmDialog(null, "Are you sure you want to exit AuctionSieve?", "Confirm Exit", JOptionPane.YES_NO_OPTION);
    		if (answer != JOptionPane.YES_OPTION)
    			return;
    	}
    	// The confirmation is asked before this check, so a repeated request may still show the
    	// dialog, but only the first confirmed request goes on to shut down.
    	if (quitCalled)
			return;

		quitCalled = true;

		// Positions are saved before the shutdown thread starts, so the options hold the final
		// window state.
		saveUIPositions();

		new Thread(new Runnable() {
			public void run() {
				AuctionSieve.instance.shutdown();
				System.exit(0);
			}
		}).start();

	}

	/**
	 * Saves each sieve panel, then copies into the options the window bounds, the current sieve's
	 * layout sizes, the divider positions of the two fixed tabs and the selected sieve, and writes
	 * the options out. createUI must have run first, because watchListPanel and priceHistoryPanel
	 * are used without null checks.
	 */
	public void saveUIPositions() {
		for (SievePanel sievePanel : sievePanels) {
			sievePanel.save();
		}

		AuctionSieveOptions options = AuctionSieveOptions.instance;
		options.x = this.getX();
		options.y = this.getY();
		options.width = this.getWidth();
		options.height = this.getHeight();
		if (currentSievePanel != null)
			setDefaultSievePanelDividerLocations(currentSievePanel.sieve);
		options.watchlistAndSubresultsPaneDividerLocation = watchListPanel.resultsPane.getDividerLocation();
		options.pricehistoryAndSubresultsPaneDividerLocation = priceHistoryPanel.resultsPane.getDividerLocation();

		// currentSievePanel is set by the tab change listener, so this records which sieve was
		// selected; it is null when none is, as after closing it from another tab.
		if (currentSievePanel != null)
			options.openSieveFileNameSelected = currentSievePanel.sieve.sieveFileNames.getFileNamePrefix();

		options.save();
	}

	private void createUI() {
		// Create UI components
        Container c = this.getContentPane();
        // A 1x1 grid makes the tab pane fill the whole content area.
        c.setLayout( new GridLayout( 1, 1 ) );

        tabbedPane = new SaferJTabbedPane();

        //watchlist first
		watchListPanel = new WatchListPanel();
		// Each tab title shows the item count read once here, e.g. "Watchlist (12)".
		tabbedPane.addTab("Watchlist (" + WatchList.instance.getCount() + ")", watchListPanel);

		//then price-history 
		priceHistoryPanel = new PriceHistoryPanel();
		tabbedPane.addTab("Price History (" + PriceHistory.instance.getCount() + ")", priceHistoryPanel);

        c.add( tabbedPane );

        auctionSieveMenu = new AuctionSieveMenu();

        this.setJMenuBar(auctionSieveMenu.getMenuBar());

        tabbedPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Only sieve tabs update the current panel, so selecting the watchlist or price
				// history tab leaves currentSievePanel on the last selected sieve.
				if (e.getSource() == tabbedPane) {
					Component selectedComponent = tabbedPane.getSelectedComponent();
					if (selectedComponent instanceof SievePanel) {
						notifyCurrentSievePanelChanged((SievePanel) selectedComponent);
					}
				}
			}

        });

        closeMenuItem = new JMenuItem("Close sieve");
        closeMenuItem.setMnemonic('C');
        closeMenuItem.setToolTipText("Closes this sieve tab");
        closeMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		closeSievePanelTabWithConfirmationCheck(popupTabSievePanel);
        	}
        });

        deleteMenuItem = new JMenuItem("Delete sieve");
        deleteMenuItem.setMnemonic('C');
        deleteMenuItem.setToolTipText("Closes and deletes this sieve forever!");
        deleteMenuItem.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		deleteSieve(popupTabSievePanel);
        	}
        });

        tabPopupMenu = new JPopupMenu();
        tabPopupMenu.add(closeMenuItem);
        tabPopupMenu.addSeparator();
        tabPopupMenu.add(deleteMenuItem);

        tabbedPane.addMouseListener(new MouseAdapter() {
        	@Override
			public void mousePressed(MouseEvent e) {
        		// A middle-button press closes the sieve tab under the pointer at once, subject to
        		// the results confirmation. Other buttons check for a popup trigger on both press
        		// and release, because platforms differ on which of the two events carries it.
        		if (e.getButton() == MouseEvent.BUTTON2) {
        			int x = e.getX();
        			int y = e.getY();
        			// indexAtLocation returns -1 when the point is not over any tab.
        			int tabNum = tabbedPane.indexAtLocation(x, y);
        			if (tabNum != -1) {
        				Component clickedTabComponent = tabbedPane.getComponentAt(tabNum);
        				if (clickedTabComponent instanceof SievePanel) {
        					popupTabSievePanel = (SievePanel) clickedTabComponent;
        					closeSievePanelTabWithConfirmationCheck(popupTabSievePanel);
        				}
        			}
        		}
        		else
        			doPopup(e);
        	}
        	@Override
			public void mouseReleased(MouseEvent e) {
        		doPopup(e);
        	}
        });

	}

	/**
	 * Asks first only when the option is on and the panel has results; otherwise the tab closes at
	 * once.
	 */
	private void closeSievePanelTabWithConfirmationCheck(SievePanel sievePanel) {
		AuctionSieveOptions options = AuctionSieveOptions.instance;
		if (options.confirmCloseTabWhenResults && sievePanel.hasResults()) {
			int answer = JOptionPane.showConfirmDialog(null, "Close " + sievePanel.sieve.name + " tab? (Current results will be lost)", "Confirm Close Tab", JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION)
				return;
		}
		closeSievePanelTab(sievePanel);
	}

	/**
	 * Removes the tab, the panel list entry and, when no sieve is left or the closed one is still
	 * the current one, the current panel and details menu item, then rewrites the open sieve list
	 * in the options.
	 */
	private void closeSievePanelTab(final SievePanel sievePanel) {
		ASUIUtils.doUIStuff(new Runnable() {
			@Override
			public void run() {
				// The panel is closed before its tab and list entry are removed.
				sievePanel.close();
				int tabPosition = tabbedPane.indexOfComponent(sievePanel);
				if (tabPosition != -1)
					tabbedPane.removeTabAt(tabPosition);
				sievePanels.remove(sievePanel);
				if (sievePanels.size() == 0 || currentSievePanel == sievePanel) {
					currentSievePanel = null;
					auctionSieveMenu.updateDetailsMenuItem(null);
				}
				notifyOptionsOfOpenSieveListChange();
			}
		});
	}

	/**
	 * Always asks before deleting, whatever the options say. sieveBeingDeleted closes any open tab
	 * without the results confirmation before the sieve is deleted, and sieveDeleted then updates
	 * the sieve list and menu.
	 */
	private void deleteSieve(SievePanel sievePanel) {
		final Sieve sieve = sievePanel.sieve;
		int answer = JOptionPane.showConfirmDialog(AuctionSieve.ui, "Are you sure you want to delete '" + sieve + "'?", "Delete Sieve?", JOptionPane.YES_NO_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			ASUIUtils.doUIStuff(new Runnable() {
				@Override
				public void run() {
					AuctionSieve.ui.sieveBeingDeleted(sieve);
					sieve.delete();
					AuctionSieve.ui.sieveDeleted(sieve);
				}
			});
		}
	}

	/**
	 * Shows the close and delete menu only over a sieve tab, relabelled with that sieve's name, at
	 * the pointer position.
	 */
	private void doPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        	int tabNum = tabbedPane.indexAtLocation(e.getX(), e.getY());
        	if (tabNum != -1) {
        		Component component = tabbedPane.getComponentAt(tabNum);
        		if (component instanceof SievePanel) {
                	popupTabSievePanel = (SievePanel) component;
        			closeMenuItem.setText("Close " + popupTabSievePanel.sieve.name);
        			deleteMenuItem.setText("Delete " + popupTabSievePanel.sieve.name + "!");
        			tabPopupMenu.show(tabbedPane, e.getX(), e.getY());
        		}
        	}
        }
    }

	/**
	 * Called from the tab listener with a non-null panel: it records the panel as current, copies
	 * its layout into the option dividers, shows its name in the details menu item and rewrites
	 * the open list.
	 */
	private void notifyCurrentSievePanelChanged(SievePanel panel) {
		currentSievePanel = panel;
		if (currentSievePanel != null)
			setDefaultSievePanelDividerLocations(currentSievePanel.sieve);
		auctionSieveMenu.updateDetailsMenuItem(panel.sieve.name);
		notifyOptionsOfOpenSieveListChange();
	}

	/**
	 * Copies the sieve's four saved layout sizes into the option divider fields.
	 */
	public void setDefaultSievePanelDividerLocations(Sieve sieve) {
		AuctionSieveOptions options = AuctionSieveOptions.instance;
		options.catchAndTrashPaneDividerLocation = sieve.sieveLayoutDetails.catchWordsPanelHeight;
		options.mainAndSingleWordPaneDividerLocation = sieve.sieveLayoutDetails.mainResultsPanelHeight;
		options.mainAndWordPaneDividerLocation = sieve.sieveLayoutDetails.resultsManipulationPanelWidth;
		options.leftPaneDividerLocation = sieve.sieveLayoutDetails.filterPanelHeight;
	}

	public void lnfChangedToMetal() {
		for (SievePanel sievePanel : sievePanels)
			sievePanel.lnfChangedToMetal();
	}

	/**
	 * Reuses the panel holding this same Sieve object, matched by identity, or adds a new tab at
	 * the end. Either way the tab is selected, which fires the change listener and makes the panel
	 * current whenever the selection moves.
	 */
	public SievePanel openSieve(Sieve sieve) {
		SievePanel sievePanel = findSievePanelFor(sieve);
		if (sievePanel == null) {
			sievePanel = new SievePanel(sieve);
			sievePanels.add(sievePanel);
			tabbedPane.add(sieve.name, sievePanel);
		}
		tabbedPane.setSelectedComponent(sievePanel);

		// auto run sieve if it has no results yet
		if (sievePanel.auctionResults == null
				&& AuctionSieve.uiConstructed
				&& AuctionSieveOptions.getInstance().autoRunSieveOnOpen
				&& !sieve.isNewSieveFromCtrlT()) {
			sievePanel.sieveControlPanel.startRetrieving();
		}
		notifyOptionsOfOpenSieveListChange();
		return sievePanel;
	}

	/**
	 * Does nothing when no open panel holds that sieve.
	 */
	public void setSelectedSieve(Sieve sieve) {
		for (SievePanel sievePanel : sievePanels) {
			if (sievePanel.sieve == sieve) {
				tabbedPane.setSelectedComponent(sievePanel);
				return;
			}
		}
	}

	/**
	 * Rebuilds the whole list from sievePanels in opening order each time, so the options match
	 * the open panels after any open, close, rename or selection.
	 */
	private void notifyOptionsOfOpenSieveListChange() {
		ArrayList<String> openList = new ArrayList<String>();
		for (SievePanel sievePanel : sievePanels) {
			openList.add(sievePanel.sieve.sieveFileNames.getFileNamePrefix());
		}
		AuctionSieveOptions.getInstance().setOpenSieveFileNames(openList);
	}

	private SievePanel findSievePanelFor(Sieve sieve) {
		for (SievePanel sievePanel : sievePanels)
			if (sievePanel.sieve == sieve)
				return sievePanel;
		return null;
	}
	/**
	 * If the sieve has no open panel, updateTabTitle finds no match and the tab titles stay
	 * unchanged.
	 */
	public void sieveNameChanged(Sieve sieve) {
		String newName = sieve.name;
		SievePanel sievePanel = findSievePanelFor(sieve);
		updateTabTitle(sievePanel, newName);

		SieveList.getInstance().sieveNameChanged();

		auctionSieveMenu.sieveNameChanged(newName);
		notifyOptionsOfOpenSieveListChange();
	}



	public void updateResultsLocation() {
		for (SievePanel sievePanel : sievePanels)
			sievePanel.updateResultsLocation();
	}

	public void weightColumnVisibilityChanged() {
		for (SievePanel sievePanel : sievePanels) {
			sievePanel.wordListsPanel.catchWordsJTable.weightColumnVisibilityChanged();
		}
	}

	public void updateLookAndFeel() {
		for (SievePanel sievePanel : sievePanels)
			sievePanel.updateLookAndFeel();
	}

    /**
     * Reapplies the look and feel to each sieve panel and lays the frame out again; when
     * checkLookAndFeel is true and the option is "Metal", it also calls lnfChangedToMetal on each
     * panel.
     */
    public void updateUI( boolean checkLookAndFeel ) {

        updateLookAndFeel();

        invalidate();

        validate();

        if (checkLookAndFeel && AuctionSieveOptions.instance.lookAndFeel.equals("Metal"))
            lnfChangedToMetal();
        repaint();

    }

	/**
	 * Matches the component by identity and stops at the first match; if the component is not a
	 * tab, nothing changes.
	 */
	public void updateTabTitle(Component component, String newTitle) {
		int n = tabbedPane.getTabCount();
		for (int i=0; i<n; i++) {
			Component c = tabbedPane.getComponentAt(i);
			if (c == component) {
				tabbedPane.setTitleAt(i, newTitle);
				break;
			}
		}
	}

	public void updateTabStatus(final SievePanel sievePanel) {

		ASUIUtils.doUIStuff(
				new Runnable() {
					public void run() {
						int n = tabbedPane.getTabCount();
						for (int i=0; i<n; i++) {
							Component c = tabbedPane.getComponentAt(i);
							if (c == sievePanel) {

								// A status outside these three cases leaves the current colour in
								// place.
								switch (sievePanel.getSieveTabStatus()) {
								case EMPTY:
									tabbedPane.setForegroundAt(i, TAB_EMPTY_COLOR);
									break;
								case RETRIEVING:
									tabbedPane.setForegroundAt(i, TAB_RETRIEVING_COLOR);
									break;
								case FINISHED_RETRIEVING:
									tabbedPane.setForegroundAt(i, TAB_FINISHED_RETRIEVING_COLOR);
									break;
								}

								break;
							}
						}
					}
			});
	}

	/**
	 * Closes the tab directly, skipping the results confirmation.
	 */
	public void sieveBeingDeleted(Sieve sieve) {
		// Any tabs open on this sieve?
		SievePanel sievePanel = findSievePanelFor(sieve);
		if (sievePanel != null)
			closeSievePanelTab(sievePanel);
	}

	public void sieveDeleted(Sieve sieve) {
		SieveList list = SieveList.getInstance();
		list.sieveDeleted(sieve);
		auctionSieveMenu.refreshSievesMenu();
	}

	public void sieveCreated(Sieve sieve) {
		SieveList.getInstance().newSieveCreated(sieve);
		auctionSieveMenu.refreshSievesMenu();
	}

	/**
	 * Walks from the end so that removing later entries does not shift the indexes still to be
	 * visited; each tab asks for its own confirmation, and declining keeps that tab open.
	 */
	public void closeAllSieves() {
		for (int i=sievePanels.size()-1; i>=0; i--) {
			closeSievePanelTabWithConfirmationCheck(sievePanels.get(i));
		}
	}

	public void closeTab() {
		if (currentSievePanel != null)
			closeSievePanelTabWithConfirmationCheck(currentSievePanel);
	}

	/**
	 * Starts every open sieve, regardless of the auto-run option or any existing results.
	 */
	public void runAllOpenSieves() {
		for (SievePanel panel: sievePanels) {
			panel.sieveControlPanel.startRetrieving();
		}
	}


}
