package love.ouyuan.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import love.ouyuan.R;

/**
 * Shares content through the WeChat app.
 */
public class WeChatUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private Activity mActivity;

    public WeChatUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Hands the text to WeChat with a send intent. When no WeChat app can take it (not installed)
     * nothing is sent and a toast says so, as the WhatsApp share in SettingsFragment does.
     */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            Toast.makeText(mActivity, R.string.wechat_not_installed, Toast.LENGTH_LONG).show();
            return;
        }

        mActivity.startActivity(intent);
    }
}
