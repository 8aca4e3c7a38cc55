/*
 * Tests UpdateHandler's jar download and Java6Util.fileOf. The download test writes a five-byte
 * jar under stubs/data/download, then sets the handler's private jarFileName and jarSizeInt to
 * announce 1048576 bytes. It calls the private getJarFileFromAuctionSieve and expects an
 * IOException from the size mismatch.
 */
package garrara.auctionsieve.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import garrara.auctionsieve.StandIn;
import garrara.ui.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Downloading an update through the stand-in, and opening local file links.
 */
class UpdateAndFileLinkTest {

    @Test
    void anUpdateDownloadOfAnotherSizeThanAnnouncedIsAnError() throws Exception {
        StandIn.start();
        Path served = Path.of("stubs", "data", "download", "auctionsieve-2.7.6.jar");
        File downloaded = new File("auctionsieve-2.7.6.jar");
        Files.createDirectories(served.getParent());
        Files.write(served, new byte[5]);
        UpdateHandler handler = new UpdateHandler(null, false);
        set(handler, "jarFileName", downloaded.getName());
        set(handler, "jarSizeInt", 1048576);
        Method get = UpdateHandler.class.getDeclaredMethod("getJarFileFromAuctionSieve", ProgressListener.class);
        get.setAccessible(true);
        ProgressListener progress = (value, message) -> { };
        try {
            // Method.invoke wraps anything the method throws in InvocationTargetException, so the
            // IOException is checked as its cause.
            InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> get.invoke(handler, progress));
            assertInstanceOf(IOException.class, e.getCause());
        } finally {
            Files.delete(served);
            // The folder can only be deleted once it is empty, so the jar is deleted first.
            Files.delete(served.getParent());
            downloaded.delete();
        }
    }

    @Test
    void fileUrlsOfAbsoluteUnixPathsKeepTheirRoot() {
        // Three or four slashes after "file:" must both give the absolute path /tmp/view 1.html,
        // with the space kept.
        assertEquals(new File("/tmp/view 1.html"), Java6Util.fileOf("file:///tmp/view 1.html"));
        assertEquals(new File("/tmp/view 1.html"), Java6Util.fileOf("file:////tmp/view 1.html"));
    }

    /**
     * Field.set unboxes the value for a primitive field, so the Integer 1048576 fills an int.
     */
    private static void set(UpdateHandler handler, String name, Object value) throws Exception {
        Field field = UpdateHandler.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(handler, value);
    }
}
