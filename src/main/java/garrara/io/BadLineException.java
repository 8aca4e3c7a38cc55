package garrara.io;

/**
 * Thrown when a line of a data file cannot be read.
 */
public class BadLineException extends Exception
{
	/**
	 * Carries only a message; there is no cause and no line number.
	 */
	public BadLineException(String message)
	{
		super(message);
	}
}
