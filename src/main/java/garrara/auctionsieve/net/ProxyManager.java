/*
 * Hands out one lazily created manager that sends each fetch to a Proxy rebuilt from the current
 * options on every call. When a page fetch fails before the first sieve exists, it offers the
 * proxy settings dialog.
 */
package garrara.auctionsieve.net;

import garrara.auctionsieve.AuctionSieve;
import garrara.auctionsieve.AuctionSieveOptions;
import garrara.auctionsieve.ui.optionsdialog.OptionsDialog;
import garrara.ui.ProgressListener;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class ProxyManager {
    
    private ProxyManager() {
    }

    /**
     * initialise replaces any existing instance, and instance() creates one on first use.
     */
    private static ProxyManager instance = null;

    public static void initialise() {
        instance = new ProxyManager();
    }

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
     * Retries once, only before the first sieve is created and only if the user agrees to open the
     * proxy settings. Otherwise, or if the retry also fails, the IOException propagates.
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
     * Built afresh at each call rather than cached, so proxy settings changed in the dialog take
     * effect on the retry. A non-empty username selects the authenticating proxy; for example,
     * useProxy on with username "" gives a StandardProxy.
     */
    private Proxy getProxy() {
        Proxy proxy;
        AuctionSieveOptions options = AuctionSieveOptions.instance;
        if (options.useProxy) {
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

    /**
     * Returns true only for Yes, after showProxy has been called.
     */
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
