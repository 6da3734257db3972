/*
 * Plain holder for one annotated field: the reflected Field, its attribute type and scaling, the
 * raw default string, and that default converted into the slot matching the type. The other slots
 * keep Java's zero or null.
 */
package jp.prilevo.truecreation.parser.cache;

import java.lang.reflect.Field;

import jp.prilevo.truecreation.parser.ComponentAttribute;

/**
 * フィールド用データホルダクラス
 * 
 */
public class ComponentFieldAnnotaion {

	public Field field;
	public ComponentAttribute.AttributeType type;
	public ComponentAttribute.ScalingType scaling;
	public String defaultValue;
	public Object defaultObject;
	public long defaultLong;
	public int defaultInt;
	public float defaultFloat;
	public double defaultDouble;

	private boolean _isDeclaredAnnotation = false;
	
	/**
	 * The flag is fixed at construction; nothing shown changes it afterwards.
	 */
	public ComponentFieldAnnotaion(boolean isDeclaredAnnotation) {
		_isDeclaredAnnotation = isDeclaredAnnotation;
	}

	public boolean isDeclaredAnnotation() {
		return _isDeclaredAnnotation;
	}
}
