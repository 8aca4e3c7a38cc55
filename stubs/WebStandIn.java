/*
 * WebStandIn: a stand-in for eBay's pages and the maker's site (www.bidfilter.example), for trying
 * and testing the program where neither can be reached. It is an HTTP proxy on 127.0.0.1: point
 * the program's proxy settings (Tools > Options > Proxy, or useProxy / proxyHost / proxyPort in
 * auctionsieve.properties) at localhost and this port, and every request it sends arrives here
 * with the whole URL as the request URI. JDK only; run from the repository root:
 *
 *     java stubs/WebStandIn.java [port]        (port 8089 when none is given)
 *
 * Every answer is computed from the request and the small data files in stubs/data/:
 * listings.tsv (the listings; their times count from the moment this program starts, so they keep
 * ending as it runs), categories.tsv (the category tree), updateinfo.txt / updateinfobeta.txt (the
 * update info), motd.html / motdbeta.html (the news page) and download/ (files served by name).
 *
 *   eBay hosts   search (query has satitle), category listing /sch/ID/i.html, item page /itm/ID
 *                (or /itm/?...&icep_item=ID, the link the program opens in a browser),
 *                GetCategories on a cgi* host, generated thumbnails on a thumbs.* host
 *   maker's site /download/updateinfo.jsp, updateinfobeta.jsp, motd.html, motdbeta.html,
 *                /download/NAME, and /feedback (its fields are printed here)
 *   anything else 404
 *
 * Try it: curl -x http://127.0.0.1:8089 'http://www.ebay.com/sch/i.html?satitle=lamp'
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WebStandIn
{
	static final long START = System.currentTimeMillis();
	static final long MINUTE = 60_000L;
	static final String MAKER_HOST = "www.bidfilter.example";
	static final DateTimeFormatter LISTED_FORMAT = DateTimeFormatter.ofPattern("MMM-dd HH:mm", Locale.US);

	static Path dataDir;
	static final List<Listing> listings = new ArrayList<>();
	/** Category id to name and id to parent id ("0" for the top level), in file order. */
	static final Map<String, String> categoryNames = new LinkedHashMap<>();
	static final Map<String, String> categoryParents = new LinkedHashMap<>();

	/** One listing; price is null for Buy It Now only, bin is null when there is no Buy It Now price. */
	record Listing(String id, String category, String title, String price, String bin, int bids,
			String seller, String bidder, boolean picture, long endMillis, long listedMillis)
	{
		boolean isAuction() { return price != null; }
		String currentPrice() { return isAuction() ? price : bin; }
		boolean hasEnded(long now) { return now >= endMillis; }
		boolean isNew(long now) { return now - listedMillis < 24 * 60 * MINUTE; }
	}

	public static void main(String[] args) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		dataDir = Files.isDirectory(Path.of("stubs", "data")) ? Path.of("stubs", "data") : Path.of("data");
		loadData();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WebStandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Web stand-in: proxy on 127.0.0.1:" + port + ", " + listings.size() + " listings, "
				+ categoryNames.size() + " categories, data in " + dataDir.toAbsolutePath());
	}

	static void loadData() throws IOException
	{
		for (String[] f : readTsv("categories.tsv"))
		{
			categoryParents.put(f[0], f[1]);
			categoryNames.put(f[0], f[2]);
		}
		for (String[] f : readTsv("listings.tsv"))
			listings.add(new Listing(f[0], f[1], f[2], empty(f[3]), empty(f[4]), f[5].equals("-") ? 0 : Integer.parseInt(f[5]),
					f[6], empty(f[7]), f[8].equalsIgnoreCase("y"), START + Long.parseLong(f[9]) * MINUTE,
					START - Long.parseLong(f[10]) * MINUTE));
	}

	static List<String[]> readTsv(String name) throws IOException
	{
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(Arrays.stream(line.split("\t", -1)).map(String::trim).toArray(String[]::new));
		return rows;
	}

	static String empty(String field)
	{
		return field.isEmpty() || field.equals("-") ? null : field;
	}

	// ---- dispatch ----

	static void handle(HttpExchange ex) throws IOException
	{
		int status;
		try
		{
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null)
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			host = host.toLowerCase(Locale.ROOT);
			String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
			String rawQuery = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			Map<String, List<String>> query = parseForm(rawQuery);
			Matcher m;
			if (host.equals(MAKER_HOST))
				status = makerSite(ex, path, query);
			else if (host.startsWith("thumbs."))
				status = thumbnail(ex, path);
			else if (!host.contains("ebay."))
				status = notFound(ex);
			else if (host.startsWith("cgi") && rawQuery.contains("GetCategories"))
				status = childCategories(ex, rawQuery);
			else if (query.containsKey("satitle"))
				status = search(ex, host, query);
			else if ((m = Pattern.compile("/sch/(\\d+)/i\\.html").matcher(path)).matches())
				status = categoryListing(ex, host, m.group(1), query);
			else if ((m = Pattern.compile("/itm/(?:.*/)?(\\d*)").matcher(path)).matches())
				status = itemPage(ex, m.group(1).isEmpty() ? first(query, "icep_item") : m.group(1));
			else
				status = notFound(ex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			status = 500;
			send(ex, 500, "text/plain; charset=UTF-8", "Stand-in error: " + e);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
	}

	static int notFound(HttpExchange ex) throws IOException
	{
		return send(ex, 404, "text/html; charset=UTF-8", "<html><body><h1>Not Found</h1></body></html>");
	}

	// ---- eBay: search and category listings ----

	static int search(HttpExchange ex, String host, Map<String, List<String>> q) throws IOException
	{
		Predicate<String> titleMatches = termMatcher(first(q, "satitle"));
		Set<String> categories = q.containsKey("sacategory") ? subtrees(q.get("sacategory")) : null;
		String low = first(q, "saprclo"), high = first(q, "saprchi");
		Set<String> sellers = new HashSet<>();
		for (String s : first(q, "sasl").toLowerCase(Locale.ROOT).split("[\\s,]+"))
			if (!s.isEmpty())
				sellers.add(s);
		String sellerOption = first(q, "saslop");
		Predicate<Listing> wanted = l -> titleMatches.test(l.title.toLowerCase(Locale.ROOT))
				&& (categories == null || categories.contains(l.category))
				&& (low.isBlank() || amount(l.currentPrice()) >= amount(low))
				&& (high.isBlank() || amount(l.currentPrice()) <= amount(high))
				&& (sellers.isEmpty() || !sellerOption.equals("1") || sellers.contains(l.seller.toLowerCase(Locale.ROOT)))
				&& (sellers.isEmpty() || !sellerOption.equals("2") || !sellers.contains(l.seller.toLowerCase(Locale.ROOT)));
		boolean newestFirst = first(q, "sosortproperty").equals("2");
		return resultsPage(ex, host, wanted, newestFirst, number(first(q, "sorecordstoskip"), 0), number(first(q, "frpp"), 50));
	}

	static int categoryListing(HttpExchange ex, String host, String categoryId, Map<String, List<String>> q) throws IOException
	{
		Set<String> categories = subtrees(List.of(categoryId));
		boolean newestFirst = first(q, "_sop").equals("10");
		return resultsPage(ex, host, l -> categories.contains(l.category), newestFirst, number(first(q, "_skc"), 0), 50);
	}

	/**
	 * The unended listings that pass, ending soonest or newest first, from offset on, pageSize of them,
	 * in the result page markup the scrapers read.
	 */
	static int resultsPage(HttpExchange ex, String host, Predicate<Listing> wanted, boolean newestFirst, int offset, int pageSize)
			throws IOException
	{
		long now = System.currentTimeMillis();
		Comparator<Listing> order = newestFirst ? Comparator.comparingLong(Listing::listedMillis).reversed()
				: Comparator.comparingLong(Listing::endMillis);
		List<Listing> found = listings.stream().filter(l -> !l.hasEnded(now) && wanted.test(l))
				.sorted(order.thenComparing(Listing::id)).toList();
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>eBay search results</title></head><body>\n");
		if (found.isEmpty())
			b.append("<h1 class=\"rsHdr\"><b>0</b> results found <span class=\"rcnt\">0</span></h1>\n");
		else
			b.append("<h1 class=\"rsHdr\"><span class=\"rcnt\">").append(found.size()).append("</span> results</h1>\n");
		b.append("<ul id=\"ListViewInner\">\n");
		for (Listing l : found.subList(Math.min(Math.max(offset, 0), found.size()), Math.min(Math.max(offset, 0) + Math.max(pageSize, 1), found.size())))
			appendResultItem(b, l, host, newestFirst, now);
		b.append("</ul>\n</body></html>\n");
		return send(ex, 200, "text/html; charset=UTF-8", b.toString());
	}

	static void appendResultItem(StringBuilder b, Listing l, String host, boolean newestFirst, long now)
	{
		String url = "http://" + host + "/itm/" + l.id + "?pt=LH_DefaultDomain_0";
		String image = l.picture ? "http://thumbs.ebaystatic.com/m/m" + l.id + "/140.jpg" : "http://pics.ebaystatic.com/aw/pics/____64x15.gif";
		b.append("<li id=\"item").append(l.id).append("\" class=\"sresult\">");
		b.append("<div class=\"lvpic\"><a href=\"").append(url).append("\"><img src=\"").append(image).append("\"></a></div>");
		b.append("<h3 class=\"lvtitle\"><a href=\"").append(url).append("\" itemprop=\"name\">").append(esc(l.title)).append("</a></h3>");
		if (l.isNew(now))
			b.append("<div class=\"lvsubtitle\"><span class=\"newly\">New listing</span></div>");
		b.append("<ul class=\"lvprices\"><li class=\"lvprice prc\"><span>").append(esc(l.currentPrice())).append("</span></li>");
		if (!l.isAuction())
			b.append("<li class=\"lvformat\"><span class=\"logoBin\">Buy It Now</span></li>");
		else
		{
			b.append("<li class=\"lvformat\"><span>").append(l.bids).append(l.bids == 1 ? " bid" : " bids").append("</span></li>");
			if (l.bin != null)
				b.append("<li class=\"lvprice prc\"><span>").append(esc(l.bin)).append("</span></li>");
		}
		String time = newestFirst ? LISTED_FORMAT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(l.listedMillis), ZoneId.systemDefault()))
				: timeLeft(l, now);
		b.append("</ul><ul class=\"lvdetails\"><li class=\"timeleft\"><span class=\"tme\"><span>").append(time)
				.append("</span></span></li></ul></li>\n");
	}

	/** "1d 2h 5m", "2h 5m" or "5m", rounded up to the minute; "Ended" once the listing is over. */
	static String timeLeft(Listing l, long now)
	{
		if (l.hasEnded(now))
			return "Ended";
		long minutes = (l.endMillis - now + MINUTE - 1) / MINUTE;
		return (minutes >= 1440 ? minutes / 1440 + "d " : "") + (minutes % 1440 >= 60 ? minutes % 1440 / 60 + "h " : "") + minutes % 60 + "m";
	}

	/**
	 * The words of satitle as SearchGetter.getFullSearchTerm writes them: all words; "(a, b)" any of
	 * them; "\"a b\"" the exact phrase; each " -x" a word that must be absent. Case is ignored; a word
	 * matches anywhere in the title.
	 */
	static Predicate<String> termMatcher(String term)
	{
		term = term.trim().toLowerCase(Locale.ROOT);
		List<String> all = new ArrayList<>(), any = new ArrayList<>(), none = new ArrayList<>();
		String rest = term;
		if (term.startsWith("(") && term.indexOf(')') > 0)
		{
			for (String word : term.substring(1, term.indexOf(')')).split(","))
				if (!word.isBlank())
					any.add(word.trim());
			rest = term.substring(term.indexOf(')') + 1);
		}
		else if (term.startsWith("\"") && term.indexOf('"', 1) > 0)
		{
			all.add(term.substring(1, term.indexOf('"', 1)));
			rest = term.substring(term.indexOf('"', 1) + 1);
		}
		for (String word : rest.trim().split("\\s+"))
		{
			if (word.startsWith("-"))
			{
				if (word.length() > 1)
					none.add(word.substring(1));
			}
			else if (!word.isEmpty())
				all.add(word);
		}
		return title -> all.stream().allMatch(title::contains) && (any.isEmpty() || any.stream().anyMatch(title::contains))
				&& none.stream().noneMatch(title::contains);
	}

	/** The given categories and every category under them. */
	static Set<String> subtrees(List<String> ids)
	{
		Set<String> result = new HashSet<>();
		List<String> todo = new ArrayList<>();
		for (String id : ids)
			todo.add(id.replaceAll("\\D", ""));
		while (!todo.isEmpty())
		{
			String id = todo.remove(todo.size() - 1);
			if (result.add(id))
				categoryParents.forEach((child, parent) -> { if (parent.equals(id)) todo.add(child); });
		}
		return result;
	}

	/** The amount of a price as the pages write it ("$1,234.50", "EUR 5,00") or as a user types it. */
	static double amount(String price)
	{
		String s = price.replaceAll("[^0-9.,]", "");
		int comma = s.lastIndexOf(','), dot = s.lastIndexOf('.');
		s = comma > dot && s.length() - comma == 3 ? s.replace(".", "").replace(',', '.') : s.replace(",", "");
		try
		{
			return Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	// ---- eBay: item page, categories, thumbnails ----

	/** The markup agreed with the watchlist refresh (see the item page markup in the project notes). */
	static int itemPage(HttpExchange ex, String id) throws IOException
	{
		Listing l = listings.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
		if (l == null)
			return send(ex, 200, "text/html; charset=UTF-8", "<html><head><title>eBay</title></head><body>\n"
					+ "<div id=\"itemNotFound\">The item you requested could not be found. Check the item number and try again.</div>\n</body></html>\n");
		long now = System.currentTimeMillis();
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>eBay item ").append(l.id).append("</title></head><body>\n");
		b.append("<h1 id=\"itemTitle\">").append(esc(l.title)).append("</h1>\n");
		b.append("<div>").append(l.isAuction() ? "Current bid" : "Buy It Now price").append(": <span id=\"prcIsum\">").append(esc(l.currentPrice())).append("</span></div>\n");
		if (l.isAuction() && l.bin != null)
			b.append("<div>Buy It Now: <span id=\"binPrice\">").append(esc(l.bin)).append("</span></div>\n");
		if (l.isAuction())
			b.append("<div>Bids: <span id=\"bidCount\">").append(l.bids).append("</span></div>\n");
		b.append("<div>Time left: <span id=\"timeLeft\">").append(timeLeft(l, now)).append("</span></div>\n");
		b.append("<div>Seller: <span id=\"sellerName\">").append(esc(l.seller)).append("</span></div>\n");
		if (l.isAuction() && l.bids > 0 && l.bidder != null)
			b.append("<div>High bidder: <span id=\"highBidder\">").append(esc(l.bidder)).append("</span></div>\n");
		b.append("</body></html>\n");
		return send(ex, 200, "text/html; charset=UTF-8", b.toString());
	}

	/** One line per child of categoryid (0 = the top): "id.name", with "  -->" after a name that has children. */
	static int childCategories(HttpExchange ex, String rawQuery) throws IOException
	{
		Matcher m = Pattern.compile("categoryid=(\\d+)").matcher(rawQuery);
		String parentId = m.find() ? m.group(1) : "0";
		StringBuilder b = new StringBuilder();
		categoryParents.forEach((id, parent) -> {
			if (parent.equals(parentId))
				b.append(id).append('.').append(categoryNames.get(id))
						.append(categoryParents.containsValue(id) ? "  -->" : "").append('\n');
		});
		return send(ex, 200, "text/plain; charset=UTF-8", b.toString());
	}

	/** A small picture whose colour follows the requested path, so each item gets its own. */
	static int thumbnail(HttpExchange ex, String path) throws IOException
	{
		int hash = path.hashCode();
		BufferedImage image = new BufferedImage(140, 140, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color((hash & 0x7F7F7F) | 0x404040));
		g.fillRect(0, 0, 140, 140);
		g.setColor(new Color(~hash & 0xFFFFFF));
		g.fillOval(30 + (hash >>> 8 & 15), 30 + (hash >>> 16 & 15), 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return send(ex, 200, "image/jpeg", out.toByteArray());
	}

	// ---- the maker's site ----

	static int makerSite(HttpExchange ex, String path, Map<String, List<String>> query) throws IOException
	{
		if (path.equals("/feedback"))
			return feedback(ex, query);
		String name = path.startsWith("/download/") ? path.substring("/download/".length()) : "";
		if (name.isEmpty() || name.contains("/") || name.contains(".."))
			return notFound(ex);
		Path file = switch (name)
		{
			case "updateinfo.jsp" -> dataDir.resolve("updateinfo.txt");
			case "updateinfobeta.jsp" -> dataDir.resolve("updateinfobeta.txt");
			case "motd.html", "motdbeta.html" -> dataDir.resolve(name);
			default -> dataDir.resolve("download").resolve(name);
		};
		if (!Files.isRegularFile(file))
			return notFound(ex);
		String type = name.endsWith(".html") ? "text/html; charset=UTF-8"
				: name.endsWith(".jsp") || name.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
		return send(ex, 200, type, Files.readAllBytes(file));
	}

	/** Prints the form fields that arrived (name, email, message, version) and answers "OK". */
	static int feedback(HttpExchange ex, Map<String, List<String>> query) throws IOException
	{
		Map<String, List<String>> fields = new LinkedHashMap<>(query);
		fields.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		StringBuilder b = new StringBuilder("---- feedback received (" + ex.getRequestMethod() + ") ----\n");
		fields.forEach((key, values) -> values.forEach(v -> b.append(key).append(": ").append(v).append('\n')));
		System.out.print(b.append("---- end of feedback ----\n"));
		return send(ex, 200, "text/plain; charset=UTF-8", "OK");
	}

	// ---- helpers ----

	static Map<String, List<String>> parseForm(String raw)
	{
		Map<String, List<String>> map = new LinkedHashMap<>();
		for (String pair : raw.trim().split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			map.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return map;
	}

	static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	static String first(Map<String, List<String>> q, String key)
	{
		List<String> values = q.get(key);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	static int number(String s, int otherwise)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static int send(HttpExchange ex, int status, String type, String body) throws IOException
	{
		return send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
		return status;
	}
}
