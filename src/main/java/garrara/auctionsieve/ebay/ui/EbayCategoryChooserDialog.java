/*
 * Lets the user drill down through up to six levels of eBay categories for a chosen site, and
 * returns the site's country code joined to the chosen category id. One lazily created instance
 * keeps the site, the lists and the cache between calls. Top categories and subcategories are
 * fetched over HTTP on threads in AuctionSieve.myThreadGroup, cached per parent id for the current
 * site, and handed back to the UI through ASUIUtils.doUIStuff. Selecting in a list clears every
 * deeper list, fills the name and id fields and, when the category has children, loads them into
 * the next list. getFile tries a list of cgi host prefixes in turn and moves the one that works to
 * the front.
 */
package garrara.auctionsieve.ebay.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EbayCategoryChooserDialog
{
	private static EbayCategoryChooserDialog instance;
	
	/**
	 * Order in which host prefixes are tried; rotate reorders it so later fetches start with the
	 * last host that worked.
	 */
	private final ArrayList<String> cgiHosts = new ArrayList<String>();
	
	private final JPanel mainPanel;
	private final String title;
	static final Object[] optionNames = new Object[] { "Ok", "Cancel" };
	private final JTextField catNameField, catIdField;
	
	private final int MAX_CATEGORY_LEVELS;	
	private final JList[] categoryJList;
	private JList topCategoryJList;
	
	private EbaySite currentEbaySite;
	private JLabel loadingLabel;
	
	private Category lastSelectedCategory;
	
	private boolean allowTopLevelIDSelection;
	private final JComboBox siteComboBox;
	
	/**
	 * Keyed by parent category id and valid only for the current site; loadEbaySiteTopCategories
	 * clears it.
	 */
	private static final HashMap<String, Vector> cachedCategoryIdLists = new HashMap<String, Vector>();
  
	
	private static EbayCategoryChooserDialog getInstance()
	{
		if (instance == null)
			instance = new EbayCategoryChooserDialog();
		return instance;
	}
	
	private EbayCategoryChooserDialog()
	{
		cgiHosts.add("cgi1");
		cgiHosts.add("cgi2");
		cgiHosts.add("cgi5");
		cgiHosts.add("cgi");
		cgiHosts.add("cgi3");
		cgiHosts.add("cgi4");
		cgiHosts.add("cgi6");
		
		title = "Choose Ebay category";
		MAX_CATEGORY_LEVELS = 6;		
		categoryJList = new JList[MAX_CATEGORY_LEVELS];	
		
		mainPanel = new JPanel(new BorderLayout());
                
		siteComboBox = new JComboBox(EbaySite.VALUES);
		siteComboBox.setToolTipText("Different eBay sites have different categories");
		
		// Choosing the site that is already current does nothing. Otherwise all lists are disabled
		// and the site loads off the UI thread. On failure the combo box goes back to the old
		// site, whose listener call then returns at once because that site is still current.
		siteComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				final EbaySite ebaySite = (EbaySite)siteComboBox.getSelectedItem();
				if (ebaySite == currentEbaySite)
					return;
				
				loadingLabel.setText("   Loading.....");
				setListsEnabled(false, 0);
				
				Runnable r = new Runnable()
				{
					public void run()
					{
						try { loadEbaySiteTopCategories(ebaySite); }
						catch (Exception e)
						{
							siteComboBox.setSelectedItem(currentEbaySite);
						}
						doneLoading(0);
					}
				};
				new Thread(AuctionSieve.myThreadGroup, r).start();
			}	
		});
		
		JLabel siteLabel = new JLabel("Choose eBay site : ");
		siteLabel.setDisplayedMnemonic(KeyEvent.VK_S);
		siteLabel.setLabelFor(siteComboBox);
		
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(0);
		JPanel comboBoxPanel = new JPanel(flowLayout);
		comboBoxPanel.add(siteLabel);
		comboBoxPanel.add(siteComboBox);
                
		JLabel selectCategoryLabel = new JLabel("Select category");
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(comboBoxPanel, BorderLayout.NORTH);
		northPanel.add(selectCategoryLabel, BorderLayout.SOUTH);
		
		mainPanel.add(northPanel, BorderLayout.NORTH);
		
		
		JLabel selectionLabel = new JLabel("Selected category : ");
		JLabel catIdLabel = new JLabel("Ebay category ID : ");
		catNameField = new JTextField("", 10);
		catNameField.setEditable(false);
		catIdField = new JTextField("", 6);
		catIdField.setEditable(false);		
		loadingLabel = new JLabel("");
		JPanel idAndLoadingPanel = new JPanel(flowLayout);
		idAndLoadingPanel.add(catIdField);
		idAndLoadingPanel.add(loadingLabel);
				
		
		JPanel southPanel = new JPanel(new GridBagLayout());
		GridBagConstraints southConstraints = new GridBagConstraints();
		
		southConstraints.gridx = 0;
		southConstraints.gridy = 0;
		southConstraints.anchor = GridBagConstraints.WEST;
		
		southPanel.add(selectionLabel, southConstraints);
		southConstraints.gridy = 1;
		southPanel.add(catIdLabel, southConstraints);
		
		southConstraints.gridx = 1;
		southConstraints.gridy = 1;
		southPanel.add(idAndLoadingPanel, southConstraints);
		
		southConstraints.gridy = 0;
		southConstraints.fill = GridBagConstraints.HORIZONTAL;
		southConstraints.weightx = 1.0;
		southPanel.add(catNameField, southConstraints);
		
		mainPanel.add(southPanel, "South");
		

		// A 2 by 3 grid, which fits the six lists.
		JPanel centralPanel = new JPanel(new GridLayout(2, 3, 10, 10));		
		mainPanel.add(centralPanel, BorderLayout.CENTER);
		for (int i = 0; i < MAX_CATEGORY_LEVELS; i++)
		{
			final JList catJList = new JList();
			catJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Selection and mouse press both refilter; the lastSelectedCategory check makes the
			// second call a no-op, and a press lets the user retry a category whose load failed.
			catJList.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					refilterLists(catJList);
				}
			});
			catJList.addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					refilterLists(catJList);
				}
			});
			
			categoryJList[i] = catJList;
			centralPanel.add(new JScrollPane(catJList));
		}
	}
	
	/**
	 * Called from worker threads, so the re-enabling is posted as UI work.
	 */
	private void doneLoading(final int fromLevelIndex)
	{
		ASUIUtils.doUIStuff(new Runnable()
		{
			public void run()
			{
				setListsEnabled(true, fromLevelIndex);
				loadingLabel.setText("");
			}
		});
	}
	
	private void refilterLists(JList catJList)
	{
		if (catJList.isSelectionEmpty())
			return;
		
		final Category category = (Category)catJList.getSelectedValue();
		// Skips repeat events for the same category.
		if (category == lastSelectedCategory)
			return;
		lastSelectedCategory = category;
			
		// With top-level ids not allowed, the fields are cleared, so OK then returns only the
		// country code.
		if (catJList == topCategoryJList && !allowTopLevelIDSelection)
		{
			catIdField.setText("");
			catNameField.setText("");
		}
		else
		{
			catIdField.setText(category.id);
			catNameField.setText(getCategoryName(catJList));
		}
		
		//hmm, there is no easy way to get the
		//index of the current JList
		int subLevelIndex = 0;
		// subLevelIndex ends one past the clicked list, e.g. a click in list 2 targets list 3.
		for (int i = 0; i < this.categoryJList.length; i++)
		{
			if (catJList == this.categoryJList[i])
			{
				subLevelIndex = (i + 1);
				break;
			}		
		}
		
		final int nextSubLevelIndex = subLevelIndex;
		if (nextSubLevelIndex >= this.categoryJList.length)
			return; //already at the deepest level
		
		final JList nextSubList = this.categoryJList[nextSubLevelIndex];
		
		// Deeper lists are cleared even for a leaf category, so no older subcategories stay on
		// screen.
		for (int i = nextSubLevelIndex; i < MAX_CATEGORY_LEVELS; i++)
			categoryJList[i].setListData(new Object[]{ });
				
		if (!category.hasSubCategories)
			return; //no children
		
		//fetch sub categories
		loadingLabel.setText("   Loading.....");
		// Only the next level and below are disabled; shallower lists stay usable.
		setListsEnabled(false, nextSubLevelIndex);
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					Vector subCategories = getSubCategoryList(category.id);
					setListDataSafely(nextSubList, subCategories);
				}
				catch (Exception e) { lastSelectedCategory = null; } // so choosing it again retries
				doneLoading(nextSubLevelIndex);
			}
		};
		new Thread(AuctionSieve.myThreadGroup, r).start();
	}
	
	private void setListDataSafely(final JList nextSubList, final Vector subCategories)
	{
		ASUIUtils.doUIStuff(new Runnable()
		{
			public void run()
			{
				nextSubList.setListData(subCategories);
			}
		});
	}
	
	/**
	 * Joins the selected values of every list above the clicked one, through their string form,
	 * then adds the clicked category's name with a trailing " -->" removed.
	 */
	private String getCategoryName(JList catJList)
	{
		StringBuilder buf = new StringBuilder();
		
		for (int i = 0; i < MAX_CATEGORY_LEVELS; i++)
		{
			JList jlist = categoryJList[i];
			if (jlist != catJList)
				buf.append(jlist.getSelectedValue());
			else
			{
				String s = ((Category)jlist.getSelectedValue()).name;
				if (s.endsWith(" -->"))
					s = s.substring(0, s.length() - 4);
				buf.append(s);
				break;
			}
		}
		return buf.toString();
	}
	
		
	/**
	 * Top-level ids can't be chosen here. The site from the last call is kept, or the default site
	 * on first use.
	 */
	public static String displayAndGetCategory(Component frameOrPanel)
	{
		EbayCategoryChooserDialog inst = EbayCategoryChooserDialog.getInstance();
		inst.allowTopLevelIDSelection = false;
		return inst.displayAndGetCategoryForSite(frameOrPanel, null);
	}	
	
	/**
	 * Top-level ids can be chosen here, and a non-null site is switched to before the dialog
	 * shows.
	 */
	public static String displayAndGetCategoryForSearch(Component frameOrPanel, EbaySite desiredEbaySite)
	{
		EbayCategoryChooserDialog inst = EbayCategoryChooserDialog.getInstance();
		inst.allowTopLevelIDSelection = true;
		return inst.displayAndGetCategoryForSite(frameOrPanel, desiredEbaySite);
	}
	
	//Returns whole categoryID with country code prefix
	private String displayAndGetCategoryForSite(Component frameOrPanel, EbaySite desiredEbaySite)
	{
		if (currentEbaySite == null && desiredEbaySite == null)
			desiredEbaySite = EbaySite.defaultEbaySite;
		
		if (desiredEbaySite != null && desiredEbaySite != currentEbaySite)
		{
			try
			{
				// Loaded first, so the combo box listener finds the site current and loads nothing.
				loadEbaySiteTopCategories(desiredEbaySite);
				siteComboBox.setSelectedItem(desiredEbaySite);
			}
			catch (Exception e)
			{
				return null;
			}
		}
				
		// "Ok" is option index 0; "Cancel" or closing the dialog returns null.
		if (JOptionPane.showOptionDialog(frameOrPanel, mainPanel, title, JOptionPane.OK_CANCEL_OPTION, 
				JOptionPane.PLAIN_MESSAGE, null, optionNames, optionNames[0]) == 0)
		{
			return currentEbaySite.getCountryCode() + catIdField.getText();
		}
		return null;
	}
		
	/**
	 * currentEbaySite is set only for the fetch, because getFile builds the URL from it. On
	 * failure finally restores the old site and the exception reaches the caller. Clearing the
	 * cache after the fetch also drops the new top list, so top categories are always fetched
	 * again.
	 */
	private void loadEbaySiteTopCategories(EbaySite desiredEbaySite) throws Exception
	{
		EbaySite prevEbaySite = currentEbaySite;
		currentEbaySite = desiredEbaySite;
		Vector topCategories;
		try { topCategories = getSubCategoryList("0"); } finally { currentEbaySite = prevEbaySite; }
		//desiredEbaySite is now the current site
		currentEbaySite = desiredEbaySite;
		
		cachedCategoryIdLists.clear();
		
		clearCategoryJLists();
		// refilterLists compares against this to spot clicks in the top list; it stays null until
		// the first load.
		topCategoryJList = categoryJList[0];
		categoryJList[0].setListData(topCategories);
		catIdField.setText("");
		catNameField.setText("");
	}
	
	private void clearCategoryJLists()
	{
		for (int i = 0; i < categoryJList.length; i++)
			categoryJList[i].setListData(new Object[]{ });		
	}
	
	private Vector getSubCategoryList(String parentCatId) throws Exception
	{
		// Cache hits skip the network. A failed fetch is shown to the user by the catch below.
		Vector rtn = cachedCategoryIdLists.get(parentCatId);
		if (rtn != null)
			return rtn;
		
		try
		{
			rtn = getSubCategoryListFromEbay(parentCatId);
		} catch (Exception e) { AuctionSieve.showGenericExceptionMessage("trying to contact eBay", e); }
		
		// A failure has already been shown to the user; either way no result becomes this
		// exception and nothing is cached.
		if (rtn == null)
			throw new Exception("No categories returned");
			
		cachedCategoryIdLists.put(parentCatId, rtn);
		return rtn;
	}
	
	private Vector getSubCategoryListFromEbay(String parentCatId) throws IOException
	{
		Vector rtn = new Vector();
		
		String file = getFile(parentCatId);
		StringTokenizer st = new StringTokenizer(file, "\n");
		
		//each line is "id.name", names of categories with children end in "  -->"
		while (st.hasMoreTokens())
		{
			String currStr = st.nextToken();
			// The id is the text before the first "." and the name is everything after it.
			int sep = currStr.indexOf(".");
			
			String newCatId = currStr.substring(0, sep);
			
			// Category id 6000 is left out of every list.
			if (newCatId.equals("6000")) continue;
			
			Category newCategory = new Category(newCatId);
				
			newCategory.name = currStr.substring(sep+1);
				
			if (currStr.endsWith("  -->"))
				newCategory.hasSubCategories = true;
			
			rtn.add(newCategory);
		}
		return rtn;
	}
	
		
	private String getFile(String parentCatId) throws IOException
	{
		String out = null;
		
		// A response without "html" counts as success. An IOException from the last host is
		// rethrown. If every host answers with html, that last response is returned and parsed
		// anyway.
		for (int i = 0; i < cgiHosts.size(); i++)
		{
			String url = "";
			String cgiHost = cgiHosts.get(i);
			try
			{
				url = "http://" + cgiHost + "." + currentEbaySite.getHostName() + "/aw-cgi/eBayISAPI.dll?GetCategories?categoryid=" + parentCatId;
				out = ProxyManager.instance().getRawHtml(url).html;
				if (!out.contains("html"))
				{
					//success, rotate list
					rotate(cgiHosts, i);
					return out;
				}
			}
			catch (IOException e)
			{
				if (i == cgiHosts.size() - 1)
					throw e; //tried all the cgi's, fail
			}
		}
		
		return out;
	}
	
	/**
	 * Rotates left by n: the head moves to the tail n times.
	 */
	private synchronized void rotate(ArrayList<String> aList, int n)
	{
		if (n == 0) return;
		for (int i = 0; i < n; i++)
			aList.add(aList.remove(0));		
	}
	
	
	private void setListsEnabled(boolean enabled, int fromLevel)
	{
		// Covers fromLevel through the deepest list.
		for (int i=fromLevel; i < MAX_CATEGORY_LEVELS; i++)
			categoryJList[i].setEnabled(enabled);		
	}
	
}
