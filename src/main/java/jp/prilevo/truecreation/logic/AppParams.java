package jp.prilevo.truecreation.logic;

/**
 * タスクパラメータ基底クラス
 */
public class AppParams {
}
