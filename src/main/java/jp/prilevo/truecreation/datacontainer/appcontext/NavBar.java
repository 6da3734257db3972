/*
 * Navigation bar settings: background is kept as raw text, while height is stored raw and passed
 * through TerminalInfoCache's numberRegulator each time getHeight is called.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public class NavBar implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public String height;
	public String background;
	
	/**
	 * Reading the public height field directly skips this regulation.
	 */
	public String getHeight() {
		return TerminalInfoCache.getInstance().numberRegulator(this.height);
	}

	@Override
	public void setAttribute(String key, String attribute) {
		if(key.equals("background")) {
			this.background = attribute;
		}
		else if(key.equals("height")) {
			this.height = attribute;
		}
	}
}
