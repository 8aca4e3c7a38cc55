package garrara.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class NetUtils {

	private static final String HEX_DIGITS = "0123456789ABCDEF";

	/**
	 * Form encoding in UTF-8, e.g. "a b&c" gives "a+b%26c".
	 */
	public static String urlEncode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the characters a URI refuses (spaces, quotes, angle brackets, braces and the like,
	 * control and non-ASCII characters) as %XX of their UTF-8 bytes. Everything else, including
	 * '%', '?', '&', '#' and backslashes, is kept, so an already encoded url stays as it is and
	 * callers can still turn backslashes into slashes afterwards.
	 */
	public static String replaceURLInvalidCharacters(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Keeps '!' to '~' except the listed characters. Space, DEL (127), control and
			// non-ASCII characters go to the else branch.
			if (c > ' ' && c < 127 && "\"<>{}|^`[]".indexOf(c) == -1) {
				sb.append(c);
			} else {
				int end = i + 1;
				// a surrogate pair is encoded as the one character it makes
				if (Character.isHighSurrogate(c) && end < url.length() && Character.isLowSurrogate(url.charAt(end)))
					end++;
				// Each UTF-8 byte becomes upper-case %XX, e.g. 'é' gives %C3%A9. A lone surrogate
				// encodes as '?', giving %3F.
				byte[] bytes = url.substring(i, end).getBytes(StandardCharsets.UTF_8);
				for (byte b : bytes) {
					sb.append('%');
					// The masks drop the sign extension of bytes above 0x7F.
					sb.append(HEX_DIGITS.charAt((b >> 4) & 0xF));
					sb.append(HEX_DIGITS.charAt(b & 0xF));
				}
				// The loop adds one, so this also steps past a low surrogate that was consumed.
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
