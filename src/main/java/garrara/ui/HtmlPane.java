/*
 * Static factories are the only way to build a pane. Plain text is escaped and turned into HTML
 * first, and a given size becomes both the current and the preferred size. The constructor
 * installs the link handler that every pane shares.
 */
package garrara.ui;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.ui.ASUIUtils;
import garrara.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/*
 * Read-only html pane; activated hyperlinks are opened in the browser.
 */
public class HtmlPane extends JEditorPane {


	public static HtmlPane fromPlainText(String text){
		String html = StringUtils.convertPlainTextToHtml(text);
		return new HtmlPane(html);
	}
	
	public static HtmlPane fromPlainText(String text, Dimension dimension){
		HtmlPane htmlPane = fromPlainText(text);
		htmlPane.setDimension(dimension);
		return htmlPane;
	}


	public static HtmlPane fromHtml(String html, Dimension dimension){
		HtmlPane htmlPane = new HtmlPane(html);
		htmlPane.setDimension(dimension);
		return htmlPane;
	}

	

	private HtmlPane(String html){
		super("text/html", html);

		setEditable(false);
		setBackground(Color.white);

		addHyperlinkListener(new HyperlinkListener() {

			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {

				// Only activation acts, so hover enter and exit events are ignored. A failure to
				// launch the browser is shown to the user and does not propagate.
				if (hle.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
				{
					try
					{
						ASUIUtils.launchBrowser(hle.getURL().toString());
					} catch (IOException e)
					{
						AuctionSieve.showGenericExceptionMessage("trying to load your browser", e);
					}
				}
			}
		});
	}

	/**
	 * Setting the preferred size as well lets layout managers keep the given dimension.
	 */
	private void setDimension(Dimension dimension) {
		setSize(dimension);
		setPreferredSize(dimension);
	}


}
