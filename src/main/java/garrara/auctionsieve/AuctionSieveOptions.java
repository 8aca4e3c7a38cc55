package garrara.auctionsieve;

import garrara.app.Version;
import garrara.auctionsieve.ebay.EbaySite;
import garrara.io.HBProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to load and save application settings and other user properties
 * between sessions of using the application.
 */
public class AuctionSieveOptions {
    /**
     * The platform path separator that setUseUserDir() appends to the storage directory.
     */
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    public static final String AUCTION_SIEVE_OPTIONS_FILENAME = "auctionsieve.properties";
    public static AuctionSieveOptions instance;
    private File auctionSieveOptionsFile;

    /*** PROPERTIES TO RETAIN ACROSS RUNS */
    // Directory path where the options file is saved, plus the other
    // saved files for other user settings
    public String sieveStorageDir = ".";

    // Whether the auctionsieve.properties and all files have been copied into
    // the user's auctionsieve subdirectory
    public boolean transferToUserDirSuccessful = false;
    // Whether the options and other files still need to be copied from
    // the program folder into the user's auctionsieve folder.
    public boolean needsToBeCopiedToUserDir = false;

    // Whether exiting the application should be confirmed.
    public boolean confirmExit = false;
    // Whether to confirm when closing a tab when it has displayed search results.
    public boolean confirmCloseTabWhenResults = true;
    // Whether to confirm when the user chooses to get all auctions when there are already results.
    public boolean confirmGetAuctionsWhenResults = true;
    // Whether to jump to the word in the catch list when it is added.
    public boolean scrollToCatchWordOnAdd = true;
    // Whether to display an error message when retrieval from eBay fails.
    public boolean displayErrorWhenRetrievalsFail = true;
    // Whether to download thumbnail images from eBay.
    public boolean downloadAuctionImages = true;
    // Whether to show large thumbnail images in the results list.
    public boolean largeThumbnailImages = true;
    // Whether to display search results while they are still being downloaded.
    // If false, all search results are collected, then displayed at the end.
    public boolean displayResultsWhileDownloading = true;
    // Whether to run a sieve when it is opened.
    public boolean autoRunSieveOnOpen = true;
    // Whether all open sieves should be run when the application starts up.
    public boolean autoRunSievesOnStart = false;
    // Whether to use the global Seller filter list for all sieves.
    public boolean useGlobalSellerList = false;
    // The global list of Seller usernames.
    public String globalSellerList = "";
    // Whether to ignore "the" at the start of words for the results column sorting.
    public boolean ignoreTheWordTheForSorting = true;
    // Whether to warn the user when retrievals of many pages is requested.
    public boolean warnLotsOfPages = true;
    // Whether to show a background image in the AuctionSieve application window.
    public boolean showBackgroundImage = false;
    // Whether to show tooltips.
    public boolean showToolTips = true;
    // Whether the results list should be on the left side.
    public boolean positionResultsOnLeft = false;
    private EbaySite defaultEbaySite = EbaySite.US;
    // The name of the current look and feel.
    public String lookAndFeel;

    // Location of the main window on the screen
    public int x = 20;
    public int y = 20;
    // Size of the main window
    public int width = -1;
    public int height = -1;
    
    // Location of movable dividers on the main window
    public int watchlistAndSubresultsPaneDividerLocation = -1;
    public int pricehistoryAndSubresultsPaneDividerLocation = -1;
    public int leftPaneDividerLocation = -1;
    public int mainAndWordPaneDividerLocation = 200;
    public int catchAndTrashPaneDividerLocation = -1;
    public int mainAndSingleWordPaneDividerLocation = -1;

    // Whether to use the fast way of viewing all auctions on eBay.
    public boolean useFastViewAll = true;
    // Whether to attempt using the same browser window to display websites opened from the program.
    public boolean reuseBrowserWindowOnView = false;
    // Whether to use the file-to-URL conversion when opening pages in a browser.
    public boolean useFileToURL = false;
    // Whether we should always use the older method of opening auction pages in a web browser
    // instead of trying to use the default browser...
    public boolean alwaysUseOldSkoolLauncher = false;
    // Whether to always answer No to the eBay prompt.
    public boolean alwaysAnswerNoToEbay = false;
    // Whether to check for updates when the program is started up.
    public boolean autoUpdateCheckOnStartup;
    // Whether to include results for beta versions in the automatic update check.
    public boolean autoUpdateCheckForBeta;
    // Whether to refresh the watchlist when the program is started up.
    public boolean refreshWatchlistOnStartup;
    // Whether to download auction images from eBay every time we refresh
    // the watchlist, or use the archived images.
    public boolean downloadWatchlistAuctionImages;
    // Whether the watchlist should watch the system clipboard for item links.
    public boolean watchClipboard;
    // Whether to automatically add the item links copied to the clipboard to the
    // watchlist.
    public boolean autoAddToWatchlist;
    // Whether the user has already added an item to the watchlist.
    public boolean doneFirstAddToWatchlist;
    /**
     * Whether to notify the user shortly before a watchlist item ends.
     * minutesBeforeItemEndNotification sets how long before.
     */
    public boolean notifyUserBeforeItemEnd;
    // how many minutes before the end of a watchlist item to notify the user
    // about the item expiring. Only used when notifyUserBeforeItemEnd is true
    public int minutesBeforeItemEndNotification;
    // The name/path of the sieve that was last used in the main AuctionSieve window.
    public String lastSieveUsedName;
    // A list of the names (path and filenames) of the sieves that are currently
    // open in tabs.
    public final List<String> openSieveNames;
    // The name of the selected open sieve
    public String openSieveSelected;
    /**
     * This is not final, unlike openSieveNames, because setOpenSieveFileNames replaces it.
     */
    public List<String> openSieveFileNames;
    public String openSieveFileNameSelected;
    // Whether to show the Tip of the Day dialog on startup.
    public boolean showTipsOnStartup;
    // The tip number the "Tip of the Day" displays, restored from the previous
    // run of the program.
    public int tipNumber;
    // Whether to show the weighting options.
    public boolean showWeighting;
    // The program version when the properties were last saved into AuctionSieve.properties.
    public Version propertiesLastSavedWithVersion = new Version(1, 0, 0, 0);
    // This is set to true if the program properties could not be loaded
    // during startup.
    public boolean firstRun = false;
    // Whether the proxy settings should be used.
    public boolean useProxy = false, useSocksProxy = false;
    // Proxy connection settings.
    public String proxyHost = "", proxyPort = "", username = "", password = "";
    /**
     * Usage counters and startup state kept across runs. load() reads them, and save() writes them
     * back.
     */
    public int viewClicks = 0;
    public int auctionsRetrieved = 0;
    public int lastMotdChecksum = 0;
    public int lastUptime = 0;
    public String lastStats = "";
    
    /**
     * Stored only if not null, through setPropertyWithNullCheck in save().
     */
    public String feedbackName = "", feedbackEmail = "";

    /**
     * Whether already seen items should be ignored.
     */
    public boolean ignoreAlreadySeen = true;
    public boolean showSieveOptions = false;
    // Height of the sieveOptionsTabsPanel when it is visible.
    public int sieveOptionsPanelHeight = 200;
    // Which column in the filtered results table is sorted, from left to right starting at zero.
    public int filteredResultsSortedColumnIndex = 1;
    // Whether the filtered results column is sorted in ascending or descending order when the results are displayed.
    public boolean filteredResultsSortedAscending = true;
    // Which column in the catch/trash results table is sorted, from left to right starting at zero.
    public int singleWordResultsSortedColumnIndex = 1;
    // Whether the column in the catch/trash word results table columns are sorted in ascending or descending order when the results are displayed.
    public boolean singleWordResultsSortedAscending = true;

    /**
     * The version is held in a field but read only by propertiesUsesSieveFileNamePrefixes().
     */
    @SuppressWarnings({ "FieldCanBeLocal" })
    private final Version versionWhereFilePrefixesFirstUsed = new Version(1, 9, 5, 3);

    /**
     * Lazily creates the shared options object. The result of new is dropped on purpose because
     * the constructor itself stores itself in instance.
     */
    public static AuctionSieveOptions getInstance() {
        if (instance == null) {
            new AuctionSieveOptions();
        }
        return instance;
    }
    
    public AuctionSieveOptions() {
        if (AuctionSieveEnvironment.getInstance().isMac()) {
            // Whether to reuse the same window on View All or not.
            reuseBrowserWindowOnView = true; // reuse browser window by default on Mac.
            useFileToURL = true;
        }

        autoUpdateCheckOnStartup = true;
        refreshWatchlistOnStartup = true;
        downloadWatchlistAuctionImages = true;
        watchClipboard = true;
        autoAddToWatchlist = false;
        minutesBeforeItemEndNotification = 5;
        openSieveNames = new ArrayList<String>();
        openSieveFileNames = new ArrayList<String>();
        showTipsOnStartup = true;

        // The singleton is published before any loading, so a getInstance() call reached while the
        // constructor is still running gets this object instead of building a second one. It is
        // set again at the end so the returned instance is always the last one constructed.
        instance = this;
        // Store the data in the user's folder unless the program folder is to be used,
        // or the options there have not yet been transferred to the user's folder.
        setUseUserDir(true);
        // Whether the options have already been loaded from the user's folder.
        boolean loadedFromUserDir = false;
        if (AuctionSieveEnvironment.getInstance().useProgramFolderForStorage) {
            setUseUserDir(false);
        } else {
            // A relative File resolves against the working directory. This checks for an options
            // file in the program folder, not the user's folder.
            if (!new File(AuctionSieveOptions.AUCTION_SIEVE_OPTIONS_FILENAME).exists()) {
                // No options file in the program folder, so the user's folder is used.
            } else if (auctionSieveOptionsFile.exists()) {
                // The options in the user's folder tell whether the transfer finished.
                load();
                // transferToUserDirSuccessful has just been read from the user's copy by load().
                // Only a completed transfer lets that copy be used as the final settings.
                if (transferToUserDirSuccessful) {
                    loadedFromUserDir = true;
                } else {
                    // The user's copy was loaded but is incomplete. Its values stay in the fields,
                    // and the second load() below overlays them with the program folder file.
                    needsToBeCopiedToUserDir = true;
                    // Since the transfer failed we use the old properties file.
                    setUseUserDir(false);
                }
            } else {
                // An options file exists only in the program folder. It keeps being read from
                // there until a copy to the user's folder has been marked successful.
                needsToBeCopiedToUserDir = true;
                // Still need to use the properties file from the program folder until
                // the transfers all work.
                setUseUserDir(false);
            }
        }

        // load() runs here for every path except a completed user-folder transfer, which has
        // already been loaded. That avoids reading the same file twice.
        if (!loadedFromUserDir) {
            load();
        }
        // Make sure the instance that getInstance() returns is this one.
        instance = this;
    }

    /**
     * The storage directory always ends with a separator, so file names can be appended directly.
     * For example, false gives "." + "/" + "auctionsieve.properties" on a system whose separator
     * is "/". Call this before load() or save(), because both use the file chosen here.
     */
    public void setUseUserDir(boolean useUserDir) {
        sieveStorageDir = useUserDir ? AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir : ".";
        sieveStorageDir += FILE_SEPARATOR;
        String optionsPath = sieveStorageDir + AuctionSieveOptions.AUCTION_SIEVE_OPTIONS_FILENAME;
        auctionSieveOptionsFile = new File(optionsPath);
    }

    /**
     * Every getProperty call takes the current field value as its default. A missing key, or a
     * missing or unreadable file, leaves the constructor defaults in place instead of resetting
     * them.
     */
    private synchronized void load() {
        HBProperties properties = new HBProperties();
        
        try {
            BufferedInputStream inputStream;
            // The file chosen by the latest setUseUserDir call is the only one read.
            inputStream = new BufferedInputStream(new FileInputStream(auctionSieveOptionsFile));
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // The options file could not be read, so treat this as the first run.
            firstRun = true;
            // With no file, the settings count as written by the running version. As a result,
            // propertiesUsesSieveFileNamePrefixes() picks the newer "openSieves." key form below.
            propertiesLastSavedWithVersion = AuctionSieve.VERSION;
            // This is a first-run default. It survives the read at positionResultsOnLeft because
            // an empty property set has no such key.
            positionResultsOnLeft = true;
        }

        x = properties.getProperty("x", x);
        y = properties.getProperty("y", y);
        width = properties.getProperty("width", width);
        height = properties.getProperty("height", height);
        mainAndWordPaneDividerLocation = properties.getProperty("mainAndWordPaneDividerLocation", mainAndWordPaneDividerLocation);
        catchAndTrashPaneDividerLocation = properties.getProperty("catchAndTrashPaneDividerLocation", catchAndTrashPaneDividerLocation);
        mainAndSingleWordPaneDividerLocation = properties.getProperty("mainAndSingleWordPaneDividerLocation", mainAndSingleWordPaneDividerLocation);
        watchlistAndSubresultsPaneDividerLocation = properties.getProperty("watchlistAndSubresultsPaneDividerLocation", watchlistAndSubresultsPaneDividerLocation);
        pricehistoryAndSubresultsPaneDividerLocation = properties.getProperty("pricehistoryAndSubresultsPaneDividerLocation", pricehistoryAndSubresultsPaneDividerLocation);
        leftPaneDividerLocation = properties.getProperty("leftPaneDividerLocation", leftPaneDividerLocation);
        // The stored version string is parsed back into a Version. If the key is absent, the
        // current value is round-tripped through its own toString().
        propertiesLastSavedWithVersion = new Version(properties.getProperty("propertiesLastSavedWithVersion", propertiesLastSavedWithVersion.toString()));
        if (propertiesUsesSieveFileNamePrefixes()) {
            // The file read replaces the list, so a second load() does not add its entries again.
            // Missing entry names are added as empty strings, so the list size always equals the
            // stored count.
            openSieveFileNames.clear();
            int openSieveCount = properties.getProperty("openSieves.count", 0);
            for (int i = 0; i < openSieveCount; i++) {
                String sieveName = properties.getProperty("openSieves." + i + ".name", "");
                openSieveFileNames.add(sieveName);
            }
            openSieveFileNameSelected = properties.getProperty("openSieveFileNameSelected", openSieveFileNameSelected);
        } else {
            lastSieveUsedName = properties.getProperty("lastSieveUsedName", lastSieveUsedName);
            openSieveNames.clear();
            int openSieveCount = properties.getProperty("openSieve.count", 0);
            for (int i = 0; i < openSieveCount; i++) {
                String sieveName = properties.getProperty("openSieve." + i + ".name", "");
                openSieveNames.add(sieveName);
            }
            openSieveSelected = properties.getProperty("openSieveSelected", openSieveSelected);
        }
        ignoreAlreadySeen = properties.getProperty("ignoreAlreadySeen", ignoreAlreadySeen);
        scrollToCatchWordOnAdd = properties.getProperty("scrollToCatchWordOnAdd", scrollToCatchWordOnAdd);
        showSieveOptions = properties.getProperty("showSieveOptions", showSieveOptions);
        sieveOptionsPanelHeight = properties.getProperty("sieveOptionsPanelHeight", sieveOptionsPanelHeight);
        showWeighting = properties.getProperty("showWeighting", showWeighting);
        showBackgroundImage = properties.getProperty("showBackgroundImage", showBackgroundImage);
        useFastViewAll = properties.getProperty("useFastViewAll", useFastViewAll);
        reuseBrowserWindowOnView = properties.getProperty("reuseBrowserWindowOnView", reuseBrowserWindowOnView);
        alwaysUseOldSkoolLauncher = properties.getProperty("alwaysUseOldSkoolLauncher", alwaysUseOldSkoolLauncher);
        alwaysAnswerNoToEbay = properties.getProperty("alwaysAnswerNoToEbay", alwaysAnswerNoToEbay);
        useFileToURL = properties.getProperty("useFileToURL", useFileToURL);
        showToolTips = properties.getProperty("showToolTips", showToolTips);
        confirmExit = properties.getProperty("confirmExit", confirmExit);
        confirmCloseTabWhenResults = properties.getProperty("confirmCloseTabWhenResults", confirmCloseTabWhenResults);
        confirmGetAuctionsWhenResults = properties.getProperty("confirmGetAuctionsWhenResults", confirmGetAuctionsWhenResults);
        positionResultsOnLeft = properties.getProperty("positionResultsOnLeft", positionResultsOnLeft);
        downloadAuctionImages = properties.getProperty("downloadAuctionImages", downloadAuctionImages);
        largeThumbnailImages = properties.getProperty("largeThumbnailImages", largeThumbnailImages);
        displayResultsWhileDownloading = properties.getProperty("displayResultsWhileDownloading", displayResultsWhileDownloading);
        autoRunSieveOnOpen = properties.getProperty("autoRunSieveOnOpen", autoRunSieveOnOpen);
        autoRunSievesOnStart = properties.getProperty("autoRunSievesOnStart", autoRunSievesOnStart);
        useGlobalSellerList = properties.getProperty("useGlobalSellerList", useGlobalSellerList);
        globalSellerList = properties.getProperty("globalSellerList", globalSellerList);
        ignoreTheWordTheForSorting = properties.getProperty("ignoreTheWordTheForSorting", ignoreTheWordTheForSorting);
        warnLotsOfPages = properties.getProperty("warnLotsOfPages", warnLotsOfPages);
        autoUpdateCheckOnStartup = properties.getProperty("autoUpdateCheckOnStartup", autoUpdateCheckOnStartup);
        autoUpdateCheckForBeta = properties.getProperty("autoUpdateCheckForBeta", autoUpdateCheckForBeta);
        refreshWatchlistOnStartup = properties.getProperty("refreshWatchlistOnStartup", refreshWatchlistOnStartup);
        downloadWatchlistAuctionImages = properties.getProperty("downloadWatchlistAuctionImages", downloadWatchlistAuctionImages);
        watchClipboard = properties.getProperty("watchClipboard", watchClipboard);
        autoAddToWatchlist = properties.getProperty("autoAddToWatchlist", autoAddToWatchlist);
        displayErrorWhenRetrievalsFail = properties.getProperty("displayErrorWhenRetrievalsFail", displayErrorWhenRetrievalsFail);
        lookAndFeel = properties.getProperty("lookAndFeel", lookAndFeel);
        showTipsOnStartup = properties.getProperty("showTipsOnStartup", showTipsOnStartup);
        tipNumber = properties.getProperty("tipNumber", tipNumber);
        viewClicks = properties.getProperty("viewClicks", viewClicks);
        auctionsRetrieved = properties.getProperty("auctionsRetrieved", auctionsRetrieved);
        lastMotdChecksum = properties.getProperty("lastMotdChecksum", lastMotdChecksum);
        lastUptime = properties.getProperty("lastUptime", lastUptime);
        lastStats = properties.getProperty("lastStats", lastStats);
        // This goes through the setter so the static EbaySite.defaultEbaySite is updated together
        // with this field.
        setDefaultEbaySite(EbaySite.get(properties.getProperty("defaultEbaySite", "")));
        doneFirstAddToWatchlist = properties.getProperty("doneFirstAddToWatchlist", doneFirstAddToWatchlist);
        // Read before notifyUserBeforeItemEnd, although neither value depends on the other.
        minutesBeforeItemEndNotification = properties.getProperty("minutesBeforeItemEndNotification", minutesBeforeItemEndNotification);
        notifyUserBeforeItemEnd = properties.getProperty("notifyUserBeforeItemEnd", notifyUserBeforeItemEnd);
        filteredResultsSortedColumnIndex = properties.getProperty("filteredResultsSortedColumnIndex", filteredResultsSortedColumnIndex);
        filteredResultsSortedAscending = properties.getProperty("filteredResultsSortedAscending", filteredResultsSortedAscending);
        singleWordResultsSortedColumnIndex = properties.getProperty("singleWordResultsSortedColumnIndex", singleWordResultsSortedColumnIndex);
        singleWordResultsSortedAscending = properties.getProperty("singleWordResultsSortedAscending", singleWordResultsSortedAscending);
        useProxy = properties.getProperty("useProxy", useProxy);
        useSocksProxy = properties.getProperty("useSocksProxy", useSocksProxy);
        proxyHost = properties.getProperty("proxyHost", proxyHost);
        proxyPort = properties.getProperty("proxyPort", proxyPort);
        username = properties.getProperty("username", username);
        password = properties.getProperty("password", password);
        feedbackName = properties.getProperty("feedbackName", feedbackName);
        feedbackEmail = properties.getProperty("feedbackEmail", feedbackEmail);
        // This is read last, but its value decides the storage choice only in the constructor,
        // after load() returns.
        transferToUserDirSuccessful = properties.getProperty("transferToUserDirSuccessful", transferToUserDirSuccessful);
    }

    /**
     * Tells which open-sieve key layout the loaded file uses. It compares the version that last
     * saved the file with 1.9.5.3.
     */
    public boolean propertiesUsesSieveFileNamePrefixes() {
        return propertiesLastSavedWithVersion.atLeast(versionWhereFilePrefixesFirstUsed);
    }

    /**
     * Always writes the newer layout, so the file is stamped with the running version and only
     * openSieveFileNames is stored. The older openSieveNames and lastSieveUsedName are never
     * written back.
     */
    public synchronized void save() {
        HBProperties properties = new HBProperties();

        properties.setProperty("x", x);
        properties.setProperty("y", y);
        properties.setProperty("width", width);
        properties.setProperty("height", height);

        properties.setProperty("mainAndWordPaneDividerLocation", mainAndWordPaneDividerLocation);
        properties.setProperty("catchAndTrashPaneDividerLocation", catchAndTrashPaneDividerLocation);
        properties.setProperty("mainAndSingleWordPaneDividerLocation", mainAndSingleWordPaneDividerLocation);
        properties.setProperty("watchlistAndSubresultsPaneDividerLocation", watchlistAndSubresultsPaneDividerLocation);
        properties.setProperty("pricehistoryAndSubresultsPaneDividerLocation", pricehistoryAndSubresultsPaneDividerLocation);
        properties.setProperty("leftPaneDividerLocation", leftPaneDividerLocation);

        // Open sieves are saved by file name, the form read back from version 1.9.5.3 on
        int openSieveCount = openSieveFileNames.size();
        properties.setProperty("openSieves.count", openSieveCount);
        for (int i = 0; i < openSieveCount; i++) {
            String sieveName = openSieveFileNames.get(i);
            properties.setProperty("openSieves." + i + ".name", sieveName);
        }
        // Only the file name form of the selected sieve is saved
        properties.setPropertyWithNullCheck("openSieveFileNameSelected", openSieveFileNameSelected);
        // Stamping the running version is what makes the next load() read the "openSieves." keys
        // written just above.
        properties.setPropertyWithNullCheck("propertiesLastSavedWithVersion", AuctionSieve.VERSION.toString());

        properties.setProperty("ignoreAlreadySeen", ignoreAlreadySeen);
        properties.setProperty("showSieveOptions", showSieveOptions);
        properties.setProperty("sieveOptionsPanelHeight", sieveOptionsPanelHeight);
        properties.setProperty("scrollToCatchWordOnAdd", scrollToCatchWordOnAdd);
        properties.setProperty("showWeighting", showWeighting);
        properties.setProperty("showBackgroundImage", showBackgroundImage);
        properties.setProperty("useFastViewAll", useFastViewAll);
        properties.setProperty("reuseBrowserWindowOnView", reuseBrowserWindowOnView);
        properties.setProperty("alwaysUseOldSkoolLauncher", alwaysUseOldSkoolLauncher);
        properties.setProperty("alwaysAnswerNoToEbay", alwaysAnswerNoToEbay);
        properties.setProperty("useFileToURL", useFileToURL);
        properties.setProperty("showToolTips", showToolTips);
        properties.setProperty("confirmExit", confirmExit);
        properties.setProperty("confirmCloseTabWhenResults", confirmCloseTabWhenResults);
        properties.setProperty("confirmGetAuctionsWhenResults", confirmGetAuctionsWhenResults);
        properties.setProperty("positionResultsOnLeft", positionResultsOnLeft);
        properties.setProperty("downloadAuctionImages", downloadAuctionImages);
        properties.setProperty("largeThumbnailImages", largeThumbnailImages);
        properties.setProperty("displayResultsWhileDownloading", displayResultsWhileDownloading);
        properties.setProperty("autoRunSieveOnOpen", autoRunSieveOnOpen);
        properties.setProperty("autoRunSievesOnStart", autoRunSievesOnStart);
        properties.setProperty("useGlobalSellerList", useGlobalSellerList);
        properties.setProperty("globalSellerList", globalSellerList);
        properties.setProperty("ignoreTheWordTheForSorting", ignoreTheWordTheForSorting);
        properties.setProperty("warnLotsOfPages", warnLotsOfPages);
        properties.setProperty("autoUpdateCheckOnStartup", autoUpdateCheckOnStartup);
        properties.setProperty("autoUpdateCheckForBeta", autoUpdateCheckForBeta);
        properties.setProperty("refreshWatchlistOnStartup", refreshWatchlistOnStartup);
        properties.setProperty("downloadWatchlistAuctionImages", downloadWatchlistAuctionImages);
        properties.setProperty("watchClipboard", watchClipboard);
        properties.setProperty("autoAddToWatchlist", autoAddToWatchlist);
        properties.setProperty("displayErrorWhenRetrievalsFail", displayErrorWhenRetrievalsFail);
        properties.setPropertyWithNullCheck("lookAndFeel", lookAndFeel);
        properties.setProperty("showTipsOnStartup", showTipsOnStartup);
        properties.setProperty("tipNumber", tipNumber);
        properties.setProperty("viewClicks", viewClicks);
        properties.setProperty("auctionsRetrieved", auctionsRetrieved);
        properties.setProperty("lastMotdChecksum", lastMotdChecksum);
        // Stores the uptime of this session in seconds, not the lastUptime value read at startup.
        properties.setProperty("lastUptime", getUptime());
        // AuctionSieveStats.instance must already exist when save() runs.
        properties.setProperty("lastStats", AuctionSieveStats.instance.getStatsBitString());
        // getDefaultEbaySite() must be non-null here, because its country code is read directly.
        properties.setPropertyWithNullCheck("defaultEbaySite", getDefaultEbaySite().getCountryCode());
        properties.setProperty("doneFirstAddToWatchlist", doneFirstAddToWatchlist);
        properties.setProperty("minutesBeforeItemEndNotification", minutesBeforeItemEndNotification);
        properties.setProperty("notifyUserBeforeItemEnd", notifyUserBeforeItemEnd);
        properties.setProperty("filteredResultsSortedColumnIndex", filteredResultsSortedColumnIndex);
        properties.setProperty("filteredResultsSortedAscending", filteredResultsSortedAscending);
        properties.setProperty("singleWordResultsSortedColumnIndex", singleWordResultsSortedColumnIndex);
        properties.setProperty("singleWordResultsSortedAscending", singleWordResultsSortedAscending);
        
        properties.setProperty("useProxy", useProxy);
        properties.setProperty("useSocksProxy", useSocksProxy);
        properties.setPropertyWithNullCheck("proxyHost", proxyHost);
        properties.setPropertyWithNullCheck("proxyPort", proxyPort);
        properties.setPropertyWithNullCheck("username", username);
        properties.setPropertyWithNullCheck("password", password);

        properties.setPropertyWithNullCheck("feedbackName", feedbackName);
        properties.setPropertyWithNullCheck("feedbackEmail", feedbackEmail);

        properties.setProperty("transferToUserDirSuccessful", transferToUserDirSuccessful);

        BufferedOutputStream outputStream;
        try {
            // The whole file is rewritten from the values gathered above. Keys that this method
            // does not set are not kept.
            outputStream = new BufferedOutputStream(new FileOutputStream(auctionSieveOptionsFile));
            properties.store(outputStream, "AuctionSieve properties");
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            // A write failure is reported to the user instead of being thrown, so callers carry on
            // after a failed save.
            AuctionSieve.showGenericExceptionMessage(e);
        }
    }

    /**
     * Gets the eBay Site set as the startup default.
     *
     * @return the eBay Site used on startup.
     */
    public EbaySite getDefaultEbaySite() {
        return defaultEbaySite;
    }

    /**
     * Sets the eBay Site used on startup.
     *
     * @param defaultEbaySite the EbaySite to use as the default, and used on startup.
     */
    public void setDefaultEbaySite(EbaySite defaultEbaySite) {
        // Both this field and the static EbaySite.defaultEbaySite are updated, so the startup
        // default and the global default always match after this call.
        this.defaultEbaySite = defaultEbaySite;
        EbaySite.defaultEbaySite = defaultEbaySite;
    }

    /**
     * The given list itself is kept, not a copy. Later changes the caller makes to it show up in
     * the next save().
     */
    public synchronized void setOpenSieveFileNames(List<String> openSieveFileNames) {
        this.openSieveFileNames = openSieveFileNames;
    }

    /**
     * Packs the main boolean settings into a single number as bit flags.
     *
     * @return the representation of all the main boolean settings as a single large number.
     */
    public String getOptionBitString() {
        // Each boolean takes one fixed bit, from bit 0 (value 1) up to bit 30 (1073741824). Bit 22
        // (0x400000) is always set whatever the settings are. For example, if only
        // scrollToCatchWordOnAdd and showToolTips are true, the result is 1 + 256 + 4194304 =
        // "4194561". Moving a flag to another bit changes how existing numbers read.
        long bits = 0L
        | (scrollToCatchWordOnAdd ? 1L : 0L) | (displayErrorWhenRetrievalsFail ? 2L : 0L)
        | (downloadAuctionImages ? 4L : 0L) | (autoRunSieveOnOpen ? 8L : 0L)
        | (autoRunSievesOnStart ? 16L : 0L) | (useGlobalSellerList ? 32L : 0L)
        | (ignoreTheWordTheForSorting ? 64L : 0L) | (showBackgroundImage ? 128L : 0L)
        | (showToolTips ? 256L : 0L) | (positionResultsOnLeft ? 512L : 0L)
        | (useFastViewAll ? 1024L : 0L) | (reuseBrowserWindowOnView ? 2048L : 0L)
        | (useFileToURL ? 4096L : 0L) | (alwaysUseOldSkoolLauncher ? 8192L : 0L)
        | (autoUpdateCheckOnStartup ? 16384L : 0L) | (autoUpdateCheckForBeta ? 32768L : 0L)
        | (refreshWatchlistOnStartup ? 65536L : 0L) | (downloadWatchlistAuctionImages ? 131072L : 0L)
        | (watchClipboard ? 262144L : 0L) | (autoAddToWatchlist ? 524288L : 0L)
        | (doneFirstAddToWatchlist ? 1048576L : 0L) | (notifyUserBeforeItemEnd ? 2097152L : 0L)
        | 0x400000L | (showTipsOnStartup ? 8388608L : 0L)
        | (showWeighting ? 16777216L : 0L) | (firstRun ? 33554432L : 0L)
        | (useProxy ? 67108864L : 0L) | (useSocksProxy ? 134217728L : 0L)
        | (ignoreAlreadySeen ? 268435456L : 0L) | (showSieveOptions ? 536870912L : 0L)
        | (displayResultsWhileDownloading ? 1073741824L : 0L);
        // The highest bit used is 30, so the value is never negative and is printed as plain
        // decimal digits.
        return Long.toString(bits);
    }

    public int getUptime() {
        // Elapsed milliseconds since programStartTime was recorded.
        long uptime = System.currentTimeMillis() - AuctionSieveEnvironment.getInstance().programStartTime;
        // Converted to whole seconds, so 90500 ms gives 90. A zero or negative difference, for
        // example after the system clock moves back, is reported as 0.
        return uptime > 0 ? (int) (uptime / 1000L) : 0;
    }
}
