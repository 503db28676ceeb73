// Stand-in for the WeChat SDK, which no registry here serves; own code written from its callers.
package com.tencent.mm.sdk.openapi;

/**
 * WeChat's answer to a request: errCode 0 sent, -2 cancelled, -4 refused.
 */
public class BaseResp {
	public int errCode;
}
