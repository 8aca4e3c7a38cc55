package garrara.ui;

/**
 * Receives progress reports: a value and a message to show with it.
 */
public interface ProgressListener {

	/**
	 * No range is fixed for value; the sender and the listener agree on it.
	 */
	public void update(int value, String message);
}
