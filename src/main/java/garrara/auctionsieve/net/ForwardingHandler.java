package garrara.auctionsieve.net;

/**
 * Rewrites the Location of each redirect before it is followed.
 */
public interface ForwardingHandler {

    /**
     * Follows every redirect as given.
     */
    public static final ForwardingHandler NULL_HANDLER = new ForwardingHandler() {
        // Returns the Location unchanged, so redirects go where the server sends them.
        public String rewriteURL(String url) {
            return url;
        }
    };

    public String rewriteURL(String url);
}
