/*
 * List of Img entries for a tab that also carries an x offset, set through setAttribute and read
 * back through numberRegulator.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;
import java.util.ArrayList;

import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.parser.IAttributeHolder;
import jp.prilevo.truecreation.utility.StringUtil;

public class Icons extends ArrayList<Img> implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public String x;
	
	public String getX() {
		// When StringUtil.isNotNull rejects x, the fixed string "0" is returned without calling
		// the regulator.
		if (StringUtil.isNotNull(x))
			return TerminalInfoCache.getInstance().numberRegulator(this.x);
		else
			return "0";
	}

	@Override
	public void setAttribute(String key, String attribute) {
		if (key.equals("x")) {
			this.x = attribute;
		}
	}
}
