/*
 * An option page for proxy settings: a use-proxy box, host, port, username and password fields
 * laid out in a grid, and a SOCKS box. populate copies the shared options into the fields and save
 * copies them back. While the use-proxy box is off, every other control is disabled but keeps and
 * saves its value. updateProxyFieldsEnabled is the one place that ties enablement to the use-proxy
 * box; both its action listener and populate call it.
 */
package garrara.auctionsieve.ui.optionsdialog;

import garrara.auctionsieve.AuctionSieveOptions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Options page for the proxy every web request goes through (ProxyManager reads these options on
 * each request).
 */
public class ProxyTab {
    private JCheckBox useProxyCheckBox;
    private JCheckBox useSocksProxyCheckBox;
    private JTextField proxyHostTextField;
    private JTextField proxyPortTextField;
    private JTextField usernameTextField;
    private JPasswordField passwordField;
    /**
     * The labels are kept as fields so they can be greyed out along with their fields.
     */
    private JLabel proxyHostLabel, proxyPortLabel, usernameLabel, passwordLabel;
    private JPanel panel;

    public ProxyTab () {
        buildUI ();
    }

    private void buildUI () {
        useProxyCheckBox = new JCheckBox ("Use a proxy");
        useProxyCheckBox.setMnemonic ('U');
        useProxyCheckBox.setToolTipText ("Turn on if you connect to the internet through a proxy, e.g. at work");
        // The other fields are only enabled while a proxy is used.
        useProxyCheckBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                updateProxyFieldsEnabled ();
            }
        });

        useSocksProxyCheckBox = new JCheckBox ("SOCKS proxy");
        useSocksProxyCheckBox.setMnemonic ('S');
        useSocksProxyCheckBox.setToolTipText ("Turn on if the proxy is a SOCKS proxy rather than an HTTP proxy");

        proxyHostTextField = new JTextField ("", 25);
        proxyHostLabel = new JLabel ("Host : ");
        proxyHostLabel.setDisplayedMnemonic ('H');
        proxyHostLabel.setLabelFor (proxyHostTextField);

        proxyPortTextField = new JTextField ("", 6);
        proxyPortLabel = new JLabel ("Port : ");
        proxyPortLabel.setDisplayedMnemonic ('P');
        proxyPortLabel.setLabelFor (proxyPortTextField);

        usernameTextField = new JTextField ("", 15);
        usernameTextField.setToolTipText ("Leave empty if the proxy needs no login");
        usernameLabel = new JLabel ("Username : ");
        usernameLabel.setDisplayedMnemonic ('N');
        usernameLabel.setLabelFor (usernameTextField);

        passwordField = new JPasswordField ("", 15);
        passwordLabel = new JLabel ("Password : ");
        passwordLabel.setDisplayedMnemonic ('W');
        passwordLabel.setLabelFor (passwordField);

        JPanel gridPanel = new JPanel (new GridBagLayout ());
        // Left alignment matches the check boxes' default, so BoxLayout lines the grid up with
        // them instead of centring it.
        gridPanel.setAlignmentX (JPanel.LEFT_ALIGNMENT);
        GridBagConstraints c = new GridBagConstraints ();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets (2, 0, 2, 0);
        // The rows share one constraints object; addRow sets gridx and gridy for each cell, while
        // anchor and insets carry over.
        addRow (gridPanel, c, 0, proxyHostLabel, proxyHostTextField);
        addRow (gridPanel, c, 1, proxyPortLabel, proxyPortTextField);
        addRow (gridPanel, c, 2, usernameLabel, usernameTextField);
        addRow (gridPanel, c, 3, passwordLabel, passwordField);
        // Capping the maximum size at the preferred size stops BoxLayout from stretching the grid
        // across the whole page.
        gridPanel.setMaximumSize (gridPanel.getPreferredSize ());

        panel = new JPanel ();
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        panel.add (useProxyCheckBox);
        panel.add (gridPanel);
        panel.add (useSocksProxyCheckBox);
    }

    private void addRow (JPanel gridPanel, GridBagConstraints c, int row, JLabel label, JTextField field) {
        // The label goes in column 0 and the field in column 1 of the given row; the password
        // field fits the JTextField parameter because JPasswordField extends it.
        c.gridy = row;
        c.gridx = 0;
        gridPanel.add (label, c);
        c.gridx = 1;
        gridPanel.add (field, c);
    }

    public JPanel getPanel () {
        return panel;
    }

    public void populate () {
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        useProxyCheckBox.setSelected (options.useProxy);
        useSocksProxyCheckBox.setSelected (options.useSocksProxy);
        proxyHostTextField.setText (options.proxyHost);
        proxyPortTextField.setText (options.proxyPort);
        usernameTextField.setText (options.username);
        passwordField.setText (options.password);
        // setSelected does not fire the action listener, so enablement is updated here.
        updateProxyFieldsEnabled ();
    }

    private void updateProxyFieldsEnabled () {
        // Every control except the use-proxy box itself follows it, including the SOCKS box.
        boolean enable = useProxyCheckBox.isSelected ();
        useSocksProxyCheckBox.setEnabled (enable);
        proxyHostLabel.setEnabled (enable);
        proxyHostTextField.setEnabled (enable);
        proxyPortLabel.setEnabled (enable);
        proxyPortTextField.setEnabled (enable);
        usernameLabel.setEnabled (enable);
        usernameTextField.setEnabled (enable);
        passwordLabel.setEnabled (enable);
        passwordField.setEnabled (enable);
    }

    /**
     * Disabled fields are saved too, so turning the proxy off keeps the host and login for the
     * next time it is turned on.
     */
    public void save () {
        AuctionSieveOptions.instance.useProxy = useProxyCheckBox.isSelected();
        AuctionSieveOptions.instance.useSocksProxy = useSocksProxyCheckBox.isSelected();
        // Host, port and username are trimmed; the port is stored as text, as typed after
        // trimming.
        AuctionSieveOptions.instance.proxyHost = proxyHostTextField.getText().trim();
        AuctionSieveOptions.instance.proxyPort = proxyPortTextField.getText().trim();
        AuctionSieveOptions.instance.username = usernameTextField.getText().trim();
        // The password is built from the field's char array and is not trimmed, so leading or
        // trailing spaces stay part of it.
        AuctionSieveOptions.instance.password = new String (passwordField.getPassword());
    }
}
