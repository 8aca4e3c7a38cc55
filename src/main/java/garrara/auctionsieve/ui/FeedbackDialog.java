/*
 * Collects a name, an email and a message in a modal option pane and sends them, with the program
 * version, as an HTTP GET query. The constructor's flag only changes the intro text and the label
 * of the refusal button. show repeats the dialog until the user either sends a non-empty message
 * or refuses. Only a send stores the name and email in the options, and it does so before the
 * network call, so they are kept even when sending fails.
 */
package garrara.auctionsieve.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.net.ProxyManager;
import garrara.ui.UIUtils;
import garrara.util.NetUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Asks for feedback and sends it, with the name and email the user gives (kept in the options),
 * to the maker's site through ProxyManager. From the Help menu, or once at the end of a first run.
 */
public class FeedbackDialog {

    /**
     * send appends the query string to this address.
     */
    private static final String FEEDBACK_URL = "http://www.bidfilter.example/feedback";

    private final boolean fromMenu;

    /**
     * @param fromMenu false for the ask at quit after a first run
     */
    public FeedbackDialog(boolean fromMenu) {
        this.fromMenu = fromMenu;
    }

    public void show() {
        AuctionSieveOptions options = AuctionSieveOptions.getInstance();

        // The first-run text is HTML so the label can break it onto two lines.
        String intro = fromMenu
                ? "Questions, ideas, problems? Tell us what you think of AuctionSieve."
                : "<html>Thanks for trying AuctionSieve! Would you tell us what you think of it?<br>"
                + "Anything you liked, missed or found confusing helps.</html>";

        // Both fields start with the values saved after the last send, so a returning user need
        // not retype them.
        JTextField nameField = new JTextField(options.feedbackName, 25);
        JLabel nameLabel = new JLabel("Your name : ");
        nameLabel.setDisplayedMnemonic(KeyEvent.VK_N);
        nameLabel.setLabelFor(nameField);

        JTextField emailField = new JTextField(options.feedbackEmail, 25);
        emailField.setToolTipText("Only needed if you'd like a reply");
        JLabel emailLabel = new JLabel("Your email : ");
        emailLabel.setDisplayedMnemonic(KeyEvent.VK_E);
        emailLabel.setLabelFor(emailField);

        final JTextArea messageTextArea = new JTextArea(8, 40);
        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        JLabel messageLabel = new JLabel("Message :");
        messageLabel.setDisplayedMnemonic(KeyEvent.VK_M);
        messageLabel.setLabelFor(messageTextArea);

        JPanel fieldsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        fieldsPanel.add(new JLabel(intro), c);
        c.gridwidth = 1;
        c.gridy = 1;
        fieldsPanel.add(nameLabel, c);
        c.gridx = 1;
        fieldsPanel.add(nameField, c);
        c.gridx = 0;
        c.gridy = 2;
        fieldsPanel.add(emailLabel, c);
        c.gridx = 1;
        fieldsPanel.add(emailField, c);
        c.gridx = 0;
        c.gridy = 3;
        fieldsPanel.add(messageLabel, c);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(fieldsPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(messageTextArea), BorderLayout.CENTER);

        Object[] optionNames = { "Send", fromMenu ? "Cancel" : "No thanks" };
        while (true) {
            // The same panel goes into a new pane on each round, so the typed name, email and
            // message survive the "Please type a message" warning.
            JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
                    null, optionNames, optionNames[0]);
            JDialog dialog = pane.createDialog(AuctionSieve.ui, "Give Feedback");
            dialog.setResizable(true);
            UIUtils.positionWindow(dialog, AuctionSieve.ui);
            dialog.setVisible(true);
            dialog.dispose();
            // getValue is the clicked option object; closing the window or pressing the second
            // button gives something other than "Send", and the method returns with nothing saved
            // or sent.
            if (!optionNames[0].equals(pane.getValue()))
                return;
            // A message of only whitespace counts as empty and brings the dialog back.
            if (messageTextArea.getText().trim().length() > 0)
                break;
            JOptionPane.showMessageDialog(AuctionSieve.ui, "Please type a message.");
        }

        options.feedbackName = nameField.getText().trim();
        options.feedbackEmail = emailField.getText().trim();
        options.save();

        try {
            // The message is sent untrimmed; only the name and email are trimmed.
            send(options.feedbackName, options.feedbackEmail, messageTextArea.getText());
            JOptionPane.showMessageDialog(AuctionSieve.ui, "Thanks for your feedback!");
        } catch (IOException e) {
            // A failed send is reported here rather than rethrown; the thanks message shows only
            // on success.
            AuctionSieve.showGenericExceptionMessage("sending your feedback to bidfilter.example. Perhaps try again later.", e);
        }
    }

    private void send(String name, String email, String message) throws IOException {
        // Each value goes through NetUtils.urlEncode on its own before the pieces are joined with
        // '&'.
        String url = FEEDBACK_URL + "?name=" + NetUtils.urlEncode(name)
                + "&email=" + NetUtils.urlEncode(email)
                + "&message=" + NetUtils.urlEncode(message)
                + "&version=" + NetUtils.urlEncode(AuctionSieve.VERSION.toString());
        // The response body is fetched and not used; only an IOException from the request counts
        // as a failure.
        ProxyManager.instance().getRawHtml(url);
    }
}
