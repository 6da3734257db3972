/*
 * Enumerations for event types, behavior types and attribute values read from screen definitions.
 * The attribute enums turn a string into a value with getEnum, and each getEnum goes through the
 * shared find helper.
 */
package jp.prilevo.truecreation.constants;

import android.view.Gravity;

/**
 * 列挙定数群。属性値の列挙は getEnum で大文字小文字を区別せずに変換し、該当が無ければ先頭の値を返す。
 */
public class EnumConst {

	/** イベント種別 */
	public enum EVENT_TYPE {
		/**
		 * EventManager keys its event map by these values; this enum has no getEnum, so the find
		 * fallback does not apply to it.
		 */
		viewdidload, viewwillappear, viewdidappear, viewwilldisappear, viewdiddisappear,
		didbecomeactive, touchdown, touchup, changed, more, timer, willloadurl, reader
	}

	/** ビヘイビア種別 */
	public enum BEHAVIOR_TYPE {
		start_timer, stop_timer, start_loading, stop_loading, bind, change_text, update_time
	}

	/** 真偽値 */
	public enum TF {
		/**
		 * False is declared first, so an unknown or missing value falls back to False through
		 * find.
		 */
		False, True;

		public boolean getBoolean() {
			return this == True;
		}

		public static TF getEnum(String value) {
			return find(values(), value);
		}
	}

	/** 文字の太さ */
	public enum ATTRIBUTE_WEIGHT {
		/**
		 * normal is declared first and is therefore the fallback for an unknown weight.
		 */
		normal, bold;

		public static ATTRIBUTE_WEIGHT getEnum(String value) {
			return find(values(), value);
		}
	}

	/** 横方向の配置 */
	public enum ATTRIBUTE_ALIGN {
		/**
		 * Each constant carries its Android Gravity flag; left is the fallback for an unknown
		 * value.
		 */
		left(Gravity.LEFT), center(Gravity.CENTER_HORIZONTAL), right(Gravity.RIGHT);

		private final int gravity;

		ATTRIBUTE_ALIGN(int gravity) {
			this.gravity = gravity;
		}

		public int getGravity() {
			return gravity;
		}

		public static ATTRIBUTE_ALIGN getEnum(String value) {
			return find(values(), value);
		}
	}

	/** ラベルのデータ種別 */
	public enum ATTRIBUTE_TYPE {
		normal, time;

		public static ATTRIBUTE_TYPE getEnum(String value) {
			return find(values(), value);
		}
	}

	/** 時間表示モード */
	public enum ATTRIBUTE_MODE {
		/**
		 * normal is the fallback when the mode string matches no value.
		 */
		normal, remain, elapsed;

		public static ATTRIBUTE_MODE getEnum(String value) {
			return find(values(), value);
		}
	}

	/** マップのピンの色 */
	public enum ATTRIBUTE_PIN_COLOR {
		/**
		 * red is the fallback for an unknown pin color.
		 */
		red, green, purple;

		public static ATTRIBUTE_PIN_COLOR getEnum(String value) {
			return find(values(), value);
		}
	}

	/** 画像の状態 */
	public enum ATTRIBUTE_STATE {
		normal, selected;

		public static ATTRIBUTE_STATE getEnum(String value) {
			return find(values(), value);
		}
	}

	/** アセットの品質 */
	public enum ASSET_QUALITY {
		ANDROID
	}

	/** 幅・高さの特殊値 */
	public enum ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT {
		/**
		 * Negative codes: max is -1 and auto is -2; NavBarView and RootLayoutView pass max's value
		 * to setWidth and setHeight.
		 */
		max(-1), auto(-2);

		private final int value;

		ATTRIBUTE_COMOPNENT_WIDTH_HEIGHT(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * 名前が大文字小文字を問わず一致する値、無ければ先頭の値を返す。
	 */
	private static <T extends Enum<T>> T find(T[] values, String name) {
		for (T v : values) {
			// equalsIgnoreCase is false for a null name, so null yields values[0]; e.g. "TRUE"
			// gives True and "yes" gives False.
			if (v.name().equalsIgnoreCase(name)) {
				return v;
			}
		}
		return values[0];
	}
}
