package com.tormeria.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands text (or an image) straight to the QQ or WeChat app's share screen.
 */
public class AndroidShare {
    public static final int TEXT = 0;

    private final Activity activity;

    public AndroidShare(Activity activity) {
        this.activity = activity;
    }

    public void shareQQFriend(String title, String text, int type, Uri image) {
        share(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"),
                title, text, type, image, "您还没有安装QQ");
    }

    public void shareWeChatFriend(String title, String text, int type, Uri image) {
        share(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
                title, text, type, image, "您还没有安装微信");
    }

    private void share(ComponentName component, String title, String text, int type, Uri image, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(component);
        if (type == TEXT || image == null) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            ToastUtil.show(notInstalled);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(notInstalled);
        }
    }
}
