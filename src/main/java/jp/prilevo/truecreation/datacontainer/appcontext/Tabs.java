/*
 * Holds the list of tabs and looks tabs up by id.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;
import java.util.List;

public class Tabs implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	public List<Tab> tabs;
	
	/**
	 * Linear search in list order for the first tab whose id equals the argument; when none
	 * matches it returns a new empty Tab, not null, so id and tabs must be non-null.
	 */
	public Tab findById(String id) {
		for(Tab tab : tabs) {
			if(id.equals(tab.id)) {
				return tab;
			}
		}

		return new Tab();
	}
}
