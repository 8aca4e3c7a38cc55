/*
 * Builds an options-dialog tab that binds four browser-related option flags to checkboxes and adds
 * a diagnostic area for browser-launching problems. The constructor builds the whole UI once.
 * populate copies option values into the checkboxes and save writes them back, with two checkboxes
 * inverted relative to their option field. The diagnostic part collects environment facts into a
 * read-only text area that can be copied to the system clipboard. It also adds clickable labels
 * that each try a different way of opening a test page, and which labels appear depends on the
 * Java version and Desktop support detected while the UI is built.
 */
package garrara.auctionsieve.ui.optionsdialog;

import edu.stanford.ejalbert.BrowserLauncher;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveEnvironment;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.auctionsieve.ui.Java6Util;
import garrara.util.LinedStringBuffer;
import garrara.util.NetUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BrowserTab
{
	private JCheckBox dontUseFastViewAllCheckBox;
	private JCheckBox forceNewBrowserWindowOnViewCheckBox;
	private JCheckBox alwaysUseOldSkoolLauncherCheckBox;
	private JCheckBox alwaysAnswerNoToEbayCheckBox;
	/**
	 * Every test method targets this page; the file-based methods wrap it in a local redirect file
	 * written by writeViewFile.
	 */
	private final String testURL = "http://www.product-site.example/browsertest.htm";
	/**
	 * Read once per instance and used to join the temp directory with the test file names.
	 */
	private final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Built by buildUI from the constructor, so getPanel returns the finished panel as soon as the
	 * object exists.
	 */
	private JPanel panel;

	public BrowserTab()
	{
		buildUI();
	}

	public JPanel getPanel()
	{
		return panel;
	}

	private void buildUI()
	{
		dontUseFastViewAllCheckBox =
			new JCheckBox("Use alternative 'View All' browser loading");
		dontUseFastViewAllCheckBox.setMnemonic(KeyEvent.VK_V);
		// Index 17 is the 'V' of "View" in "Use alternative 'View All'...", so the underline lands
		// there rather than on the lowercase 'v' in "alternative".
		dontUseFastViewAllCheckBox.setDisplayedMnemonicIndex(17);
		dontUseFastViewAllCheckBox.setToolTipText("Turn this on if View All isn't working. " +
			"May be slower.");

		// The trailing spaces are part of the label text and so widen this checkbox's preferred
		// width.
		forceNewBrowserWindowOnViewCheckBox =
			new JCheckBox("Force creation of new browser window when clicking View"
			+ "                             ");
		forceNewBrowserWindowOnViewCheckBox.setMnemonic(KeyEvent.VK_F);
		forceNewBrowserWindowOnViewCheckBox.setToolTipText("May not always work - sensitive to browser settings");

		alwaysUseOldSkoolLauncherCheckBox =
			new JCheckBox("Always use Old Skool launcher");
		alwaysUseOldSkoolLauncherCheckBox.setMnemonic(KeyEvent.VK_O);
		alwaysUseOldSkoolLauncherCheckBox.setToolTipText("Doesn't use fancy new Java 6 browser launcher");

		alwaysAnswerNoToEbayCheckBox =
			new JCheckBox("Always answer No to 'Are you on eBay?'");
		alwaysAnswerNoToEbayCheckBox.setMnemonic(KeyEvent.VK_N);
		// Index 14 is the capital 'N' of "No", so the underline is not placed on the 'n' in
		// "answer".
		alwaysAnswerNoToEbayCheckBox.setDisplayedMnemonicIndex(14);
		alwaysAnswerNoToEbayCheckBox.setToolTipText("Gets rid of the dialog when you click on your first link");

		JLabel linkLabel = ASUIUtils.createLinkJLabel("http://www.product-site.example/support/faq/#linux_view_links");
		JPanel linuxJPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		linuxJPanel.add(new JLabel("Linux users read this : "));
		linuxJPanel.add(linkLabel);
		linuxJPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Held in a final local so the click-time Runnables below can read it after buildUI has
		// returned.
		final AuctionSieveEnvironment environment = AuctionSieveEnvironment.getInstance();

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(forceNewBrowserWindowOnViewCheckBox);
		panel.add(alwaysUseOldSkoolLauncherCheckBox);
		panel.add(dontUseFastViewAllCheckBox);
		panel.add(alwaysAnswerNoToEbayCheckBox);
		panel.add(linuxJPanel);
		panel.add(new JLabel(" "));
		panel.add(new JLabel("Having problems launching your browser?"));
		panel.add(new JLabel("Try clicking the links below and then email me (dev@product-site.example) about what worked and what didn't."));

		// Everything added here becomes the text area's contents at construction, so all addLine
		// calls must come before the JTextArea is created.
		LinedStringBuffer linedSB = new LinedStringBuffer();

		linedSB.addLine("Java version = " + environment.javaVersion);
		linedSB.addLine("Operating System = " + environment.osName);
		linedSB.addLine("is at least java 1.6 = " + environment.isAtLeastJava16);
		linedSB.addLine("passes vista test (java 1.6 & vista) = " + environment.passesVistaTest);
		// mrj.version is reported only when the OS name starts with "Mac OS".
		if (environment.osName.startsWith("Mac OS"))
			linedSB.addLine("mrj.version = " + System.getProperty("mrj.version"));
		linedSB.addLine("current dir = " + environment.currentDir);
		linedSB.addLine("user home dir = " + environment.userHomeDir);
		linedSB.addLine("tmp dir = " + environment.tmpDir);
		linedSB.addLine("can create " + environment.currentDirTmpDir + " = " + environment.canCreateCurrentDirTmpDir);
		linedSB.addLine("can create " + environment.userHomeDirAuctionSieveDir + " = " + environment.canCreateUserHomeDirAuctionSieveDir);
		linedSB.addLine("can create " + environment.userHomeDirAuctionSieveTmpDir + " = " + environment.canCreateUserHomeDirAuctionSieveTmpDir);
		linedSB.addLine("can create " + environment.tmpDirAuctionSieveTmpDir + " = " + environment.canCreateTmpDirAuctionSieveTmpDir);
		linedSB.addLine(environment.currentDirTmpDir + " writeable = " + environment.canWriteToCurrentDir);
		linedSB.addLine(environment.userHomeDirAuctionSieveTmpDir + " writeable = " + environment.canWriteToUserHomeDir);
		linedSB.addLine(environment.tmpDirAuctionSieveTmpDir + " writeable = " + environment.canWriteToTmpDir);
		linedSB.addLine("Tmp dir being used = " + environment.auctionSieveTmpDir);
		linedSB.addLine("Directory used for sieves = " + AuctionSieveOptions.instance.sieveStorageDir);

		// Methods 1 to 3 are added only inside this block, so on Java older than 1.6, or without
		// Desktop support, only methods 4 to 6 are offered.
		if (environment.isAtLeastJava16)
		{
			boolean isDesktopSupported = Java6Util.isDesktopSupported();
			linedSB.addLine("is Desktop supported = " + isDesktopSupported);
			if (isDesktopSupported)
			{
				boolean canOpen = Java6Util.isDesktopOpenSupported();
				linedSB.addLine("is Desktop OPEN supported = " + canOpen);
				boolean canBrowse = Java6Util.isDesktopBrowseSupported();
				linedSB.addLine("is Desktop BROWSE supported = " + canBrowse);

				if (canBrowse)
				{
					JLabel method1Label = createLink("Method 1: Open plain url with BROWSE action",
						new Runnable() {
							public void run()
							{
								try
								{
									Java6Util.openURLWithBrowseAction(testURL);
								} catch (Exception e)
								{
									AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
								}
							}
					});
					panel.add(method1Label);
				}

				// Methods 2 and 3 must write a redirect file into the temp directory, so they are
				// left out when none was found.
				if (environment.auctionSieveTmpDir != null)
				{
					if (canOpen)
					{
						final String filename = environment.auctionSieveTmpDir + FILE_SEPARATOR + "browsertest2.html";
						final String fileurl = "file:///" + filename;

						JLabel method2Label = createLink("Method 2: Open file url with OPEN action",
							new Runnable() {
								public void run()
								{

									try
									{
										// The redirect file is rewritten on every click before the
										// open call, so the page exists and points at testURL when
										// the browser reads it.
										writeViewFile(testURL, filename);
										// Unlike methods 3, 5 and 6, this passes the file URL
										// without replaceURLInvalidCharacters.
										Java6Util.openURLWithOpenAction(fileurl);
									} catch (Exception e)
									{
										AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
									}
								}
						});
						panel.add(method2Label);
					}

					if (canBrowse)
					{
						final String filePath = environment.auctionSieveTmpDir + FILE_SEPARATOR + "browsertest3.html";
						final String fileUrl = "file:///" + filePath;

						JLabel method3Label = createLink("Method 3: Open file url with BROWSE action",
							new Runnable() {
								public void run()
								{
									try
									{
										writeViewFile(testURL, filePath);
										Java6Util.openURLWithBrowseAction(NetUtils.replaceURLInvalidCharacters(fileUrl));
									} catch (Exception e)
									{
										AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
									}
								}
						});

						panel.add(method3Label);
					}
				}
			}
		}

		// Methods 4 to 6 are always shown and go through BrowserLauncher, whatever the Java
		// version or Desktop support.
		JLabel method4Label = createLink("Method 4: Open plain url with old method",
			new Runnable() {
				public void run()
				{
					try
					{
						BrowserLauncher.openURL(testURL);
					} catch (Exception e)
					{
						AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
					}
				}
		});
		panel.add(method4Label);

		JLabel method5Label = createLink("Method 5: Open file url with old method",
			new Runnable() {
				public void run()
				{
					try
					{
						// The path is built at click time from the environment's temp directory as
						// it is at that moment.
						String filePath = environment.auctionSieveTmpDir + FILE_SEPARATOR + "browsertest.html";
						final String fileUrl = "file:///" + filePath;
						writeViewFile(testURL, filePath);
						BrowserLauncher.openURL(NetUtils.replaceURLInvalidCharacters(fileUrl));
					} catch (Exception e)
					{
						AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
					}
				}
		});
		panel.add(method5Label);

		JLabel method6Label = createLink("Method 6: Open file url with old method slashes altered",
			new Runnable() {
				public void run()
				{
					try
					{
						String filePath = environment.auctionSieveTmpDir + FILE_SEPARATOR + "browsertest.html";
						String fileUrl = "file:///" + filePath;
						writeViewFile(testURL, filePath);
						BrowserLauncher.openURL(NetUtils.replaceURLInvalidCharacters(fileUrl).replace('\\', '/'));
					} catch (Exception e)
					{
						AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
					}
				}
		});
		panel.add(method6Label);

		final JButton clipboardButton = new JButton("Copy to Clipboard");

		JPanel clipDescPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		clipDescPanel.add(new JLabel("Copy the information in this textbox and send it to me in your email"));
		clipDescPanel.add(clipboardButton);
		clipDescPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		panel.add(new JLabel(" "));
		panel.add(clipDescPanel);

		// The area is 6 rows by 30 columns and read-only, so the copy button always sends exactly
		// the text collected above.
		final JTextArea textArea = new JTextArea(linedSB.toString(), 6, 30);
		textArea.setEditable(false);
		panel.add(new JScrollPane(textArea));

		clipboardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				String data = textArea.getText();

				StringSelection stringSelection = new StringSelection(data);
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// A null owner means this code gets no callback when another program later
				// replaces the clipboard contents.
				clipboard.setContents(stringSelection, null);

				JOptionPane.showMessageDialog(clipboardButton, "Information copied");
			}
		});
	}

	/**
	 * Styles a label as a link and runs the given task when it is clicked. Each click turns the
	 * label purple, a colour it keeps, and starts a new thread in AuctionSieve.myThreadGroup. File
	 * writing and browser launching therefore stay off the Swing event thread, and repeated clicks
	 * start several threads.
	 */
	public JLabel createLink(final String text, final Runnable runnable)
	{
		final JLabel linkLabel = new JLabel(text);
		linkLabel.setForeground(Color.blue);
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				linkLabel.setForeground(new Color(64, 0, 128));
				new Thread(AuctionSieve.myThreadGroup, runnable).start();
			}
		});
		return linkLabel;
	}

	// Writes an HTML page that redirects the browser to the given url
	public void writeViewFile(String url, String filePath) throws IOException
	{
		// FileWriter replaces any existing file and uses the platform default encoding. If the
		// constructor throws there is nothing to close; after that, the finally block closes the
		// writer even when a write fails.
		BufferedWriter bw = new BufferedWriter(new FileWriter(filePath));
		try
		{
			writeFileLine(bw, "<html><body>");

			writeFileLine(bw, "<script language=\"JavaScript\"><!--");
			// The page's only effect is this script assignment, so a browser with scripting
			// disabled stays on an empty page instead of reaching the URL.
			writeFileLine(bw, "window.location.href='" + url + "';");
			writeFileLine(bw, "//--></script>");

			writeFileLine(bw, "</body></html>");
			bw.flush();
		} finally
		{
			bw.close();
		}
	}

	/**
	 * Each line ends with the platform line separator from BufferedWriter.newLine.
	 */
	public void writeFileLine(BufferedWriter bw, String s) throws IOException
	{
		bw.write(s);
		bw.newLine();
	}

	/**
	 * Copies the current options into the checkboxes. The first two are inverted: for example,
	 * useFastViewAll true leaves "Use alternative 'View All'" unchecked, and
	 * reuseBrowserWindowOnView true leaves "Force creation of new browser window" unchecked.
	 */
	public void populate()
	{
		dontUseFastViewAllCheckBox.setSelected
			(!AuctionSieveOptions.instance.useFastViewAll);
		forceNewBrowserWindowOnViewCheckBox.setSelected
			(!AuctionSieveOptions.instance.reuseBrowserWindowOnView);
		alwaysUseOldSkoolLauncherCheckBox.setSelected
			(AuctionSieveOptions.instance.alwaysUseOldSkoolLauncher);
		alwaysAnswerNoToEbayCheckBox.setSelected
			(AuctionSieveOptions.instance.alwaysAnswerNoToEbay);
	}

	/**
	 * Applies the same inversions as populate in reverse, so calling save right after populate
	 * with no user changes leaves all four option fields as they were.
	 */
	public void save()
	{
		AuctionSieveOptions.instance.useFastViewAll =
			!dontUseFastViewAllCheckBox.isSelected();

		AuctionSieveOptions.instance.reuseBrowserWindowOnView =
			!forceNewBrowserWindowOnViewCheckBox.isSelected();

		AuctionSieveOptions.instance.alwaysUseOldSkoolLauncher =
			alwaysUseOldSkoolLauncherCheckBox.isSelected();

		AuctionSieveOptions.instance.alwaysAnswerNoToEbay =
			alwaysAnswerNoToEbayCheckBox.isSelected();
	}
}
