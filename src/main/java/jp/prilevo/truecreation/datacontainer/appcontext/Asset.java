/*
 * Describes one image asset by id, paths and size strings; getWidth and getHeight pass the size
 * text through TerminalInfoCache's numberRegulator, parse it with a fallback of 0, and cache the
 * int on first use.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.utility.StringUtil;

public class Asset implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public String id;
	public String path;
	public String retinaPath;
	public String width;
	public String height;
	
	/**
	 * -1 means not yet computed; a negative parsed result leaves the cache unset, so it is worked
	 * out again on the next call.
	 */
	private int _width = -1;
	private int _height = -1;
	
	public int getWidth() {
		if (_width < 0)
			_width = StringUtil.tryParseInt(TerminalInfoCache.getInstance().numberRegulator(width), 0);
		return _width;
	}
	
	public int getHeight() {
		if (_height < 0)
			_height = StringUtil.tryParseInt(TerminalInfoCache.getInstance().numberRegulator(height), 0);
		return _height;
	}
}
