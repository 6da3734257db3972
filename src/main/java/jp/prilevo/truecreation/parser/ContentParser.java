/*
 * Builds a component tree from screen XML in a single forward pass. parse finds the screen root,
 * and build then handles each element in turn: parent link, fragment, attributes, a new view id,
 * attachment to the parent, optional custom child parsing, init, layout, and finally the child
 * elements. event elements become AppEvent objects grouped by type in eventMap, and the comparison
 * elements inside a label become date format rules. The static convert helpers turn attribute
 * strings into numbers, colors, sizes and enums, falling back to defaults.
 */
package jp.prilevo.truecreation.parser;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.behavior.AppBehavior;
import jp.prilevo.truecreation.contents.behavior.BindBehavior;
import jp.prilevo.truecreation.contents.behavior.ChangeTextBehavior;
import jp.prilevo.truecreation.contents.behavior.UpdateTimeBehavior;
import jp.prilevo.truecreation.contents.customview.BarReaderView;
import jp.prilevo.truecreation.contents.customview.BodyView;
import jp.prilevo.truecreation.contents.customview.BoxView;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.customview.LabelView;
import jp.prilevo.truecreation.contents.customview.MapView;
import jp.prilevo.truecreation.contents.customview.NavBarItemView;
import jp.prilevo.truecreation.contents.customview.NavBarView;
import jp.prilevo.truecreation.contents.customview.RootLayoutView;
import jp.prilevo.truecreation.contents.customview.ScrollView;
import jp.prilevo.truecreation.contents.customview.WebView;
import jp.prilevo.truecreation.contents.event.AppEvent;
import jp.prilevo.truecreation.contents.event.MoreEvent;
import jp.prilevo.truecreation.contents.event.TimerEvent;
import jp.prilevo.truecreation.contents.event.WillLoadUrlEvent;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRule;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRuleEq;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRuleGe;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRuleGt;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRuleLe;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRuleLt;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRuleNe;
import jp.prilevo.truecreation.datacontainer.contents.FormatRule;
import jp.prilevo.truecreation.exception.AppRuntimeException;
import jp.prilevo.truecreation.parser.cache.ComponentFieldAnnotaion;
import jp.prilevo.truecreation.utility.ColorUtil;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * 画面XMLのパーサー。screen要素からRootLayoutViewを組み立て、イベント定義を集める。
 */
public class ContentParser extends AppXmlParser {

	/** コンポーネントのタグ名群(番号は配列の順) */
	private static final String[] TAG_SET_COMPONENT = new String[] { "navbar", "navbaritem", "body",
		"label", "box", "scroll", "webview", "map", "barreader", "event" };
	/**
	 * waitTags returns the array index plus one, and "event" is tenth. Reordering the array means
	 * updating this constant and createView as well.
	 */
	private static final int TAG_EVENT = 10;

	/** ラベルの子要素のタグ名群(番号は配列の順) */
	private static final String[] TAG_SET_LABEL = new String[] { "eq", "ne", "gt", "ge", "lt", "le", "event" };
	/**
	 * "event" is seventh in TAG_SET_LABEL; the rule cases in parseLabel depend on the same order.
	 */
	private static final int TAG_LABEL_EVENT = 7;

	private static final String[] TAG_SET_BEHAVIOR = new String[] { "behavior" };

	private Context context;
	private IFragmentDelegation fragment;
	private HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> eventMap = new HashMap<EnumConst.EVENT_TYPE, List<AppEvent>>();
	private HashSet<Integer> componentInsideIdMap = new HashSet<Integer>();
	/**
	 * Counts every built view, including the root.
	 */
	private int totalViews = 0;

	public ContentParser(Context context, IFragmentDelegation fragment, byte[] xmlData) {
		super(xmlData);
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * screen要素を解析してルートを返す。
	 */
	public ICustomView parse() throws Throwable {
		// screen must be the root element at depth 1; otherwise no tree is built.
		if (waitTags(1, new String[] { "screen" }) == 0) {
			throw new AppRuntimeException("screen要素がありません。");
		}
		RootLayoutView root = new RootLayoutView(context);
		// The root has no parent; its children are searched for at depth 2.
		build(root, null, 1);
		return root;
	}

	/**
	 * 現在の要素でコンポーネントを初期化し、子要素を解析する。
	 */
	private void build(ICustomView view, ICustomView parent, int depth) throws Throwable {
		// The attributes are captured while the parser is on this start tag, because parsing the
		// children moves the parser to other elements.
		HashMap<String, String> attributes = getAttributes();
		view.setParentView(parent);
		view.setFragmentDelegation(fragment);
		// Reads the current element's attributes, so it must run before any extension parsing
		// moves the parser.
		view.setAttributes(this);
		// Each view gets a fresh Android id, recorded in componentInsideIdMap; init needs this id
		// to register the view with the fragment.
		int id = View.generateViewId();
		((View) view).setId(id);
		componentInsideIdMap.add(id);
		totalViews++;
		if (parent != null) {
			// Attaching happens before init, so the parent and container chain is complete when
			// the view registers and lays itself out.
			parent.addChildView(view);
		}
		boolean isParseChildren = true;
		if (view instanceof IContentParseExtendable) {
			// A view that parses its own children returns false, which skips the generic child
			// loop below.
			isParseChildren = ((IContentParseExtendable) view).parse(this, depth);
		}
		// A parent is initialized and laid out before its children are built.
		view.init(attributes);
		view.initLayout();
		if (isParseChildren) {
			int tag;
			// The loop ends at this element's end tag. Tags not listed in TAG_SET_COMPONENT are
			// passed over.
			while ((tag = waitTags(depth + 1, TAG_SET_COMPONENT)) > 0) {
				if (tag == TAG_EVENT) {
					parseEvent(view, depth + 1);
				} else {
					// The recursion depth follows the XML nesting.
					build(createView(tag), view, depth + 1);
				}
			}
		}
	}

	private ICustomView createView(int tag) {
		switch (tag) {
		case 1:
			return new NavBarView(context);
		case 2:
			return new NavBarItemView(context);
		case 3:
			return new BodyView(context);
		case 4:
			return new LabelView(context);
		case 5:
			return new BoxView(context);
		case 6:
			return new ScrollView(context);
		case 7:
			return new WebView(context);
		case 8:
			return new MapView(context);
		// The default covers 9, barreader. The event tag is handled before createView is called,
		// so it never gets here.
		default:
			return new BarReaderView(context);
		}
	}

	/**
	 * event要素を解析し、holder のイベントとして登録する。種別が不明なイベントとビヘイビアは無視する。
	 */
	private void parseEvent(ICustomView holder, int depth) {
		// The type must match an enum name exactly, case included. A missing or unknown type drops
		// the event, and later scans pass over its behaviors.
		EnumConst.EVENT_TYPE type = findEnum(EnumConst.EVENT_TYPE.values(), getAttribute("type"));
		if (type == null) {
			return;
		}
		AppEvent event;
		if (type == EnumConst.EVENT_TYPE.timer) {
			event = new TimerEvent();
		} else if (type == EnumConst.EVENT_TYPE.more) {
			event = new MoreEvent();
		} else if (type == EnumConst.EVENT_TYPE.willloadurl) {
			event = new WillLoadUrlEvent();
		} else {
			event = new AppEvent();
		}
		// All three keys are offered; each event subclass keeps only its own.
		setAttributes(event, "timer", "scroll", "webview");

		// Only direct behavior children of the event are read.
		while (waitTags(depth + 1, TAG_SET_BEHAVIOR) > 0) {
			EnumConst.BEHAVIOR_TYPE behaviorType = findEnum(EnumConst.BEHAVIOR_TYPE.values(), getAttribute("type"));
			if (behaviorType == null) {
				continue;
			}
			AppBehavior behavior;
			if (behaviorType == EnumConst.BEHAVIOR_TYPE.bind) {
				behavior = new BindBehavior(holder);
			} else if (behaviorType == EnumConst.BEHAVIOR_TYPE.change_text) {
				behavior = new ChangeTextBehavior(holder);
			} else if (behaviorType == EnumConst.BEHAVIOR_TYPE.update_time) {
				behavior = new UpdateTimeBehavior(holder);
			} else {
				// Every other known type becomes a generic AppBehavior carrying its type.
				behavior = new AppBehavior(behaviorType, holder);
			}
			// Every key is offered, and keys missing from the element are not set.
			setAttributes(behavior, "timer", "interval", "loading", "holder", "value", "persist", "target");
			event.getBehaviors().add(behavior);
		}

		// Events are kept per type in document order. The holder is stored only on the behaviors.
		List<AppEvent> list = eventMap.get(type);
		if (list == null) {
			list = new ArrayList<AppEvent>();
			eventMap.put(type, list);
		}
		list.add(event);
	}

	private static <T extends Enum<T>> T findEnum(T[] values, String name) {
		for (T v : values) {
			// A null name never matches, so null is returned.
			if (v.name().equals(name)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * ラベルの子要素を解析する。比較要素は日付フォーマットルール、event要素はラベルのイベントになる。
	 *
	 * @return 文書順のルール。無ければnull
	 */
	public List<FormatRule> parseLabel(int tagLevel, LabelView label) {
		List<FormatRule> rules = new ArrayList<FormatRule>();
		// ラベル自身のテキストは子要素と一緒に読む
		textDepth = tagLevel;
		// Clearing the buffer stops text from an earlier label being carried over.
		text.setLength(0);
		int tag;
		// While this loop scans, waitTags collects text at the label's depth, so text placed
		// between rule elements is gathered too.
		while ((tag = waitTags(tagLevel + 1, TAG_SET_LABEL)) > 0) {
			if (tag == TAG_LABEL_EVENT) {
				parseEvent(label, tagLevel + 1);
				continue;
			}
			DateFormatRule rule;
			switch (tag) {
			case 1:
				rule = new DateFormatRuleEq();
				break;
			case 2:
				rule = new DateFormatRuleNe();
				break;
			case 3:
				rule = new DateFormatRuleGt();
				break;
			case 4:
				rule = new DateFormatRuleGe();
				break;
			case 5:
				rule = new DateFormatRuleLt();
				break;
			// Case 6 is le; case 7 is the event tag, handled above.
			default:
				rule = new DateFormatRuleLe();
				break;
			}
			setAttributes(rule, "value", "format");
			rules.add(rule);
		}
		// Collection is turned off so later scans do not append to the buffer.
		textDepth = 0;
		// The element text is used only when the label has no value yet.
		if (StringUtil.isNull(label.getValue())) {
			label.setValue(text.toString().trim());
		}
		// An empty rule list is returned as null.
		return rules.isEmpty() ? null : rules;
	}

	public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap() {
		return eventMap;
	}

	public HashSet<Integer> getComponentInsideIdMap() {
		return componentInsideIdMap;
	}

	public int getTotalViews() {
		return totalViews;
	}

	/**
	 * After this, the getters for the event map and the id set return null; totalViews is kept.
	 */
	public void dispose() {
		context = null;
		fragment = null;
		eventMap = null;
		componentInsideIdMap = null;
	}

	//********************************
	// 属性値の変換(不正な値・未指定は既定値)
	//********************************

	public static int convertAttributeInteger(String value, int defaultValue, boolean scaling) {
		// The default also goes through scaling when scaling is true. Example: "abc" with default
		// 0 returns numberRegulator(0).
		int number = StringUtil.parseInt(value);
		if (number == StringUtil.INVALID) {
			number = defaultValue;
		}
		return scaling ? TerminalInfoCache.getInstance().numberRegulator(number) : number;
	}

	public static float convertAttributeFloat(String value, float defaultValue, boolean scaling) {
		float number = StringUtil.parseFloat(value);
		if (number == StringUtil.INVALID) {
			return defaultValue;
		}
		// An invalid value returns the default unscaled, and a scaled value is truncated to int
		// first, so 2.7 is scaled as 2.
		return scaling ? TerminalInfoCache.getInstance().numberRegulator((int) number) : number;
	}

	public static double convertAttributeDouble(String value, double defaultValue, boolean scaling) {
		double number = StringUtil.parseDouble(value);
		if (number == StringUtil.INVALID) {
			return defaultValue;
		}
		return scaling ? TerminalInfoCache.getInstance().numberRegulator((int) number) : number;
	}

	public static int convertAttributeColor(String value, String defaultColor) {
		try {
			// An invalid color falls back to the default, which must itself be valid or the
			// exception propagates.
			return ColorUtil.parseColor(value);
		} catch (IllegalArgumentException e) {
			return ColorUtil.parseColor(defaultColor);
		}
	}

	/**
	 * auto, max は特殊値、数値は isDp なら換算する。
	 */
	public static int convertAttributeDimension(String value, int defaultValue, boolean isDp) {
		// The enum names are matched exactly first. Otherwise, an unparsable value returns the
		// default unchanged, so an auto default is never scaled, and a number is converted and
		// scaled when isDp is true.
		for (EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT v : EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.values()) {
			if (v.name().equals(value)) {
				return v.getValue();
			}
		}
		// 特殊値の既定値は換算しない
		return StringUtil.parseInt(value) == StringUtil.INVALID ? defaultValue : convertAttributeInteger(value, defaultValue, isDp);
	}

	/**
	 * Line counts are never scaled.
	 */
	public static int convertAttributeLines(String value, int defaultValue) {
		return convertAttributeInteger(value, defaultValue, false);
	}

	/**
	 * フィールドの列挙型の getEnum で変換する。
	 */
	public static Object convertAttributeEnum(Field field, String value, ComponentFieldAnnotaion annotation)
			throws Exception {
		// The field's type must declare a static getEnum(String). Reflection errors and exceptions
		// thrown by getEnum propagate to the caller.
		return field.getType().getMethod("getEnum", String.class).invoke(null, value);
	}
}
