/*
 * Supplies a Swing table with a flat list that mixes CatchWord header rows and the EbayItem rows
 * listed under each, across seven columns: picture, title, view, price, bids, date/time and a
 * selection checkbox. setData swaps in a new list together with parallel arrays for checkbox
 * state, images and catch-word flags, keeping a row's checkbox when an equal item was in the old
 * list. It then starts a low-priority thread that downloads thumbnails into the shared cache and
 * the image array. Each loader checks under the model's lock that it is still currentRunnable, so
 * a newer setData halts an older loader. setJTable must be called before setData, since row
 * heights, editing and headers go through that table.
 */
package garrara.auctionsieve.sieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.sieve.CatchWord;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ResultsTableModel extends AbstractTableModel {
    /**
     * Column positions; they must match the order of columnNames, where entry 0 is the picture and
     * entry 6 the checkbox.
     */
    public static final int PICTURE_COLUMN_INDEX = 0;
    public static final int TITLE_COLUMN_INDEX = 1;
    public static final int VIEW_COLUMN_INDEX = 2;
    public static final int PRICE_COLUMN_INDEX = 3;
    public static final int BID_COLUMN_INDEX = 4;
    public static final int DATE_TIME_COLUMN_INDEX = 5;
    public static final int CHECKBOX_COLUMN_INDEX = 6;
    public final String PICTURE_COLUMN_NAME = "Picture";
    public final String CHECKBOX_COLUMN_NAME = " ";
    public final String TITLE_COLUMN_NAME = "Auction title";
    public final String VIEW_COLUMN_NAME = "View";
    public final String PRICE_COLUMN_NAME = "Price (BuyItNow)";
    public final String BIDS_COLUMN_NAME = "Bids";
    /**
     * The date/time column header switches between these two names through setDisplayingNewItems.
     */
    private final static String DATE_TIME_COLUMN_NAME_TIME_LEFT = "Time left";
    private final static String DATE_TIME_COLUMN_NAME_DATE_LISTED = "Date listed";

    @SuppressWarnings("unchecked")
    private ArrayList itemList = new ArrayList();
    /**
     * Thumbnails by item, kept across setData calls so repeated items skip the download; volatile
     * so a loader thread sees a map swapped in by clearCache.
     */
    private volatile ConcurrentHashMap<EbayItem, ImageIcon> cachedImages = new ConcurrentHashMap<EbayItem, ImageIcon>();
    /**
     * imageArray, isCatchWordRow and checkboxValues run parallel to itemList: index i describes
     * row i, and setData rebuilds all three with the list's size.
     */
    private ImageIcon[] imageArray;
    public Boolean[] isCatchWordRow;
    private Boolean[] checkboxValues;

    private final String[] columnNames =
            {PICTURE_COLUMN_NAME, TITLE_COLUMN_NAME, VIEW_COLUMN_NAME,
                    PRICE_COLUMN_NAME, BIDS_COLUMN_NAME, DATE_TIME_COLUMN_NAME_TIME_LEFT, CHECKBOX_COLUMN_NAME};
    private JTable jTable;
    /**
     * The one image loader allowed to write; setData sets it to null and then to the new loader,
     * so any older loader breaks out at its next check.
     */
    private Runnable currentRunnable;
    /**
     * Changed only by setAllCheckboxes and flipAllCheckboxes and reset by setData; single clicks
     * in setValueAt leave it as it is.
     */
    private boolean allCheckboxesSelected;
    private final SievePanel sievePanel;

    public ResultsTableModel(SievePanel sievePanel) {
        this.sievePanel = sievePanel;
    }

    public void setJTable(JTable jTable) {
        this.jTable = jTable;
    }

    /**
     * Ends any cell edit in progress before the rows are replaced, so no editor stays open over a
     * row whose contents change.
     */
    private void stopAllCellEditing() {
        if (jTable.isEditing())
            jTable.getCellEditor().stopCellEditing();
    }

    /**
     * Checkbox state carries over by equality with the old list: if the old list held an item
     * equal to new row 3 at index 5 and checkboxValues[5] was true, new row 3 starts checked;
     * every other row starts unchecked.
     */
    @SuppressWarnings("unchecked")
    public synchronized void setData(ArrayList itemList) {
        stopAllCellEditing();
        currentRunnable = null;
        int rowCount = itemList.size();
        Boolean[] newCheckboxValues = new Boolean[rowCount];
        ImageIcon[] newImageArray = new ImageIcon[rowCount];
        Boolean[] newIsCatchWordRow = new Boolean[rowCount];

        int index = 0;
        for (Object itemObject : itemList) {
            newCheckboxValues[index] = false;

            int indexOfSame = this.itemList.indexOf(itemObject);
            if (indexOfSame != -1) {
                if (checkboxValues[indexOfSame]) {
                    newCheckboxValues[index] = true;
                }
            }
            newIsCatchWordRow[index] = itemObject instanceof CatchWord ? true : false;
            index++;
        }
        synchronized (this) {
            this.checkboxValues = newCheckboxValues;
            this.itemList = itemList;
            this.imageArray = newImageArray;
            isCatchWordRow = newIsCatchWordRow;
            allCheckboxesSelected = false;
            // -2 never matches a valid row, so the next getValueAt reloads its cached row from the
            // new list.
            lastRow = -2;
        }
        // Listeners are told before images are filled in; newImageArray is the same array just
        // stored in imageArray, so the pictures written next still appear on the next paint.
        fireTableDataChanged();
        EbayImages.setupDefaultImage();

        populateInitialImagesWithCachedOrDefault(itemList, rowCount, newImageArray);
        startImageLoadingThread();
        // Both result panels refresh their selected-count labels, since carried-over checkboxes
        // can change the count.
        sievePanel.filteredResultsPanel.updateSelectedLabel();
        sievePanel.singleWordResultsPanel.updateSelectedLabel();
    }

    /**
     * Fills each picture slot before any download. With downloading on, a real picture gets its
     * cached thumbnail or the default placeholder, and an item flagged isDefaultPicture gets the
     * small camera; with downloading off, any pictured item gets the small camera. CatchWord rows
     * and items without pictures stay null.
     */
    private void populateInitialImagesWithCachedOrDefault(ArrayList itemList, int rowCount, ImageIcon[] newImageArray) {
        EbayItem ebayItem;
        // Get the placeholder images in
        int thumbnailImageHeight = getIconHeight();
        for (int row = 0; row < rowCount; row++) {
            Object object = itemList.get(row);
            if (object instanceof EbayItem) {
                ebayItem = (EbayItem) object;
                if (AuctionSieveOptions.instance.downloadAuctionImages) {
                    // Rows grow to thumbnail height only when images are downloaded; otherwise
                    // they keep the table's row height.
                    jTable.setRowHeight(row, thumbnailImageHeight);
                    if (ebayItem.hasPicture) {
                        if (!ebayItem.isDefaultPicture) {
                            ImageIcon cachedImage = cachedImages.get(ebayItem);
                            if (cachedImage != null) {
                                newImageArray[row] = cachedImage;
                            } else {
                                // Placeholder until the real image is downloaded
                                newImageArray[row] = EbayImages.defaultImage;
                            }
                        } else {
                            newImageArray[row] = EbayImages.smallCameraImage;
                        }
                    }
                } else {
                    // just put up a small camera icon if there's a picture
                    if (ebayItem.hasPicture) {
                        newImageArray[row] = EbayImages.smallCameraImage;
                    }
                }
            }
        }
    }

    private int getIconHeight() {
        // Thumbnail row height in pixels: 140 with large thumbnails enabled, otherwise 96.
        return AuctionSieveOptions.getInstance().largeThumbnailImages ? 140 : 96;
    }

    private void startImageLoadingThread() {
        currentRunnable = createLoadImagesRunnable();
        Thread thread = new Thread(AuctionSieve.myThreadGroup, currentRunnable);
        // Minimum priority lets the application's other threads run ahead of the downloads.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Walks the rows in order and downloads only real pictures that are not yet cached, and only
     * while downloading is enabled. An ImageIcon built from a URL loads the image before
     * returning, so each row waits for its picture. A malformed URL skips just that row.
     */
    private Runnable createLoadImagesRunnable() {
        return new Runnable() {
            public void run() {
                Object object;
                EbayItem ebayItem;
                int thumbnailImageHeight = getIconHeight();
                // rowCount is read once; the currentRunnable check below stops the loop before it
                // reads rows of a replacement list.
                int rowCount = itemList.size();
                ImageIcon standardImage;
                for (int row = 0; row < rowCount; row++) {
                    synchronized (ResultsTableModel.this) {
                        // Here this is the Runnable itself; a mismatch means setData has installed
                        // a newer loader.
                        if (this != currentRunnable) {
                            break;
                        }
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        object = itemList.get(row);
                    }
                    if (object instanceof EbayItem) {
                        ebayItem = (EbayItem) object;
                        if (ebayItem.hasPicture) {
                            if (!ebayItem.isDefaultPicture &&
                                    AuctionSieveOptions.instance.downloadAuctionImages) {
                                ImageIcon cachedImage = cachedImages.get(ebayItem);
                                if (cachedImage == null) {
                                    URL imageUrl;
                                    try {
                                        imageUrl = new URL(ebayItem.getImageUrl());
                                        standardImage = new ImageIcon(imageUrl);
                                        // The image is cached even when this loader is then
                                        // abandoned, so a later setData holding the same item can
                                        // show it at once.
                                        cachedImages.put(ebayItem, standardImage);
                                        synchronized (ResultsTableModel.this) {
                                            if (this != currentRunnable) {
                                                break;
                                            }
                                            // Height and image are written under the lock after a
                                            // second check, so an abandoned loader does not write
                                            // into a newer image array.
                                            jTable.setRowHeight(row, thumbnailImageHeight);
                                            imageArray[row] = standardImage;
                                        }
                                    } catch (MalformedURLException e) {
                                        // invalid URL, skip this image
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns null instead of throwing for a row outside the list.
     */
    public Object getRowAt(int row) {
        try {
            return itemList.get(row);
        } catch (IndexOutOfBoundsException ioobe) {
            return null;
        }
    }

    /**
     * Collects the EbayItems after a catch-word row up to the next CatchWord or the end of the
     * list; for rows [CW1, A, B, CW2, C], row 0 gives [A, B] and row 3 gives [C].
     */
    @SuppressWarnings("unchecked")
    public ArrayList<EbayItem> getCatchWordRows(int row) {
        ArrayList<EbayItem> ebayItems = new ArrayList<EbayItem>();
        Object object;
        int i = row + 1;
        while (i < itemList.size()) {
            object = itemList.get(i);
            if (object instanceof CatchWord) break;
            ebayItems.add((EbayItem) object);
            i++;
        }
        return ebayItems;
    }

    /**
     * Scans upward from row, including row itself, to the nearest CatchWord and returns null when
     * none lies at or above it; in [CW1, A, B], row 2 gives CW1.
     */
    public CatchWord getContextCatchWord(int row) {
        Object object;
        CatchWord catchWord = null;
        int curRow = row;
        while (curRow >= 0) {
            object = itemList.get(curRow);
            if (object instanceof CatchWord) {
                catchWord = (CatchWord) object;
                break;
            }
            curRow--;
        }

        return catchWord;
    }

    /**
     * Matches by identity, not equals, and returns -1 when the catch word is not in the list.
     */
    @SuppressWarnings("unchecked")
    public int getCatchWordRow(CatchWord catchWord) {
        int row = 0;
        for (Object object : itemList) {
            if (object == catchWord) return row;
            row++;
        }
        return -1;
    }

    public int getRowCount() {
        return itemList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    /**
     * Declaring ImageIcon and Boolean lets JTable pick its icon renderer and checkbox editor for
     * those two columns; other columns take the superclass type.
     */
    public Class getColumnClass(int c) {
        return (c == PICTURE_COLUMN_INDEX) ? ImageIcon.class :
                (c == CHECKBOX_COLUMN_INDEX ? Boolean.class : super.getColumnClass(c));
    }

    /**
     * View and checkbox cells are always editable, a title cell only on item rows, and the rest
     * fall to AbstractTableModel, which answers false.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == VIEW_COLUMN_INDEX) return true;
        if (col == CHECKBOX_COLUMN_INDEX) return true;
        return col == TITLE_COLUMN_INDEX ? !(itemList.get(row) instanceof CatchWord) : super.isCellEditable(row, col);
    }

    public void setDisplayingNewItems(boolean displayingNewItems) {
        // Both columnNames and the live header value are changed, because getColumnName reads the
        // array while the header paints the TableColumn's own value.
        TableColumn column = jTable.getColumnModel().getColumn(DATE_TIME_COLUMN_INDEX);
        if (displayingNewItems) {
            columnNames[DATE_TIME_COLUMN_INDEX] = DATE_TIME_COLUMN_NAME_DATE_LISTED;
            column.setHeaderValue(DATE_TIME_COLUMN_NAME_DATE_LISTED);
        } else {
            columnNames[DATE_TIME_COLUMN_INDEX] = DATE_TIME_COLUMN_NAME_TIME_LEFT;
            column.setHeaderValue(DATE_TIME_COLUMN_NAME_TIME_LEFT);
        }
        jTable.getTableHeader().repaint();
    }

    /**
     * Only the checkbox column stores anything. Checking a catch-word row copies the value down to
     * each row before the next catch word: in [CW1, A, B, CW2], setting row 0 true sets rows 0 to
     * 2 and leaves row 3.
     */
    public void setValueAt(Object value, int row, int col) {
        if (col == CHECKBOX_COLUMN_INDEX) {
            Boolean booleanValue = (Boolean) value;
            checkboxValues[row] = booleanValue;

            Boolean isCatchWord = isCatchWordRow[row];
            if (isCatchWord) {
                int subRow = row + 1;
                while (subRow < itemList.size() && !isCatchWordRow[subRow]) {
                    checkboxValues[subRow] = booleanValue;
                    fireTableCellUpdated(subRow, CHECKBOX_COLUMN_INDEX);
                    subRow++;
                }
            }
            sievePanel.filteredResultsPanel.updateSelectedLabel();
            sievePanel.singleWordResultsPanel.updateSelectedLabel();
        }
    }

    // Cache of the row last looked up by getValueAt
    private int lastRow = -1;
    /**
     * currentEbayItem is refreshed only for item rows, so on a catch-word row it still holds an
     * earlier item; the price, bid and date cases return null on those rows without reading it.
     */
    private boolean currentIsCatchWordRow;
    private EbayItem currentEbayItem;
    private Object currentRowItem;

    /**
     * A renderer asks for each column of a row in turn, so the row lookup is reused until the row
     * changes. Any exception while reading a value, such as a null priceInfo, yields an empty
     * string.
     */
    public Object getValueAt(int row, int col) {
        if (row != lastRow) {
            // Out-of-range rows return null and leave the cached row untouched.
            if (row < 0 || row >= itemList.size()) {
                return null;
            }
            currentIsCatchWordRow = isCatchWordRow[row];
            currentRowItem = itemList.get(row);
            if (!currentIsCatchWordRow) {
                currentEbayItem = (EbayItem) currentRowItem;
            }
            lastRow = row;
        }
        Object value;
        try {
            switch (col) {
                case TITLE_COLUMN_INDEX:
                    value = currentRowItem;
                    break;
                case PRICE_COLUMN_INDEX:
                    value = currentIsCatchWordRow ? null : currentEbayItem.priceInfo.displayPrice;
                    break;
                case BID_COLUMN_INDEX:
                    value = currentIsCatchWordRow ? null : currentEbayItem.bids;
                    break;
                case CHECKBOX_COLUMN_INDEX:
                    value = checkboxValues[row];
                    break;
                case VIEW_COLUMN_INDEX:
                    // The view cell receives the row's catch-word flag rather than an item value.
                    value = isCatchWordRow[row];
                    break;
                case DATE_TIME_COLUMN_INDEX:
                    value = currentIsCatchWordRow ? null : currentEbayItem.getTimeLeft();
                    break;
                case PICTURE_COLUMN_INDEX:
                    value = imageArray[row];
                    break;
                default:
                    value = null;
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    public boolean areAllCheckboxesSelected() {
        return allCheckboxesSelected;
    }

    /**
     * Sets every row, catch-word rows included, firing one cell update per row.
     */
    public void setAllCheckboxes(boolean selected) {
        this.allCheckboxesSelected = selected;
        Boolean value = selected ? Boolean.TRUE : Boolean.FALSE;
        for (int i = 0; i < itemList.size(); i++) {
            checkboxValues[i] = value;
            fireTableCellUpdated(i, CHECKBOX_COLUMN_INDEX);
        }
        sievePanel.filteredResultsPanel.updateSelectedLabel();
        sievePanel.singleWordResultsPanel.updateSelectedLabel();
    }

    /**
     * Toggles the remembered all-selected state and applies it, whatever the individual boxes
     * currently show.
     */
    public void flipAllCheckboxes() {
        allCheckboxesSelected = !allCheckboxesSelected;
        setAllCheckboxes(allCheckboxesSelected);
    }

    /**
     * Returns item rows whose box is checked; catch-word rows are skipped even when checked.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<EbayItem> getCheckedItems() {
        ArrayList<EbayItem> checkedArrayList = new ArrayList<EbayItem>();
        for (int i = 0; i < itemList.size(); i++) {
            if (checkboxValues[i] && !isCatchWordRow[i]) {
                checkedArrayList.add((EbayItem) itemList.get(i));
            }
        }
        return checkedArrayList;
    }

    /**
     * Counts the same rows getCheckedItems would return, without building the list.
     */
    public int getCheckedItemCount() {
        int count = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (checkboxValues[i] && !isCatchWordRow[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Swaps in an empty map; rows already showing a thumbnail keep it until the next setData
     * rebuilds imageArray.
     */
    public void clearCache() {
        cachedImages = new ConcurrentHashMap<EbayItem, ImageIcon>();
    }
}
