/*
 * Fetches a URL either as a file copied to disk or as page text, and subclasses decide through
 * setProxyProperties how proxy settings are applied before each fetch. The page-text path turns
 * off automatic redirects and follows up to ten 3xx responses itself, so that a ForwardingHandler
 * can rewrite each new location and an frts parameter is kept across hops. It then reads the final
 * body into a RawEbayResponse. A 404 still yields its error body, and a premature end of stream
 * yields the partial text with eofOccurred set. setConnectionStuff is applied to every connection
 * before its request is sent.
 */
package garrara.auctionsieve.net;

import garrara.auctionsieve.ebay.EbayUrl;
import garrara.ui.ProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class Proxy {
    
    /**
     * Copies the body into the named file in 8 KB chunks and returns that file. progressListener
     * must not be null: it gets the running byte total after each chunk, for example 8192, 16384
     * and then 20000 for a 20000-byte body.
     */
    public File getRawFile(String urlString, String filename, ProgressListener progressListener) throws IOException {
        setProxyProperties();
        URL url = new URL(urlString);
        URLConnection urlConnection = url.openConnection();
        setConnectionStuff(urlConnection);

        File outputfile = new File(filename);
        BufferedOutputStream out = new BufferedOutputStream(new DataOutputStream(new FileOutputStream(outputfile)));
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(urlConnection.getInputStream());
            int bytesSoFar = 0;
            int bufferCapacity = 1024 * 8;
            byte[] buffer = new byte[bufferCapacity];
            // read returns -1 only at end of stream and may fill less than the buffer, so only
            // bytesRead bytes are written each time.
            for (int bytesRead = in.read(buffer); bytesRead != -1; bytesRead = in.read(buffer)) {
                out.write(buffer, 0, bytesRead);
                bytesSoFar += bytesRead;
                progressListener.update(bytesSoFar, "");
            }
            out.flush();
        } finally {
            // Both streams are closed even when the request or the copy fails, which leaves an empty
            // or truncated file on disk.
            out.close();
            // in stays null when getInputStream throws, hence the check.
            if (in != null) in.close();
        }

        return outputfile;
    }

    public RawEbayResponse getRawHtml(String urlString, ForwardingHandler forwardingHandler) throws IOException {
        setProxyProperties();
        return getHtml(urlString, forwardingHandler);
    }

    /**
     * Called at the start of both getRawFile and getRawHtml, before any connection is opened.
     */
    public abstract void setProxyProperties();

    /**
     * Hook applied to every connection, including each redirect target, before its request is
     * sent.
     */
    protected void setConnectionStuff(URLConnection urlConnection) throws IOException {
        // implementers can override this
    }

    private RawEbayResponse getHtml(String urlString, ForwardingHandler forwardingHandler) throws IOException {
        BufferedReader rd = null;

        URL url = new URL(urlString);
        // The setting is static, so it applies to every HttpURLConnection created afterwards in
        // the JVM. With it off, hasMoved sees the 3xx codes, which lets each Location be
        // rewritten.
        HttpURLConnection.setFollowRedirects(false);
        URLConnection urlConnection = url.openConnection();
        // Request properties must be set before getResponseCode sends the request, which is why
        // both setters run before the redirect handling.
        setConnectionStuff(urlConnection);
        setUserAgent(urlConnection);

        urlConnection = handleForwardsIfNecessary(urlString, forwardingHandler, urlConnection);

        RawEbayResponse rawEbayResponse = new RawEbayResponse();

        // URLs must be http or https, because this cast and the one in hasMoved require an
        // HttpURLConnection.
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        // A 404 body is read with the platform default charset, since none is given. Other error
        // codes make getInputStream throw an IOException.
        if (connection.getResponseCode() == 404) {
            InputStream errorStream = connection.getErrorStream();
            // With no error body, the response keeps its initial empty html.
            if (errorStream == null) {
                return rawEbayResponse;
            }
            rd = new BufferedReader(new InputStreamReader(errorStream));
        } else {
            rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
        }
        StringBuilder html = new StringBuilder();
        try {
            String currentLine;
            while ((currentLine = rd.readLine()) != null) {
                html.append(currentLine);
                html.append("\n");
            }
        } catch (IOException e) {
            // Only an IOException whose message contains "Premature EOF" counts as a truncated
            // download. Any other read failure propagates after the reader is closed.
            if (e.getMessage() != null && e.getMessage().contains("Premature EOF")) {
                rawEbayResponse.eofOccurred = true;
                // Guess I'll have to settle for the portion downloaded so far...
            } else {
                throw e;
            }
        } finally {
            rd.close();
        }
        rawEbayResponse.html = html.toString();
        return rawEbayResponse;
    }

    /**
     * Follows at most ten redirects, opening a fresh connection for each. It returns the first
     * connection that is not a 3xx, or the last one opened once ten have been followed.
     */
    private URLConnection handleForwardsIfNecessary(String urlString, ForwardingHandler forwardingHandler, URLConnection urlConnection) throws IOException {

        int numberOfForwards = 0;
        final int max_no_of_forwards = 10;

        // Lives across loop passes, so an frts value seen on one redirect can be added to later
        // locations that lack it.
        String frtsValue = null;
        while (hasMoved(urlConnection) && numberOfForwards < max_no_of_forwards) {
            ++numberOfForwards;

            String location = urlConnection.getHeaderField("Location");
            location = forwardingHandler.rewriteURL(location);
            URL newUrl = null;
            if (location.startsWith("http://")) {
                // the 'frts' parameter has to be preserved across redirects
                EbayUrl ebayUrl = new EbayUrl(location);
                boolean hasFrtsParameter = ebayUrl.hasParameter("frts");
                if (hasFrtsParameter) {
                    frtsValue = ebayUrl.getParameter("frts");
                }
                if (location.contains("stores")) {
                    location = location.substring("http://".length());
                    int searchIndex = location.indexOf("search");
                    if (searchIndex > 0) {
                        location = location.substring(searchIndex);
                    }
                    if (location.startsWith("search-desc")) {
                        location = "search" + location.substring("search-desc".length());
                    }
                    location = "http://" + location;
                }
                if (!hasFrtsParameter && frtsValue != null) {
                    ebayUrl = new EbayUrl(location);
                    ebayUrl.setParameter("frts", frtsValue);
                    location = ebayUrl.getUrlString();
                }
                newUrl = new URL(location);
            } else {
                // relative location: resolve against the scheme and host of the current url
                String current = urlConnection.getURL().toString();
                String stem = current.substring(0, current.indexOf('/', 8) + "/".length());
                URL urlStem = new URL(stem);
                // An absolute location such as an https one replaces the stem entirely when
                // resolved.
                newUrl = new URL(urlStem, location);
            }
            urlConnection = newUrl.openConnection();
            setConnectionStuff(urlConnection);
            setUserAgent(urlConnection);
        }
        return urlConnection;
    }

    /**
     * Browser-style headers are sent on every page request and on every redirect hop. getRawFile
     * does not use them.
     */
    private void setUserAgent(URLConnection urlConnection) {
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.0.1) Gecko/2008070208 Firefox/3.0.1");
        urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
    }

    /**
     * getResponseCode sends the request if it has not been sent yet. Every code from 300 to 399
     * inclusive counts as moved.
     */
    private boolean hasMoved(URLConnection urlConnection) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        final int responseCode = connection.getResponseCode();
        final int startValue = 300;
        final int endValue = 399;
        return startValue <= responseCode && responseCode <= endValue;
    }
}
