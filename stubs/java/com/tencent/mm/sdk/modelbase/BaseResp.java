// Stand-in for the WeChat SDK (old package): WeChat's answer (errCode 0 = success).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
}
