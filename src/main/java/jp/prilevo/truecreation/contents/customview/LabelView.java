/*
 * Shows a text label whose settings come from parsed content attributes. setAttribute and
 * setAttributes fill the annotated fields, parse collects the date format rules, and init applies
 * everything to the TextView after ViewDelegation.init has run. Each displayed string passes
 * through createDispText, which can turn a Unix-seconds value into a formatted date or a remaining
 * or elapsed span. setTextLines works out the wrapped line count from the width and the paint,
 * caps it by the lines that fit the height, and turns on the end ellipsis or the WrapTextFilter.
 * While that filter is active, setText keeps the unfiltered text, and getText, length and onLayout
 * use that kept copy.
 */
package jp.prilevo.truecreation.contents.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.prilevo.truecreation.activity.IFragmentDelegation;
import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.datacontainer.contents.DateFormatRule;
import jp.prilevo.truecreation.datacontainer.contents.FormatRule;
import jp.prilevo.truecreation.logic.BindParamManager;
import jp.prilevo.truecreation.parser.ComponentAttribute;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.parser.IAttributeHolder;
import jp.prilevo.truecreation.parser.IContentParseExtendable;
import jp.prilevo.truecreation.utility.FileUtil;
import jp.prilevo.truecreation.utility.StringUtil;

/**
 * テキストビュー用カスタムViewクラス。
 * 
 */
public class LabelView extends android.widget.TextView
	implements ICustomView, IContentParseExtendable, ITextChange, ITimeUpdate, IAttributeHolder {

	/** フォントキャッシュ */
	private static HashMap<String, Typeface> _typefacesCache = new HashMap<String, Typeface>();

	/** TextView 委譲管理クラス */
	private ViewDelegation _delegate;
	
	@ComponentAttribute(type = ComponentAttribute.AttributeType.INTEGER, defaultValue = "14", scaling = ComponentAttribute.ScalingType.FONT_SIZE)
	private int size = 14;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private String font;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "normal", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.ATTRIBUTE_WEIGHT weight = EnumConst.ATTRIBUTE_WEIGHT.normal;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "left", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.ATTRIBUTE_ALIGN align = EnumConst.ATTRIBUTE_ALIGN.left;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.COLOR, defaultValue = "#FFFFFF00", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private int bgcolor = Color.TRANSPARENT;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.COLOR, defaultValue = "#000000", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private int color = Color.BLACK;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.STRING, defaultValue = "", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private String value;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "normal", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.ATTRIBUTE_TYPE type = EnumConst.ATTRIBUTE_TYPE.normal;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.ENUM, defaultValue = "normal", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private EnumConst.ATTRIBUTE_MODE mode = EnumConst.ATTRIBUTE_MODE.normal;
	@ComponentAttribute(type = ComponentAttribute.AttributeType.LINES, defaultValue = "0", scaling = ComponentAttribute.ScalingType.NO_SCALING)
	private int lines = 0;

	/** テキストの行数. */
	private int mTextLines = 0;
	/** 表示可能な行数. */
	private int mTextMaxLines = 0;
	/** 表示テキストが省略されるか否か. */
	private boolean mIsTruncateEnd = false;
	/** TextFilterを使用して強制的にテキスト範囲の調整をしているか否か. */
	private boolean mIsTextFilter = false;
	/** 元のテキスト. */
	private CharSequence mOrgText = "";
	/** 元のTextViewのバッファータイプ. */
	private BufferType mOrgBufferType = BufferType.NORMAL;

	/** 日付フォーマットルール */
	private List<FormatRule> _formatRules;


	/**
	 * コンストラクタ。
	 *
	 * @param context the context
	 */
	public LabelView(Context context) {
		super(context);
		// Only the default size of 14 is passed through the terminal's number regulator here; a
		// size assigned later by setAttribute or setSize is stored as given.
		size = TerminalInfoCache.getInstance().numberRegulator(size);
		_delegate = new ViewDelegation(this);
	}

	/**
	 * 初期設定を行う。
	 */
	@Override
	public void init(HashMap<String, String> data) {

		// Runs before the text steps below, which read the delegate's base info (width and height)
		// in setTextLines.
		this._delegate.init(data);

		// The replaced string is written back to value, so setTextLines, calcSize and updateTime
		// all work from the substituted text.
		value = BindParamManager.replace(value);
		super.setText(createDispText(value));
		super.setGravity(createGravity());
		super.setBackgroundColor(bgcolor);
		super.setTextColor(color);
		// The size is applied in pixels before setTextLines, because that method measures with
		// getPaint(), which must already carry this size.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		setTextLines();

		// A null weight is treated as normal.
		boolean isBold = (weight != null && EnumConst.ATTRIBUTE_WEIGHT.bold == weight);
		super.setTypeface(this.createTypeface(), isBold ? Typeface.BOLD : Typeface.NORMAL);

		// Must follow setTextLines, because it reads the mIsTruncateEnd flag that method sets.
		setEllipsize();
	}

	/**
	 * 表示設定をします.
	 */
	private void setTextLines() {

		int width = _delegate.getBaseInfo().getWidth();
		int height = _delegate.getBaseInfo().getHeight();
		// A negative width leaves the line count, the truncation flag and the filter state as they
		// were.
		if (width < 0) {
			return;
		}

		// 1. 現在のテキストの行数を求める
		mIsTruncateEnd = false;
		mTextLines = getLines(createDispText(getValue()), this.getPaint(), width);
		// 2. Height値から、表示可能な行数を求める
		mTextMaxLines = getMaxLine(height);
		// 2-a. Heightが auto で lines属性設定がある場合、または、1行のみの場合は
		//      lines属性設定を優先する
		if ((height == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue() && lines > 0) ||
			lines == 1) {
			mTextLines = lines;
		}

		// 3. テキストの行数 > 表示可能な行数 な場合は、
		//    表示可能な行数に合わせ、末尾を省略する
		if (mTextLines > mTextMaxLines) {
			mTextLines = mTextMaxLines;
			mIsTruncateEnd = true;
		}

		this.setLines(mTextLines);

		// 複数行、折り返す場合は、setFilterで対応する。
		if (mTextLines > 1) {
			this.setFilters(new InputFilter[]{new WrapTextFilter(this)});
			mIsTextFilter = true;
		} else {
			mIsTextFilter = false;
		}
	}

	/**
	 * 表示可能な行数を取得します.
	 * <p>領域に折り返せる形で行数を求めます</p>
	 *
	 * @param height 高さ
	 * @return 表示可能な行数. 無制限の場合は Integer.MAX_VALUE
	 */
	private int getMaxLine(int height) {
		// The first line needs descent minus ascent, and each further line adds that plus leading.
		// Example: ascent -28, descent 7 and leading 3 give 35 and 38, so a height of 111 gives
		// (111-35)/38 = 2, plus 1 = 3 lines. A height of 20 gives -0.39, which the int cast
		// truncates to 0, so the result is 1.
		if (height == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue()) {
			return Integer.MAX_VALUE;
		}
		Paint.FontMetrics fm = getPaint().getFontMetrics();
		float baseLineHeight = fm.descent - fm.ascent;
		float oneLineHight = baseLineHeight + fm.leading;
		return (int) ((height - baseLineHeight) / oneLineHight) + 1;
	}

	/**
	 * Ellipsize設定をします.
	 * 
	 */
	private void setEllipsize() {

		// Only sets END; nothing here clears an ellipsize setting made earlier.
		if (lines == 1 || mIsTruncateEnd) {
			// 1行分のみ等の条件の場合Ellipsize:ENDを設定
			super.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	/**
	 * 変更されたテキスト値に対して、日付型の場合、各ルールに合致するフォーマットに変更する.
	 * 
	 * @param text テキスト値
	 * @return 表示するテキスト
	 */
	public String createDispText(CharSequence text) {

		// A null input yields null.
		if (text == null) {
			return null;
		}
		String value = text.toString();

		// 時間データタイプ
		if (EnumConst.ATTRIBUTE_TYPE.time.equals(type)) {
			long unixTime = StringUtil.parseLong(value);
			if (unixTime == StringUtil.INVALID) {
				// unixtimeでない場合は、設定された文字列をそのまま表示
				return value;
			}
			// UnixTime[s] を [ms] に変換
			long unixTimeMillis = unixTime * 1000;
			// With no rules, the numeric string is returned unchanged.
			if (_formatRules == null) {
				// 日付ルールがない場合は変換せずそのまま表示

			} else {
				// In normal mode, start and end stay 0, the rules are matched against the raw
				// seconds, and format receives absolute milliseconds. Example for remain: a target
				// 1000 s ahead is matched as 1000, then formatted with timeFormat(now, target).
				long currentTime = Calendar.getInstance().getTimeInMillis();
				long startTime = 0;
				long endTime = 0;
				if (EnumConst.ATTRIBUTE_MODE.remain.equals(mode)) {
					// 残り時間: 現在時刻から指定時刻まで
					startTime = currentTime;
					endTime = unixTimeMillis;
					// ルール判定には差分秒数を使用する
					unixTime = (unixTimeMillis - currentTime) / 1000;
				} else if (EnumConst.ATTRIBUTE_MODE.elapsed.equals(mode)) {
					// 経過時間: 指定時刻から現在時刻まで
					startTime = unixTimeMillis;
					endTime = currentTime;
					// ルール判定には差分秒数を使用する
					unixTime = (currentTime - unixTimeMillis) / 1000;
				}

				// Rules are tried in the order parseLabel returned them, and the first match wins;
				// each is cast to DateFormatRule. If none matches, the unformatted string is
				// shown.
				for (FormatRule rule : _formatRules) {
					DateFormatRule formatRule = (DateFormatRule) rule;
					if (formatRule.isMatchRule(unixTime)) {
						if (startTime == 0 && endTime == 0) {
							value = formatRule.format(unixTimeMillis);
						} else {
							value = formatRule.timeFormat(startTime, endTime);
						}
						break;
					}
				}
			}
		}

		return value;
	}

	/**
	 * 縦方向の中央寄せを追加したGravity値を取得する.
	 * 
	 * @return Gravity値
	 */
	private int createGravity() {
		// The align attribute supplies only the horizontal part; the vertical part is always
		// centered.
		return align.getGravity()| Gravity.CENTER_VERTICAL;
	}

	/**
	 * Typefaceを取得する
	 *
	 * @return Typeface
	 */
	private Typeface createTypeface() {
		// The cache is static, so every LabelView shares it, keyed by the font name. A font file
		// at FileUtil.getFontPath is preferred; otherwise the system family of that name is used.
		// Either result is stored, so the file check runs once per name.
		Typeface typeface = _typefacesCache.get(this.font);

		if (typeface == null) {

			File fontFile = new File(FileUtil.getFontPath(this.font));
			if (fontFile.isFile() &&
				fontFile.exists()) {
				// フォントファイルから取得
				typeface = Typeface.createFromFile(fontFile);
			} else {
				// システムから取得
				typeface = Typeface.create(this.font, Typeface.NORMAL);
			}

			_typefacesCache.put(this.font, typeface);
		}

		return typeface;
	}

	/**
	 * 親レイアウトの設定をする.
	 */
	@Override
	public void initLayout() {
		_delegate.initLayout();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// When the delegate returns no dimension, the default TextView measurement is used.
		ViewDelegation.Dimension dim = _delegate.calcMeasureSize(widthMeasureSpec, heightMeasureSpec);
		if (dim == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.setMeasuredDimension(dim.width, dim.height);
		}
	}

	/**
	 * 幅・高さ計算を行う.
	 */
	public void calcSize() {

		// An auto width records the single-line width of the displayed text. Any other width
		// records a height of the first line plus singleHeight for each further line, using
		// mTextLines from setTextLines. Example: 3 lines with 35 and 38 give 35 + 76 = 111.
		Paint paint = getPaint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = fm.descent - fm.ascent;
		float singleHeight = fontHeight + fm.leading;

		String dispText = createDispText(getValue());

		if (getBaseInfo().getWidth() == EnumConst.ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT.auto.getValue()) {
			// 幅が auto の場合は、計算上の幅を設定。
			float paintTextWidth = paint.measureText(dispText);

			getBaseInfo().setCalcWidth((int) paintTextWidth);
		} else {
			
			float neededHeight = fontHeight;
			// 2行目以降の分を追加
			neededHeight += singleHeight * (mTextLines - 1);
			getBaseInfo().setCalcHeight((int) neededHeight);
		}
	}

	/**
	 * 件数を取得.
	 *
	 * @param str 画面表示文字列
	 * @param paint Paintクラス
	 * @param width 表示可能Widtth
	 * @return 表示する行数。 Heightの上限値は含めず、現在のテキストでの合計行数
	 */
	private int getLines(
		final String str,
		final Paint paint,
		final float width
		) {

		// Text that fits and has no newline counts as one line. Otherwise each newline-separated
		// piece is counted. String.split drops trailing empty pieces, so a final newline adds no
		// line.
		if (paint.measureText(str) <= width &&
			str.indexOf("\n") < 0) {
			// そのままで収まってしまう場合は、1
			return 1;
		}
		String[] splitedSrc = str.split("\n");

		int line = 0;
		for (String target: splitedSrc) {
			int targetStrLength = target.length();
			// 空行
			if (targetStrLength == 0) {
				line++;
				continue;
			}

			// ライン数計算
			float oneSourceStringWidth = paint.measureText(target);

			if (oneSourceStringWidth <= width) {
				// 1行で収まっている
				line++;
				continue;
			} else { // 折り返す場合
				// 複数行にまたがった折り返し後の文字列の場合
				int strIndex = 0;
				float currentSpace = 0;
				while (strIndex < targetStrLength) {
					if (currentSpace != 0) {
						currentSpace = currentSpace + paint.measureText(target.substring(strIndex, strIndex + 1));
					} else {
						currentSpace = paint.measureText(target.substring(strIndex, strIndex + 1));
					}
					// 既に1文字計算済みなので、オーバーしてないかどうか
					if (currentSpace > width) {
						line++;
						currentSpace = paint.measureText(target.substring(strIndex, strIndex + 1));
					} else if (currentSpace == width) {
						line++;
						currentSpace = 0;
					}
					strIndex++;
				}
				// 最後のsubStringが最大幅に満たない場合も、＋１
				if (currentSpace > 0) {
					line++;
				}
			}
		}
		return line;
	}

	@Override
	public void setParentView(ICustomView view) {
		_delegate.setParentView(view);
	}

	@Override
	public ICustomView getParentView() {
		return _delegate.getParentView();
	}

	@Override
	public void addChildView(ICustomView view) {
		_delegate.addChildView(view);
	}

	@Override
	public List<ICustomView> getChildren() {
		return _delegate.getChildren();
	}

	@Override
	public ViewBaseInfo getBaseInfo() {
		return _delegate.getBaseInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void ensureResource() {

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseResource() {

	}

	/**
	 * テキストを変更する.
	 * <p>ITextChangeインターフェース</p>
	 *
	 * @param text 現在のテキスト
	 */
	@Override
	public void changeText(CharSequence text) {
		// Only the shown text changes; value stays as it was, so a later updateTime reformats the
		// stored value, and the line count is not recomputed.
		setText(this.createDispText(text));
		setEllipsize();
	}

	/**
	 * テキストを再設定する.
	 */
	@Override
	public void updateTime() {

		// Reformats the stored value against the current time, so remain and elapsed labels move
		// forward on each call.
		setText(this.createDispText(value));
		setEllipsize();
	}

	/**
	 * ラベル要素を解析し、日付フォーマットルールを取得する.
	 * 
	 * @param parser {@inheritDoc}
	 * @param tagLevel 現在のタグレベル
	 * @return true の場合、子要素のparseを行う。 現在は falseのみ
	 */
	@Override
	public boolean parse(
		ContentParser parser,
		int tagLevel
		) throws Throwable {

		// The rules and the element text are read together; returning false keeps the parser from
		// walking the child elements again.
		_formatRules = parser.parseLabel(tagLevel, this);
		return false;
	}

	@Override
	public void setFragmentDelegation(IFragmentDelegation delegation) {
		_delegate.setFragmentDelegation(delegation);
	}

	@Override
	public void dispose() {
		_delegate.dispose();
	}

	@Override
	public boolean isDisposed() {
		return _delegate.isDisposed();
	}
	/**
	 * 各種要素を設定します。
	 * @param name 属性名
	 * @param value 属性値
	 */
	@Override
	public void setAttribute(
		String name,
		String value
		) {
		
		// Names are matched exactly, and unknown names are ignored. The fallbacks (14,
		// "#FFFFFF00", "#000000", 0) match the annotation defaults.
		if (name.equals("size")) {
			size = ContentParser.convertAttributeInteger(value, 14, true);
		} else if (name.equals("font")) {
			this.font = value;
		} else if (name.equals("weight")) {
			this.weight = EnumConst.ATTRIBUTE_WEIGHT.getEnum(value);
		} else if (name.equals("align")) {
			this.align = EnumConst.ATTRIBUTE_ALIGN.getEnum(value);
		} else if (name.equals("bgcolor")) {
			this.bgcolor = ContentParser.convertAttributeColor(value, "#FFFFFF00");
		} else if (name.equals("color")) {
			this.color = ContentParser.convertAttributeColor(value, "#000000");
		} else if (name.equals("value")) {
			this.value = value;
		} else if (name.equals("type")) {
			this.type = EnumConst.ATTRIBUTE_TYPE.getEnum(value);
		} else if (name.equals("mode")) {
			this.mode = EnumConst.ATTRIBUTE_MODE.getEnum(value);
		} else if (name.equals("lines")) {
			this.lines = ContentParser.convertAttributeLines(value, 0);
		}
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttributes(ContentParser parser) {

		// Requests the same ten names that setAttribute handles, then lets the base info read its
		// own attributes.
		parser.setAttributes(
			this,
			"size",
			"font",
			"weight",
			"align",
			"bgcolor",
			"color",
			"value",
			"type",
			"mode",
			"lines");
		getBaseInfo().setAttributes(parser);
		// Element text (used when the value attribute is absent) is read by parseLabel with the
		// rules, so that reading it does not skip them.
	}

	@Override
	public void setContainerView(ICustomView view) {
		_delegate.setContainerView(view);
	}

	@Override
	public ICustomView getContainerView() {
		return _delegate.getContainerView();
	}

	/**
	 * サイズを取得します。
	 * @return サイズ
	 */
	public int getSize() {
		return size;
	}

	/**
	 * サイズを設定します。
	 * @param size サイズ
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * テキスト値を取得します。
	 * @return テキスト値
	 */
	public String getValue() {
		return value;
	}

	/**
	 * テキスト値を設定します。
	 * @param value テキスト値
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * OnLayout.
	 */
	@Override
	protected void onLayout(
		boolean changed,
		int left,
		int top,
		int right,
		int bottom
		) {
		// While the filter is active, each layout pass re-sets the kept original text instead of
		// running the superclass layout.
		if (mIsTextFilter) {
			setText(mOrgText, mOrgBufferType);
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/**
	 * Setting text.
	 */
	@Override
	public void setText(
		CharSequence text,
		BufferType type
		) {
		
		// TextView's one-argument setText also lands here, so the text is kept before any input
		// filter alters it.
		mOrgText = text;
		mOrgBufferType = type;
		super.setText(text, type);
	}
	/**
	 * Get original text.
	 */
	@Override
	public CharSequence getText() {

		// While the filter is active, this returns the kept text rather than the filtered buffer.
		if (mIsTextFilter) {
			return mOrgText;
		} else {
			return super.getText();
		}
	}
	/**
	 * テキストの長さを取得します.
	 */
	@Override
	public int length() {

		// The length is taken from the same source that getText uses.
		if (mIsTextFilter) {
			return mOrgText.length();
		} else {
			return super.length();
		}
	}
}
