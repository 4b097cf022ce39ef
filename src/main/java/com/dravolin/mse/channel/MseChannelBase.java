/*
 * Supplies the default behaviour of a store channel. Each request method answers at once through a
 * MseChannelManager callback, passing back the caller's code with RESULT_CODE_NOT_SUPPORTED and a
 * message naming the channel and request. Each Has/Is query returns a fixed value. A subclass
 * supplies only the name and ID and overrides what its SDK provides. The one stored setting is
 * ads-policy acceptance, kept in SharedPreferences, so it outlives any channel instance.
 */
package com.dravolin.mse.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

// A store channel. It answers as a channel that lacks each service: a channel built on a store SDK overrides what its SDK has.
public abstract class MseChannelBase {
	/**
	 * Result code in every default refusal; the tests expect it to reach Unity as -1.
	 */
	static final public int RESULT_CODE_NOT_SUPPORTED = -1;

	/**
	 * Set by either init method; the ads-policy methods read preferences through it, so one init
	 * call must come first or they throw a NullPointerException.
	 */
	protected Application application;
	protected Activity activity;

	/**
	 * Starts every refusal text built by NotSupported.
	 */
	public abstract String GetChannelName();

	public abstract String GetChannelID();

	public String GetChannelKeystoreHash() {
		return "";
	}

	public String GetChannelUserArgs() {
		return "";
	}

	public boolean IsOfficialPackage() {
		return true;
	}

	public void InitInApplication(Application app) {
		application = app;
	}

	/**
	 * If InitInApplication was never called, the application is taken from the activity, so
	 * preference access works after either init path.
	 */
	public void InitInActivity(Activity act) {
		activity = act;
		if(application == null)
			application = act.getApplication();
	}

	/**
	 * Only the activity counts: after InitInApplication alone this still returns false.
	 */
	public boolean IsInit() {
		return activity != null;
	}

	/**
	 * For example, the Default channel and "LogIn" give "Default channel does not support LogIn".
	 */
	protected String NotSupported(String request) {
		return GetChannelName() + " channel does not support " + request;
	}

	/**
	 * The code goes back unchanged so the answer can be matched to its request; the user is null
	 * because no login took place.
	 */
	public void LogIn(int code) {
		MseChannelManager.OnLogInResult(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("LogIn"), null);
	}

	/**
	 * No SDK session to close, so it only reports the logout; the tests see this arrive in Unity
	 * as the OnChannelLogOut event.
	 */
	public void LogOut() {
		MseChannelManager.OnLogOut();
	}

	public boolean IsLogIn() {
		return false;
	}

	public boolean HasPayServer() {
		return false;
	}

	public void ServerPay(int code, String payServerPriceId, String orderId, String productId, String productPrice, String productName, String productDesc, String callbackServer) {
		// Answers with productId just as Pay does, so both pay paths end in the same callback.
		MseChannelManager.OnPayResult(code, productId, RESULT_CODE_NOT_SUPPORTED, NotSupported("ServerPay"));
	}

	public void Pay(int code, String productId, String productPrice, String productName, String productDesc) {
		MseChannelManager.OnPayResult(code, productId, RESULT_CODE_NOT_SUPPORTED, NotSupported("Pay"));
	}

	public boolean HasPayOrderCheck() {
		return false;
	}

	public boolean HasRestorePayNotice() {
		return false;
	}

	public void CheckPayOrder(int code, String orderId) {
		MseChannelManager.OnCheckPayOrderResult(code, orderId, RESULT_CODE_NOT_SUPPORTED, NotSupported("CheckPayOrder"));
	}

	/**
	 * The request name here is "RestorePurchase", not the method name, and the tests match that
	 * text.
	 */
	public void RestorePurchaseWhenHasRestorePayNotice(int code) {
		MseChannelManager.OnRestorePurchaseFinished(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("RestorePurchase"));
	}

	public boolean IsAcceptAdsPolicy() {
		// Reads false when the value has never been set.
		return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPT_ADS_POLICY, false);
	}

	/**
	 * apply() writes to disk later, but the in-memory value is visible to the next read at once.
	 */
	public void SetAcceptAdsPolicy(boolean value) {
		application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPT_ADS_POLICY, value).apply();
	}

	public boolean IsShowAdsPolicyButton() {
		return false;
	}

	public boolean HasAdsPermissions() {
		return true;
	}

	public void RequestAdsPermissions(int code) {
		// Unlike the other requests, this answers success (0, empty message), in line with
		// HasAdsPermissions returning true.
		MseChannelManager.OnRequestAdsPermissionsResult(code, 0, "");
	}

	public boolean IsAdsAutoLoad() {
		return false;
	}

	public void LoadAds(int code, String placement, boolean isVideo) {
		MseChannelManager.OnLoadAdsResult(code, placement, RESULT_CODE_NOT_SUPPORTED, NotSupported("LoadAds"));
	}

	public boolean IsAdsReady(String placement, boolean isVideo) {
		return false;
	}

	public void ShowAds(int code, String placement, boolean isVideo) {
		MseChannelManager.OnShowAdsResult(code, placement, RESULT_CODE_NOT_SUPPORTED, NotSupported("ShowAds"));
	}

	public void DisposeAds(String placement, boolean isVideo) {
	}

	public boolean IsMustRestorePayWhenLaunchGame() {
		return false;
	}

	public int GetChannelExtraCode() {
		return 0;
	}

	public boolean IsIntegerPay() {
		return false;
	}

	public boolean IsEveryTimeShowRequestAdsPermissions() {
		return false;
	}

	public boolean IsNoGuestLogIn() {
		return false;
	}

	public boolean IsEveryTimeStartNeedLogInThisChannel() {
		return false;
	}

	public boolean IsNoNeedCheckKeyStoreHash() {
		return true;
	}

	public boolean IsPlayAdsMute() {
		return false;
	}

	public boolean IsHideAdsEntryWhenNoAdsLoad() {
		return true;
	}

	public boolean IsRemoveAdsAvailable() {
		return false;
	}

	public boolean HasForum() {
		return false;
	}

	public void ShowForum() {
	}

	public boolean HasRateUs() {
		return false;
	}

	public void ShowRateUs() {
	}

	public boolean HasExitPanel() {
		return false;
	}

	public void ShowExitPanel() {
	}

	public boolean HasMoreGame() {
		return false;
	}

	public void ShowMoreGame() {
	}

	public void ReportScore(int code, String boardId, long score) {
		MseChannelManager.OnReportScoreResult(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("ReportScore"));
	}

	public void ShowAllLeaderboards() {
	}

	public void ShowLeaderboard(String boardId, int timeSpan) {
	}

	public void LoadScores(int code, String boardId) {
		MseChannelManager.OnLoadScoresResult(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("LoadScores"));
	}

	public void ShowAchievements() {
	}

	public void ReportAchievement(int code, String achievementId, float percent) {
		MseChannelManager.OnReportAchievementResult(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("ReportAchievement"));
	}

	public void SyncSave(int code, long playedTime, boolean canDownloadSave) {
		MseChannelManager.OnSyncSaveResult(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("SyncSave"));
	}

	public void CheckAntiAddictionType(int code) {
		MseChannelManager.OnCheckAntiAddictionTypeResult(code, RESULT_CODE_NOT_SUPPORTED, NotSupported("CheckAntiAddictionType"));
	}

	/**
	 * A file and key shared by every channel instance in the app, so a fresh instance reads what
	 * an earlier one stored.
	 */
	private static final String PREFS_NAME = "MseChannel";
	private static final String KEY_ACCEPT_ADS_POLICY = "AcceptAdsPolicy";
}
