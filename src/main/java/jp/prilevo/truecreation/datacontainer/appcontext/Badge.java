/*
 * Style settings for the tab bar's badge; setAttribute copies each of five known keys into its
 * field as raw text and ignores any other key.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.parser.IAttributeHolder;

public class Badge implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public String background;
	public String size;
	public String font;
	public String weight;
	public String color;
	
	@Override
	public void setAttribute(String key, String attribute) {
		// The key must be non-null, since equals is called on it.
		if (key.equals("background")) {
			this.background = attribute;
		}
		else if (key.equals("size")) {
			this.size = attribute;
		}
		else if (key.equals("font")) {
			this.font = attribute;
		}
		else if (key.equals("weight")) {
			this.weight = attribute;
		}
		else if (key.equals("color")) {
			this.color = attribute;
		}
	}
}
