/*
 * Stores bind parameters by name and replaces ${name} placeholders in text with their values. The
 * constructor loads all persisted values from SharedPreferences into the in-memory map.
 * setBindParam always updates the map and also persists the value when its flag is true. The
 * static replace goes through the application's shared instance.
 */
package jp.prilevo.truecreation.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.constants.EnumConst;

/**
 * バインドパラメータ管理。persist が True のパラメータは SharedPreferences にも保存し、次回起動時に読み込む。
 */
public class BindParamManager {

	private static final String PREFERENCE_NAME = "bind_params";

	/**
	 * Group 1 is the name between the braces. A name cannot contain '}', and ${} looks up the
	 * empty name.
	 */
	private static final Pattern BIND_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}");

	private HashMap<String, String> params = new HashMap<String, String>();

	private SharedPreferences preferences;

	public BindParamManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
			// String.valueOf turns any stored type into text; setBindParam itself only ever stores
			// strings.
			params.put(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	public void setBindParam(String name, String value, String persist) {
		params.put(name, value);
		// persist is a text flag converted by TF.getEnum. apply writes in the background, while
		// the map is updated at once.
		if (EnumConst.TF.getEnum(persist).getBoolean()) {
			preferences.edit().putString(name, value).apply();
		}
	}

	/**
	 * ${name} をパラメータ値に置き換える。未設定の名前は空文字になる。
	 */
	public String replaceBindParams(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = BIND_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = params.get(m.group(1));
			// quoteReplacement makes $ and \ in values literal. Example: with user=Ann set, "Hi
			// ${user}${x}" becomes "Hi Ann".
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String replace(String text) {
		return AppApplication.getInstance().getBindParamManager().replaceBindParams(text);
	}
}
