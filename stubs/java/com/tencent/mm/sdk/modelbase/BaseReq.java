// Stand-in for the WeChat SDK (not served by any registry): a request handed to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
