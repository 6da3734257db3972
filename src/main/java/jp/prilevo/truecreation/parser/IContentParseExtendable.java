package jp.prilevo.truecreation.parser;

/**
 * 子要素を独自に解析するコンポーネント
 */
public interface IContentParseExtendable {

	/**
	 * @return true の場合、子要素のparseを行う
	 */
	boolean parse(ContentParser parser, int tagLevel) throws Throwable;
}
