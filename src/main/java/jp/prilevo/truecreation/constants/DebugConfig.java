package jp.prilevo.truecreation.constants;

/**
 * デバッグ設定。
 */
public class DebugConfig {

	/** パフォーマンス計測を行うか */
	public static final boolean isDebugPaform = false;
}
