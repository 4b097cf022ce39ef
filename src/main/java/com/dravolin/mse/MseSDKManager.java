package com.dravolin.mse;

import com.unity3d.player.UnityPlayer;

/**
 * Unity calls methodName on that object's scripts, passing args.
 */
public class MseSDKManager {
	// "MseSDKManager" is the Unity object that receives the channel's messages.
	public static void callUnity(String methodName, String args) {
		UnityPlayer.UnitySendMessage("MseSDKManager", methodName, args);
	}
}
