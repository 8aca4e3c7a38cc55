package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieveStats;
import garrara.util.NetUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class Java6Util {

	public static boolean openURL(String url) throws IOException, URISyntaxException {
        if(Desktop.isDesktopSupported()) { 

            Desktop desktop = Desktop.getDesktop();

            if (url.startsWith("file:///")) {
            	if (desktop.isSupported(Desktop.Action.OPEN)) {
            		AuctionSieveStats.instance.desktopOpen = true;
            		desktop.open(fileOf(url));
            		return true;
            	}
            }
            else if (desktop.isSupported(Desktop.Action.BROWSE)) {
//            	Assume http or https, replace spaces with %20...
        		String escapedURL = NetUtils.replaceURLInvalidCharacters(url);
                // fix backslashes
        		String correctedURL = escapedURL.replace('\\', '/');

        		AuctionSieveStats.instance.desktopBrowse = true;
        		desktop.browse(new URI(correctedURL));
        		return true;
            }
        }        
        return false;
    }
   

	public static boolean isDesktopSupported() {
            return Desktop.isDesktopSupported();
	}

	public static boolean isDesktopOpenSupported() {
            return Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
	}
	
	public static boolean isDesktopBrowseSupported() {
		return Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);

	}

	public static void openURLWithOpenAction(String url) throws IOException {
			Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.OPEN)) {
				if (url.startsWith("file:///"))
					url = fileOf(url).getPath();
				desktop.open(new File(url));
			}
	}

	/**
	 * The path of a url starting "file:///": "file:///C:/a" and "file:////tmp/a" (as callers
	 * build them) give the path after the eighth character, and "file:///tmp/a" keeps its root
	 * slash.
	 */
	static File fileOf(String url) {
		String path = url.substring(8);
		return new File(new File(path).isAbsolute() ? path : "/" + path);
	}
	public static void openURLWithBrowseAction(String url) throws IOException, URISyntaxException {
		// Assume http or https...
		Desktop desktop = Desktop.getDesktop();
		// fix backslashes
		String correctedURL = url.replace('\\', '/');
		// Does nothing when BROWSE is unsupported; otherwise a malformed address makes the URI
		// constructor throw URISyntaxException.
		if (desktop.isSupported(Desktop.Action.BROWSE)) {
			desktop.browse(new URI(correctedURL));
		}

	}

}
