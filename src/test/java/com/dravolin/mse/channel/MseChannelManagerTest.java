/*
 * Calls MseChannelManager's static API as Unity would, after SetUp initialises it with a
 * Robolectric activity, so the Default channel serves each request. UnityPlayer.UnitySendMessage
 * logs under the tag "Unity", so the messages sent to Unity are read back from ShadowLog. The
 * helpers rebuild the expected message text. Most tests compare the whole ordered list, so any
 * extra, missing or reordered message fails. One test swaps the manager's private channel by
 * reflection to check how later callbacks are matched to pending requests.
 */
package com.dravolin.mse.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Calls MseChannelManager as Unity does and reads what reaches Unity through MseSDKManager and UnityPlayer.
@RunWith(RobolectricTestRunner.class)
public class MseChannelManagerTest {
	private Activity activity;

	@Before
	public void SetUp() {
		// setup() drives the activity through its start lifecycle. The same activity goes to both
		// init calls, and InitInActivity is what makes IsInit true.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MseChannelManager.InitInApplication(activity.getApplication());
		MseChannelManager.InitInActivity(activity);
	}

	/**
	 * Returns the text of each "Unity"-tagged log entry in order, each shaped
	 * "MseSDKManager.<method>: <args>".
	 */
	private static List<String> Unity() {
		List<String> messages = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	private static String Event(String msg) {
		return "MseSDKManager.MseChannelEvent: " + msg;
	}

	/**
	 * Joins the fields with the same literal string the manager is expected to use; for example,
	 * Answer(7, 0, "") carries CommonResult, 7, 0 and empty text.
	 */
	private static String Answer(int code, int resultCode, String errMsg) {
		return Event("CommonResult|3h!c/f2" + code + "|3h!c/f2" + resultCode + "|3h!c/f2" + errMsg);
	}

	/**
	 * -1 is RESULT_CODE_NOT_SUPPORTED, and the text is MseChannelBase.NotSupported for the
	 * "Default" channel.
	 */
	private static String NotSupported(int code, String request) {
		return Answer(code, -1, "Default channel does not support " + request);
	}

	@Test
	public void StartedBridgeAnswersRequestInUnity() {
		assertTrue(MseChannelManager.IsInit());
		MseChannelManager.RequestAdsPermissions(7);
		assertEquals(Arrays.asList(Answer(7, 0, "")), Unity());
	}

	@Test
	public void SettingsOfDefaultChannel() {
		assertEquals("Default", MseChannelManager.GetChannelName());
		assertEquals("0", MseChannelManager.GetChannelID());
		assertEquals("", MseChannelManager.GetChannelKeystoreHash());
		assertEquals("", MseChannelManager.GetChannelUserArgs());
		assertTrue(MseChannelManager.IsOfficialPackage());
		assertEquals(0, MseChannelManager.GetChannelExtraCode());
		assertTrue(MseChannelManager.IsNoNeedCheckKeyStoreHash());
		assertFalse(MseChannelManager.IsIntegerPay() || MseChannelManager.IsMustRestorePayWhenLaunchGame()
			|| MseChannelManager.IsNoGuestLogIn() || MseChannelManager.IsEveryTimeStartNeedLogInThisChannel());
		assertTrue(MseChannelManager.HasAdsPermissions());
		assertFalse(MseChannelManager.IsEveryTimeShowRequestAdsPermissions());
		assertFalse(MseChannelManager.HasForum() || MseChannelManager.HasRateUs() || MseChannelManager.HasExitPanel() || MseChannelManager.HasMoreGame());
		// The show methods are empty in the base, so the final check for zero messages covers
		// these calls and the queries above.
		MseChannelManager.ShowForum();
		MseChannelManager.ShowRateUs();
		MseChannelManager.ShowExitPanel();
		MseChannelManager.ShowMoreGame();
		assertEquals(0, Unity().size());
	}

	@Test
	public void LogInAndOut() {
		MseChannelManager.LogIn(31);
		MseChannelManager.LogOut();
		assertFalse(MseChannelManager.IsLogIn());
		MseChannelManager.UserGraph user = new MseChannelManager.UserGraph();
		user.userId = "u1";
		user.imageUrl = "img";
		user.token = "tok";
		// Calling the callback directly stands for an SDK login. The expected text shows that with
		// a user the message field carries the channel name and user fields instead of the null
		// errMsg.
		MseChannelManager.OnLogInResult(32, 0, null, user);
		assertEquals(Arrays.asList(NotSupported(31, "LogIn"), Event("OnChannelLogOut"),
			Answer(32, 0, "Default-u1435r8rf|w435r8rf|wimg435r8rf|wtok")), Unity());
	}

	@Test
	public void PayAnswersUnpaid() {
		MseChannelManager.Pay(41, "gems", "0.99", "Gems", "100 gems");
		MseChannelManager.ServerPay(42, "price", "order", "gems", "0.99", "Gems", "100 gems", "http://localhost/");
		assertFalse(MseChannelManager.HasPayServer());
		assertEquals(Arrays.asList(NotSupported(41, "Pay"), NotSupported(42, "ServerPay")), Unity());
	}

	@Test
	public void PayOrdersAndRestore() {
		MseChannelManager.CheckPayOrder(51, "o1");
		MseChannelManager.RestorePurchaseWhenHasRestorePayNotice(52);
		// Cache notices go to Unity as their own events, with the order ID and payload passed
		// through unchanged.
		MseChannelManager.OnUnfinishedPayCached("o2", "{}");
		MseChannelManager.OnRestoreOrderCached("o3", "{\"a\":1}");
		assertFalse(MseChannelManager.HasPayOrderCheck() || MseChannelManager.HasRestorePayNotice());
		assertEquals(Arrays.asList(NotSupported(51, "CheckPayOrder"), NotSupported(52, "RestorePurchase"),
			Event("OnUnfinishedPayCached|3h!c/f2o2|3h!c/f2{}"), Event("OnRestoreOrderCached|3h!c/f2o3|3h!c/f2{\"a\":1}")), Unity());
	}

	@Test
	public void AdsPolicyIsKeptAcrossRestart() {
		assertFalse(MseChannelManager.IsShowAdsPolicyButton());
		assertFalse(MseChannelManager.IsAcceptAdsPolicy());
		MseChannelManager.SetAcceptAdsPolicy(true);
		assertTrue(MseChannelManager.IsAcceptAdsPolicy());
		// A new instance, initialised only with the activity, still sees true, so the value lives
		// in preferences rather than in a field.
		MseChannelDefault restarted = new MseChannelDefault();
		restarted.InitInActivity(activity);
		assertTrue(restarted.IsAcceptAdsPolicy());
	}

	@Test
	public void AdsAreNotSupported() {
		MseChannelManager.LoadAds(81, "reward", true);
		MseChannelManager.ShowAds(82, "reward", true);
		MseChannelManager.DisposeAds("reward", true);
		// The click is forwarded as an event even though no ad was loaded.
		MseChannelManager.OnClickAds("banner");
		assertFalse(MseChannelManager.IsAdsReady("reward", true));
		assertTrue(MseChannelManager.IsHideAdsEntryWhenNoAdsLoad());
		assertFalse(MseChannelManager.IsAdsAutoLoad() || MseChannelManager.IsPlayAdsMute() || MseChannelManager.IsRemoveAdsAvailable());
		assertEquals(Arrays.asList(NotSupported(81, "LoadAds"), NotSupported(82, "ShowAds"), Event("OnClickAds|3h!c/f2banner")), Unity());
	}

	@Test
	public void GameServicesAreNotSupported() {
		MseChannelManager.ReportScore(101, "board", 10L);
		MseChannelManager.LoadScores(102, "board");
		MseChannelManager.ShowAllLeaderboards();
		MseChannelManager.ShowLeaderboard("board", 0);
		MseChannelManager.ReportAchievement(103, "first", 100f);
		MseChannelManager.ShowAchievements();
		MseChannelManager.SyncSave(104, 60L, true);
		MseChannelManager.CheckAntiAddictionType(105);
		assertEquals(Arrays.asList(NotSupported(101, "ReportScore"), NotSupported(102, "LoadScores"), NotSupported(103, "ReportAchievement"),
			NotSupported(104, "SyncSave"), NotSupported(105, "CheckAntiAddictionType")), Unity());
	}

	@Test
	public void AnswersFindTheirRequest() throws Exception {
		MseChannelManager.Pay(201, "gems_100", "0.99", "Gems", "100 gems");
		// Pay 201 was already answered, so this callback finds no pending gems_100 request and
		// sends nothing.
		MseChannelManager.OnPayResult(0, "gems_100", 0, null);
		assertEquals(Arrays.asList(NotSupported(201, "Pay")), Unity());

		Field channel = MseChannelManager.class.getDeclaredField("channelInstance");
		channel.setAccessible(true);
		Object defaultChannel = channel.get(null);
		// A Pay that never answers leaves requests pending, so the callbacks below decide what
		// reaches Unity.
		channel.set(null, new MseChannelDefault() {
			public void Pay(int code, String productId, String productPrice, String productName, String productDesc) {
			}
		});
		try {
			MseChannelManager.Pay(211, "gems_500", "4.99", "Gems", "500 gems");
			MseChannelManager.Pay(212, "gems_500", "4.99", "Gems", "500 gems");
			// Code 0 answers the earliest pending gems_500 request, 211, and the null message
			// arrives as "".
			MseChannelManager.OnPayResult(0, "gems_500", 0, null);
			// An explicit code answers that request, 212, directly.
			MseChannelManager.OnPayResult(212, "gems_500", 0, "ok");
			// Nothing is left pending, so this answer is dropped.
			MseChannelManager.OnPayResult(0, "gems_500", 0, "again");
			assertEquals(Arrays.asList(NotSupported(201, "Pay"), Answer(211, 0, ""), Answer(212, 0, "ok")), Unity());
		} finally {
			// Puts the original channel back even when an assertion fails, because the manager
			// keeps its channel in a static field.
			channel.set(null, defaultChannel);
		}
	}
}
