/*
 * Text label of a tab: size and x are stored raw and passed through TerminalInfoCache's
 * numberRegulator on every read, while weight is turned into an ATTRIBUTE_WEIGHT enum as it is
 * set.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.parser.IAttributeHolder;

public class Caption implements Serializable, IAttributeHolder {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public String size;
	public EnumConst.ATTRIBUTE_WEIGHT weight;
	public String color;
	public String text;
	public String x;
	
	
	public String getSize() {
		return TerminalInfoCache.getInstance().numberRegulator(this.size);
	}
	
	public String getX() {
		return TerminalInfoCache.getInstance().numberRegulator(this.x);
	}

	@Override
	public void setAttribute(String key, String attribute) {
		if (key.equals("size")) {
			this.size = attribute;
		}
		else if (key.equals("weight")){
			this.weight = EnumConst.ATTRIBUTE_WEIGHT.getEnum(attribute);
		}
		// This check and the color one sit outside the size/weight chain, but a key can equal only
		// one name, so at most one field changes per call; text is never set here.
		if (key.equals("x"))
			this.x = attribute;
		
		if (key.equals("color"))
			this.color = attribute;
	}
}
