// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat Open SDK.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {
}
