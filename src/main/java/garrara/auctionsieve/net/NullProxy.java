package garrara.auctionsieve.net;

import java.net.Authenticator;

/**
 * Direct connection: clears any proxy settings and proxy credentials left in the JVM.
 */
public class NullProxy extends Proxy {

    public void setProxyProperties() {
        clearProxyProperties();
        // Also drops any Authenticator a proxy with a username set, so no credentials are offered.
        Authenticator.setDefault(null);
    }

    /**
     * Package-level so StandardProxy can clear the old settings before setting its own.
     */
    static void clearProxyProperties() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
    }
}
