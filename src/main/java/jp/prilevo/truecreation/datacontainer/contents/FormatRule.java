/*
 * Abstract contract for content format rules: isMatchRule decides whether a rule applies to a
 * value and format renders it, while replaceBindParams lets subclasses substitute bind parameters
 * through AppApplication's bind parameter manager.
 */
package jp.prilevo.truecreation.datacontainer.contents;

import java.io.Serializable;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public abstract class FormatRule implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	public abstract boolean isMatchRule(Object object);
	public abstract String format(Object object);
	
	protected String replaceBindParams(String format) {
		
		return AppApplication.getInstance().getBindParamManager().replaceBindParams(format);
	}
}
