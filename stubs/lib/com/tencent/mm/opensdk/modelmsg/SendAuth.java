// Stand-in for com.tencent.mm.opensdk.modelmsg.SendAuth of the WeChat Open SDK (WeChat login).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat login: the request asks for a scope, the answer carries the authorization.
 */
public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
