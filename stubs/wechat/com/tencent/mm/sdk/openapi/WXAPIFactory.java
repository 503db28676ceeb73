// Stand-in for the WeChat SDK, which no registry here serves; own code written from its callers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WeChatStandIn(context);
	}
}
