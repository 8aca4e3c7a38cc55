package garrara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Plain text turned into the html that the program's text panes show.
 */
class StringUtilsTest {

    @Test
    void plainTextShowsAsWrittenWithItsLinks() {
        // &, <, > and " are escaped and the newline becomes <br/>. The link's & is escaped in both
        // the href and the text.
        assertEquals("<html>Fish &amp; Chips &lt;b&gt; &quot;fresh&quot;<br/>"
                + "see <a href='http://x.example/?a=1&amp;b=2'>x.example/?a=1&amp;b=2</a></html>",
                StringUtils.convertPlainTextToHtml("Fish & Chips <b> \"fresh\"\nsee http://x.example/?a=1&b=2"));
    }
}
