// Stand-in for ShareSDK's WeChat callback screen: WeChat is not installed here, so no message ever arrives.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
