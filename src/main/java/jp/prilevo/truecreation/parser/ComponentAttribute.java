/*
 * Runtime-visible field annotation that records how a component attribute is converted: its value
 * type, its scaling and its default as a string. None of the three elements has a default, so
 * every use must give all of them. The runtime retention lets reflection read it.
 */
package jp.prilevo.truecreation.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * コンポーネントの属性フィールド注釈
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ComponentAttribute {

	enum AttributeType {
		STRING, INTEGER, FLOAT, DOUBLE, COLOR, DIMENSION, LINES, ENUM
	}

	enum ScalingType {
		NO_SCALING, FONT_SIZE
	}

	AttributeType type();

	ScalingType scaling();

	String defaultValue();
}
