/*
 * Builds and runs a screen described by downloaded XML on behalf of a fragment. onCreateView
 * either parses XML bytes passed in the arguments, or inflates a progress layout and starts a
 * LoadContentsTask whose success callback posts the parse to a Handler, puts the resulting
 * RootLayoutView into the content container and switches from the progress indicator to the
 * content. Parsing creates an EventManager; its event lists are then wired to touch, map-click,
 * editor and toggle listeners, WebViews and scroll views, and lifecycle calls and those listeners
 * feed event types back into it. Behaviors the fragment handles itself start and stop named timers
 * and named progress dialogs, kept in maps that onPause, onResume and dispose suspend, restart and
 * clear. onCreateView uses the fragment and activity stored by init.
 */
package jp.prilevo.truecreation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.prilevo.truecreation.R;
import jp.prilevo.truecreation.application.AppApplication;
import jp.prilevo.truecreation.beacon.BeaconSensing;
import jp.prilevo.truecreation.constants.DebugConfig;
import jp.prilevo.truecreation.constants.EnumConst;
import jp.prilevo.truecreation.contents.CallBackInfo;
import jp.prilevo.truecreation.contents.EventManager;
import jp.prilevo.truecreation.contents.behavior.IActivityResultReceiver;
import jp.prilevo.truecreation.contents.customview.ICustomView;
import jp.prilevo.truecreation.contents.customview.MapView;
import jp.prilevo.truecreation.contents.customview.RootLayoutView;
import jp.prilevo.truecreation.contents.customview.ScrollView;
import jp.prilevo.truecreation.contents.customview.WebView;
import jp.prilevo.truecreation.contents.event.AppEvent;
import jp.prilevo.truecreation.contents.event.MoreEvent;
import jp.prilevo.truecreation.contents.event.TimerEvent;
import jp.prilevo.truecreation.contents.event.WillLoadUrlEvent;
import jp.prilevo.truecreation.logic.AppResult;
import jp.prilevo.truecreation.logic.IAppCallback;
import jp.prilevo.truecreation.logic.Timer;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.task.LoadContentsTask;
import jp.prilevo.truecreation.task.param.LoadContentsParams;
import jp.prilevo.truecreation.task.result.LoadContentsResult;
import jp.prilevo.truecreation.utility.IViewProcessor;
import jp.prilevo.truecreation.utility.PaformanMeasure;
import jp.prilevo.truecreation.utility.RecursiveContext;
import jp.prilevo.truecreation.utility.StringUtil;
import jp.prilevo.truecreation.utility.ViewUtil;

/**
 * Acts both as the fragment-side delegate and as the IAppCallback handed to LoadContentsTask, so
 * download results arrive in successCallback and failureCallback here.
 */
public class FragmentDelegation implements IFragmentDelegation, IAppCallback {

	/** 処理名 - ダイアログ マップ. */
	private Map<String, ProgressDialog> progressDialogs;
	/** タイマー. */
	private Map<String, Timer> timers;
	/** コントロールマップ. */
	private SparseArray<ICustomView> componentMap = new SparseArray<ICustomView>();
	/** コントロール名マップ. */
	private HashMap<String, Integer> componentDictionary = new HashMap<String, Integer>();
	/** インテントリクエストID マップ. */
	private SparseArray<IActivityResultReceiver> activityResultReceiver = new SparseArray<IActivityResultReceiver>();
	/**
	 * コンポーネント内部ID一覧。
	 */
	private HashSet<Integer> componentInsideIdMap;
	/**
	 * イベントマネージャ。
	 */
	private EventManager eventManager;
	/**
	 * 実装クラス。
	 */
	private IFragmentDelegation fragment;
	/**
	 * アクティビティ。
	 */
	private FragmentActivity activity;
	/**
	 * ルートレイアウト。
	 */
	private RootLayoutView root;
	/**
	 * コンテンツ表示中か。
	 */
	private boolean mContentShown;
	/**
	 * 破棄済みのインスタンスか。
	 */
	private boolean isDisposed = false;

	/** ローディングインディケータ. */
	private View mProgressContainer;
	/** コンテンツ. */
	private View mContentContainer;
	/** データが存在しなかった場合コンテンツ. */
	private View mEmptyView;
	/** 画面描画後の処理. */
	private Runnable mShowContentRunnable = null;

	/**
	 * Must run before onCreateView, since the stored fragment and activity are used for beacon
	 * sensing, the parser, the task and every dialog.
	 */
	public void init(IFragmentDelegation fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, Bundle argument) {
		// イベントスケジューラークリア。
		AppApplication.getInstance().getEventScheduler().resetSchedule();
		// ビーコンセンシング
		BeaconSensing.initiator.tryToInitiate(fragment);

		Serializable xmlData = argument.getSerializable("SCREEN_XMLDATA");
		// Only a byte array counts; a missing key or any other Serializable falls through to the
		// network load. On this path fragmentRootView stays null, so onViewCreated skips
		// ensureContent.
		if(xmlData instanceof byte[]){
			return parseXmlData((byte[])xmlData);
		}
		//// 以下はxmlDataが無い場合のみ通る ////

		if (DebugConfig.isDebugPaform) {
			PaformanMeasure.getInstance().start((Fragment)fragment);
		}
		String contentsUrl = argument.getString("CONTENTS_URL");

		// データ取得・反映
		LoadContentsParams params = new LoadContentsParams();
		params.setUrl(contentsUrl);

		// This delegation is passed as the callback, so the task's outcome reaches successCallback
		// or failureCallback.
		LoadContentsTask task = new LoadContentsTask(activity, this);
		task.execute(params);

		// Kept in a field because ensureContent later searches it for progress_container and
		// content_container; attachToRoot is false because the returned view is attached by the
		// fragment itself.
		fragmentRootView = inflater.inflate(R.layout.fragment_progress, container, false);

		return fragmentRootView;
	}

	@Override
	public void successCallback(final AppResult result) {
		// Other AppResult types are ignored.
		if (result instanceof LoadContentsResult) {
			final LoadContentsResult loadContentsResult = (LoadContentsResult) result;

			// アプリ画面レイアウトロード
			mShowContentRunnable = new Runnable() {

				@Override
				public void run() {
					// フラグメントが終了していたら処理を中断(通信が長引いてフラグメント終了しているパターン)
					if(isDisposed){
						// dispose sets this flag and nulls activity and fragment, so a runnable
						// posted while the download was still running must stop here.
						return;
					}

					// xml画面構築
					root = (RootLayoutView)parseXmlData(loadContentsResult.getXmlData());
					// パース失敗時はエラーダイアログ表示済みのため中断
					if(root == null){
						// Null comes back either after a parse failure, when the exit dialog is
						// already showing, or when the result carried no XML and no root existed
						// yet.
						return;
					}

					// Both calls resolve the containers through ensureContent, which throws unless
					// the progress layout from onCreateView was inflated.
					setContentView(root);
					setContentShown(true);

					// The listener removes itself before acting, so only the first pre-draw pass
					// calls setContentShown(true); returning true lets that draw go ahead.
					final ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
					viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						// このメソッドは、ツリー内のビューが描かれるたびに呼び出されます。
						@Override
						public boolean onPreDraw() {
							// 一度だけ実行したいため、一旦リスナーを解除
							viewTreeObserver.removeOnPreDrawListener(this);

							// 画面表示
							setContentShown(true);

							// ツリーの描画をキャンセルしたくない場合は、true を返してください。
							// キャンセルする場合は false を返します。
							return true;
						}
					});
				}
			};

			// The Handler binds to the looper of the calling thread. Parsing and the view changes
			// therefore run there as a later message, not inside this callback.
			// XMLパース処理
			new Handler().post(mShowContentRunnable);
		}
	}

	@Override
	public void failureCallback(final AppResult result) {
		// Null results are dropped silently; otherwise the throwable is logged and a dialog offers
		// a retry.
		if(result == null){
			return;
		}

		Log.e(getClass().getSimpleName(), "例外情報を取得しました。アプリを終了します。", result.getTh());

		// エラー表示後、コンテンツ取得をリトライ
		ViewUtil.showSimpleDialog(activity, "HTTP通信に失敗しました。リトライします。",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cast assumes the failure came from LoadContentsTask. The same URL is
						// fetched again with this delegation as callback, so each further failure
						// shows this dialog again until a fetch succeeds.
						String url = ((LoadContentsResult)result).getUrl();

						// データ取得・反映
						LoadContentsParams params = new LoadContentsParams();
						params.setUrl(url);

						LoadContentsTask task = new LoadContentsTask(activity, FragmentDelegation.this);
						task.execute(params);
					}
				});
	}

	/**
	 * コンテンツ用のビューを画面に設定します。
	 *
	 * @param view
	 */
	public void setContentView(View view) {
		// Containers are resolved before the null check on the view, so this throws
		// IllegalStateException first when fragmentRootView was never inflated.
		ensureContent();
		if (view == null) {
			throw new IllegalArgumentException("Content view can't be null");
		}
		if (!(mContentContainer instanceof ViewGroup)) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		final ViewGroup cv = (ViewGroup) mContentContainer;
		// 初回のみ加算
		if(root == null){
			// With no root yet the view is simply appended to the content container.
			cv.addView(view);
		}else{
			//２回目以降はrootと差し替え
			int replaceIndex = cv.indexOfChild(root);
			// indexOfChild gives -1 when root is not a child of the container, and addView with
			// index -1 appends at the end.
			cv.removeView(root);
			cv.addView(view, replaceIndex);
		}

		// The cast requires a RootLayoutView; the view has already been added by the time it runs.
		this.root = (RootLayoutView)view;
	}

	/**
	 * Set only on the network path of onCreateView; it is the view ensureContent searches for the
	 * two containers.
	 */
	private View fragmentRootView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Resolving the containers right after creation puts the progress indicator on screen
		// while the download is running.
		if (fragmentRootView != null) {
			ensureContent();
		}
	}

	@Override
	public void onDestroyView() {

		// Tear down the 'content shown' state, so next time we display
		// the content view we display the progress bar again.
		mContentShown = false;
		// Clearing the cached containers makes ensureContent look them up again in the next
		// created view.
		mEmptyView = null;
		mContentContainer = null;
		mProgressContainer = null;
	}

	/**
	 * Control whether the content is being displayed. While it is not shown,
	 * an indeterminant progress indicator will be shown instead.
	 *
	 * @param shown
	 *            If true, the content view is shown; if false, the progress
	 *            indicator.
	 */
	public void setContentShown(boolean shown) {
		// Animated by default; ensureContent uses the non-animated form for the initial progress
		// state.
		setContentShown(shown, true);
	}

	/**
	 * Control whether the content is being displayed. While it is not shown,
	 * an indeterminant progress indicator will be shown instead.
	 *
	 * @param shown
	 *            If true, the content view is shown; if false, the progress
	 *            indicator.
	 * @param animate
	 *            If true, an animation will be used to transition to the new
	 *            state.
	 */
	private void setContentShown(boolean shown, boolean animate) {
		ensureContent();
		// Returns early when already in the requested state, so repeated calls neither restart the
		// fades nor change visibility.
		if (mContentShown == shown) {
			return;
		}
		mContentShown = shown;
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				mContentContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			} else {
				// Without animation, any running fade is cleared so the containers switch at once.
				mProgressContainer.clearAnimation();
				mContentContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				mContentContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
				mContentContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			mContentContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Resolves the progress and content containers from the fragment root view.
	 */
	private void ensureContent() {
		// Both containers are cached after the first successful lookup; onDestroyView clears them
		// so the next call searches again.
		if (mContentContainer != null && mProgressContainer != null) {
			return;
		}
		View root = fragmentRootView;
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		// A layout lacking either id throws RuntimeException here.
		mProgressContainer = root.findViewById(R.id.progress_container);
		if (mProgressContainer == null) {
			throw new RuntimeException(
					"Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
		}
		mContentContainer = root.findViewById(R.id.content_container);
		if (mContentContainer == null) {
			throw new RuntimeException(
					"Your content must have a ViewGroup whose id attribute is 'R.id.content_container'");
		}

		// The empty view is optional and is hidden whenever it exists.
		mEmptyView = root.findViewById(android.R.id.empty);
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.GONE);
		}
		// Forced to true so the following setContentShown(false, false) is not skipped by its
		// equality check and really switches to the progress indicator.
		mContentShown = true;

		// When a root already exists the containers keep their current visibility and the progress
		// indicator is not brought back.
		if(this.root != null) return;

		// Show the indeterminate progress bar.
		setContentShown(false, false);
	}

	/**
	 * xmlをRootLayoutViewに変換
	 */
	private View parseXmlData(byte[] xmlData){
		// Timing splits are recorded only when the debug flag is set.
		if (DebugConfig.isDebugPaform) {
			PaformanMeasure.getInstance().split((Fragment) fragment, PaformanMeasure.SPLIT.TRANSMISSION);
		}
		// A null array skips parsing and viewdidload and returns the current root.
		if (xmlData != null) {
			try {
				// The parsed root is stored in the field before any event wiring, because
				// setupWebView and setEventListener search for their targets from root.
				ContentParser parser = new ContentParser(getActivity(), fragment, xmlData);

				root = (RootLayoutView)parser.parse();
				// Event wiring happens only for a non-null root; a null parse result leaves
				// eventManager as it was, and viewdidload is still triggered on it below.
				if (root != null) {
					// ContentParserはイベント定義だけ行い、イベントの実行（＝登録）はEventManagerが行う。
					eventManager = new EventManager(fragment,parser.getEventMap());
					// Kept so getComponentInsideIdMap can return the parser's id set after the
					// parser is disposed.
					setComponentInsideIdMap(parser.getComponentInsideIdMap());
					// WebViewイベントを設定する。
					setupWebView();
					// Both read the EventManager created just above, so they must follow its
					// construction.
					setEventListener();
				}
				// Xmlパース完了時間計測
				if (DebugConfig.isDebugPaform) {
					PaformanMeasure.getInstance().split(
							(Fragment) fragment,
							PaformanMeasure.SPLIT.PARSE,
							String.format("%dviews", parser.getTotalViews()));
				}
				// パーサーは使用後に廃棄する
				parser.dispose();
			} catch (Throwable th) {
				// Any Throwable, errors included, ends the screen: the dialog's button finishes
				// the activity.
				Log.e(getClass().getSimpleName(), "パース処理中に予期しない例外を捕捉", th);
				// パース処理中に例外が発生した場合は画面描画を中断する。
				ViewUtil.showSimpleDialog(activity, "ページの読み込みに失敗しました。アプリケーションを終了します。",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// アプリ終了
								activity.finish();
							}
						});
				// On a parse error, viewdidload is not triggered and null goes back to the caller, which
				// then stops without showing a screen.
				return null;
			}

			// ビュー読み込み完了イベント実行
			trigger(EnumConst.EVENT_TYPE.viewdidload);
		}
		// Returns the field, so a null xmlData yields whatever root was built earlier, or null if
		// none was.
		return root;
	}

	@Override
	public void onResume() {
		// Restarts each timer that onPause cancelled.
		resumeTimers();
	};

	@Override
	public void onPause() {
		// Timers are cancelled but kept in the map, so onResume can restart them under the same
		// names.
		suspendTimers();
		trigger(EnumConst.EVENT_TYPE.viewwilldisappear);
	}

	@Override
	public void onStop() {
		// onStop fires only viewdiddisappear; the appear events come from the executeView methods
		// and onHiddenChanged.
		trigger(EnumConst.EVENT_TYPE.viewdiddisappear);
	}

	@Override
	public void executeViewwillappearEvent() {
		trigger(EnumConst.EVENT_TYPE.viewwillappear);
	}

	@Override
	public void executeViewdidappearEvent() {
		trigger(EnumConst.EVENT_TYPE.viewdidappear);
	}

	@Override
	public void executeViewwilldisappearEvent() {
		trigger(EnumConst.EVENT_TYPE.viewwilldisappear);
	}

	@Override
	public void executeViewdiddisappearEvent() {
		trigger(EnumConst.EVENT_TYPE.viewdiddisappear);
	}

	@Override
	public void executeDidbecomeactiveEvent() {
		trigger(EnumConst.EVENT_TYPE.didbecomeactive);
	}

	@Override
	public void endDrawView() {
	}

	/**
	 * viewdidload is triggered from parseXmlData instead, once a parse finishes without an
	 * exception.
	 */
	@Override
	@Deprecated
	public void executeViewdidloadEvent() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// dispose nulls the receiver array, so results arriving after disposal are dropped.
		if(activityResultReceiver == null){
			return;
		}

		// Request codes come from registerActivityResultReceiver; codes with no receiver are
		// ignored.
		IActivityResultReceiver receiver = activityResultReceiver.get(requestCode);
		if(receiver != null){
			// 二度呼ばれないようにする
			activityResultReceiver.remove(requestCode);
			receiver.onActivityResult(resultCode, data);
		}
	}

	/**
	 * Draws a random request code in 0..65535 not yet used by a receiver and stores the receiver
	 * under it, so onActivityResult can route the result back.
	 */
	@Override
	public int registerActivityResultReceiver(IActivityResultReceiver receiver){
		if(activityResultReceiver == null){
			activityResultReceiver = new SparseArray<IActivityResultReceiver>();
		}

		// 0～最大のリトライ回数分生成できなければエラー
		final int MAX_RETRY = 100000;
		final int MAX_ID = 0xFFFF;
		Integer executionId = null;
		for(int i = 0; i < MAX_RETRY ; i++){
			// Masking the UUID hash with 0xFFFF keeps the code within 16 bits; for example a hash
			// of 0x12345678 gives 0x5678, which is 22136.
			executionId = UUID.randomUUID().hashCode() & MAX_ID;
			// Stops at the first code that has no registered receiver.
			if(activityResultReceiver.get(executionId) == null){
				break;
			}
		}

		if(executionId == null){
			Log.e(getClass().getSimpleName(), "インテントリクエストID生成のリトライ限度に達しました。");
			throw new RuntimeException();
		}
		activityResultReceiver.put(executionId, receiver);

		return executionId;
	}

	/**
	 * 各ビューにイベントを設定します。
	 */
	@Override
	public void setEventListener() {
		// Nothing is wired when the parse produced no EventManager or the manager holds no events.
		if (eventManager == null || eventManager.hasEvent() == false) {
			return;
		}

		/*
		 * 画面にタッチ系リスナーをセットする。
		 */
		List<AppEvent> touchdownEvent = eventManager.getEventList(EnumConst.EVENT_TYPE.touchdown);
		if (touchdownEvent != null && !touchdownEvent.isEmpty()) {
			for (AppEvent event : touchdownEvent) {
				if (event.getBehaviors() == null || event.getBehaviors().isEmpty()) {
					continue;
				}
				// Only the first behavior's parent view is used as the listener target for the
				// event.
				ICustomView target = event.getBehaviors().get(0)
						.getParentView();
				if (target != null) {
					// MapViewはマップクリックで検知する。
					if (target instanceof MapView) {
						((MapView)target).setOnMapClickListener(
								createOnMapClickListener(EnumConst.EVENT_TYPE.touchdown,
										((View)target).getId()));
					} else {
						// 全Viewにtouchdownをセットする。
						((View)target).setOnTouchListener(createOnTouchListener(((View)target).getId()));
					}
				}
			}
		}

		// For ordinary views the listener built here matches the touchdown one, because
		// createOnTouchListener dispatches both ACTION_DOWN and ACTION_UP for the id.
		List<AppEvent> touchupEvent = eventManager.getEventList(EnumConst.EVENT_TYPE.touchup);
		if (touchupEvent != null && !touchupEvent.isEmpty()) {
			for (AppEvent event : touchupEvent) {
				if (event.getBehaviors() == null || event.getBehaviors().isEmpty()) {
					continue;
				}

				ICustomView target = event.getBehaviors().get(0).getParentView();
				if (target != null) {
					// MapViewはマップクリックで検知する。
					if (target instanceof MapView) {
						((MapView)target).setOnMapClickListener(
								createOnMapClickListener(EnumConst.EVENT_TYPE.touchup,
										((View)target).getId()));
					} else {
						// 全Viewにtouchupをセットする。
						((View)target).setOnTouchListener(createOnTouchListener(((View)target).getId()));
					}
				}
			}

		}

		// テキスト変更・選択されたイベント・ＯＮオフイベント処理用
		List<AppEvent> changed = eventManager.getEventList(EnumConst.EVENT_TYPE.changed);
		if (changed != null && !changed.isEmpty()) {
			for (AppEvent event : changed) {
				if (event.getBehaviors() == null || event.getBehaviors().isEmpty()) {
					continue;
				}
				ICustomView target = event.getBehaviors().get(0)
						.getParentView();
				if (target != null) {
					// ToggleButton is tested before TextView because ToggleButton is itself a
					// TextView subclass; with the checks swapped, toggles would get the editor
					// listener.
					if (target instanceof ToggleButton) {
						// onOffイベント用
						((ToggleButton) target)
								.setOnCheckedChangeListener(createOnCheckedChangeListener(((View)target).getId()));
					} else if (target instanceof TextView) {
							// Captured as final so the anonymous listener can pass the view's id
							// to executeBehavior when the keyboard action fires.
							final int insideId = ((View)target).getId();
							((TextView) target)
							.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								// テキスト変更イベント
								// キーボードの完了を検知する
								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									// Search and Done IME actions, or a hardware Enter key-down,
									// count as completion; pressing Enter produces a key event
									// with ACTION_DOWN and KEYCODE_ENTER and passes.
									if (actionId == EditorInfo.IME_ACTION_SEARCH
											|| actionId == EditorInfo.IME_ACTION_DONE
											|| (event != null
											&& event.getAction() == KeyEvent.ACTION_DOWN
											&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
										// Shift+Enter is excluded; IME actions that arrive without
										// a key event pass.
										if (event == null || !event.isShiftPressed()) {

											// 完了時動作記述
											executeBehavior(
													EnumConst.EVENT_TYPE.changed, insideId);
										}
									}
									// Return true if you have consumed the action, else false.
									return false;
								}
							});
					}
				}
			}
		}

		/*
		 * テーブルスクロール時、追加実行用リスナーをセットする。
		 */
		final List<AppEvent> moreEvents = eventManager.getEventList(EnumConst.EVENT_TYPE.more);
		// This is the last step, so returning here skips only the scroll-view pass.
		if (moreEvents == null) {
			// 対象の定義がない。
			return;
		}

		// Walks every component under root and enables paging on each ScrollView whose base id
		// equals a MoreEvent's scroll attribute; returning true continues the walk.
		ViewUtil.componentProcess(root, new IViewProcessor<ICustomView>(){
			@Override
			public boolean process(ICustomView view, RecursiveContext context) {
				if(view instanceof ScrollView){
					for(AppEvent e : moreEvents){
						if(e instanceof MoreEvent){
	    					MoreEvent more = (MoreEvent)e;
		    				if(more.scroll != null &&
		    						more.scroll.equals(((ScrollView)view).getBaseInfo().getId())){
		    					((ScrollView)view).setEnableMore(true);
		    				}
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * @return componentInsideIdMap を戻します。
	 */
	@Override
	public HashSet<Integer> getComponentInsideIdMap() {
		return componentInsideIdMap;
	}

	/**
	 * @param componentInsideIdMap
	 *            を componentInsideIdMap に設定します。
	 */
	@Override
	public void setComponentInsideIdMap(HashSet<Integer> componentInsideIdMap) {
		this.componentInsideIdMap = componentInsideIdMap;
	}

	@Override
	public HashMap<EnumConst.EVENT_TYPE, List<AppEvent>> getEventMap() {
		// Needs a parsed screen: eventManager is null before parseXmlData builds it and after
		// dispose.
		return getEventManager().getEventMap();
	}

	@Override
	public void trigger(EnumConst.EVENT_TYPE eventType) {
		// Before a parse and after dispose there is no manager, so lifecycle events are dropped.
		if (eventManager == null) {
			return;
		}
		eventManager.trigger(eventType);
	}

	@Override
	public void endBehavior(EnumConst.EVENT_TYPE eventType,
			EnumConst.BEHAVIOR_TYPE currentBehavior, CallBackInfo callBackInfo) {
		// Hands over to the private overload, which lets the fragment consume timer and loading
		// behaviors before the event manager continues the event.
		executeBehavior(eventType, currentBehavior, callBackInfo);
	}

	/**
	 * Handles the timer and loading behaviors here and returns false for any other, so
	 * executeBehavior passes those on to the event manager.
	 */
	@Override
	public boolean executeBehaviorByFragment(EnumConst.BEHAVIOR_TYPE behaviorType, CallBackInfo callBackInfo) {
		if(isDisposed){
			return false;
		}

		// ビヘイビア実行処理
		boolean isConsumed = true;
		if (EnumConst.BEHAVIOR_TYPE.start_timer.equals(behaviorType)) {
			// タイマー開始イベント処理
			long sec = StringUtil.parseLong(callBackInfo.arguments.interval);
			// interval属性が解析できない場合(StringUtil.INVALID)はタイマーを開始しない
			if (sec != StringUtil.INVALID) {
				// The interval is read in seconds; startTimer converts it to milliseconds.
				startTimer(callBackInfo.timer, sec);
			}
		} else if (EnumConst.BEHAVIOR_TYPE.stop_timer.equals(behaviorType)) {
			// タイマー停止イベント処理
			stopTimer(callBackInfo.timer);
		} else if (EnumConst.BEHAVIOR_TYPE.start_loading.equals(behaviorType)) {
			// Each dialog id gets its own spinner, so dialogs with different ids can be open at
			// once.
			startLoading(callBackInfo.arguments.loadingDialogId);
		} else if (EnumConst.BEHAVIOR_TYPE.stop_loading.equals(behaviorType)) {
			stopLoading(callBackInfo.arguments.loadingDialogId);
		} else {
			// 上記にあてはまらなかったら未消化
			isConsumed = false;
		}

		return isConsumed;
	}

	/**
	 * 指定されたビヘイビアを実行する。Fragmentで処理されなければイベントマネージャーのトリガーを実行する。
	 */
	private void executeBehavior(EnumConst.EVENT_TYPE eventType, EnumConst.BEHAVIOR_TYPE currentBehavior, CallBackInfo callBackInfo) {
		// Checked first because dispose nulls fragment and eventManager, which the calls below
		// dereference.
		if (isDisposed) {
			return;
		}

		// Exceptions from the fragment or the manager are logged and not rethrown to the caller.
		try {
			// Fragmentでの実行確認
			if (!fragment.executeBehaviorByFragment(currentBehavior, callBackInfo)) {
				// Fragmentで処理されなかった場合はイベントマネージャー経由で実行
				getEventManager().trigger(eventType, callBackInfo);
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "ビヘイビア実行処理にて例外が発生しました。", e);
		}
	}

	/**
	 * イベント処理にて指定したタイマーを開始する。
	 */
	private void startTimer(String timerName, long intervalSeconds) {
		// タイマー定義の存在チェック
		boolean isExist = false;
		// A timer is started only if the parsed screen declared a TimerEvent with this timer name.
		for (AppEvent e : eventManager.getEventList(EnumConst.EVENT_TYPE.timer)) {
			if (!(e instanceof TimerEvent)) {
				continue;
			}

			if (StringUtil.nullProofEquals(((TimerEvent) e).timer, timerName)) {
				isExist = true;
				break;
			}
		}

		// 定義がなければ登録しない
		if (!isExist) {
			return;
		}

		// タイマーをリストアップ
		if (timers == null) {
			timers = new LinkedHashMap<String, Timer>();
		}

		// An existing timer is reused with its original interval, so the interval matters only on
		// first creation: start_timer with interval 5 creates a 5000 ms timer, and a later start
		// with 10 restarts that same 5000 ms timer.
		Timer timer = timers.get(timerName);

		// タイマー未生成
		if (timer == null) {
			timer = new Timer(timerName, intervalSeconds * 1000,
					fragment);
			timers.put(timerName, timer);
		}

		// タイマー開始
		timer.restart();
	}

	/**
	 * イベント処理にて指定したタイマーを停止する。
	 */
	private void stopTimer(String timerName) {
		// Stopping a name that was never started, or was already stopped, does nothing.
		if (timers == null) {
			return;
		}

		// 対象のタイマーを検索
		Timer targetTimer = timers.get(timerName);
		if (targetTimer == null) {
			return;
		}

		// タイマー終了
		targetTimer.cancel();

		// タイマー終了処理
		targetTimer.dispose();

		// マップからも除去
		timers.remove(timerName);
	}

	/**
	 * 指定した処理名に関連付けられたプログレスダイアログを開始する
	 *
	 * @param processName
	 */
	private void startLoading(String processName) {
		// The map is created lazily; starting an id whose dialog is still open is ignored, so each
		// id has at most one dialog.
		if (progressDialogs == null) {
			progressDialogs = new LinkedHashMap<String, ProgressDialog>();
		} else if (progressDialogs.containsKey(processName)) {
			return;
		}

		// ダイアログ生成
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("処理中です...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key does not close it; stop_loading with the same id or
		// dispose dismisses it.
		dialog.setCancelable(false);
		dialog.show();

		progressDialogs.put(processName, dialog);
	}

	/**
	 * 指定された処理名に関連付いたプログレスダイアログを中止する
	 *
	 * @param processName
	 */
	private void stopLoading(String processName) {
		// Ids without an open dialog are ignored.
		if (progressDialogs == null || !progressDialogs.containsKey(processName)) {
			return;
		}

		// The finally removes the entry even if dismiss throws, so the same id can be started
		// again.
		try {
			progressDialogs.get(processName).dismiss();
		} finally {
			progressDialogs.remove(processName);
		}
	}

	/**
	 * 復帰時にタイマーを再開する
	 */
	private void resumeTimers() {
		if (timers == null) {
			return;
		}
		// LinkedHashMap keeps insertion order, so timers restart in the order they were first
		// created.
		for (Map.Entry<String, Timer> e : timers.entrySet()) {
			e.getValue().restart();
		}
	}

	/**
	 * 停止時にタイマーを中止する
	 */
	private void suspendTimers() {
		if (timers == null) {
			return;
		}
		for (Map.Entry<String, Timer> e : timers.entrySet()) {
			e.getValue().cancel();
		}
	}

	/**
	 * WebViewと関連するイベント処理をセット。
	 */
	private void setupWebView(){
		// Depends on the manager and root from the current parse.
		if(eventManager == null){
			return;
		}
		List<AppEvent> willloadUrlEvent = eventManager.getEventList(EnumConst.EVENT_TYPE.willloadurl);
		if (willloadUrlEvent == null || willloadUrlEvent.size() < 1) {
			return;
		}

		for (AppEvent e : willloadUrlEvent) {
			if (e instanceof WillLoadUrlEvent) {
				WillLoadUrlEvent will = (WillLoadUrlEvent) e;
				// Looks up the view named by the event's webview attribute under root; events
				// naming a missing or non-WebView target are skipped.
				View target = ViewUtil.getTargetView(root, will.getWebview());
				if (target == null || !(target instanceof WebView)) {
					continue;
				}

				((WebView) target).addWillLoadUrlEvent(will, fragment);
			}
		}
	}

	/**
	 * タッチイベントのリスナーを生成する。
	 */
	private View.OnTouchListener createOnTouchListener(final Integer id) {
		// The captured id, not the touched view, selects which behaviors the manager runs.
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View target, MotionEvent me) {
				// Walks up through ICustomView parents; if the view or any such ancestor has alpha
				// 0, the touch returns false and is not consumed. The walk ends at the first view
				// that is not an ICustomView.
				while (target != null) {
					// 親を辿って透明なビューがある場合、タッチイベントを実行しません。
					if (ViewHelper.getAlpha(target) == 0) {
						return false;
					}
					if (!(target instanceof ICustomView)) {
						break;
					}
					// 親へ遡る。
					target = (View) ((ICustomView) target).getParentView();
				}

				// タッチアクションで制御
				switch (me.getAction()) {

				// タッチダウン時イベント
				case MotionEvent.ACTION_DOWN:

					// タッチダウン時動作記述
					executeBehavior(EnumConst.EVENT_TYPE.touchdown, id);

					break;

				// タッチアップ時イベント
				case MotionEvent.ACTION_UP:

					// タッチアップ時動作記述
					executeBehavior(EnumConst.EVENT_TYPE.touchup, id);

					break;

				default:
					break;
				}

				// Consumes every other touch too, including moves and cancels, so the view's own
				// touch handling never receives them.
				return true;
			}
		};
	}

	/**
	 * テキスト・スピナー変更イベントハンドラ
	 *
	 */
	private View.OnFocusChangeListener createOnTextChanged(final Integer insideId) {
		return new View.OnFocusChangeListener () {

	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            // Fires changed only when focus leaves the view.
	            if( hasFocus == false )
	            	executeBehavior(EnumConst.EVENT_TYPE.changed, insideId);
	        }

		};
	}

	private CompoundButton.OnCheckedChangeListener createOnCheckedChangeListener(final Integer id) {
		return new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   // Fires on every check change, in either direction.
			   executeBehavior(EnumConst.EVENT_TYPE.changed, id);
			}

		};
	}

	private GoogleMap.OnMapClickListener createOnMapClickListener(final EnumConst.EVENT_TYPE eventType, final Integer id) {
		return new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// The tapped coordinates are not passed on; only the event type and the map view's
				// id are.
				executeBehavior(eventType, id);
			}
		};
	}

	/**
	 * Triggers the event for the component id through the manager; the return value is false in
	 * every case.
	 */
	public boolean executeBehavior(EnumConst.EVENT_TYPE eventType, Integer insideId) {
		if(isDisposed){
			return false;
		}

		try {
			eventManager.trigger(eventType, insideId);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "ビヘイビア実行処理にて例外が発生しました。", e);
			// Unlike the parse-failure dialog, which finishes the activity, this one moves the
			// task to the background.
			ViewUtil.showSimpleDialog(activity, "ページの読み込みに失敗しました。アプリケーションを終了します。",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// アプリをバックグラウンドへ移動
							activity.moveTaskToBack(true);
						}
					});
		}
        return false;
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * @return the timers
	 */
	public Map<String, Timer> getTimers() {
		return timers;
	}

	/**
	 * @return the eventManager
	 */
	public EventManager getEventManager() {
		return eventManager;
	}

	@Override
	public void onDestroy() {
		dispose();
	}

	/**
	 * Idempotent: once the flag is set, this method and every listener or posted runnable that
	 * checks it return early.
	 */
	@Override
	public void dispose(){
		// 処理済みの為スキップ。
		if(isDisposed){
			return;
		}

		isDisposed = true;
		// The fragment is told first, while this object's references are still set.
		fragment.dispose();
		// 生成されているオブジェクト全てのdisposeを呼ぶ
		int size = componentMap.size();
		// Each registered component is disposed through its own dispose.
		for(int i = 0; i < size; i++){
			ICustomView c = componentMap.valueAt(i);
			c.dispose();
		}
		// 表示中のローディングダイアログを閉じる
		if (progressDialogs != null) {
			// Open loading dialogs are dismissed so none stays on screen after the screen is gone.
			for (ProgressDialog dialog : progressDialogs.values()) {
				dialog.dismiss();
			}
		}

		// 全てのメンバーを破棄する
		activity = null;
		// References are nulled, which is why other methods test isDisposed or null before using
		// them.
		fragment = null;
		eventManager = null;
		componentInsideIdMap = null;
		root = null;
		timers = null;
		progressDialogs = null;
		activityResultReceiver = null;
		componentMap = null;

		// 手動GCを実行
		System.gc();
	}

	/**
	 * Hiding releases component resources between the two disappear events; showing ensures them
	 * again between the two appear events.
	 */
	@Override
	public void onHiddenChanged(boolean hidden){
		if(hidden){
			// fragment is null after dispose, so these event calls are skipped then.
			if(fragment != null)fragment.executeViewwilldisappearEvent();
			ReleaseResourceProcessor p = ReleaseResourceProcessor.getInstance();
			ViewUtil.componentProcess(root, p);
			if(fragment != null)fragment.executeViewdiddisappearEvent();
		}else{
			if(fragment != null)fragment.executeViewwillappearEvent();
			EnsureResourceProcessor p = EnsureResourceProcessor.getInstance();
			ViewUtil.componentProcess(root, p);
			if(fragment != null)fragment.executeViewdidappearEvent();
		}
		System.gc();
	}

	@Override
	public ICustomView getRootView() {
		return root;
	}

	@Override
	public ICustomView getComponent(int uniqueId) {
		return componentMap.get(uniqueId);
	}

	@Override
	public void setComponent(int uniqueId, ICustomView view) {
		componentMap.put(uniqueId, view);
	}

	@Override
	public void setComponentDic(String name, int uniqueId) {
		componentDictionary.put(name, uniqueId);
	}

	@Override
	public ICustomView getComponent(String id) {
		// Resolves a name through componentDictionary to the id registered by setComponentDic,
		// then looks that id up in componentMap; unknown names give null.
		if(componentDictionary.containsKey(id)){
			return getComponent(componentDictionary.get(id));
		}
		return null;
	}

	/**
	 * Shared stateless instance that onHiddenChanged passes to the component walk to call
	 * ensureResource on each visited view; returning true keeps the walk going.
	 */
	private static class EnsureResourceProcessor implements IViewProcessor<ICustomView>{

		private static EnsureResourceProcessor instance = new EnsureResourceProcessor();

		public static EnsureResourceProcessor getInstance(){
			return instance;
		}

		@Override
		public boolean process(ICustomView view, RecursiveContext context) {
			view.ensureResource();
			return true;
		}

	}
	/**
	 * Counterpart used when the screen is hidden: calls releaseResource on each visited component
	 * and returns true so every component is reached.
	 */
	private static class ReleaseResourceProcessor implements IViewProcessor<ICustomView>{

		private static ReleaseResourceProcessor instance = new ReleaseResourceProcessor();

		public static ReleaseResourceProcessor getInstance(){
			return instance;
		}

		@Override
		public boolean process(ICustomView view, RecursiveContext context) {
			view.releaseResource();
			return true;
		}

	}

}
