// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp of the WeChat Open SDK.
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer to a request. errCode is ErrCode.ERR_OK on success.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String openId;
}
