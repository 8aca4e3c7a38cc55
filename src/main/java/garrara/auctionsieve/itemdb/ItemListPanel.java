package garrara.auctionsieve.itemdb;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ui.ASUIUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A tab listing the items of an item list (the watchlist or the price history) above the price
 * history search, with buttons to view or remove the selected items. The list and the count in
 * the tab's title follow each change to the items.
 */
public abstract class ItemListPanel extends JPanel {
	public JSplitPane resultsPane;
	final WatchListPanel.ItemTable itemTable;
	final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

	/**
	 * @param dividerLocation the kept divider location of the split pane, -1 for none
	 */
	ItemListPanel(final ItemListDB list, Comparator<EbayItem> order, final String tabName, int dividerLocation) {
		super(new BorderLayout());
		itemTable = new WatchListPanel.ItemTable(order);
		JButton viewButton = new JButton("View selected");
		viewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemTable.viewSelected();
			}
		});
		JButton removeButton = new JButton("Remove selected");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is copied into a set; nothing selected removes nothing but still
				// writes out and fires.
				list.removeEbayItems(new HashSet<EbayItem>(itemTable.getSelectedItems()));
			}
		});
		buttonPanel.add(viewButton);
		buttonPanel.add(removeButton);
		JPanel itemsPanel = new JPanel(new BorderLayout());
		itemsPanel.add(buttonPanel, BorderLayout.NORTH);
		itemsPanel.add(new JScrollPane(itemTable), BorderLayout.CENTER);

		resultsPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, itemsPanel, new PriceHistoryPanel.SearchPanel());
		// The item list gets 70% of any extra height, the search below it the rest.
		resultsPane.setResizeWeight(0.7);
		resultsPane.setOneTouchExpandable(true);
		// -1 keeps the split pane's own starting position.
		if (dividerLocation != -1) {
			resultsPane.setDividerLocation(dividerLocation);
		}
		add(resultsPane, BorderLayout.CENTER);

		// Filled once now; the listener below keeps it current.
		itemTable.setItems(list.getItems());
		list.addListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The list may change on a refresh thread, so the table and the tab title are
				// updated on the UI thread.
				ASUIUtils.doUIStuff(new Runnable() {
					public void run() {
						itemTable.setItems(list.getItems());
						AuctionSieve.ui.updateTabTitle(ItemListPanel.this, tabName + " (" + list.getCount() + ")");
					}
				});
			}
		});
	}
}
