package garrara.auctionsieve.net;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A StandardProxy that also sends a username and password: an HTTP proxy gets a Basic
 * Proxy-Authorization header on every connection, a SOCKS proxy gets them through an
 * Authenticator.
 */
public class UsernamePasswordStandardProxy extends StandardProxy {

    private final String username;
    private final String password;

    public UsernamePasswordStandardProxy(String host, String port, boolean useSocks, String username, String password) {
        super(host, port, useSocks);
        // Null becomes empty, so a missing password still gives a "user:" pair.
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
    }

    public void setProxyProperties() {
        super.setProxyProperties();
        if (useSocks) {
            // Replaces the null Authenticator set by the superclass.
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    // a SOCKS5 request may come as a SERVER request, so it is told by its protocol
                    if (getRequestorType() == RequestorType.PROXY || "SOCKS5".equals(getRequestingProtocol())) {
                        return new PasswordAuthentication(username, password.toCharArray());
                    }
                    // Other requests, such as a web server asking for a login, get no credentials.
                    return null;
                }
            });
        }
    }

    protected void setConnectionStuff(URLConnection urlConnection) throws IOException {
        // Only an HTTP proxy gets the header; SOCKS credentials go through the Authenticator
        // instead.
        if (!useSocks) {
            // E.g. "a:b" encodes to "YTpi", giving "Basic YTpi".
            String credentials = username + ":" + password;
            String encoded = Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
            urlConnection.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
        }
    }
}
