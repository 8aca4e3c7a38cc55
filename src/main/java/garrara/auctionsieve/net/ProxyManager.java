package garrara.auctionsieve.net;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ui.optionsdialog.OptionsDialog;
import garrara.ui.ProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Singleton that builds a Proxy for each request from the current options, so option changes take
 * effect on the next call.
 */
public class ProxyManager {
    
    private ProxyManager() {
    }

    private static ProxyManager instance = null;

    public static void initialise() {
        instance = new ProxyManager();
    }

    /**
     * Lazy creation is unsynchronised, so two threads calling at the same time can each create an
     * instance.
     */
    public static ProxyManager instance() {
        if (instance == null) {
            initialise();
        }
        return instance;
    }

    public File getRawFile(String urlString, String filename, ProgressListener progressListener) throws IOException {
        return getProxy().getRawFile(urlString, filename, progressListener);
    }

    public RawEbayResponse getRawHtml(String urlString) throws IOException {
        return getRawHtml(urlString, ForwardingHandler.NULL_HANDLER);
    }

    /**
     * Before the first sieve exists, a failure offers proxy setup once and retries once; a second
     * failure propagates.
     */
    public RawEbayResponse getRawHtml(String urlString, ForwardingHandler forwardingHandler) throws IOException {
        try {
            return getProxy().getRawHtml(urlString, forwardingHandler);
        } catch (IOException e) {
            if (AuctionSieve.beforeFirstSieveCreation()) {
                if (handlePossibleProxySetup()) {
                    return getProxy().getRawHtml(urlString, forwardingHandler);
                }
            }
            throw e;
        }
    }

    /**
     * Sends url-encoded form data by POST through the proxy the options choose (as getRawHtml
     * does); a reply status of 400 or more is an IOException.
     * @return the reply text
     */
    public String postForm(String urlString, String formData) throws IOException {
        Proxy proxy = getProxy();
        proxy.setProxyProperties();
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        proxy.setConnectionStuff(connection);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(formData.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        int responseCode = connection.getResponseCode();
        if (responseCode >= 400) {
            throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + urlString);
        }
        StringBuilder reply = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                reply.append(line).append("\n");
            }
        } finally {
            rd.close();
        }
        return reply.toString();
    }

    private Proxy getProxy() {
        Proxy proxy;
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        if (options.useProxy) {
            // A non-empty username selects the authenticating proxy; options.username must not be
            // null.
            if (options.username.length() > 0) {
                proxy = new UsernamePasswordStandardProxy(options.proxyHost, options.proxyPort, options.useSocksProxy, options.username, options.password);
            } else {
                proxy = new StandardProxy(options.proxyHost, options.proxyPort, options.useSocksProxy);
            }
        } else {
            proxy = new NullProxy();
        }
        return proxy;
    }

    private boolean handlePossibleProxySetup() {
        int buttonIndex = JOptionPane.showConfirmDialog(null, "Error connecting to the internet. If you're at work you may be behind a firewall. Do you want to set up proxy details?", "Network error", JOptionPane.YES_NO_OPTION);
        if (buttonIndex == JOptionPane.YES_OPTION) {
            (new OptionsDialog()).showProxy();
            return true;
        } else {
            return false;
        }
    }
}
