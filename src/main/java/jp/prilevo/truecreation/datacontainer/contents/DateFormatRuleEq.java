/*
 * Rule that matches when the target Long timestamp equals value parsed as a long; a missing value,
 * a non-Long target or an unparsable value all count as no match.
 */
package jp.prilevo.truecreation.datacontainer.contents;

import java.io.Serializable;

import jp.prilevo.truecreation.utility.StringUtil;

public class DateFormatRuleEq extends DateFormatRule implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/* (非 Javadoc)
	 * @see jp.prilevo.truecreation.datacontainer.contents.FormatRule#isMatchRule(java.lang.Object)
	 */
	@Override
	public boolean isMatchRule(Object target) {
		
		// 指定条件がNULLなら一致しないものとみなす
		if(StringUtil.isNull(getValue())) {
			return false;
		}
		
		if(target == null || !(target instanceof Long)) {
			return false;
		}
		
		long value = StringUtil.parseLong(getValue());
		Long time = (Long)target;
		
		// A value that parses to StringUtil.INVALID is treated as unparsable.
		if(value == StringUtil.INVALID || time == null) {
    		return false;
		}
		
		// e.g. value "1000" matches 1000L only.
		return (time.longValue() == value);
	}
}
