/*
 * Checks a web service for a newer release, asks whether to download it, saves the jar with a
 * progress window and copies it over auctionsieve.jar in the working directory before exiting.
 * checkForUpdates drives the sequence: getUpdateFileFromAuctionSieve parses the reply into the
 * version, file name, size and release notes held in fields, then handleNewVersion runs
 * askIfShouldDownload, downloadNewJar and replaceJar in turn. Both network steps run on a
 * background thread while the calling thread polls every 20 ms for completion or a cancel click.
 * The beta flag fixed at construction picks which update feed is read and which messages appear.
 */
package garrara.auctionsieve.ui;

import garrara.app.Version;
import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.ui.HtmlPane;
import garrara.ui.ProgressListener;
import garrara.ui.ProgressWindow;
import garrara.util.NetUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UpdateHandler {

    /**
     * Newest version announced by the reply; a closing ## marker can override the first line.
     */
    private Version latestVersion;
    private String versionInfo;
    private final Component parent;
    private final boolean checkForBetaUpdates;
    /**
     * Bare file name, appended to the download path.
     */
    private String jarFileName;
    /**
     * File returned by the download, later copied over the installed jar.
     */
    private File jarFile;
    /**
     * Size text from the reply, shown as-is when it does not parse to a non-zero int.
     */
    private String jarSize;
    /**
     * Parsed size in bytes; 0 turns off both the KB label and the download length check.
     */
    private int jarSizeInt;

    /**
     * Milliseconds between polls of the download thread.
     */
    private static final int downloadPollingDelay = 20;

    public UpdateHandler(Component parent, boolean checkForBetaUpdates) {
        this.parent = parent;
        this.checkForBetaUpdates = checkForBetaUpdates;
    }

    /**
     * Runs the check and, when a newer version arrives, the whole update; with showResults false
     * it stays silent unless an update is found.
     */
    public void checkForUpdates(boolean showResults) {

        ProgressWindow progressWindow = null;
        if (showResults) {
            String s = "Checking for updates";
            String title = s;
            if (checkForBetaUpdates) {
                s = "Checking for beta updates";
                title = s;
            } else if (AuctionSieve.beforeFirstSieveCreation()) {
                // Before the first sieve exists, only the body text gains the extra note; the
                // title stays plain.
                s = "Checking for updates (in case of eBay changes)";
            }

            progressWindow = new ProgressWindow(parent, title, s);
            progressWindow.show();
        }

        // One-slot array carries the exception out of the Runnable, which cannot assign a local.
        final IOException[] possibleException = new IOException[1];

        Runnable r = new Runnable() {

            public void run() {
                try {
                    getUpdateFileFromAuctionSieve();
                } catch (IOException e) {
                    possibleException[0] = e;
                }
            }
        };
        // The download runs on its own thread in the application's thread group, so the calling
        // thread can keep polling.
        Thread downloadThread = new Thread(AuctionSieve.myThreadGroup, r);
        downloadThread.start();

        // Poll the progress window to see if they pressed the cancel button
        while (downloadThread.isAlive() && (progressWindow == null || progressWindow.cancelled == false)) {
            try {
                Thread.sleep(downloadPollingDelay);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // A cancel interrupts the still-running thread and returns without reading its result.
        if (showResults) {
            progressWindow.hide();
            if (progressWindow.cancelled) {
                if (downloadThread.isAlive()) {
                    downloadThread.interrupt();
                }
                return;
            }
        }

        // Errors are reported only on a requested check after the first sieve exists; otherwise
        // they are dropped.
        if (possibleException[0] != null) {
            if (showResults && !AuctionSieve.beforeFirstSieveCreation()) {
                AuctionSieve.showGenericExceptionMessage("connecting to bidfilter.example. Perhaps try again later.", possibleException[0]);
            }
            return;
        }

        // Null when no reply has been parsed yet, e.g. the first check failed.
        if (latestVersion != null && latestVersion.moreRecentThan(AuctionSieve.VERSION)) {
            handleNewVersion();
        } else {
            // The no-update message points non-beta users to the beta check.
            if (showResults && !AuctionSieve.beforeFirstSieveCreation()) {
                String message = "No updates available - try Tools->Check for beta updates";
                if (checkForBetaUpdates) {
                    message = "No beta updates available";
                }
                JOptionPane.showMessageDialog(parent, message);
            }
        }

    }

    private void getUpdateFileFromAuctionSieve() throws IOException {
        String os = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        String java = System.getProperty("java.version");

        String updateURL = "http://www.bidfilter.example/download/updateinfo.jsp";
        if (checkForBetaUpdates) {
            updateURL = "http://www.bidfilter.example/download/updateinfobeta.jsp";
        }

        AuctionSieveOptions o = AuctionSieve.instance.auctionSieveOptions;

        // The query reports the version, usage counters, option bits, system details, feedback
        // name and email, last uptime and stats.
        updateURL += "?v=" + AuctionSieve.VERSION +
                "&c=" + o.viewClicks +
                "&r=" + o.auctionsRetrieved +
                "&op=" + o.getOptionBitString() +
                "&os.name=" + NetUtils.urlEncode(os) +
                "&os.version=" + NetUtils.urlEncode(osVersion) +
                "&email=" + NetUtils.urlEncode(o.feedbackEmail) +
                "&name=" + NetUtils.urlEncode(o.feedbackName) +
                "&java=" + NetUtils.urlEncode(java) +
                "&up=" + AuctionSieveOptions.getInstance().lastUptime +
                "&stats=" + AuctionSieveOptions.getInstance().lastStats
                ;

        String contents = ProxyManager.instance().getRawHtml(updateURL).html;

        // Reply format: version line, file-name line, size line, then release notes optionally
        // ending in ##version##. Example: "1.2\napp.jar\n204800\nFixes##1.3##" gives version 1.3,
        // name app.jar, size 204800 and notes "Fixes".
        int firstNewline = contents.indexOf('\n');
        int secondNewline = contents.indexOf('\n', firstNewline + 1);
        int thirdNewline = contents.indexOf('\n', secondNewline + 1);
        // Fewer than three newlines throws; if the first is missing so are the rest, since the
        // search then restarts at 0.
        if (secondNewline == -1 || thirdNewline == -1) {
            throw new IOException("The update information is incomplete.");
        }
        latestVersion = new Version(contents.substring(0, firstNewline));
        // Only the last name part is kept, so the download stays in the working folder.
        jarFileName = new File(contents.substring(firstNewline + 1, secondNewline)).getName();
        jarSize = contents.substring(secondNewline + 1, thirdNewline);

        // Look for a '##', indicating the end of the download instructions.
        int endOfInstructionsIndex = contents.indexOf("##", thirdNewline);
        // Without ##, everything after the size line is notes and line one stays the version.
        if (endOfInstructionsIndex == -1) {
            // no '##'
            versionInfo = contents.substring(thirdNewline + 1);
        } else {
            versionInfo = contents.substring(thirdNewline + 1, endOfInstructionsIndex);
            String afterInstructions = contents.substring(endOfInstructionsIndex);
            // Search starts at 2 to skip the opening ##; with no closing ## the line-one version
            // stays.
            int secondEndOfInstructionsIndex = afterInstructions.indexOf("##", 2);
            if (secondEndOfInstructionsIndex != -1) {
                String latestVersionString = afterInstructions.substring(2, secondEndOfInstructionsIndex);
                latestVersion = new Version(latestVersionString);
            }
        }

        // A non-numeric size leaves jarSizeInt unchanged.
        try {
            jarSizeInt = Integer.parseInt(jarSize);
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    /**
     * Runs only after the user agrees and the download succeeds; the program then exits even when
     * the copy fails, after reporting it.
     */
    private void handleNewVersion() {
        if (askIfShouldDownload()) {
            if (downloadNewJar()) {
                JOptionPane.showMessageDialog(parent, "Download complete. AuctionSieve will now exit to update. Re-open to continue.");
                try {
                    replaceJar();
                } catch (IOException e) {
                    AuctionSieve.showGenericExceptionMessage(
                            "updating AuctionSieve. Look on bidfilter.example for a way around this.", e);
                }
                System.exit(0);
            }
        }
    }

    /**
     * Shows a modal, resizable dialog and returns true only for the Download update button;
     * closing the window yields null, read as no.
     */
    private boolean askIfShouldDownload() {
        JPanel panel = createDownloadDialogPanel();

        Object[] options = {"Download update", "Cancel"};
        JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
                null, options, options[0]);
        JDialog dialog = pane.createDialog(parent, "Update available!");
        dialog.setResizable(true);
        dialog.setVisible(true);

        Object value = pane.getValue();

        return value != null && value.equals(options[0]);
    }

    /**
     * Builds version and size labels with a history link above the plain-text notes, and the exit
     * note below.
     */
    private JPanel createDownloadDialogPanel() {
        JLabel newVersionJLabel = new JLabel("New version : " + latestVersion + " (Your current version is " + AuctionSieve.VERSION + ')');

        String jarSizeString = jarSize;
        // Example: 204800 bytes shows "200KB"; with jarSizeInt 0 the raw size text is shown.
        if (jarSizeInt != 0) {
            jarSizeString = sizeAsKB(jarSizeInt);
        }

        JLabel sizeJLabel = new JLabel("Download size : " + jarSizeString);

        final JLabel linkJLabel = new JLabel("See version history");
        linkJLabel.setForeground(Color.blue);
        linkJLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Makes the label act as a link: a click recolors it and opens the history page in a
        // browser on its own thread, so the click handler returns at once.
        linkJLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent event) {
                // Set the clicked color
                linkJLabel.setForeground(new Color(64, 0, 128));
                new Thread(AuctionSieve.myThreadGroup, new Runnable() {

                    public void run() {
                        try {
                            ASUIUtils.launchBrowser("http://www.bidfilter.example/downloads/#history");
                        } catch (IOException e) {
                            AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
                        }
                    }
                }).start();
                return;
            }
        });

        JPanel newVersionInfoJPanel = new JPanel(new GridLayout(3, 1));
        newVersionInfoJPanel.add(newVersionJLabel);
        newVersionInfoJPanel.add(sizeJLabel);
        newVersionInfoJPanel.add(linkJLabel);

        Dimension minSize = new Dimension(700, 300);
        // Notes render as plain text, not HTML, at least 700 by 300.
        HtmlPane htmlPane = HtmlPane.fromPlainText(versionInfo, minSize);
        JScrollPane newVersionTextJScrollPane = new JScrollPane(htmlPane);

        JLabel noteJLabel = new JLabel("Note: After downloading, the program will exit so the updates can take effect.");

        JPanel newVersionPanel = new JPanel(new BorderLayout());

        newVersionPanel.add(newVersionInfoJPanel, BorderLayout.NORTH);
        newVersionPanel.add(newVersionTextJScrollPane, BorderLayout.CENTER);
        newVersionPanel.add(noteJLabel, BorderLayout.SOUTH);
        return newVersionPanel;
    }

    /**
     * Download the jar, displaying a progress window.
     * @return true if the download completed without being cancelled or failing
     */
    private boolean downloadNewJar() {
        // The window's maximum is the announced size, and it is passed as the download's
        // ProgressListener.
        final ProgressWindow progressWindow = new ProgressWindow(parent, "Downloading", "Downloading " + jarFileName + "...", jarSizeInt);
        progressWindow.show();

        final IOException[] possibleException = new IOException[1];

        Runnable r = new Runnable() {

            public void run() {
                try {
                    getJarFileFromAuctionSieve(progressWindow);
                } catch (IOException e) {
                    possibleException[0] = e;
                }
            }
        };
        Thread downloadThread = new Thread(AuctionSieve.myThreadGroup, r);
        downloadThread.start();

        // Poll the progress window to see if they pressed the cancel button
        while (downloadThread.isAlive() && progressWindow.cancelled == false) {
            try {
                Thread.sleep(downloadPollingDelay);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        // As in checkForUpdates, a cancel interrupts the thread and reports false without an error
        // dialog.
        progressWindow.hide();

        if (progressWindow.cancelled) {
            if (downloadThread.isAlive()) {
                downloadThread.interrupt();
            }
            return false;
        }

        if (possibleException[0] != null) {
            // A FileNotFoundException on systems isVistaOrNewer reports adds a hint to run as
            // administrator.
            if (possibleException[0] instanceof FileNotFoundException &&
                    AuctionSieveEnvironment.getInstance().isVistaOrNewer()) {
                AuctionSieve.showGenericExceptionMessage("downloading the file.",
                        possibleException[0],
                        "\nTry right-clicking the AuctionSieve icon and select Run as administrator.\n");
            } else {
                AuctionSieve.showGenericExceptionMessage("downloading the file.", possibleException[0]);
            }
            return false;
        }

        // Reached only when the thread finished with no exception.
        return true;
    }

    /**
     * Runs on the download thread; an IOException here reaches downloadNewJar through
     * possibleException.
     */
    private void getJarFileFromAuctionSieve(ProgressListener downloadProgressListener) throws IOException {
        jarFile = ProxyManager.instance().getRawFile("http://www.bidfilter.example/download/" + jarFileName, jarFileName, downloadProgressListener);
        // A download of another length than the announced size must not replace the program.
        if (jarSizeInt != 0 && jarFile.length() != jarSizeInt) {
            throw new IOException("Downloaded " + jarFile.length() + " bytes of " + jarSizeInt + ".");
        }
    }

    /**
     * Copies the downloaded bytes over auctionsieve.jar in the working directory in 64 KiB chunks,
     * truncating the old file first.
     */
    private void replaceJar() throws IOException {
        File oldJar = new File("auctionsieve.jar");

        File newJar = jarFile;

        BufferedInputStream bis = new BufferedInputStream(new DataInputStream(new FileInputStream(newJar)));
        BufferedOutputStream bos = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(oldJar)));

        byte[] buffer = new byte[65536];
        int amount = bis.read(buffer);
        while (amount != -1) {
            bos.write(buffer, 0, amount);
            amount = bis.read(buffer);
        }
        bos.flush();
        bos.close();
        bis.close();
    }

    /**
     * Integer division truncates: 1023 bytes give "0KB".
     */
    private String sizeAsKB(int sizeInBytes) {
        return Integer.toString(sizeInBytes / 1024) + "KB";
    }
}
