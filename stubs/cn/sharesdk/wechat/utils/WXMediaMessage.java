// Stand-in for ShareSDK's WeChat message: the media object WeChat would hand to the app.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
