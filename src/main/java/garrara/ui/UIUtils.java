package garrara.ui;

import java.awt.Component;
import java.awt.Window;

public class UIUtils {

	/**
	 * Centres the window on the parent, or on the screen when the parent is null.
	 */
	public static void positionWindow(Window window, Component parent) {
		// Uses the window's current size, so call it after the window is sized.
		window.setLocationRelativeTo(parent);
	}
}
