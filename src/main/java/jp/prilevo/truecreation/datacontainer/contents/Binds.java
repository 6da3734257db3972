/*
 * Serializable wrapper around a list of BindBehavior objects.
 */
package jp.prilevo.truecreation.datacontainer.contents;

import java.io.Serializable;
import java.util.ArrayList;

import jp.prilevo.truecreation.contents.behavior.BindBehavior;

public class Binds implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public ArrayList<BindBehavior> binds;
}
