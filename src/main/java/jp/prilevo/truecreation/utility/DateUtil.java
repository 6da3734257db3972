/*
 * Computes differences between two millisecond timestamps. Months and years count whole calendar
 * months in the default time zone and locale calendar. Days, hours, minutes and seconds divide the
 * raw difference and truncate toward zero. The Long arguments are unboxed, so null throws
 * NullPointerException.
 */
package jp.prilevo.truecreation.utility;

import java.util.Calendar;

/**
 * 2つの時刻(ミリ秒)の差を求める。年と月は暦で数えた満了分、それ以外は経過時間の切り捨て。
 */
public class DateUtil {

	public static int calcDiffYear(Long from, Long to) {
		// Whole years come from whole months, truncated: 25 months gives 2, and -13 gives -1.
		return calcDiffMonth(from, to) / 12;
	}

	public static int calcDiffMonth(Long from, Long to) {
		if (from > to) {
			// Reversed arguments are swapped and negated, so the count is symmetric: 1 month
			// forward reads as -1 backward.
			return -calcDiffMonth(to, from);
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(from);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(to);
		int month = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
				+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		// 月数分進めて終了時刻を超える場合、または月末で日が丸められた場合は満了していない
		int day = start.get(Calendar.DAY_OF_MONTH);
		start.add(Calendar.MONTH, month);
		// Example: Jan 31 to Feb 28 first counts 1 month. Adding one month to Jan 31 clamps to Feb
		// 28, whose day 28 is not 31, so the result drops to 0.
		if (start.getTimeInMillis() > to || start.get(Calendar.DAY_OF_MONTH) != day) {
			month--;
		}
		return month;
	}

	public static int calcDiffDay(Long from, Long to) {
		// Integer division truncates toward zero, so 36 hours gives 1 day and -36 hours gives -1.
		return (int) ((to - from) / (24 * 60 * 60 * 1000L));
	}

	public static int calcDiffHour(Long from, Long to) {
		return (int) ((to - from) / (60 * 60 * 1000L));
	}

	public static int calcDiffMinute(Long from, Long to) {
		return (int) ((to - from) / (60 * 1000L));
	}

	public static int calcDiffSecond(Long from, Long to) {
		return (int) ((to - from) / 1000L);
	}
}
