/*
 * Contract for objects that receive XML attributes as key and value strings through setAttribute.
 */
package jp.prilevo.truecreation.parser;

/**
 * XML属性を受け取るクラス
 */
public interface IAttributeHolder {

	void setAttribute(String key, String value);
}
