/*
 * A borderless window showing the program name with its icon, the version and a "Starting..."
 * line, stacked top to bottom in a grey-bordered panel. It is only built and positioned here;
 * showing and disposing it are left to the caller.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * The window shown while AuctionSieve starts; start-up dialogs (update check, housekeeping) use it
 * as their parent.
 */
public class SplashScreen extends JWindow {

    public SplashScreen() {
        JLabel nameLabel = new JLabel("AuctionSieve", AuctionSieve.iconImage, JLabel.CENTER);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 24f));
        nameLabel.setIconTextGap(12);

        JLabel versionLabel = new JLabel("Version " + AuctionSieve.VERSION, JLabel.CENTER);
        JLabel startingLabel = new JLabel("Starting...", JLabel.CENTER);

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(25, 40, 20, 40)));
        panel.add(nameLabel, BorderLayout.NORTH);
        panel.add(versionLabel, BorderLayout.CENTER);
        panel.add(startingLabel, BorderLayout.SOUTH);

        getContentPane().add(panel);
        // pack comes before positionWindow so the window's final size is known when it is placed;
        // null is passed because the window has no parent.
        pack();
        UIUtils.positionWindow(this, null);
    }
}
