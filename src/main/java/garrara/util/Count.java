package garrara.util;

/**
 * A mutable counter, for keeping counts in a map.
 */
public class Count {

	/**
	 * A public field, so a count held in a map can be raised without putting it back.
	 */
	public int count = 0;
}
