/*
 * Serializable wrapper around the list of Asset entries that AppContext holds.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;
import java.util.List;

public class Assets implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public List<Asset> assets;
	
}
