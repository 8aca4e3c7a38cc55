package garrara.auctionsieve.ui;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

/**
 * Hooks the Mac application menu's Quit and About items through java.awt.Desktop.
 */
public class MacUtil {

	/**
	 * The runnable does the quitting itself (it may ask first), so the system quit is always
	 * cancelled afterwards.
	 */
	public static void addQuitHandler(final Runnable runnable) {
		// Quietly does nothing where the desktop or the quit handler is not supported.
		if (!Desktop.isDesktopSupported())
			return;
		Desktop desktop = Desktop.getDesktop();
		if (!desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
			return;
		desktop.setQuitHandler(new QuitHandler() {
			public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
				runnable.run();
				// The quit is cancelled even when the runnable goes ahead and quits; if it returns
				// without exiting, the program keeps running.
				response.cancelQuit();
			}
		});
	}

	/**
	 * Quietly does nothing where the About action is not supported.
	 */
	public static void addAboutHandler(final Runnable runnable) {
		if (!Desktop.isDesktopSupported())
			return;
		Desktop desktop = Desktop.getDesktop();
		if (!desktop.isSupported(Desktop.Action.APP_ABOUT))
			return;
		desktop.setAboutHandler(new AboutHandler() {
			public void handleAbout(AboutEvent e) {
				runnable.run();
			}
		});
	}
}
