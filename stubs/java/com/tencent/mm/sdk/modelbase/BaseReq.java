// Stand-in for the WeChat SDK (old package): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
