/*
 * Thin wrapper over XmlPullParser for a forward-only walk through an XML document. waitTags moves
 * to the next wanted start tag at a given depth, getText reads an element's own text, and the
 * attribute helpers read from the current start tag. The parser never rewinds, so callers must
 * consume elements in document order. textDepth and text let a subclass collect an element's text
 * while waitTags is scanning.
 */
package jp.prilevo.truecreation.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;

import jp.prilevo.truecreation.exception.AppRuntimeException;

/**
 * XMLパーサー基底クラス(XmlPullParser)
 */
public class AppXmlParser {

	protected XmlPullParser parser;

	/** waitTags が読み飛ばす間に集める、この深さの要素自身のテキスト(0 は集めない) */
	protected int textDepth = 0;
	protected StringBuilder text = new StringBuilder();

	public AppXmlParser(byte[] xmlBytes) {
		try {
			parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the XML declaration or the bytes.
			parser.setInput(new ByteArrayInputStream(xmlBytes), null);
		} catch (Exception e) {
			throw new AppRuntimeException("XMLを読み込めません。", e);
		}
	}

	/**
	 * 指定の深さにある、tagsのいずれかの名前の開始タグまで進み、その番号(1始まり)を返す。
	 * その深さを含む要素が終わるか文書が終わると0を返す。現在のイベントから判定する。
	 */
	public int waitTags(int depth, String[] tags) {
		try {
			// next runs before any test, so the start tag the parser is already on is never
			// returned again. The scan stops at an end tag shallower than depth, which is the
			// enclosing element's end. Example: looking for depth 2 inside app, reading </app> at
			// depth 1 returns 0, and calling again returns 0 at once.
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT
					&& !(event == XmlPullParser.END_TAG && parser.getDepth() < depth)) {
				event = parser.next();
				// A TEXT event has the depth of the element that directly contains it.
				if (event == XmlPullParser.TEXT && parser.getDepth() == textDepth) {
					text.append(parser.getText());
				}
				if (event == XmlPullParser.START_TAG && parser.getDepth() == depth) {
					// Only start tags at exactly this depth match, so deeper tags with the same
					// name are skipped. The number is the first index of the name in tags, plus
					// one.
					int index = Arrays.asList(tags).indexOf(parser.getName());
					if (index >= 0) {
						return index + 1;
					}
				}
			}
			return 0;
		} catch (Exception e) {
			throw new AppRuntimeException("XMLの解析に失敗しました。", e);
		}
	}

	/**
	 * 現在の要素自身のテキストを返す(子要素は読み飛ばす)。要素の終了タグで止まる。
	 */
	public String getText() {
		try {
			// Must be called on a start tag. Child text is at a greater depth and is skipped; the
			// element's own end tag has the same depth as its start tag. Example:
			// <a>x<b>y</b>z</a> gives "xz".
			int depth = parser.getDepth();
			StringBuilder sb = new StringBuilder();
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT
					&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (event == XmlPullParser.TEXT && parser.getDepth() == depth) {
					sb.append(parser.getText());
				}
				event = parser.next();
			}
			return sb.toString().trim();
		} catch (Exception e) {
			throw new AppRuntimeException("XMLの解析に失敗しました。", e);
		}
	}

	public String getAttribute(String name) {
		// Uses no namespace; returns null when the attribute is absent.
		return parser.getAttributeValue(null, name);
	}

	/**
	 * 現在の要素にある属性を holder に設定する。
	 */
	public void setAttributes(IAttributeHolder holder, String... names) {
		for (String name : names) {
			String value = getAttribute(name);
			// Absent attributes are skipped, so the holder keeps its defaults.
			if (value != null) {
				holder.setAttribute(name, value);
			}
		}
	}

	/**
	 * 現在の要素の全属性
	 */
	protected HashMap<String, String> getAttributes() {
		HashMap<String, String> attributes = new HashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return attributes;
	}
}
