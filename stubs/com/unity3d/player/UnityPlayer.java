// A stand-in for Unity's UnityPlayer, which Unity's own classes.jar supplies in a game:
// it logs each message, under the tag "Unity", as Unity would receive it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// This stub only logs the message, while Unity itself calls methodName on the named
		// GameObject.
		Log.i("Unity", gameObject + "." + methodName + ": " + message);
	}
}
