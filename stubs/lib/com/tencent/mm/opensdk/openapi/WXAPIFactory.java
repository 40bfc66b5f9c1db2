// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory of the WeChat Open SDK. No real
// sign-in: a login request (SendAuth.Req) is answered at once with the device's WeChat account,
// whose access token comes from the system property "ouyuan.wechat.token" (default
// "wx-device-token", given in SendAuth.Resp.code) and whose openid comes from "ouyuan.wechat.openid"
// (default "wx-device-openid", in BaseResp.openId). WeChat would hand its answer to the app's
// entry activity; here it goes to the context the API was created with, when that context is an
// IWXAPIEventHandler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Creates IWXAPI instances.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new DeviceWXAPI(context);
    }

    private static class DeviceWXAPI implements IWXAPI {

        private final Context context;

        DeviceWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * The answer comes later on the main thread, as it would when WeChat returns to the app.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req && context instanceof IWXAPIEventHandler) {
                final IWXAPIEventHandler handler = (IWXAPIEventHandler) context;
                final SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = System.getProperty("ouyuan.wechat.token", "wx-device-token");
                resp.openId = System.getProperty("ouyuan.wechat.openid", "wx-device-openid");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResp(resp);
                    }
                });
            }
            return true;
        }
    }
}
