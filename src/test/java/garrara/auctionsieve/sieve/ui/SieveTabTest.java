/*
 * Drives a SievePanel the way the program does, through JUnit tests. Each test builds and saves a
 * Sieve and opens its tab with openTab, which also puts a minimal AuctionSieveUI into
 * AuctionSieve.ui. The test then works the panel's buttons on the event thread and reads the table
 * back through rows() and describe(). setUp pins the shared AuctionSieveOptions singleton to no
 * confirmation and a title-ascending sort. tearDown restores those values, closes the panel,
 * clears AuctionSieve.ui and deletes the sieve, so no state passes to the next test. The retrieval
 * tests call StandIn.start() and poll in retrieve(); the word and filter tests skip retrieval and
 * give the panel five fixed items.
 */
package garrara.auctionsieve.sieve.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.StandIn;
import garrara.auctionsieve.ebay.Category;
import garrara.auctionsieve.ebay.EbayItem;
import garrara.auctionsieve.filter.IsAuctionFilter;
import garrara.auctionsieve.sieve.CatchWord;
import garrara.auctionsieve.sieve.CatchWordDB;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.TrashWordDB;
import garrara.auctionsieve.sieve.searchgetter.AuctionEndingTime;
import garrara.auctionsieve.sieve.searchgetter.SearchGetter;
import garrara.auctionsieve.ui.AuctionSieveUI;
import garrara.io.HBProperties;
import garrara.ui.SaferJTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sieve tab as a user works it: Get auctions! against the stand-in, then words and filters
 * refiltering the sieved rows. Everything touching Swing runs on the event thread, as in the
 * program.
 * <p>
 * SievePanel tells the main window of its tab title and status (AuctionSieve.ui.updateTabTitle /
 * updateTabStatus), and AuctionSieve.ui is a JFrame, which cannot be built headless. The tests
 * therefore give AuctionSieve.ui an AuctionSieveUI made without running the JFrame constructor,
 * holding only what those two methods use: a real SaferJTabbedPane with the tab in it.
 */
class SieveTabTest {
    /**
     * Expected tab foreground once retrieval ends; retrieve() compares it with getForegroundAt(0)
     * by Color.equals, so the RGB must match exactly.
     */
    private static final Color TAB_FINISHED_RETRIEVING_COLOR = new Color(0, 100, 0);

    /**
     * The sieve and panel under test; tearDown only closes or deletes the ones a test got as far
     * as creating.
     */
    private Sieve sieve;
    private SievePanel sievePanel;
    /**
     * Option values found before each test, written back in tearDown because the options object
     * from getInstance() is shared by every test.
     */
    private boolean savedConfirmGetAuctions;
    private int savedSortColumn, savedSingleWordSortColumn;
    private boolean savedSortAscending, savedSingleWordSortAscending;

    @BeforeEach
    void setUp() {
        AuctionSieveOptions options = AuctionSieveOptions.getInstance();
        savedConfirmGetAuctions = options.confirmGetAuctionsWhenResults;
        savedSortColumn = options.filteredResultsSortedColumnIndex;
        savedSortAscending = options.filteredResultsSortedAscending;
        savedSingleWordSortColumn = options.singleWordResultsSortedColumnIndex;
        savedSingleWordSortAscending = options.singleWordResultsSortedAscending;
        // With this off, startRetrieving goes ahead without a confirmation step even when the
        // panel already holds results.
        options.confirmGetAuctionsWhenResults = false;
        // Sorting both tables by title ascending gives the expected orders below, e.g. 4, 5, 1, 3,
        // 2 for "Art deco…", "Brass and…", "Brass lamp", "Green…", "Industrial…".
        options.filteredResultsSortedColumnIndex = ResultsTableModel.TITLE_COLUMN_INDEX;
        options.filteredResultsSortedAscending = true;
        options.singleWordResultsSortedColumnIndex = ResultsTableModel.TITLE_COLUMN_INDEX;
        options.singleWordResultsSortedAscending = true;
    }

    @AfterEach
    void tearDown() throws Exception {
        if (sievePanel != null)
            onEdt(() -> {
                sievePanel.close();
                return null;
            });
        // Cleared so the partly built AuctionSieveUI from openTab is not seen by a later test.
        AuctionSieve.ui = null;
        if (sieve != null)
            sieve.delete();
        AuctionSieveOptions options = AuctionSieveOptions.getInstance();
        options.confirmGetAuctionsWhenResults = savedConfirmGetAuctions;
        options.filteredResultsSortedColumnIndex = savedSortColumn;
        options.filteredResultsSortedAscending = savedSortAscending;
        options.singleWordResultsSortedColumnIndex = savedSingleWordSortColumn;
        options.singleWordResultsSortedAscending = savedSingleWordSortAscending;
    }

    @Test
    void searchSieveRetrievalEndsInSievedRows() throws Exception {
        StandIn.start();
        sieve = new Sieve("Tab search " + System.nanoTime(), new ArrayList<Category>());
        SearchGetter searchGetter = new SearchGetter();
        searchGetter.searchTerm = "vintage lamp radio";
        // Index 1 of searchTermTypes is used as it stands; whatever matching it selects, each
        // sieved title is checked below to hold at least one of the three words.
        searchGetter.searchTermType = SearchGetter.searchTermTypes[1];
        sieve.searchGetters.add(searchGetter);
        sieve.lastEndingTime = AuctionEndingTime.ALL;
        sieve.getCatchWordDB().addCatchWord("lamp");
        sieve.getCatchWordDB().addCatchWord("radio");
        sieve.save();
        // Read before retrieving, so the counter's rise can be compared with the number of
        // auctions kept.
        int retrievedBefore = AuctionSieveOptions.instance.auctionsRetrieved;

        List<Object> rows = retrieve();

        int count = sievePanel.auctionResults.getAllAuctions().size();
        // 50 is the page size named in the message, so a larger count shows the retrieval went on
        // past one page.
        assertTrue(count > 50, "more than one page of 50 retrieved, got " + count);
        // The counter rises by exactly the number of distinct auctions kept; for example, 200
        // before and 73 kept must give 273.
        assertEquals(retrievedBefore + count, AuctionSieveOptions.instance.auctionsRetrieved);
        assertEquals(count + " auctions", sievePanel.sieveControlPanel.auctionCountRetrievedLabel.getText());
        HashSet<String> ids = new HashSet<String>();
        for (EbayItem item : sievePanel.auctionResults.getAllAuctions()) {
            // HashSet.add returns false for an id already seen, failing on any auction listed
            // twice.
            assertTrue(ids.add(item.id), "listed once: " + item.id);
            assertTrue(item.titleContains("vintage") || item.titleContains("lamp") || item.titleContains("radio"), item.title);
        }

        // Uncaught items first, then each catch word (same weight: by word) over the items it caught.
        List<String> headers = new ArrayList<String>();
        // Latest catch-word header passed; null while still in the leading uncaught rows.
        CatchWord header = null;
        int itemRows = 0;
        for (Object row : rows) {
            if (row instanceof CatchWord) {
                header = (CatchWord) row;
                headers.add(header.word);
            } else {
                EbayItem item = (EbayItem) row;
                itemRows++;
                // Before any header, no title may hold a catch word, since such an item would have
                // been grouped under it.
                if (header == null)
                    assertFalse(item.titleContains("lamp") || item.titleContains("radio"), item.title);
                else
                    assertTrue(item.titleContains(header.word), item.title + " under " + header.word);
            }
        }
        // Each catch word heads one group, in alphabetical order; "vintage" is only a search word,
        // so it gets no header.
        assertEquals(Arrays.asList("lamp", "radio"), headers);
        // Header rows are not counted, so this checks that every retrieved auction fills one item
        // row.
        assertEquals(count, itemRows);
    }

    @Test
    void categorySieveRetrievalSpansPagesAndDropsRepeats() throws Exception {
        StandIn.start();
        // 20697 lies under 11700: its items come again from its own getter and are dropped.
        sieve = new Sieve("Tab categories " + System.nanoTime(), Category.getCategories("11700 20081 293 20697"));
        sieve.lastEndingTime = AuctionEndingTime.ALL;
        sieve.save();

        List<Object> rows = retrieve();

        int count = sievePanel.auctionResults.getAllAuctions().size();
        assertTrue(count > 50, "more than one page of 50 retrieved, got " + count);
        HashSet<String> ids = new HashSet<String>();
        for (EbayItem item : sievePanel.auctionResults.getAllAuctions())
            assertTrue(ids.add(item.id), "listed once: " + item.id);
        // With no catch words the table holds item rows only, so its size equals the auction
        // count.
        assertEquals(count, rows.size());
    }

    @Test
    void catchAndTrashWordsRefilterRows() throws Exception {
        openTabWithItems();
        // button() fails unless exactly one button with this text sits in the highlighted-word
        // panel.
        final AbstractButton addToCatch = button(sievePanel.highlightedWordPanel.getPanel(), "Add to Catch Words");
        final AbstractButton addToTrash = button(sievePanel.highlightedWordPanel.getPanel(), "Add to Trash words");

        onEdt(() -> {
            // "Brass" is given in mixed case; the header and the catch-file lookup below both find
            // it as "brass".
            sievePanel.highlightedWordPanel.setHighlightedWord("Brass");
            addToCatch.doClick(0);
            return null;
        });
        List<Object> rows = rows();
        // Items 5 ("Brass and chrome…") and 1 ("Brass lamp") move under the catch:brass header,
        // and the other three stay above it, still in title order.
        assertEquals(Arrays.asList("4", "3", "2", "catch:brass", "5", "1"), describe(rows));
        assertEquals(Arrays.asList("5", "1"), describe(singleWordRows()), "Find word shows the word's items");
        // Reading the catch file anew shows that the word was written to disk as well as added in
        // memory.
        assertNotNull(new CatchWordDB(sieve.sieveFileNames.getCatchFileName()).getKeywordFromValue("brass"), "catch file saved");

        onEdt(() -> {
            sievePanel.highlightedWordPanel.setHighlightedWord("chrome");
            addToTrash.doClick(0);
            return null;
        });
        // Titles with "chrome" (4 and 5) drop out; this leaves only item 1 under brass.
        assertEquals(Arrays.asList("3", "2", "catch:brass", "1"), describe(rows()), "chrome titles gone");
        assertTrue(new TrashWordDB(sieve.sieveFileNames.getTrashFileName()).trashWords.contains("chrome"), "trash file saved");

        // The word lists' Remove buttons act on the words just added (each add selects its word).
        final List<AbstractButton> removeButtons = buttons(sievePanel.wordListsPanel, "Remove");
        onEdt(() -> {
            removeButtons.get(0).doClick(0);
            return null;
        });
        // The first Remove drops brass, so its header goes and 1 rejoins 3 and 2 in title order; 4
        // and 5 stay hidden by chrome.
        assertEquals(Arrays.asList("1", "3", "2"), describe(rows()));
        onEdt(() -> {
            removeButtons.get(1).doClick(0);
            return null;
        });
        // With chrome removed as well, all five items are back in the title order.
        assertEquals(Arrays.asList("4", "5", "1", "3", "2"), describe(rows()));
        assertTrue(new TrashWordDB(sieve.sieveFileNames.getTrashFileName()).trashWords.isEmpty(), "trash file saved");
    }

    @Test
    void filterAddedFromOptionsPanelChangesRows() throws Exception {
        openTabWithItems();
        final AbstractButton addFilter = button(sievePanel.sieveOptionsPanel, "Add filter");
        onEdt(() -> {
            // comboBoxHolding searches the whole options panel for the combo box that lists this
            // filter's name.
            JComboBox filterNames = comboBoxHolding(sievePanel.sieveOptionsPanel, IsAuctionFilter.getName());
            filterNames.setSelectedItem(IsAuctionFilter.getName());
            addFilter.doClick(0);
            return null;
        });
        assertEquals(1, sieve.filters.size());
        assertInstanceOf(IsAuctionFilter.class, sieve.filters.get(0));
        // Item 2 has an empty auction price and only a Buy It Now price, so IsAuctionFilter drops
        // it.
        assertEquals(Arrays.asList("4", "5", "1", "3"), describe(rows()), "the Buy It Now only item is gone");
        // The info file is reloaded from disk to show the filter was saved, with its class name as
        // filter.0.type.
        HBProperties saved = new HBProperties();
        try (InputStream in = new FileInputStream(sieve.sieveFileNames.getInfoFileName())) {
            saved.load(in);
        }
        assertEquals(IsAuctionFilter.class.getName(), saved.getProperty("filter.0.type"));

        // The filter's on/off button is labelled with the filter name followed by " : ".
        final AbstractButton onOff = button(sievePanel.sieveOptionsPanel, IsAuctionFilter.getName() + " : ");
        onEdt(() -> {
            onOff.doClick(0);
            return null;
        });
        assertFalse(sieve.filters.get(0).isOn());
        assertEquals(Arrays.asList("4", "5", "1", "3", "2"), describe(rows()), "switched off");

        final List<AbstractButton> removeButtons = buttons(sievePanel.sieveOptionsPanel, "Remove");
        onEdt(() -> {
            // The filter is switched back on before Remove, so item 2 returning shows that removal
            // alone lifts it.
            onOff.doClick(0);
            removeButtons.get(0).doClick(0);
            return null;
        });
        assertTrue(sieve.filters.isEmpty());
        assertEquals(Arrays.asList("4", "5", "1", "3", "2"), describe(rows()), "removed");
    }

    @Test
    void completedItemsBoxShowsAndSetsSearchOption() throws Exception {
        sieve = new Sieve("Tab completed " + System.nanoTime(), new ArrayList<Category>());
        SearchGetter searchGetter = new SearchGetter();
        searchGetter.searchTerm = "brass lamp";
        searchGetter.completedItems = true;
        sieve.searchGetters.add(searchGetter);
        sieve.save();
        openTab();
        final AbstractButton completed = button(sievePanel.sieveOptionsPanel, "Completed Items");
        // The box shows completedItems=true as loaded from the saved search getter.
        assertTrue(completed.isSelected(), "the loaded value shows");
        onEdt(() -> {
            completed.doClick(0);
            return null;
        });
        // One click clears the flag on the sieve's own search getter, not on a copy.
        assertFalse(sieve.searchGetters.get(0).completedItems);
    }

    /**
     * Opens a category sieve's tab and gives it five items the way an import does.
     */
    private void openTabWithItems() throws Exception {
        // Category sieve saved but never retrieved; its rows come only from the setResults call
        // below.
        sieve = new Sieve("Tab words " + System.nanoTime(), Category.getCategories("20697"));
        sieve.save();
        openTab();
        // Titles chosen so that "brass" (1, 5) and "chrome" (4, 5) each catch two items, and only
        // item 2 lacks an auction price.
        final ArrayList<EbayItem> items = new ArrayList<EbayItem>(Arrays.asList(
                item("1", "Brass lamp", "$9.99", ""),
                item("2", "Industrial cage pendant light", "", "$35.99"),
                item("3", "Green glass shade", "$24.50", ""),
                item("4", "Art deco chrome table lamp", "$61.00", ""),
                item("5", "Brass and chrome candlestick", "$12.00", "$20.00")));
        onEdt(() -> {
            sievePanel.setResults(items, AuctionEndingTime.ALL);
            return null;
        });
        assertEquals(Arrays.asList("4", "5", "1", "3", "2"), describe(rows()), "no words: all, sorted by title");
    }

    /**
     * Builds an EbayItem from plain text; an empty string is passed where the item has no price of
     * that kind.
     */
    private static EbayItem item(String id, String title, String price, String buyItNowPrice) {
        EbayItem item = new EbayItem();
        item.id = id;
        item.setTitle(title);
        item.priceInfo.setPrice(price);
        item.priceInfo.setBuyItNowPrice(buyItNowPrice);
        return item;
    }

    /**
     * Builds the panel on the event thread, then places it at index 0 of the UI's tabbedPane;
     * retrieve() reads the tab at that index.
     */
    private void openTab() throws Exception {
        sievePanel = onEdt(() -> new SievePanel(sieve));
        // newConstructorForSerialization runs only Object's constructor, so the UI's fields start
        // null and tabbedPane must be assigned before use.
        Constructor<?> objectConstructor = Object.class.getDeclaredConstructor();
        AuctionSieveUI ui = (AuctionSieveUI) sun.reflect.ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(AuctionSieveUI.class, objectConstructor).newInstance();
        ui.tabbedPane = new SaferJTabbedPane();
        ui.tabbedPane.add(sieve.name, sievePanel);
        AuctionSieve.ui = ui;
    }

    /**
     * Get auctions! for the tab, waiting until the tab shows the retrieval finished.
     */
    private List<Object> retrieve() throws Exception {
        openTab();
        onEdt(() -> {
            sievePanel.sieveControlPanel.startRetrieving();
            return null;
        });
        // Checked straight after startRetrieving returns, before any polling.
        assertTrue(sievePanel.sieveControlPanel.alreadyRetrieving());
        // The loop gives up after two minutes, checking every 100 ms.
        long deadline = System.currentTimeMillis() + 120000;
        // The loop waits until the FINISHED_RETRIEVING status and a re-enabled start button both
        // hold, reading each on the event thread.
        while (onEdt(() -> sievePanel.getSieveTabStatus() != SieveTabStatus.FINISHED_RETRIEVING
                || !sievePanel.sieveControlPanel.startButton.isEnabled())) {
            assertTrue(System.currentTimeMillis() < deadline, "retrieval finished in time");
            Thread.sleep(100);
        }
        assertFalse(sievePanel.sieveControlPanel.stopButton.isEnabled());
        assertFalse(sievePanel.sieveControlPanel.progressBar.isVisible());
        assertEquals(sieve.name, onEdt(() -> AuctionSieve.ui.tabbedPane.getTitleAt(0)));
        assertEquals(TAB_FINISHED_RETRIEVING_COLOR, onEdt(() -> AuctionSieve.ui.tabbedPane.getForegroundAt(0)));
        return rows();
    }

    private List<Object> rows() throws Exception {
        return onEdt(() -> tableRows(sievePanel.filteredResultsPanel.filteredResultsTableModel));
    }

    private List<Object> singleWordRows() throws Exception {
        return onEdt(() -> tableRows(sievePanel.singleWordResultsPanel.singleWordResultsTableModel));
    }

    /**
     * Copies rows in display order via getRowAt; each row is either a CatchWord header or an
     * EbayItem.
     */
    private static List<Object> tableRows(ResultsTableModel model) {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < model.getRowCount(); i++)
            rows.add(model.getRowAt(i));
        return rows;
    }

    /**
     * Turns headers into "catch:word" and items into their id; for example, a brass header
     * followed by item 1 gives "catch:brass", "1".
     */
    private static List<String> describe(List<Object> rows) {
        List<String> described = new ArrayList<String>();
        for (Object row : rows)
            described.add(row instanceof CatchWord ? "catch:" + ((CatchWord) row).word : ((EbayItem) row).id);
        return described;
    }

    private static AbstractButton button(Container container, String text) {
        List<AbstractButton> found = buttons(container, text);
        assertEquals(1, found.size(), "one button \"" + text + "\"");
        return found.get(0);
    }

    /**
     * Depth-first over the whole tree; a matching button is searched inside too, since
     * AbstractButton is itself a Container.
     */
    private static List<AbstractButton> buttons(Container container, String text) {
        List<AbstractButton> found = new ArrayList<AbstractButton>();
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                found.add((AbstractButton) c);
            if (c instanceof Container)
                found.addAll(buttons((Container) c, text));
        }
        return found;
    }

    /**
     * Returns the first combo box, depth-first, that holds an item equal to value, or null when
     * there is none.
     */
    private static JComboBox comboBoxHolding(Container container, Object value) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComboBox) {
                JComboBox comboBox = (JComboBox) c;
                for (int i = 0; i < comboBox.getItemCount(); i++)
                    if (value.equals(comboBox.getItemAt(i)))
                        return comboBox;
            }
            if (c instanceof Container) {
                JComboBox found = comboBoxHolding((Container) c, value);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Runs the callable with invokeAndWait and returns its result; an Exception thrown on the
     * event thread is carried out in the one-element array and rethrown here, so the test fails
     * with it. It must be called off the event thread, where invokeAndWait is allowed.
     */
    private static <T> T onEdt(final Callable<T> callable) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
