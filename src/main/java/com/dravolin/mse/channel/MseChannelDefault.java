package com.dravolin.mse.channel;

// The channel of a build with no store SDK.
public class MseChannelDefault extends MseChannelBase {
	/**
	 * Starts each not-supported message: "Default channel does not support Pay".
	 */
	public String GetChannelName() {
		return "Default";
	}

	public String GetChannelID() {
		return "0";
	}
}
