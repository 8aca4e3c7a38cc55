package garrara.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Copies the file into the destination folder under the same name, replacing a file already
	 * there.
	 */
	public static void copy(File file, String destinationDir) throws IOException {
		// Only the source's name is kept. The destination folder must already exist, or Files.copy
		// throws.
		File destination = new File(destinationDir, file.getName());
		Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
