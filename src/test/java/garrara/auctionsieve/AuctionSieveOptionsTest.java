/*
 * Checks the case where both the user-folder and program-folder options files exist and the
 * transfer flag in them is false. Loading must then list the single open sieve once, not once for
 * each file. The test writes the same text to both files, loads a new AuctionSieveOptions, and
 * afterwards restores the user file, deletes the program copy and puts back the shared instance.
 */
package garrara.auctionsieve;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Loading the options: a copy in the user's folder whose transfer did not finish, and the one in the
 * program folder.
 */
class AuctionSieveOptionsTest {

    @Test
    void optionsInBothFoldersOpenEachSieveOnce() throws Exception {
        AuctionSieveOptions before = AuctionSieveOptions.instance;
        File userCopy = new File(AuctionSieveEnvironment.getInstance().userHomeDirAuctionSieveDir,
                AuctionSieveOptions.AUCTION_SIEVE_OPTIONS_FILENAME);
        File programCopy = new File(AuctionSieveOptions.AUCTION_SIEVE_OPTIONS_FILENAME);
        // A null here records that no user file existed, so cleanup deletes the file rather than
        // rewriting it.
        byte[] kept = userCopy.exists() ? Files.readAllBytes(userCopy.toPath()) : null;
        byte[] text = ("propertiesLastSavedWithVersion=" + AuctionSieve.VERSION
                + "\ntransferToUserDirSuccessful=false\nopenSieves.count=1\nopenSieves.0.name=lamps\n").getBytes();
        try {
            Files.write(userCopy.toPath(), text);
            Files.write(programCopy.toPath(), text);
            assertEquals(List.of("lamps"), new AuctionSieveOptions().openSieveFileNames);
        } finally {
            programCopy.delete();
            if (kept != null)
                Files.write(userCopy.toPath(), kept);
            else
                userCopy.delete();
            // Later tests then see the same shared options object they would have had without this
            // test.
            AuctionSieveOptions.instance = before;
        }
    }
}
