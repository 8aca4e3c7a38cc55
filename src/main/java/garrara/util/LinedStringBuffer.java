package garrara.util;

/**
 * Collects lines of text; toString() gives them joined by "\n".
 */
public class LinedStringBuffer {

	private final StringBuilder sb = new StringBuilder();
	private boolean empty = true;

	/**
	 * A newline goes only between lines, never after the last: "a" then "b" gives "a\nb".
	 */
	public void addLine(String line) {
		if (!empty)
			sb.append('\n');
		sb.append(line);
		empty = false;
	}

	public String toString() {
		return sb.toString();
	}
}
