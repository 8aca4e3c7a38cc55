/*
 * Displays the rows of a ResultsTableModel and wires the interaction to the SievePanel. Column
 * widths, renderers and editors are set once in the constructor. A header click either flips every
 * tick through the model or calls sortBy. sortBy saves the new sort in AuctionSieveOptions and
 * asks the owning panel to redisplay, which sorts the rows again through sortRows. Title
 * selections are passed to the highlighted-word panel. The selection panel's buttons act on the
 * model's ticked items, and viewing runs on a background thread.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.ebay.EbayItemComparator;
import garrara.auctionsieve.ebay.ui.ViewLauncher;
import garrara.auctionsieve.itemdb.WatchList;
import garrara.auctionsieve.itemdb.WatchListPanel;
import garrara.auctionsieve.sieve.CatchWord;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * A results table: CatchWord header rows with their items beneath (or items only, in the
 * Temporary Work Area), a View link per row, and a tick column. A click on a column header sorts
 * the items, within each header's group, and the sort is kept in the options; a click on the tick
 * header ticks or unticks every row. Selecting text in a title makes it the highlighted word.
 */
public class ResultsTable extends JTable {
    /**
     * Used both by prepareRenderer and by the View editor, so header rows keep one colour while a
     * link is being clicked.
     */
    public static Color catchWordRowBGColor = new Color(255, 240, 200);
    /**
     * More ticked items than this (9 or more) ask for confirmation before viewing.
     */
    static final int MAX_ITEMS_WITHOUT_WARNING = 8;

    private final ResultsTableModel model;
    private final SievePanel sievePanel;
    /**
     * Chooses the sort fields in the options that this table reads and writes, and which highlight
     * method a title selection calls.
     */
    private final boolean singleWordTable;

    /**
     * @param singleWordTable true for the Temporary Work Area's table, false for the sieved results
     */
    public ResultsTable(final ResultsTableModel model, final SievePanel sievePanel, boolean singleWordTable) {
        super(model);
        this.model = model;
        this.sievePanel = sievePanel;
        this.singleWordTable = singleWordTable;
        // Gives the model a reference back to this table.
        model.setJTable(this);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);

        TableColumnModel columns = getColumnModel();
        // The default thumbnail is 4/3 as wide as it is high: 96 high gives 128 wide, which fits
        // 130, and 140 high gives 186 wide, which fits 190.
        columns.getColumn(ResultsTableModel.PICTURE_COLUMN_INDEX).setPreferredWidth(
                AuctionSieveOptions.getInstance().largeThumbnailImages ? 190 : 130);
        columns.getColumn(ResultsTableModel.TITLE_COLUMN_INDEX).setPreferredWidth(400);
        columns.getColumn(ResultsTableModel.VIEW_COLUMN_INDEX).setPreferredWidth(60);
        columns.getColumn(ResultsTableModel.PRICE_COLUMN_INDEX).setPreferredWidth(110);
        columns.getColumn(ResultsTableModel.BID_COLUMN_INDEX).setPreferredWidth(40);
        columns.getColumn(ResultsTableModel.DATE_TIME_COLUMN_INDEX).setPreferredWidth(90);
        columns.getColumn(ResultsTableModel.CHECKBOX_COLUMN_INDEX).setPreferredWidth(25);
        columns.getColumn(ResultsTableModel.CHECKBOX_COLUMN_INDEX).setMaxWidth(30);

        columns.getColumn(ResultsTableModel.TITLE_COLUMN_INDEX).setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The plain font must be set explicitly: the renderer reuses one component for
                // every cell, so a bold header would otherwise leave later item rows bold too.
                c.setFont(value instanceof CatchWord ? c.getFont().deriveFont(Font.BOLD) : c.getFont().deriveFont(Font.PLAIN));
                return c;
            }
        });
        columns.getColumn(ResultsTableModel.TITLE_COLUMN_INDEX).setCellEditor(createTitleEditor());

        DefaultTableCellRenderer viewRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                // The model gives Boolean.TRUE for a header row, which links to all of that
                // header's items.
                setText(Boolean.TRUE.equals(value) ? "View All" : "View");
            }
        };
        viewRenderer.setForeground(Color.blue);
        columns.getColumn(ResultsTableModel.VIEW_COLUMN_INDEX).setCellRenderer(viewRenderer);
        columns.getColumn(ResultsTableModel.VIEW_COLUMN_INDEX).setCellEditor(createViewEditor());

        // Redrawn from the model on each header paint, which is why the header is repainted after
        // the ticks are flipped.
        columns.getColumn(ResultsTableModel.CHECKBOX_COLUMN_INDEX).setHeaderRenderer(new TableCellRenderer() {
            private final JCheckBox checkBox = new JCheckBox();

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                checkBox.setSelected(model.areAllCheckboxesSelected());
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                checkBox.setToolTipText("Tick or untick every row");
                return checkBox;
            }
        });

        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // -1 when the click falls beyond the last column.
                int viewColumn = getTableHeader().columnAtPoint(e.getPoint());
                if (viewColumn == -1)
                    return;
                // The model decides which column was clicked, so the switch works in model
                // indices.
                int column = convertColumnIndexToModel(viewColumn);
                if (column == ResultsTableModel.CHECKBOX_COLUMN_INDEX) {
                    // Ends any cell edit first, so no open editor remains when every tick changes.
                    if (isEditing())
                        getCellEditor().stopCellEditing();
                    model.flipAllCheckboxes();
                    getTableHeader().repaint();
                } else if (column != ResultsTableModel.VIEW_COLUMN_INDEX) {
                    sortBy(column);
                }
            }
        });
    }

    /**
     * The title cell is a read-only text field; selecting some of its text sets the highlighted
     * word (from the Temporary Work Area's table without redisplaying it).
     */
    private DefaultCellEditor createTitleEditor() {
        final JTextField titleField = new JTextField();
        // Read-only but selectable, so a title cell can be used to pick out text without changing
        // it.
        titleField.setEditable(false);
        titleField.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        titleField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                String selected = titleField.getSelectedText();
                // Caret moves that select nothing, or only blanks, leave the highlighted word
                // alone.
                if (selected == null || selected.trim().length() == 0)
                    return;
                if (singleWordTable)
                    sievePanel.highlightedWordPanel.setHighlightedWordFromSingleWordTable(selected.trim());
                else
                    sievePanel.highlightedWordPanel.setHighlightedWord(selected.trim());
            }
        });
        DefaultCellEditor editor = new DefaultCellEditor(titleField);
        // One click starts the editor, so the text can be selected at once.
        editor.setClickCountToStart(1);
        return editor;
    }

    /**
     * The View cell is a LinkingJTextField told which row it is editing.
     */
    private DefaultCellEditor createViewEditor() {
        final LinkingJTextField linkingField = new LinkingJTextField(model, this);
        linkingField.setForeground(Color.blue);
        DefaultCellEditor editor = new DefaultCellEditor(linkingField) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                         int row, int column) {
                // The shared field is told its row here, since one editor serves every row.
                linkingField.rowBeingEdited = row;
                boolean catchWordRow = Boolean.TRUE.equals(value);
                linkingField.setText(catchWordRow ? "View All" : "View");
                // Matches the rendered cell, so a header row keeps its colour while being edited.
                linkingField.setBackground(catchWordRow ? catchWordRowBGColor : Color.white);
                return linkingField;
            }
        };
        editor.setClickCountToStart(1);
        return editor;
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        // Selected rows keep the table's selection colour.
        if (!isRowSelected(row)) {
            Boolean[] catchWordRows = model.isCatchWordRow;
            // Rows beyond the isCatchWordRow array, or any row when the array is null, are treated
            // as item rows.
            boolean catchWordRow = catchWordRows != null && row < catchWordRows.length && catchWordRows[row];
            c.setBackground(catchWordRow ? catchWordRowBGColor : getBackground());
        }
        return c;
    }

    /**
     * A second click on the sorted column reverses the order.
     */
    private void sortBy(int column) {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        if (singleWordTable) {
            // Ascending unless the click repeats the current column while it is ascending. For
            // example, column 3 ascending then clicking 3 gives descending; clicking 2 instead
            // gives ascending.
            options.singleWordResultsSortedAscending =
                    column != options.singleWordResultsSortedColumnIndex || !options.singleWordResultsSortedAscending;
            options.singleWordResultsSortedColumnIndex = column;
            // Redisplaying the current word sorts its rows again with the new settings.
            sievePanel.singleWordResultsPanel.redisplaySingleWordResults(sievePanel.singleWordResultsPanel.currentWord);
        } else {
            options.filteredResultsSortedAscending =
                    column != options.filteredResultsSortedColumnIndex || !options.filteredResultsSortedAscending;
            options.filteredResultsSortedColumnIndex = column;
            sievePanel.filteredResultsPanel.refilterMainResults();
        }
    }

    /**
     * Sorts the items of each group by the column, keeping the CatchWord headers in their order.
     * The items before the first header, or after a header that its word does not catch, are the
     * uncaught ones: they form a group of their own.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList sortRows(ArrayList rows, int column, boolean ascending) {
        // No comparator (View and tick columns) returns the very list passed in, unsorted.
        Comparator<EbayItem> comparator = getComparator(column, ascending);
        if (comparator == null)
            return rows;
        ArrayList sorted = new ArrayList(rows.size());
        ArrayList<EbayItem> group = new ArrayList<EbayItem>();
        CatchWord header = null;
        // For example, [X, Y, lamp, L1, L2] sorted by price gives X and Y sorted, then lamp, then
        // L1 and L2 sorted. An item after lamp whose title lacks "lamp" closes the lamp group and
        // starts an uncaught group.
        for (Object row : rows) {
            if (row instanceof CatchWord) {
                // Flushes the previous group before the header is added, so headers stay where
                // they were.
                addSorted(sorted, group, comparator);
                header = (CatchWord) row;
                sorted.add(row);
            } else {
                EbayItem item = (EbayItem) row;
                if (header != null && !item.titleContains(header.word)) {
                    addSorted(sorted, group, comparator);
                    // Clearing the header keeps the following items in this uncaught group until
                    // the next header.
                    header = null;
                }
                group.add(item);
            }
        }
        // Flushes the last group, which would otherwise be lost.
        addSorted(sorted, group, comparator);
        return sorted;
    }

    @SuppressWarnings("unchecked")
    private static void addSorted(ArrayList sorted, ArrayList<EbayItem> group, Comparator<EbayItem> comparator) {
        // Collections.sort is stable, so items that compare equal keep their sieved order.
        Collections.sort(group, comparator);
        sorted.addAll(group);
        // Cleared so the same list can collect the next group.
        group.clear();
    }

    private static Comparator<EbayItem> getComparator(int column, boolean ascending) {
        switch (column) {
            case ResultsTableModel.PICTURE_COLUMN_INDEX:
                return EbayItemComparator.getPictureComparator(ascending);
            case ResultsTableModel.TITLE_COLUMN_INDEX:
                return EbayItemComparator.getTitleComparator(ascending);
            case ResultsTableModel.PRICE_COLUMN_INDEX:
                return EbayItemComparator.getPriceComparator(ascending);
            case ResultsTableModel.BID_COLUMN_INDEX:
                return EbayItemComparator.getBidsComparator(ascending);
            case ResultsTableModel.DATE_TIME_COLUMN_INDEX:
                return EbayItemComparator.getEndingTimeComparator(ascending);
            default:
                return null;
        }
    }

    /**
     * The table in a scroll pane whose empty area shows the background image while the
     * showBackgroundImage option is on.
     */
    public JScrollPane createScrollPane() {
        JScrollPane scrollPane = new JScrollPane();
        JViewport viewport = new JViewport() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (AuctionSieveOptions.instance.showBackgroundImage) {
                    Image image = AuctionSieve.iconImage.getImage();
                    int width = AuctionSieve.iconImage.getIconWidth();
                    int height = AuctionSieve.iconImage.getIconHeight();
                    // Centred by integer division: in an 800-pixel-wide viewport, a 200-pixel
                    // image is drawn at x = 300; a larger image gets a negative offset.
                    g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, this);
                }
            }
        };
        // Simple scroll mode repaints the whole viewport on each scroll rather than copying
        // pixels, so the centred image stays put instead of moving with the rows.
        viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // Uses the table's background so the empty area matches it.
        viewport.setBackground(getBackground());
        viewport.setView(this);
        scrollPane.setViewport(viewport);
        return scrollPane;
    }

    /**
     * The row above a results table: its title, how many rows are ticked, and the "View selected"
     * and "Add selected to Watchlist" buttons acting on the ticked items.
     */
    public JPanel createSelectionPanel(String title, JLabel selectedLabel) {
        JButton viewSelectedButton = new JButton("View selected");
        viewSelectedButton.setToolTipText("Show the ticked items in your browser");
        viewSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewCheckedItems();
            }
        });
        JButton addToWatchlistButton = new JButton("Add selected to Watchlist");
        addToWatchlistButton.setToolTipText("Add the ticked items to the Watchlist");
        addToWatchlistButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ArrayList<EbayItem> checked = model.getCheckedItems();
                if (checked.size() == 0) {
                    JOptionPane.showMessageDialog(AuctionSieve.ui, "Tick the items to add first");
                    return;
                }
                // A HashSet drops duplicates by EbayItem equality before adding;
                // WatchListPanel.explainWatchlistOnce is then called.
                WatchList.instance.addEbayItems(new HashSet<EbayItem>(checked));
                WatchListPanel.explainWatchlistOnce();
            }
        });

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        panel.add(new JLabel(title));
        panel.add(selectedLabel);
        panel.add(viewSelectedButton);
        panel.add(addToWatchlistButton);
        return panel;
    }

    private void viewCheckedItems() {
        final ArrayList<EbayItem> checked = model.getCheckedItems();
        if (checked.size() == 0) {
            JOptionPane.showMessageDialog(AuctionSieve.ui, "Tick the items to view first");
            return;
        }
        // For example, 9 ticked items ask first and 8 do not; declining views nothing.
        if (checked.size() > MAX_ITEMS_WITHOUT_WARNING
                && !new WarnLotsOfLinksDialog().showAndGetConfirmation(this, checked.size()))
            return;
        // Opening the links runs on a thread in AuctionSieve.myThreadGroup rather than on the
        // event thread, so the window stays responsive while many items are launched.
        new Thread(AuctionSieve.myThreadGroup, new Runnable() {
            public void run() {
                AuctionSieveOptions.instance.viewClicks += checked.size();
                new ViewLauncher().showMultipleEbayItems(checked);
            }
        }).start();
    }

    /**
     * "N selected": the ticked items, header rows not counted.
     */
    public String getCheckedCountText() {
        // Counts only items, as the model reports them, followed by " selected", e.g. "3
        // selected".
        return model.getCheckedItemCount() + " selected";
    }
}
