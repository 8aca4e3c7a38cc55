package garrara.util;

/**
 * Running average of int values.
 */
public class Average {

	/**
	 * A long total, so that summing many ints does not overflow.
	 */
	private long total = 0;
	private int count = 0;

	public void add(int value) {
		total += value;
		count++;
	}

	/**
	 * 0 when nothing has been added.
	 */
	public double getAverage() {
		if (count == 0)
			return 0.0;
		return (double) total / count;
	}
}
