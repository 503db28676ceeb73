// Stand-in for the WeChat SDK, which no registry here serves; own code written from its callers.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/**
	 * A message to share: scene 0 is a friend's chat, 1 the moments timeline.
	 */
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;
	}
}
