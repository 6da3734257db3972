/*
 * One tab of the tab bar: setAttribute fills id, background and the selected background, while
 * index, icons, caption and the AppEvent behavior list are public fields assigned directly.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;
import java.util.List;

import jp.prilevo.truecreation.contents.event.AppEvent;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public class Tab implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public int index;
	
	public String id;
	public String background;
	public String backgroundSelected;

	public Icons icons;
	public Caption caption;
	
	public List<AppEvent> behaviors;
	
	@Override
	public void setAttribute(String key, String attribute) {
		if(key.equals("id")) {
			this.id = attribute;
		}
		else if(key.equals("background")) {
			this.background = attribute;
		}
		else if(key.equals("background_selected")) {
			this.backgroundSelected = attribute;
		}
	}
}
