/*
 * Wall-clock helpers based on System.currentTimeMillis: current and elapsed milliseconds, a
 * numeric day code and formatted time strings.
 */
package app.translate2;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeUtils {

    public static String dayCode() {
        String d = new SimpleDateFormat("dd-MM").format(new Date());
        String[] parts = d.split("-");
		// Day and month are each doubled plus 10 and then concatenated, so day 5 of month 3 gives
		// 20 and 16, returning "2016".
		int dd = (ValueUtils.parseInteger(parts[0]) * 2 + 10);
		String mm = String.valueOf(ValueUtils.parseInteger(parts[1]) * 2 + 10);
		return String.valueOf(dd) + mm;
    }

	public static Long elapsed(Long value) {
		return System.currentTimeMillis() - value;
	}
	
	public static Long now() {
		return System.currentTimeMillis();
	}

    public static String timeString() {
        Date date = new Date();
        date.setTime(now());
        return new SimpleDateFormat("HH:mm :ss").format(date);
    }
	
	public static String nowString() {
		return formatTime(now());
	}
	
	public static String formatTime(Long value) {
		Date date = new Date();
	    date.setTime(value);
	    String str = new SimpleDateFormat("yyyy-MM-dd  HH:mm :ss").format(date);
		// Colons become underscores and dots become hyphens, giving time text shaped like HH_mm
		// _ss.
		return str.replace(":", "_").replace(".", "-");
	}
}
