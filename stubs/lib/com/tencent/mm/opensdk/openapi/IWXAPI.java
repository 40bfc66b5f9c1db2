// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI of the WeChat Open SDK. Only the members the
// app calls; WXAPIFactory says how the stand-in answers.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
