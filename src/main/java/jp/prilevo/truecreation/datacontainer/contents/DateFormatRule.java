/*
 * Base for date rules that test and render Long millisecond timestamps, with value and format
 * filled by setAttribute. Subclasses implement isMatchRule by comparing the target with value
 * parsed as a long. format renders a timestamp using the format string as a SimpleDateFormat
 * pattern, while timeFormat treats the same string as a template whose single letters are replaced
 * by differences between two timestamps.
 */
package jp.prilevo.truecreation.datacontainer.contents;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.prilevo.truecreation.utility.DateUtil;
import jp.prilevo.truecreation.utility.StringUtil;

public abstract class DateFormatRule  extends FormatRule implements Serializable {
	
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 年 */
	private static final String REMAIN_YEAR = "Y";
	/** 月 */
	private static final String REMAIN_MONTH = "m";
	/** 日 */
	private static final String REMAIN_DAY = "d";
	/** 時 */
	private static final String REMAIN_HOUR = "h";
	/** 分 */
	private static final String REMAIN_MINUTE = "i";
	/** 秒 */
	private static final String REMAIN_SECOND = "s";
	
	/** 残り全月数 */
	private static final String REMAIN_TOTAL_MONTH = "M";
	/** 残り全日数 */
	private static final String REMAIN_TOTAL_DAY = "D";
	/** 残り全時間 */
	private static final String REMAIN_TOTAL_HOUR = "H";
	/** 残り全分 */
	private static final String REMAIN_TOTAL_MINUTE = "I";
	/** 残り全秒 */
	private static final String REMAIN_TOTAL_SECOND = "S";
	

	public String value;
	public String format;
	
    /* (非 Javadoc)
     * @see jp.prilevo.truecreation.datacontainer.contents.FormatRule#format(java.lang.Object)
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public String format(Object target) {
    	
    	// formatが空ならnullを返す
    	if(StringUtil.isNull(getFormat())) {
    		return null;
    	}

    	// Only Long targets are rendered; any other type gives null, just like a missing target.
    	if(target == null || !(target instanceof Long)) {
    		return null;
    	}
				
    	try {
	    	Long time = (Long)target;
	    	
	    	// DateFormat.format accepts a Number and treats it as epoch milliseconds, in the
	    	// default locale and time zone.
	    	SimpleDateFormat dateFormat = new SimpleDateFormat(getFormat());
	    	return dateFormat.format(time);
		} catch (Exception e) {
			
			// An invalid pattern throws; it is logged and "" is returned, so a bad pattern ("")
			// differs from no pattern or a wrong target (null).
			Log.e(getClass().getSimpleName(), 
			        String.format("<label type=\"time\" mode=\"normal\">日付のフォーマットが正しくありません。(%s)", getFormat()));
			return "";
		}
    	
    }
    
    /**
     * Replaces each placeholder letter in format with a DateUtil difference from time to target;
     * uppercase letters give totals, lowercase letters the remainder after the next larger unit.
     * Every occurrence of a letter is replaced, even inside ordinary words. Null times or an empty
     * format return format unchanged.
     */
    public String timeFormat(Long time, Long target) {
    	
    	String format = this.getFormat();
    	
    	if(time == null || target == null || StringUtil.isNull(format)) {
    		return format;
    	}
    	
    	// 年
		int year = DateUtil.calcDiffYear(time, target);
		format = format.replace(REMAIN_YEAR, String.valueOf(year));
		
		// 月
		int month = DateUtil.calcDiffMonth(time, target);
		format = format.replace(REMAIN_TOTAL_MONTH, String.valueOf(month));
		// e.g. 14 total months with year 1 gives m = 14 - 12 = 2.
		format = format.replace(REMAIN_MONTH, String.valueOf(month - (year * 12)));
		
		// 日
		int day = DateUtil.calcDiffDay(time, target);
		format = format.replace(REMAIN_TOTAL_DAY, String.valueOf(day));

		// Remaining days are measured from time moved forward by the whole months; e.g. if
		// calcDiffMonth gives 2 from the 10th to the 15th two months later, the shift lands on the
		// 10th and d becomes 5.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(time);
		today.add(Calendar.MONTH, month);
		
		Long eq = today.getTimeInMillis();
		
		int remainDay = DateUtil.calcDiffDay(eq, target);
		format = format.replace(REMAIN_DAY, String.valueOf(remainDay));
		
		// 時間
		int hour = DateUtil.calcDiffHour(time, target);
		format = format.replace(REMAIN_TOTAL_HOUR, String.valueOf(hour));
		// e.g. 50 total hours with day 2 gives h = 50 - 48 = 2; minutes and seconds below follow
		// the same pattern.
		format = format.replace(REMAIN_HOUR, String.valueOf(hour - (day * 24)));
		
		// 分
		int minute = DateUtil.calcDiffMinute(time, target);
		format = format.replace(REMAIN_TOTAL_MINUTE, String.valueOf(minute));
		format = format.replace(REMAIN_MINUTE, String.valueOf(minute - (hour * 60)));
		
		// 秒
		int second = DateUtil.calcDiffSecond(time, target);
		format = format.replace(REMAIN_TOTAL_SECOND, String.valueOf(second));
		format = format.replace(REMAIN_SECOND, String.valueOf(second - (minute * 60)));
    	
		return format;
    }
    
    /**
     * value(比較値)を取得。
     */
    public String getValue() {
    	return value;
    }
    
    /**
     * format(日付のフォーマット値)を取得。
     */
    public String getFormat() {
    	return format;
    }

	/* (非 Javadoc)
	 * @see jp.prilevo.truecreation.parser.IAttributeHolder#setAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttribute(String key, String attribute) {
		if (key.equals("value")) {
			this.value = attribute;
		}
		else if (key.equals("format")) {
			this.format = attribute;
		}
	}
}
