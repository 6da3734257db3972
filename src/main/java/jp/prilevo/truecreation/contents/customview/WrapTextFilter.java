/*
 * Input filter that inserts line breaks so that text fits the label's base width, measuring each
 * character with the label's Paint. It rebuilds only the inserted range of source and ignores
 * dest, so the breaks depend only on the text being inserted.
 */
package jp.prilevo.truecreation.contents.customview;

import android.graphics.Paint;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * ラベルの幅で改行を入れるフィルタ。LabelView の行数計算と同じ位置で折り返す。
 */
public class WrapTextFilter implements InputFilter {

	private LabelView label;

	public WrapTextFilter(LabelView label) {
		this.label = label;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		Paint paint = label.getPaint();
		float width = label.getBaseInfo().getWidth();
		StringBuilder sb = new StringBuilder();
		float currentSpace = 0;
		boolean isBreak = false;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			// Existing newlines are kept and reset the line width.
			if (c == '\n') {
				sb.append(c);
				currentSpace = 0;
				isBreak = false;
				continue;
			}
			float charWidth = paint.measureText(String.valueOf(c));
			// 幅を超える文字は次の行へ、ちょうど収まった場合はその文字の後で改行する
			if (isBreak || (currentSpace > 0 && currentSpace + charWidth > width)) {
				sb.append('\n');
				currentSpace = 0;
			}
			sb.append(c);
			currentSpace += charWidth;
			isBreak = currentSpace == width;
		}
		return sb.toString();
	}
}
