/*
 * Paints a filled 9 by 9 triangle in the colour of the component it is drawn on, with one shared
 * instance for each direction. paintIcon works on a copy of the Graphics, so its antialiasing and
 * colour changes do not leak back to the caller.
 */
package garrara.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A small drawn arrow: EXPANDING points down (click to show more), COLLAPSING points up (click to
 * hide it again).
 */
public class ExpandIcon implements Icon {

	public static final Icon EXPANDING = new ExpandIcon(true);
	public static final Icon COLLAPSING = new ExpandIcon(false);

	private static final int WIDTH = 9;
	private static final int HEIGHT = 9;

	private final boolean pointsDown;

	private ExpandIcon(boolean pointsDown) {
		this.pointsDown = pointsDown;
	}

	public int getIconWidth() {
		return WIDTH;
	}

	public int getIconHeight() {
		return HEIGHT;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A disabled or missing component draws in grey, and a null foreground falls back to dark
		// grey.
		Color color = (c != null && c.isEnabled()) ? c.getForeground() : Color.GRAY;
		g2.setColor(color == null ? Color.DARK_GRAY : color);
		int top = y + 2;
		int bottom = y + HEIGHT - 2;
		int[] xs = { x, x + WIDTH, x + WIDTH / 2 };
		// At x=0, y=0: top is 2, bottom is 7 and xs is {0, 9, 4}. Pointing down gives ys {2, 2,
		// 7}, a flat edge at the top with the tip at (4, 7).
		int[] ys = pointsDown ? new int[] { top, top, bottom } : new int[] { bottom, bottom, top };
		g2.fillPolygon(xs, ys, 3);
		g2.dispose();
	}
}
