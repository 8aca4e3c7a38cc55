package garrara.auctionsieve.net;

/**
 * Holder for a downloaded page; html starts empty rather than null.
 */
public class RawEbayResponse {

    public String html;
    public boolean eofOccurred; // set when the download ended with a premature EOF

    public RawEbayResponse() {
        html = "";
    }
}
