/*
 * Starts the desktop application. main runs the startup work on a thread inside a custom thread
 * group, and any throwable that escapes a thread in that group is shown as an error dialog. run
 * sets up the proxy and look and feel and shows a splash screen, and it can check for updates and
 * copy data files to the user folder. When no sieves exist it forces creation of a first one, then
 * builds the main window and reopens the sieves recorded in the options. Static fields (instance,
 * ui, firstRun, myThreadGroup) hold shared state, and ui stays null until run builds it. shutdown
 * moves ended watch-list items into price history and interrupts the group's threads.
 */
package garrara.auctionsieve;

import garrara.app.Version;
import garrara.auctionsieve.itemdb.ClipboardWatcher;
import garrara.auctionsieve.itemdb.PriceHistory;
import garrara.auctionsieve.itemdb.WatchList;
import garrara.auctionsieve.net.ProxyManager;
import garrara.auctionsieve.sieve.Sieve;
import garrara.auctionsieve.sieve.SieveFileNames;
import garrara.auctionsieve.sieve.SieveList;
import garrara.auctionsieve.sieve.dialog.FirstTimeNewSieveDialog;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.auctionsieve.ui.AuctionSieveUI;
import garrara.auctionsieve.ui.FeedbackDialog;
import garrara.auctionsieve.ui.MessageOfTheDay;
import garrara.auctionsieve.ui.SplashScreen;
import garrara.auctionsieve.ui.TipOfTheDayDialog;
import garrara.auctionsieve.ui.UpdateHandler;
import garrara.ui.ProgressWindow;
import garrara.util.FileUtils;
import garrara.util.LinedStringBuffer;
import garrara.util.NetUtils;
import garrara.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class AuctionSieve implements Runnable
{
    /**
     * Reported in the first line of every error report built by showGenericExceptionMessage.
     */
    public static final Version VERSION = new Version(2, 7, 5, 0);
    
    /**
     * Copied from the options in run, and set to true again when no sieves exist. shutdown and
     * beforeFirstSieveCreation read it.
     */
    public static boolean firstRun = false;
    public static boolean createdFirstSieve;
    public static AuctionSieve instance;
    /**
     * Created in main. The startup thread and the file-transfer thread run in it, and
     * signalShutdownToThreads interrupts every member it finds.
     */
    public static ThreadGroup myThreadGroup;
    
    public AuctionSieveOptions auctionSieveOptions;
    public static AuctionSieveUI ui;
    public static boolean uiConstructed;
    
    private SplashScreen splashScreen;
    
    /**
     * Uses the platform file separator for file-system paths. imagesDirDefault uses "/" because
     * class-loader resource names always use forward slashes.
     */
    public static final String imagesDir = "images" + System.getProperty("file.separator");
    public static final String imagesDirDefault = "images/";
    
    public static final ImageIcon iconImage =
        new ImageIcon(ClassLoader.getSystemResource(imagesDirDefault + "auction_sieve-hammer-32.png"));
    
    public static void main(String[] args)
    {
        // Names a handler class that older Sun AWT runtimes instantiate for exceptions thrown on
        // the event dispatch thread.
        System.setProperty("sun.awt.exception.handler", "garrara.auctionsieve.GenericExceptionHandler");
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        try
        {
            AuctionSieve auctionSieve = new AuctionSieve();
            // Overriding uncaughtException routes every throwable escaping a thread in this group
            // to the error dialog. ThreadDeath, thrown by Thread.stop, is skipped.
            myThreadGroup = new ThreadGroup("mine")
            {
                public void uncaughtException(Thread thread, Throwable throwable)
                {
                    if (!(throwable instanceof ThreadDeath))
                        showGenericExceptionMessage(throwable);
                }
            };
            // A thread created without an explicit group joins its creator's group, so threads
            // started from run also fall under this handler.
            Thread thread = new Thread(myThreadGroup, auctionSieve);
            thread.start();
        }
        catch (Throwable t)
        {
            showGenericExceptionMessage(t);
        }
    }
    
    public AuctionSieve()
    {
        instance = this;
        auctionSieveOptions = new AuctionSieveOptions();
    }
    
    public void run()
    {
        // The look and feel must be set before the splash and other windows are created, because
        // components keep the look and feel that was active when they were built.
        ProxyManager.initialise();
        setLookAndFeel();
        splashScreen = new SplashScreen();
        splashScreen.setVisible(true);
        // May be overwritten to true later by ifNeededCreateFirstEverSieve when no sieves exist.
        firstRun = auctionSieveOptions.firstRun;
        if (auctionSieveOptions.autoUpdateCheckOnStartup)
            new UpdateHandler(splashScreen, auctionSieveOptions.autoUpdateCheckForBeta).checkForUpdates(firstRun);
        // Blocks until the copy finishes. Its boolean result is ignored here, since failures are
        // already reported by a dialog.
        if (auctionSieveOptions.needsToBeCopiedToUserDir)
            transferFilesToUserDir(splashScreen);
        new MessageOfTheDay(splashScreen).checkForUpdates(false);
        // Returns null unless no sieves exist; otherwise it returns the sieve made in the
        // first-time dialog, before the main window exists.
        Sieve sieve = ifNeededCreateFirstEverSieve();

        ui = new AuctionSieveUI();
        ui.createIt();
        // Exactly one case applies, in this order: a newly created first sieve, saved sieves
        // stored by file-name prefix, no saved open names (reopen the last-used sieve), or
        // reopening by saved names.
        if (sieve != null)
        {
            ui.sieveCreated(sieve);
            ui.openSieve(sieve);
        }
        else if (auctionSieveOptions.propertiesUsesSieveFileNamePrefixes())
        {
            // load open sieves stored via fileNamePrefix
            ArrayList list = new ArrayList(auctionSieveOptions.openSieveFileNames);
            String openSieveFileNameSelected = auctionSieveOptions.openSieveFileNameSelected;
            String sievePrefix;
            sieve = null;
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                sievePrefix = (String) iterator.next();
                // Prefixes with no matching sieve are skipped. If several opened sieves match the
                // saved selection, the last one wins.
                Sieve s = SieveList.getInstance().getSieveFromFileName(sievePrefix);
                if (s != null)
                {
                    ui.openSieve(s);
                    if (s.sieveFileNames.getFileNamePrefix().equals(openSieveFileNameSelected))
                        sieve = s;
                }
            }
            // If no opened sieve matched, the selection is left as openSieve set it.
            if (sieve != null)
                ui.setSelectedSieve(sieve);
        }
        else if (auctionSieveOptions.openSieveNames.size() == 0)
        {
            // open last sieve used
            String lastSieveUsedName = auctionSieveOptions.lastSieveUsedName;
            if (!StringUtils.isEmpty(lastSieveUsedName))
            {
                Sieve lastSieveUsed = SieveList.getInstance().getSieve(lastSieveUsedName);
                if (lastSieveUsed != null)
                    ui.openSieve(lastSieveUsed);
            }
        }
        else
        {
            // load open sieves
            ArrayList list = new ArrayList(auctionSieveOptions.openSieveNames);
            String openSieveSelected = auctionSieveOptions.openSieveSelected;
            String sieveName;
            sieve = null;
            for (Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                sieveName = (String) iterator.next();
                // Names that no longer match a sieve are skipped silently.
                Sieve s = SieveList.getInstance().getSieve(sieveName);
                if (s != null)
                {
                    ui.openSieve(s);
                    if (s.name.equals(openSieveSelected))
                        sieve = s;
                }
            }
            if (sieve != null)
                ui.setSelectedSieve(sieve);
        }
        ui.setVisible(true);
        uiConstructed = true;
        splashScreen.setVisible(false);
        if (auctionSieveOptions.showTipsOnStartup)
        {
            // A tipNumber past the last tip means every tip has been seen, so no dialog is shown.
            if (auctionSieveOptions.tipNumber < TipOfTheDayDialog.tips.length)
                new TipOfTheDayDialog().show();
        }
        ClipboardWatcher.getInstance().checkState();
        
        if (AuctionSieveOptions.getInstance().autoRunSievesOnStart)
            ui.runAllOpenSieves();
    }

    /**
     * Copies files on a worker thread in myThreadGroup while this thread polls every 100 ms,
     * keeping a progress bar with 4 steps per sieve plus 3. It returns false after showing an
     * error dialog if the copy threw an IOException, and true otherwise.
     */
    private boolean transferFilesToUserDir(Component parent)
    {
        final String[] sieveInfoFilenames = SieveList.getSieveInfoFilenames();
        final ProgressWindow progressWindow =
            new ProgressWindow(parent, "Housekeeping",
                "Performing some housekeeping - transferring sieves to your user folder",
                sieveInfoFilenames.length * 4 + 3, false, true);
        progressWindow.show();
        // A one-element array lets the anonymous Runnable, which can only capture final locals,
        // hand its exception back.
        final IOException[] possibleException = new IOException[1];
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    transferFilesToUserDirInternal(sieveInfoFilenames, progressWindow);
                }
                catch (IOException ioe)
                {
                    possibleException[0] = ioe;
                }
            }
        };
        Thread thread = new Thread(myThreadGroup, runnable);
        thread.start();
        // Interruptions are ignored, so this keeps waiting until the worker finishes.
        while (thread.isAlive())
        {
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException ie)
            {
            }
        }
        progressWindow.hide();
        if (possibleException[0] != null)
        {
            showGenericExceptionMessage("transferring files to your user folder.", possibleException[0]);
            return false;
        }
        return true;
    }

    /**
     * Sieve i uses progress steps i*4 to i*4+3. With 2 sieves, the sieve files take steps 0 to 7,
     * the watch list 9, the price history 10, and "Done!" 11, which is the maximum of 2*4+3. An
     * IOException from any copy skips the option updates and the save below.
     */
    private void transferFilesToUserDirInternal(String[] sieveInfoFilenames, ProgressWindow progressWindow)
        throws IOException
    {
        for (int i = 0; i < sieveInfoFilenames.length; i++)
        {
            String infoFilename = sieveInfoFilenames[i];
            SieveFileNames sieveFileNames = new SieveFileNames(infoFilename, true);
            transferFile(sieveFileNames.getInfoFileName(), progressWindow, i * 4);
            transferFile(sieveFileNames.getCatchFileName(), progressWindow, i * 4 + 1);
            transferFile(sieveFileNames.getTrashFileName(), progressWindow, i * 4 + 2);
            transferFile(sieveFileNames.getSeenFileName(), progressWindow, i * 4 + 3);
        }
        transferFile("watchlist.txt", progressWindow, sieveInfoFilenames.length * 4 + 1);
        transferFile("pricehistory.txt", progressWindow, sieveInfoFilenames.length * 4 + 2);
        auctionSieveOptions.transferToUserDirSuccessful = true;
        auctionSieveOptions.setUseUserDir(true);
        auctionSieveOptions.save();
        progressWindow.update(sieveInfoFilenames.length * 4 + 3, "Done!");
    }

    /**
     * A file that does not exist is skipped, but its progress step is still shown. Each file adds
     * a 20 ms pause.
     */
    private void transferFile(String fileName, ProgressWindow progressWindow, int progress)
        throws IOException
    {
        progressWindow.update(progress, "Transferring : " + fileName);
        File file = new File(fileName);
        if (file.exists())
            FileUtils.copy(file, AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir);
        try
        {
            Thread.sleep(20L);
        }
        catch (InterruptedException ie)
        {
        }
    }

    /**
     * On first launch (no saved name), records the current default, and if that is Metal, switches
     * to the system look and feel and records its name instead. If that switch fails, "Metal"
     * stays recorded. Otherwise it installs the installed look and feel whose name matches the
     * saved one. If there is no match or the install fails, the current one stays.
     */
    private void setLookAndFeel()
    {
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        String lookAndFeelName = auctionSieveOptions.lookAndFeel;
        
        if (lookAndFeelName == null) // initial launch
        {
            lookAndFeelName = lookAndFeel.getName();
            auctionSieveOptions.lookAndFeel = lookAndFeelName;
            if ("Metal".equalsIgnoreCase(auctionSieveOptions.lookAndFeel))
            {
                String classname = UIManager.getSystemLookAndFeelClassName();
                try
                {
                    UIManager.setLookAndFeel(classname);
                    auctionSieveOptions.lookAndFeel = UIManager.getLookAndFeel().getName();
                }
                catch (Exception e) { }
            }
        }
        else if (!lookAndFeelName.equals(lookAndFeel.getName()))
        {
            UIManager.LookAndFeelInfo[] lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
            for (int i = 0; i < lookAndFeelInfos.length; i++)
            {
                UIManager.LookAndFeelInfo info = lookAndFeelInfos[i];
                if (info.getName().equals(lookAndFeelName))
                {
                    try
                    {
                        UIManager.setLookAndFeel(info.getClassName());
                    }
                    catch (Exception e) { }
                    break;
                }
            }
        }
    }

    /**
     * Sets firstRun to true even when the options did not, and returns null when sieves already
     * exist.
     */
    private Sieve ifNeededCreateFirstEverSieve()
    {
        Sieve sieve = null;
        if (noSievesExist())
        {
            firstRun = true;
            sieve = createNewSieve();
            createdFirstSieve = true;
        }
        return sieve;
    }

    private boolean noSievesExist()
    {
        SieveList sieveList = SieveList.getInstance();
        return sieveList.getSieves().size() == 0;
    }

    /**
     * Hides the splash so the dialog is not hidden behind it. Cancelling the dialog ends the
     * process with exit code 0.
     */
    private Sieve createNewSieve()
    {
        splashScreen.setVisible(false);
        Sieve newSieve = new FirstTimeNewSieveDialog().showAndGetNewSieve();
        if (newSieve == null)
        {
            JOptionPane.showMessageDialog(null,
                "You must create a new Sieve to continue. Thanks for trying AuctionSieve."
                );
            System.exit(0);
        }
        return newSieve;
    }

    public static void showGenericExceptionMessage(Throwable t)
    {
        showGenericExceptionMessage(null, t);
    }

    public static void showGenericExceptionMessage(String doing, Throwable t)
    {
        showGenericExceptionMessage(doing, t, null);
    }

    public static void showGenericExceptionMessage(String doing, Throwable t, String toDo)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        
        AuctionSieveEnvironment env = AuctionSieveEnvironment.getInstance();
        
        LinedStringBuffer buffer = new LinedStringBuffer();
        buffer.addLine("AuctionSieve version " + VERSION);
        buffer.addLine("Operating System = " + env.osName);
        buffer.addLine("Java version = " + env.javaVersion);
        buffer.addLine("Java vm version = " + System.getProperty("java.vm.version"));
        buffer.addLine("Java runtime version = " + System.getProperty("java.runtime.version"));
        buffer.addLine("Current dir = " + env.currentDir);
        buffer.addLine("User home dir = " + env.userHomeDir);
        buffer.addLine("Tmp dir = " + env.tmpDir);
        buffer.addLine("Tmp dir being used = " + env.auctionSieveTmpDir);
        if (toDo != null)
            buffer.addLine(toDo);
        buffer.addLine(sw.toString());
        
        // Eight rows for the eight labels added below.
        JPanel labelPanel = new JPanel(new GridLayout(8, 1));
        if (doing == null)
            labelPanel.add(new JLabel("An error has occurred:"));
        else
            labelPanel.add(new JLabel("An error has occurred while " + doing));
        labelPanel.add(new JLabel(" "));
        labelPanel.add(new JLabel(t.toString()));
        labelPanel.add(new JLabel(" "));
        labelPanel.add(new JLabel("If you are unable to resolve this problem, please contact"));
        labelPanel.add(ASUIUtils.createLinkJLabel(
            "support@helpdesk.example", "mailto:support@helpdesk.example?subject=AuctionSieve%20error&body=" + NetUtils.urlEncode(buffer.toString())));
        labelPanel.add(new JLabel("with the following information:"));
        labelPanel.add(new JLabel("(You can also try selecting 'Check for beta updates' from the Tools menu.)"));
        
        final JTextArea stackTraceTextArea = new JTextArea(buffer.toString(), 23, 100);
        stackTraceTextArea.setEditable(false);
        stackTraceTextArea.setToolTipText("Copy this text and paste it in an email to support@helpdesk.example");
        
        JButton button = new JButton("Copy to clipboard");
        button.setMnemonic(KeyEvent.VK_C);
        button.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    String contents = stackTraceTextArea.getText();
                    // The ClipboardOwner does nothing when ownership is lost.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                        new StringSelection(contents), new ClipboardOwner(){public void lostOwnership(Clipboard clip, Transferable transferableContent) { } });
                    JOptionPane.showMessageDialog(ui, "Text copied!");
                }
            });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(button);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(labelPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(stackTraceTextArea), BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        JOptionPane.showMessageDialog(ui, panel, "Error!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Removes listeners first. Then ended watch-list items are added to price history before they
     * are removed from the watch list. On a first run a feedback dialog follows; otherwise the
     * method pauses 200 ms after interrupting the threads.
     */
    public void shutdown()
    {
        // remove listeners
        PriceHistory.instance.removeListeners();
        WatchList.instance.removeListeners();

        // transfer ended items from watchlist to price history
        Set endedItems = WatchList.instance.getEndedItems();
        PriceHistory.instance.addEbayItems(endedItems);
        WatchList.instance.removeEbayItems(endedItems);
        
        signalShutdownToThreads();
        
        if (firstRun)
        {
            new FeedbackDialog(false).show();
        }
        else
        {
            try
            {
                Thread.sleep(200L);
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    private void signalShutdownToThreads()
    {
        int numThreads = myThreadGroup.activeCount();
        // activeCount is only an estimate, so 20 spare slots leave room for threads started before
        // enumerate runs. enumerate silently drops threads that do not fit, and unused slots stay
        // null and are skipped.
        Thread[] threads = new Thread[numThreads + 20];
        
        myThreadGroup.enumerate(threads);
        for (int i = 0; i < threads.length; i++)
        {
            Thread thread = threads[i];
            if (thread != null)
                thread.interrupt();
        }
    }

    /**
     * True while firstRun holds and run has not yet created a first sieve itself.
     */
    public static boolean beforeFirstSieveCreation()
    {
        return firstRun && !createdFirstSieve;
    }
}
