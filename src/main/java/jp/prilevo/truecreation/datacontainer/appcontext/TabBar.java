/*
 * Tab bar settings: string attributes from setAttribute, a Badge style and the Tabs list;
 * getHeight passes the raw height through TerminalInfoCache's numberRegulator on each call.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public class TabBar implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public String init;
	public String height;
	public String width;
	public String style;
	public String background;
	
	public Badge badge;
	
	public Tabs tabs;
	
	public String getHeight() {
		return TerminalInfoCache.getInstance().numberRegulator(this.height);
	}

	@Override
	public void setAttribute(String key, String attribute) {
		if(key.equals("init")) {
			this.init = attribute;
		}
		else if(key.equals("background")) {
			this.background = attribute;
		}
		else if(key.equals("height") || key.equals("row_height")) {
			this.height = attribute;
		}
		else if(key.equals("width")) {
			this.width = attribute;
		}
		else if(key.equals("style")) {
			this.style = attribute;
		}
	}
}
