/*
 * Static bridge between a Unity game and one channel implementation held in channelInstance.
 * Queries are forwarded straight to the channel. Actions are posted to the stored Activity's UI
 * thread after the caller's request code is recorded under a string key. The channel reports back
 * through the On... methods, which match the result to a recorded code and send a "CommonResult"
 * message through MseSDKManager.callUnity on the "MseChannelEvent" target; other events go out as
 * plain messages. Two static maps hold the pending codes in both directions, and InitInActivity
 * must run before any method that posts to the UI thread.
 */
package com.dravolin.mse.channel;

import android.app.Activity;
import android.app.Application;
import android.util.SparseArray;

import com.dravolin.mse.MseSDKManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class MseChannelManager {
	public static String GetChannelKeystoreHash() {
		return channelInstance.GetChannelKeystoreHash();
	}

	public static String GetChannelName() {
		return channelInstance.GetChannelName();
	}

	public static String GetChannelID() {
		return channelInstance.GetChannelID();
	}

	public static String GetChannelUserArgs() {
		return channelInstance.GetChannelUserArgs();
	}

	public static boolean IsOfficialPackage() {
		return channelInstance.IsOfficialPackage();
	}

	public static void InitInApplication(Application app) {
		application = app;
		channelInstance.InitInApplication(app);
	}

	public static void InitInActivity(Activity act) {
		// Every method that uses runOnUiThread dereferences this field, so calling one before
		// InitInActivity throws a NullPointerException.
		activity = act;
		channelInstance.InitInActivity(act);
	}


	public static boolean IsInit() {
		return channelInstance.IsInit();
	}

	public static void LogIn(int code) {
		// The code is recorded inside the posted runnable, so it is queued only when the UI thread
		// runs it, right before the channel call; a later result with code 0 is matched against
		// the oldest entry in the "LogIn" queue.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("LogIn", code);
				channelInstance.LogIn(code);
			}
		});
	}

	public static void OnLogInResult(int code, int resultCode, String errMsg, UserGraph userGraph)
	{
		// On success the four user fields are packed into one string with a fixed separator, and
		// any null field becomes empty. For example, channel name "X" with userId "42", nickName
		// null, and imageUrl and token set gives "X-42", an empty field, the URL and the token. On
		// failure errMsg is passed through instead.
		if (resultCode == 0)
		{
			CheckRequestCodeToSendCommonUnityMessage(code, "LogIn", 0, String.format("%s435r8rf|w%s435r8rf|w%s435r8rf|w%s"
				, (userGraph.userId == null ? "" : (GetChannelName() + "-" + userGraph.userId))
				, (userGraph.nickName == null ? "" : userGraph.nickName)
				, (userGraph.imageUrl == null ? "" : userGraph.imageUrl)
				, (userGraph.token == null ? "" : userGraph.token)));
		}
		else
			CheckRequestCodeToSendCommonUnityMessage(code, "LogIn", resultCode, errMsg);
	}

	/**
	 * No request code is recorded here; the channel reports logout through OnLogOut as a plain
	 * message.
	 */
	public static void LogOut() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.LogOut();
			}
		});
	}

	public static void OnLogOut() {
		SendSimpleUnityMessage("OnChannelLogOut");
	}

	public static boolean IsLogIn() {
		return channelInstance.IsLogIn();
	}

	public static boolean HasPayServer() {
		return channelInstance.HasPayServer();
	}

	public static void ServerPay(int code, String payServerPriceId, String orderId, String productId, String productPrice, String productName, String productDesc, String callbackServer) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Pay requests are keyed by product id, so repeated purchases of one product queue
				// in call order, and OnPayResult must pass the same productId for a zero code to
				// find them.
				PushRequestCode(productId, code);
				channelInstance.ServerPay(code, payServerPriceId, orderId, productId, productPrice, productName, productDesc, callbackServer);
			}
		});
	}

	public static void Pay(int code, String productId, String productPrice, String productName, String productDesc) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode(productId, code);
				channelInstance.Pay(code, productId, productPrice, productName, productDesc);
			}
		});
	}

	public static void OnPayResult(int code, String productId, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, productId, resultCode, errMsg);
	}   

	public static boolean HasPayOrderCheck() {
		return channelInstance.HasPayOrderCheck();
	}

	public static boolean HasRestorePayNotice() {
		return channelInstance.HasRestorePayNotice();
	}

	public static void CheckPayOrder(int code, String orderId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The order id is part of the key, so checks for different orders keep separate
				// queues and a zero-code result only matches its own order.
				PushRequestCode("CheckPayOrder" + orderId, code);
				channelInstance.CheckPayOrder(code, orderId);
			}
		});
	}

	public static void OnCheckPayOrderResult(int code, String orderId, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "CheckPayOrder" + orderId, resultCode, errMsg);
	}

	public static void OnUnfinishedPayCached(String orderId, String json)
	{
		// The order id and the JSON are joined with the same separator used by every other Unity
		// message.
		SendSimpleUnityMessage("OnUnfinishedPayCached", orderId + "|3h!c/f2" + json);
	}

	public static void OnRestoreOrderCached(String orderId, String json)
	{
		SendSimpleUnityMessage("OnRestoreOrderCached", orderId + "|3h!c/f2" + json);
	}

	public static void RestorePurchaseWhenHasRestorePayNotice(int code)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// RestorePurchaseWhenHasRestorePayNotice and OnRestorePurchaseFinished must both
				// use the key "RestorePurchase" for zero-code results to match.
				PushRequestCode("RestorePurchase", code);
				channelInstance.RestorePurchaseWhenHasRestorePayNotice(code);
			}
		});
	}

	public static void OnRestorePurchaseFinished(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "RestorePurchase", resultCode, errMsg);
	}

	public static boolean IsAcceptAdsPolicy() {
		return channelInstance.IsAcceptAdsPolicy();
	}

	public static void SetAcceptAdsPolicy(boolean value) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.SetAcceptAdsPolicy(value);
			}
		});
	}

	public static boolean IsShowAdsPolicyButton() {
		return channelInstance.IsShowAdsPolicyButton();
	}

	public static boolean HasAdsPermissions() {
		return channelInstance.HasAdsPermissions();
	}

	public static void RequestAdsPermissions(int code) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("RequestAdsPermissions", code);
				channelInstance.RequestAdsPermissions(code);
			}
		});
	}

	public static void OnRequestAdsPermissionsResult(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "RequestAdsPermissions", resultCode, errMsg);
	}

	public static boolean IsAdsAutoLoad() {
		return channelInstance.IsAdsAutoLoad();
	}

	public static void LoadAds(int code, String placement, boolean isVideo) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The "L" prefix here and the "S" prefix in ShowAds keep load and show requests
				// for the same placement in separate queues. For example, loading and showing
				// "banner" use the keys "Lbanner" and "Sbanner".
				PushRequestCode("L" + placement, code);
				channelInstance.LoadAds(code, placement, isVideo);
			}
		});
	}

	public static void OnLoadAdsResult(int code, String tag, int resultCode, String errMsg)
	{
		// The tag must be the placement passed to LoadAds, because the key is rebuilt from it.
		CheckRequestCodeToSendCommonUnityMessage(code, "L" + tag, resultCode, errMsg);
	}

	public static boolean IsAdsReady(String placement, boolean isVideo) {
		return channelInstance.IsAdsReady(placement, isVideo);
	}

	public static void ShowAds(int code, String placement, boolean isVideo) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("S" + placement, code);
				channelInstance.ShowAds(code, placement, isVideo);
			}
		});
	}

	public static void OnShowAdsResult(int code, String tag, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "S" + tag, resultCode, errMsg);
	}

	public static void OnClickAds(String placement)
	{
		SendSimpleUnityMessage("OnClickAds", placement);
	}

	public static void DisposeAds(String placement, boolean isVideo) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.DisposeAds(placement, isVideo);
			}
		});
	}

	public static boolean IsMustRestorePayWhenLaunchGame()
	{
		return channelInstance.IsMustRestorePayWhenLaunchGame();
	}

	public static int GetChannelExtraCode()
	{
		return channelInstance.GetChannelExtraCode();
	}

	public static boolean IsIntegerPay()
	{
		return channelInstance.IsIntegerPay();
	}

	public static boolean IsEveryTimeShowRequestAdsPermissions()
	{
		return channelInstance.IsEveryTimeShowRequestAdsPermissions();
	}
           
	public static boolean IsNoGuestLogIn()
	{
		return channelInstance.IsNoGuestLogIn();
	}

	public static boolean IsEveryTimeStartNeedLogInThisChannel()
	{
		return channelInstance.IsEveryTimeStartNeedLogInThisChannel();
	}

	public static boolean IsNoNeedCheckKeyStoreHash()
	{
		return channelInstance.IsNoNeedCheckKeyStoreHash();
	}

	public static boolean IsPlayAdsMute()
	{
		return channelInstance.IsPlayAdsMute();
	}

	public static boolean IsHideAdsEntryWhenNoAdsLoad()
	{
		return channelInstance.IsHideAdsEntryWhenNoAdsLoad();
	}

	public static boolean IsRemoveAdsAvailable()
	{
		return channelInstance.IsRemoveAdsAvailable();
	}

	public static boolean HasForum()
	{
		return channelInstance.HasForum();
	}

	public static void ShowForum()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.ShowForum();
			}
		});
	}

	public static boolean HasRateUs()
	{
		return channelInstance.HasRateUs();
	}

	public static void ShowRateUs()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.ShowRateUs();
			}
		});
	}

	public static boolean HasExitPanel()
	{
		return channelInstance.HasExitPanel();
	}

	public static void ShowExitPanel()
	{
		// Unlike most actions, this runs on the caller's thread rather than being posted to the UI
		// thread; ShowMoreGame below does the same.
		channelInstance.ShowExitPanel();
	}

	public static boolean HasMoreGame()
	{
		return channelInstance.HasMoreGame();
	}

	public static void ShowMoreGame()
	{
		channelInstance.ShowMoreGame();
	}

	public static void ReportScore(int code, String boardId, long score)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("ReportScore", code);
				channelInstance.ReportScore(code, boardId, score);
			}
		});
	}

	public static void OnReportScoreResult(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "ReportScore", resultCode, errMsg);
	}

	public static void ShowAllLeaderboards()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.ShowAllLeaderboards();
			}
		});
	}

	public static void ShowLeaderboard(String boardId, int timeSpan)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.ShowLeaderboard(boardId, timeSpan);
			}
		});
	}

	public static void LoadScores(int code, String boardId)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("LoadScores", code);
				channelInstance.LoadScores(code, boardId);
			}
		});
	}

	public static void OnLoadScoresResult(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "LoadScores", resultCode, errMsg);
	}

	public static void ShowAchievements()
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				channelInstance.ShowAchievements();
			}
		});
	}

	public static void ReportAchievement(int code, String achievementId, float percent)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("ReportAchievement", code);
				channelInstance.ReportAchievement(code, achievementId, percent);
			}
		});
	}

	public static void OnReportAchievementResult(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "ReportAchievement", resultCode, errMsg);
	}

	public static void SyncSave(int code, long playedTime, boolean canDownloadSave)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("SyncSave", code);
				channelInstance.SyncSave(code, playedTime, canDownloadSave);
			}
		});
	}

	public static void OnSyncSaveResult(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "SyncSave", resultCode, errMsg);
	}

	public static void CheckAntiAddictionType(int code)
	{
		activity.runOnUiThread(new Runnable() {
			public void run() {
				PushRequestCode("AntiAddiction", code);
				channelInstance.CheckAntiAddictionType(code);
			}
		});
	}

	public static void OnCheckAntiAddictionTypeResult(int code, int resultCode, String errMsg)
	{
		CheckRequestCodeToSendCommonUnityMessage(code, "AntiAddiction", resultCode, errMsg);
	}

	// A zero code means the caller lost it; fall back to the oldest code queued under the key.
	private static void CheckRequestCodeToSendCommonUnityMessage(int code, String key, int resultCode, String errMsg)
	{
		// errMsg is made non-null here, before the code lookup.
		if(errMsg == null)
			errMsg = "";
		// A zero code that finds an empty or unknown queue stays 0, and the result is then dropped
		// without any Unity message.
		if(code == 0)
			code = PopRequestCode(key);
		else
			PopRequestCode(code);
		// For example, LoadAds(7, "banner", false) queues 7 under "Lbanner". OnLoadAdsResult(0,
		// "banner", 0, null) then pops 7 and sends code 7 with result 0 and an empty message. A
		// second such call finds the queue empty and sends nothing.
		if(code != 0)		
			SendCommonUnityMessage(code, resultCode, errMsg);
	}

	private static void	SendCommonUnityMessage(int code, int resultCode, String errMsg)
	{
		// Fields, in order: the literal "CommonResult", the request code, the result code, and the
		// error text, each joined by the separator.
		MseSDKManager.callUnity("MseChannelEvent", "CommonResult|3h!c/f2" + code + "|3h!c/f2" + resultCode + "|3h!c/f2" + (errMsg == null ? "" : errMsg));
	}

	private static void SendSimpleUnityMessage(String msg)
	{
		MseSDKManager.callUnity("MseChannelEvent", msg);
	}

	private static void SendSimpleUnityMessage(String msg, String argString)
	{
		MseSDKManager.callUnity("MseChannelEvent", msg + "|3h!c/f2" + argString);
	}

	private static void PushRequestCode(String key, int code)
	{
		// Queues are created lazily, one per key, and codes are appended so that
		// PopRequestCode(String) returns them oldest first.
		if(!requestCodeLib.containsKey(key))
			requestCodeLib.put(key, new LinkedList<Integer>());
		requestCodeLib.get(key).add(code);

		// The reverse map holds one key per code. Pushing the same code again under another key
		// re-points it to the newer key.
		requestCodeReverseLib.put(code, key);
	}

	/**
	 * Returns 0 when the key was never pushed or its queue is empty. Callers treat 0 as "no code",
	 * so a real request code of 0 cannot be told apart from that case.
	 */
	private static int PopRequestCode(String key)
	{
		if(requestCodeLib.containsKey(key))
		{
			LinkedList<Integer> queue = requestCodeLib.get(key);
			if(!queue.isEmpty())
			{
				// poll removes the head of the queue, which is the oldest pending code for this
				// key.
				int code = queue.poll();

				// The reverse entry is dropped as well, so a later lookup of the same code by
				// value finds nothing.
				requestCodeReverseLib.remove(code);

				return code;
			}
		}
		return 0;
	}

	private static void PopRequestCode(int code)
	{
		if(code == 0)
			return;
		// A missing entry means the code was never pushed or was already popped by key, and the
		// method then does nothing.
		String key = requestCodeReverseLib.get(code, null);
		if(key == null)
			return;

		requestCodeReverseLib.remove(code);

		// The key came from the reverse map, which only holds keys that were pushed, so the queue
		// lookup here finds a list.
		for(Iterator<Integer> iter = requestCodeLib.get(key).iterator(); iter.hasNext();)
		{
			// The Integer from the iterator is unboxed, so this compares values rather than
			// references. Only the first matching entry is removed, so duplicates of the same code
			// stay queued.
			if(iter.next() == code)
			{
				iter.remove();
				return;
			}
		}
	}

	/**
	 * Carries the login result into OnLogInResult. The fields are package-private, so only classes
	 * in this package can fill them.
	 */
	public static class UserGraph
	{
		String userId;
		String nickName;
		String imageUrl;
		String token;
	}

	/**
	 * The channel every forwarding method talks to. It starts as MseChannelDefault, and nothing
	 * shown here replaces it.
	 */
	private static MseChannelBase channelInstance = new MseChannelDefault();

	private static Application application;
	private static Activity activity;


	/**
	 * Maps each key to a FIFO queue of pending request codes. PopRequestCode(String) uses it to
	 * resolve results that arrive with code 0.
	 */
	private static HashMap<String, LinkedList<Integer>> requestCodeLib = new HashMap<String, LinkedList<Integer>>();
	/**
	 * Maps each pending code back to its key, so that a result carrying its code can be removed
	 * from the right queue without scanning every key.
	 */
	private static SparseArray<String> requestCodeReverseLib = new SparseArray<String>();

	public static final String TEMP_BRIDGE_FILE_SHORT_PATH_IN = "temp_args_in";
	public static final String TEMP_BRIDGE_FILE_SHORT_PATH_OUT = "temp_args_out";

	static final public int RESULT_CODE_FOR_RETAIN_PAY_ORDER_CACHE = -555;

}
