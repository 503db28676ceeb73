// Stand-in for the WeChat SDK, which no registry here serves; own code written from its callers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * The WeChat app's side: it takes a share that carries a message and a transaction, prints what
 * it took, keeps the last one and answers "sent" with an intent to the sharing activity that
 * carries EXTRA_ERR_CODE.
 */
public class WeChatStandIn implements IWXAPI {
	public static final String EXTRA_ERR_CODE = "wechat_stand_in_err_code";
	public static SendMessageToWX.Req lastTaken;
	private final Context context;

	public WeChatStandIn(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof SendMessageToWX.Req) || req.transaction == null
				|| ((SendMessageToWX.Req) req).message == null) {
			return false;
		}
		SendMessageToWX.Req send = (SendMessageToWX.Req) req;
		System.out.println("WeChat took: scene " + send.scene + ", title " + send.message.title
				+ ", page " + send.message.mediaObject.webpageUrl);
		lastTaken = send;
		context.startActivity(new Intent(context, context.getClass()).putExtra(EXTRA_ERR_CODE, 0)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		handler.onResp(resp);
		return true;
	}
}
