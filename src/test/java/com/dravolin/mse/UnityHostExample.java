package com.dravolin.mse;

import android.app.Activity;

import com.dravolin.mse.channel.MseChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Does Unity's part: starts the bridge and makes three requests; each answer is printed as Unity receives it.
// Run with: mvn -q test -Dtest=UnityHostExample
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void Run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Shows Log output, where the UnityPlayer stub writes each message, on the console.
		ShadowLog.stream = System.out;
		MseChannelManager.InitInApplication(activity.getApplication());
		// IsInit prints true only once InitInActivity has run.
		MseChannelManager.InitInActivity(activity);
		System.out.println("Channel: " + MseChannelManager.GetChannelName());
		System.out.println("IsInit: " + MseChannelManager.IsInit());
		// On Default each of these prints a not-supported answer with its code.
		MseChannelManager.LogIn(1);
		MseChannelManager.Pay(2, "gems_100", "0.99", "100 Gems", "A pouch of gems");
		MseChannelManager.LoadAds(3, "reward", true);
	}
}
