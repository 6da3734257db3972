/*
 * Button definition with a type and a value, both set as raw text through setAttribute; any other
 * key is ignored.
 */
package jp.prilevo.truecreation.datacontainer.contents;

import java.io.Serializable;

import jp.prilevo.truecreation.parser.IAttributeHolder;

public class Button implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	public String type;
	public String value;

	@Override
	public void setAttribute(String key, String attribute) {
		if(key.equals("type")) {
			this.type = attribute;
		}
		else if(key.equals("value")) {
			this.value = attribute;
		}
	}
}
