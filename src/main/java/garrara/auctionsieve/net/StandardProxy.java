package garrara.auctionsieve.net;

import java.net.Authenticator;

/**
 * Sends every request through the given HTTP proxy, or the given SOCKS proxy when useSocks is set,
 * by setting the JVM's proxy properties before each request.
 */
public class StandardProxy extends Proxy {

    protected final String host;
    protected final String port;
    protected final boolean useSocks;

    public StandardProxy(String host, String port, boolean useSocks) {
        // Null becomes empty; surrounding spaces are trimmed.
        this.host = host == null ? "" : host.trim();
        this.port = port == null ? "" : port.trim();
        this.useSocks = useSocks;
    }

    public void setProxyProperties() {
        // Both kinds are cleared first, so switching between HTTP and SOCKS leaves none of the
        // other set.
        NullProxy.clearProxyProperties();
        // Subclasses set their own Authenticator after this call.
        Authenticator.setDefault(null);
        String hostKey = useSocks ? "socksProxyHost" : "http.proxyHost";
        String portKey = useSocks ? "socksProxyPort" : "http.proxyPort";
        System.setProperty(hostKey, host);
        // an empty port leaves the protocol's default (80 for http, 1080 for socks)
        if (port.length() > 0) {
            System.setProperty(portKey, port);
        }
    }
}
