/*
 * Supplies the current time in milliseconds, or a fixed test time once setTestTime has been
 * called. The fixed value stays in effect until useTestTime is set back to false.
 */
package garrara.util;

import java.util.Calendar;

public class TimeUtils {

	public static boolean useTestTime = false;
	public static long testTime = 0;
	
	 public static long getCurrentTime(){
		if (useTestTime){
			return testTime;
		} else {
			return System.currentTimeMillis();
		}
	}
	 
	 /**
	  * Month runs from 1 to 12, and the time is read in the default time zone.
	  */
	 public static void setTestTime(int day, int month, int year, int hour, int min, int sec){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month - 1); // JANUARY = 0
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
		calendar.set(Calendar.MILLISECOND, 0);
		testTime = calendar.getTime().getTime();
		useTestTime = true;
	}


}
