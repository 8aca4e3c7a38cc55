/*
 * Shows a frame with a message, an optional progress bar, an optional status label and an optional
 * Cancel button, placed relative to a parent component. Callers show and hide the window and push
 * progress through update. The Cancel button only sets the public cancelled flag, which the
 * running task has to poll itself.
 */
package garrara.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressWindow implements ProgressListener {

	/**
	 * Set to true when the user presses the cancel button.
	 */
	public boolean cancelled;

	private final JFrame myWindow;
	private JProgressBar progressBar;
	private JLabel optionalMessageLabel;

	public ProgressWindow(Component locationParent, String title,
			String message) {

		// A max of -1 selects the layout that has no progress bar.
		this(locationParent, title, message, -1);
	}

	public ProgressWindow(Component locationParent, String title,
			String message, int max) {
		this(locationParent, title, message, max, true, false);
	}

	public ProgressWindow(Component locationParent, String title,
			String message, int max, boolean addCancelButton,
			boolean showOptionalMessage) {

		super();
		myWindow = new JFrame(title);

		JLabel topLabel = new JLabel(message);
		topLabel.setHorizontalAlignment(JLabel.CENTER);
		topLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20,
				20, 20));

		JButton cancelButton = new JButton("Cancel");
		// The window stays open after Cancel; the caller decides when to hide it.
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				cancelled = true;
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);

		Container myContentPane = myWindow.getContentPane();
		// With no bar the layout is just the message and the cancel panel, and addCancelButton and
		// showOptionalMessage have no effect.
		if (max == -1) {
			myContentPane.setLayout(new java.awt.GridLayout(2, 1));
			myContentPane.add(topLabel);
			myContentPane.add(buttonPanel);
		} else {
			this.progressBar = new JProgressBar(0, max);
			this.progressBar.setStringPainted(true);
			JPanel progressPanel = new JPanel();
			progressPanel.add(this.progressBar);

			this.optionalMessageLabel = new JLabel("");
			this.optionalMessageLabel.setBorder(javax.swing.BorderFactory
					.createEmptyBorder(0, 40, 0, 0));

			// The message and the bar take two rows, plus one row for each option, so with both
			// options there are four.
			int numRows = 2;
			if (addCancelButton)
				++numRows;
			if (showOptionalMessage)
				++numRows;
			myContentPane.setLayout(new java.awt.GridLayout(numRows, 1));
			myContentPane.add(topLabel);
			myContentPane.add(progressPanel);
			if (showOptionalMessage) {
				myContentPane.add(this.optionalMessageLabel);
			}
			if (addCancelButton) {
				myContentPane.add(buttonPanel);
			}
		}

		myWindow.pack();
		UIUtils.positionWindow(myWindow, locationParent);
	}


	public void show() {
		myWindow.setVisible(true);
	}

	public void hide() {
		myWindow.setVisible(false);
	}

	/**
	 * Works only on a window built with a max other than -1, because the bar and the label are
	 * created only then. The label text changes even when the label is not shown.
	 */
	@Override
	public void update(int value, String message) {
		this.progressBar.setValue(value);
		this.optionalMessageLabel.setText(message);
	}


}
