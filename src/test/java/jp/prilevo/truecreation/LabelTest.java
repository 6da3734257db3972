/*
 * Checks how label components built from XML screens show their text, size, color, alignment,
 * typeface, time rules and line limits. It also checks the helpers behind them: rule matching and
 * time formatting, month and year differences, color parsing and number scaling. utc() pins the
 * default time zone to UTC before each test, and restore() puts it back, so formatted dates and
 * the instants made by at() come out the same on any machine. show() writes a body of labels with
 * ids l0, l1, …, and l(i) fetches them from the shown fragment.
 */
package jp.prilevo.truecreation;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import jp.prilevo.truecreation.activity.AppFragment;
import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.cache.TerminalInfoCache;
import jp.prilevo.truecreation.contents.customview.LabelView;
import jp.prilevo.truecreation.datacontainer.contents.*;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.utility.ColorUtil;
import jp.prilevo.truecreation.utility.DateUtil;
import jp.prilevo.truecreation.utility.FileUtil;

/** Labels: attributes, bind parameters, time rules, lines and wrapping, fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTest {
	/**
	 * Qualifiers for a 360dp by 640dp xhdpi screen; the tests that use them expect points to be
	 * scaled by 2.25 (100 becomes 225, size 16 becomes 36).
	 */
	static final String XHDPI = "w360dp-h640dp-xhdpi";
	/**
	 * Fifty characters with no spaces, too long for one line at width 100, so it forces wrapping
	 * or ellipsis.
	 */
	static final String A50 = "a".repeat(50);
	/**
	 * Both prefixes end in a space so more attributes can follow; every label built from H or T is
	 * 40 high, and T also makes it a time label.
	 */
	static final String H = "height=\"40\" ", T = H + "type=\"time\" ";
	AppFragment f;
	/**
	 * Captured when the test instance is created, before utc() runs, so restore() gets back the
	 * zone that was in effect before the test.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/** Parses a body of labels with ids l0, l1, ... */
	void show(String... labels) {
		// show() only opens each label tag, so every argument must close its own tag, with "/>" or
		// with "…</label>".
		String body = "";
		for (int i = 0; i < labels.length; i++) {
			// Labels are stacked 40 apart (l0 at y 0, l1 at y 40, …), matching the height of 40
			// that most tests give them.
			body += "<label id=\"l" + i + "\" x=\"0\" y=\"" + 40 * i + "\" width=\"100\" " + labels[i];
		}
		f = TestSupport.showXml("<screen><body>" + body + "</body></screen>");
	}

	LabelView l(int i) {
		return (LabelView) f.getComponent("l" + i);
	}

	/**
	 * Epoch milliseconds of a wall-clock time read as UTC; for example at(2020, 1, 1, 0, 0, 0) is
	 * 1577836800000.
	 */
	static long at(int y, int mo, int d, int h, int mi, int s) {
		return LocalDateTime.of(y, mo, d, h, mi, s).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	@Test
	@Config(qualifiers = XHDPI)
	public void labelOnScreen() throws Exception {
		// Copies a monospaced font to the path FileUtil gives for "mono.ttf", so that
		// font="mono.ttf" on l3 can load it.
		File font = new File(FileUtil.getFontPath("mono.ttf"));
		font.getParentFile().mkdirs();
		Files.copy(ClassLoader.getSystemResourceAsStream("fonts/CutiveMono.ttf"), font.toPath());
		// Bound before parsing, so ${name} resolves both in l0's value attribute and in l1's
		// element text.
		AppApplication.getInstance().getBindParamManager().setBindParam("name", "Ann", "False");
		show(H + "size=\"16\" color=\"#11223380\" align=\"right\" weight=\"bold\" value=\"Hi ${name}\"/>",
				"height=\"40\">Body ${name}</label>",
				T + "value=\"1700000000\"><lt value=\"0\" format=\"x\"/><ge value=\"1000\" format=\"yyyy/MM\"/></label>",
				H + "font=\"mono.ttf\" value=\"x\"/>",
				H + "font=\"serif\" size=\"big\" value=\"x\"/>");
		assertEquals("Hi Ann", l(0).getText().toString());
		// Size 16 scaled by 2.25 gives 36.
		assertEquals(36f, l(0).getTextSize(), 0);
		// "#11223380" is read as RRGGBBAA: the trailing 80 becomes the alpha byte, giving
		// 0x80112233.
		assertEquals(0x80112233, l(0).getCurrentTextColor());
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, l(0).getGravity());
		assertTrue(l(0).getTypeface().isBold());
		assertEquals("Body Ann", l(1).getText().toString());
		// 1700000000 seconds is 2023-11-14 in UTC. The value is at least 1000, so the ge rule's
		// "yyyy/MM" format applies, while lt 0 does not match.
		assertEquals("2023/11", l(2).getText().toString());
		// the font file is monospaced, the default font is not
		assertEquals(l(3).getPaint().measureText("W"), l(3).getPaint().measureText("i"), 0);
		assertNotEquals(l(4).getPaint().measureText("W"), l(4).getPaint().measureText("i"), 0);
		assertSame(Typeface.create("serif", Typeface.NORMAL), l(4).getTypeface());
		// l1 sets no size, so its size is the scaled default.
		assertEquals(l(1).getTextSize(), l(4).getTextSize(), 0); // a bad size is the scaled default
	}

	@Test
	public void timeModesAndFallbacks() {
		// Time values are in seconds, so the current time is taken in seconds too.
		long now = System.currentTimeMillis() / 1000;
		// In remain mode the value is 3 days, 5 hours and 30 seconds ahead, which is more than
		// 86400 seconds, so the gt rule applies. D is whole days (3), h is hours within the day
		// (5) and i is minutes within the hour (0), giving "3日5時間0分". The 30-second margin keeps
		// the result stable while the test runs.
		show(T + "mode=\"remain\" value=\"" + (now + 3 * 86400 + 5 * 3600 + 30)
						+ "\"><lt value=\"0\" format=\"x\"/><gt value=\"86400\" format=\"D日h時間i分\"/></label>",
				T + "mode=\"elapsed\" value=\"" + (now - 7230) + "\"><ge value=\"60\" format=\"H/I\"/></label>",
				T + "value=\"1700000000\"><eq value=\"1\" format=\"yyyy\"/></label>",
				T + "value=\"1700000000\"><ge value=\"0\" format=\"Q\"/></label>",
				T + "value=\"soon\"><ge value=\"0\" format=\"yyyy\"/></label>",
				T.trim() + ">1700000000<ge value=\"0\" format=\"yyyy\"/></label>");
		assertEquals("3日5時間0分", l(0).getText().toString());
		assertEquals("2/120", l(1).getText().toString());
		// The only rule, eq 1, does not match, so the raw value is shown.
		assertEquals("1700000000", l(2).getText().toString());
		// A matching rule with format "Q" gives empty text.
		assertEquals("", l(3).getText().toString());
		// A value that is not a number is shown as it is.
		assertEquals("soon", l(4).getText().toString());
		// element text with rules
		assertEquals("2023", l(5).getText().toString());
	}

	@Test
	public void comparisonRules() {
		// matches for the targets 4, 5, 6 against the value 5
		DateFormatRule[] rules = { new DateFormatRuleEq(), new DateFormatRuleNe(), new DateFormatRuleGt(),
				new DateFormatRuleGe(), new DateFormatRuleLt(), new DateFormatRuleLe() };
		// One string per rule, in the same order as rules, holding a digit for each target 4, 5
		// and 6. For example Ge gives "011" because 4 < 5. The assertion then expects "00" for the
		// two checks that never match.
		String[] expected = { "010", "101", "001", "011", "100", "110" };
		for (int i = 0; i < rules.length; i++) {
			DateFormatRule r = rules[i];
			r.setAttribute("value", "5");
			String got = "";
			for (long t = 4; t <= 6; t++) {
				got += r.isMatchRule(t) ? 1 : 0;
			}
			// an Integer target or an empty value never matches
			got += r.isMatchRule(5) ? 1 : 0;
			// With the value cleared, even the target 5L must not match.
			r.setAttribute("value", "");
			assertEquals("rule " + i, expected[i] + "00", got + (r.isMatchRule(5L) ? 1 : 0));
		}
	}

	@Test
	public void timeFormat() {
		DateFormatRule rule = new DateFormatRuleGe();
		rule.setAttribute("format", "Y m d h i s M D H I S");
		assertEquals("1 2 2 4 5 6 14 427 10252 615125 36907506",
				rule.timeFormat(at(2020, 1, 1, 0, 0, 0), at(2021, 3, 3, 4, 5, 6)));
	}

	@Test
	public void calendarMonthsAndYears() {
		// A month only counts once the start's day and time of day are reached. Jan 31 to Feb 28
		// is 0 and Jan 31 to Mar 1 is 1. One hour short of the 15th gives 0, and going backwards
		// gives -1.
		assertEquals(0, DateUtil.calcDiffMonth(at(2023, 1, 31, 0, 0, 0), at(2023, 2, 28, 0, 0, 0)));
		assertEquals(1, DateUtil.calcDiffMonth(at(2023, 1, 31, 0, 0, 0), at(2023, 3, 1, 0, 0, 0)));
		assertEquals(0, DateUtil.calcDiffMonth(at(2023, 1, 15, 10, 0, 0), at(2023, 2, 15, 9, 0, 0)));
		assertEquals(-1, DateUtil.calcDiffMonth(at(2023, 3, 1, 0, 0, 0), at(2023, 1, 31, 0, 0, 0)));
		// Years follow the same rule: from Feb 29, 2020 the year ends on Mar 1, 2021, not on Feb
		// 28.
		assertEquals(0, DateUtil.calcDiffYear(at(2020, 2, 29, 0, 0, 0), at(2021, 2, 28, 0, 0, 0)));
		assertEquals(1, DateUtil.calcDiffYear(at(2020, 2, 29, 0, 0, 0), at(2021, 3, 1, 0, 0, 0)));
	}

	@Test
	public void colors() {
		// Six hex digits get an opaque alpha, and an eighth pair of digits is moved into the alpha
		// byte.
		assertEquals(0xFF112233, ColorUtil.parseColor("#112233"));
		assertEquals(0x80112233, ColorUtil.parseColor("#11223380"));
		assertEquals(0x00FFFFFF, ColorUtil.parseColor("#FFFFFF00"));
		// A missing '#', a wrong digit count, a non-hex digit and null must each throw
		// IllegalArgumentException.
		for (String bad : new String[] { "112233", "#1122", "#1122334", "#GG2233", null }) {
			try {
				ColorUtil.parseColor(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		// "red" is not in hex form, so the second argument, "#000000", is used and gives opaque
		// black.
		assertEquals(0xFF000000, ContentParser.convertAttributeColor("red", "#000000"));
	}

	@Test
	@Config(qualifiers = XHDPI)
	public void numberRegulator() {
		TerminalInfoCache cache = TerminalInfoCache.getInstance();
		// 100 × 2.25 = 225, and 2 × 2.25 = 4.5, which rounds to 5. Numeric strings are scaled the
		// same way, other strings are returned as they are, and null gives null.
		assertEquals(225, cache.numberRegulator(100));
		assertEquals(5, cache.numberRegulator(2));
		assertEquals("225", cache.numberRegulator("100"));
		assertEquals("auto", cache.numberRegulator("auto"));
		assertNull(cache.numberRegulator(null));
	}

	@Test
	public void linesWrapAndEllipsis() {
		show("height=\"auto\" lines=\"3\" value=\"" + A50 + "\"/>",
				H + "value=\"" + A50 + "\"/>",
				H + "lines=\"1\" value=\"" + A50 + "\"/>",
				T + "value=\"1\"><ge value=\"0\" format=\"yyyy/MM/dd HH:mm:ss\"/></label>");
		// the displayed text breaks where the next character would pass the width of 100
		int perLine = (int) (100 / l(0).getPaint().measureText("a"));
		// Puts a newline after every perLine characters except at the very end, to build the text
		// the layout is expected to hold.
		String wrapped = A50.replaceAll("(.{" + perLine + "})(?=.)", "$1\n");
		assertEquals(wrapped, l(0).getLayout().getText().toString());
		// Only the layout holds the broken lines; the label's own text stays unbroken.
		assertEquals(A50, l(0).getText().toString());
		assertEquals(3, l(0).getMaxLines());
		assertNull(l(0).getEllipsize());
		// two lines fit in a height of 40
		assertEquals(2, l(1).getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, l(1).getEllipsize());
		// The explicit lines="1" takes precedence over the two lines that the height of 40 would
		// allow, and the full value is kept as the text.
		assertEquals(1, l(2).getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, l(2).getEllipsize());
		assertEquals(A50, l(2).getText().toString());
		// a time label counts the lines of its formatted text
		assertEquals(2, l(3).getMaxLines());
	}
}
