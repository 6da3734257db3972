/*
 * One icon image of a tab, pairing a state enum with an asset reference string; the state text is
 * converted through ATTRIBUTE_STATE.getEnum when set.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public class Img implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public EnumConst.ATTRIBUTE_STATE state;
	public String asset;
	
	@Override
	public void setAttribute(String key, String attribute) {
		if (key.equals("state")) {
			this.state = EnumConst.ATTRIBUTE_STATE.getEnum(attribute);
		}
		else if (key.equals("asset")) {
			this.asset = attribute;
		}
	}
}
