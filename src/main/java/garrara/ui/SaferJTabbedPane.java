/*
 * Routes five tab-changing JTabbedPane methods through runOnEventThread, each wrapping the
 * superclass call in a Runnable. On the event thread, runOnEventThread runs the call at once. On
 * any other thread, it hands the call over with invokeAndWait and blocks until it has run.
 * JTabbedPane's addTab methods end in insertTab, so they take this path as well.
 */
package garrara.ui;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A JTabbedPane whose tab changes may be asked for from any thread: each change is carried out
 * on the event thread, and the calling thread waits for it, so calls keep their order.
 */
public class SaferJTabbedPane extends JTabbedPane {

	public SaferJTabbedPane() {
		super();
	}

	public void insertTab(final String title, final Icon icon, final Component component, final String tip, final int index) {
		runOnEventThread(new Runnable() {
			public void run() {
				SaferJTabbedPane.super.insertTab(title, icon, component, tip, index);
			}
		});
	}

	public void removeTabAt(final int index) {
		runOnEventThread(new Runnable() {
			public void run() {
				SaferJTabbedPane.super.removeTabAt(index);
			}
		});
	}

	public void setSelectedIndex(final int index) {
		runOnEventThread(new Runnable() {
			public void run() {
				SaferJTabbedPane.super.setSelectedIndex(index);
			}
		});
	}

	public void setTitleAt(final int index, final String title) {
		runOnEventThread(new Runnable() {
			public void run() {
				SaferJTabbedPane.super.setTitleAt(index, title);
			}
		});
	}

	public void setForegroundAt(final int index, final Color foreground) {
		runOnEventThread(new Runnable() {
			public void run() {
				SaferJTabbedPane.super.setForegroundAt(index, foreground);
			}
		});
	}

	private void runOnEventThread(Runnable runnable) {
		// Running directly is required here, because invokeAndWait throws an Error when called
		// from the event thread itself.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (InterruptedException e) {
			// After an interrupt, the change may still run later without this thread waiting for
			// it. The interrupt flag is set again so the caller can see it.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The task's own exception is rethrown unwrapped, so callers see what a direct call
			// would have thrown.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}
}
