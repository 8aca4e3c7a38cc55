/*
 * Probes the JVM and file system once, when the class initializes, to find a per-user data
 * directory and a writable temporary directory. The private constructor reads system properties
 * and builds candidate paths. It tries to create each one and writes a test file into each temp
 * candidate. It then picks the temp directory in this order: the user-home one, then the
 * current-directory one, then the system temp one. Afterwards it deletes the test files and any
 * empty candidate directories it does not use, and checks for a marker file that switches storage
 * to the program folder.
 */
package garrara.auctionsieve;

import garrara.app.Version;
import garrara.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AuctionSieveEnvironment {

    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /**
     * Built eagerly, so every probe below has already run before getInstance first returns.
     */
    private static final AuctionSieveEnvironment ourInstance = new AuctionSieveEnvironment();

    public final String osName;
    public boolean isAtLeastJava16;
    public boolean passesVistaTest;
    public final String currentDir;
    public final String userHomeDir;
    public final String tmpDir;

    public final String currentDirTmpDir;
    public String userHomeDirAuctionSieveDir;
    public final String userHomeDirAuctionSieveTmpDir;
    public final String tmpDirAuctionSieveTmpDir;

    public final boolean canCreateCurrentDirTmpDir;
    public final boolean canCreateUserHomeDirAuctionSieveDir;
    public final boolean canCreateUserHomeDirAuctionSieveTmpDir;
    public final boolean canCreateTmpDirAuctionSieveTmpDir;

    public final boolean canWriteToCurrentDir;
    public final boolean canWriteToUserHomeDir;
    public final boolean canWriteToTmpDir;

    public final String javaVersion;

    /**
     * Stays null when none of the three test writes succeeded.
     */
    public String auctionSieveTmpDir;

    public final boolean useProgramFolderForStorage;

    /**
     * Set while the singleton is constructed, because field initializers run before the
     * constructor body.
     */
    public long programStartTime = System.currentTimeMillis();

    public static AuctionSieveEnvironment getInstance() {
        return ourInstance;
    }

    private AuctionSieveEnvironment() {
        this.javaVersion = System.getProperties().getProperty("java.version");
        // Lowercased so that isWindows and isMac can match plain lowercase prefixes.
        this.osName = System.getProperties().getProperty("os.name").toLowerCase();
        if (new Version(this.javaVersion).atLeast(new Version("1.6"))) {
            this.isAtLeastJava16 = true;
        }
        // isVistaOrNewer reads osName, so osName must be assigned first; the flag needs both Java
        // 1.6 or later and Windows 6.0 or later.
        if (this.isAtLeastJava16 && isVistaOrNewer())
            this.passesVistaTest = true;

        this.currentDir = System.getProperty("user.dir");
        this.userHomeDir = System.getProperty("user.home");
        this.tmpDir = System.getProperty("java.io.tmpdir");
        this.currentDirTmpDir = this.currentDir + FILE_SEPARATOR + "tmp";
        // Must run after userHomeDir is set and before the next line, which appends "tmp" to the
        // directory this call chooses.
        setUserHomeDirAuctionSieveDir();
        this.userHomeDirAuctionSieveTmpDir = this.userHomeDirAuctionSieveDir + FILE_SEPARATOR + "tmp";
        this.tmpDirAuctionSieveTmpDir = this.tmpDir + FILE_SEPARATOR + "AuctionSieveTmp";

        this.canCreateCurrentDirTmpDir = canMakeDir(this.currentDirTmpDir);
        // Creating the parent before its tmp child matters, because canMakeDir uses mkdir, which
        // will not create missing parents.
        this.canCreateUserHomeDirAuctionSieveDir = canMakeDir(this.userHomeDirAuctionSieveDir);
        this.canCreateUserHomeDirAuctionSieveTmpDir = canMakeDir(this.userHomeDirAuctionSieveTmpDir);
        this.canCreateTmpDirAuctionSieveTmpDir = canMakeDir(this.tmpDirAuctionSieveTmpDir);

        // Each write test succeeds only if its directory exists, so a failed creation above leaves
        // the matching flag false.
        this.canWriteToCurrentDir = canWriteTestFile(this.currentDirTmpDir);
        this.canWriteToUserHomeDir = canWriteTestFile(this.userHomeDirAuctionSieveTmpDir);
        this.canWriteToTmpDir = canWriteTestFile(this.tmpDirAuctionSieveTmpDir);

        this.auctionSieveTmpDir = null;
        if (this.canWriteToUserHomeDir) {
            this.auctionSieveTmpDir = this.userHomeDirAuctionSieveTmpDir;
        } else if (this.canWriteToCurrentDir) {
            this.auctionSieveTmpDir = this.currentDirTmpDir;
        } else if (this.canWriteToTmpDir) {
            this.auctionSieveTmpDir = this.tmpDirAuctionSieveTmpDir;
        }

        // Runs after the choice so that cleanup can spare the directory that was picked.
        cleanUpTmpFiles();

        this.useProgramFolderForStorage = getStoreLocallyFile().exists();
    }

    private void cleanUpTmpFiles() {
        if (this.canWriteToCurrentDir) deleteTestFile(this.currentDirTmpDir);
        if (this.canWriteToUserHomeDir) deleteTestFile(this.userHomeDirAuctionSieveTmpDir);
        if (this.canWriteToTmpDir) deleteTestFile(this.tmpDirAuctionSieveTmpDir);
        // The != check compares references; it holds here because auctionSieveTmpDir was assigned
        // this very String object. deleteDir removes only empty directories, so a directory that
        // already held other files stays.
        if ((this.auctionSieveTmpDir != this.tmpDirAuctionSieveTmpDir) && this.canCreateTmpDirAuctionSieveTmpDir) {
            deleteDir(this.tmpDirAuctionSieveTmpDir);
        }
        if ((this.auctionSieveTmpDir != this.currentDirTmpDir) && this.canWriteToCurrentDir) {
            deleteDir(this.currentDirTmpDir);
        }
    }

    private void setUserHomeDirAuctionSieveDir() {
        if (isMac()) {
            this.userHomeDirAuctionSieveDir = this.userHomeDir + "/Library/Application Support/AuctionSieve";
        } else if (isWindows()) {
            String appDataDir = null;
            try {
                // getenv can throw, for example a SecurityException; catching it leaves appDataDir
                // null and selects a fallback.
                appDataDir = System.getenv("APPDATA");
            } catch (Throwable ignored) {
                // Fall back to the default locations below.
            }
            // Example: with APPDATA set, the result is APPDATA\AuctionSieve. With it unset,
            // Windows 6.0 or later gets home\AppData\Roaming\AuctionSieve and older versions get
            // home\Application Data\AuctionSieve.
            if (!StringUtils.isEmpty(appDataDir)) {
                this.userHomeDirAuctionSieveDir = appDataDir + FILE_SEPARATOR + "AuctionSieve";
            } else if (isVistaOrNewer()) {
                this.userHomeDirAuctionSieveDir = this.userHomeDir + FILE_SEPARATOR + "AppData" + FILE_SEPARATOR + "Roaming" + FILE_SEPARATOR + "AuctionSieve";
            } else {
                this.userHomeDirAuctionSieveDir = this.userHomeDir + FILE_SEPARATOR + "Application Data" + FILE_SEPARATOR + "AuctionSieve";
            }
        } else { // Unknown OS (assume equivalent to Linux).
            this.userHomeDirAuctionSieveDir = this.userHomeDir + FILE_SEPARATOR + ".AuctionSieve";
        }
    }

    public boolean isVistaOrNewer() {
        if (this.isWindows()) {
            String osVersion = System.getProperties().getProperty("os.version");
            return (new Version(osVersion).atLeast(new Version(6, 0, 0, 0)));
        }
        return false;
    }

    public boolean isWindows() {
        return this.osName.startsWith("windows");
    }

    public boolean isMac() {
        return this.osName.startsWith("mac");
    }

    private boolean canMakeDir(String dirPath) {
        File file = new File(dirPath);
        // Any existing path counts as success, even a plain file.
        if (file.exists()) return true;
        try {
            // mkdir creates only the last path element and returns false when the parent is
            // missing.
            return file.mkdir();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean canWriteTestFile(String dirPath) {
        try {
            String testFilePath = getTestFilePath(dirPath);
            // FileWriter creates test.txt, or truncates it if it exists; any IOException,
            // including a missing directory, yields false.
            BufferedWriter writer = new BufferedWriter(new FileWriter(testFilePath));
            try {
                writer.write("Test");
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private void deleteDir(String dirPath) {
        File file = new File(dirPath);
        String[] files = file.list();
        // list() returns null when the path is not a readable directory; a non-empty directory is
        // left in place.
        if (files != null && files.length == 0) {
            file.delete();
        }
    }

    private void deleteTestFile(String dirPath) {
        String testFilePath = getTestFilePath(dirPath);
        File testFile = new File(testFilePath);
        // The boolean result is ignored, so a missing test file is not an error.
        testFile.delete();
    }

    private String getTestFilePath(String dirPath) {
        return dirPath + FILE_SEPARATOR + "test.txt";
    }

    // This file must exist in the program folder for storage to be local to the program folder.
    public File getStoreLocallyFile() {
        // Resolved against the working directory captured at startup.
        return new File(this.currentDir + File.separator + "store-locally.txt");
    }

}
