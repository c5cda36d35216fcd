/*
 * Checks the WeChat entry screens by calling their callbacks directly with responses made by resp,
 * and checks the share screen by clicking its buttons and changing which packages the shadow
 * package manager reports. Two entry activities are used: the one in com.tormeria.app.wxapi
 * answers pay results with an alert dialog, and the one in this package answers share results with
 * toasts. The alert texts are read back through the shadow of the latest alert dialog.
 */
package com.tormeria.activity.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.SplashActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat and sharing W1-W4. WeChat is not installed here: a test hands the entry screens what WeChat
 * would send through the SDK's handleIntent (onResp / the ShareSDK message hooks).
 */
public class WeChatTest extends ServerTest {

    /** W1: a pay result arrives; the dialog tells it and closes the screen when confirmed. */
    @Test
    public void w1PayResultDialogClosesScreen() {
        com.tormeria.app.wxapi.WXEntryActivity entry = Robolectric.setupActivity(com.tormeria.app.wxapi.WXEntryActivity.class);
        // Type 5 is the type this screen answers with a pay dialog, and ERR_OK gives the success
        // text.
        entry.onResp(resp(5, BaseResp.ErrCode.ERR_OK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信支付结果：\n 支付成功。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen may finish after the click returns, so the test waits instead of asserting at
        // once.
        waitFor(entry::isFinishing);
    }

    /** W1 rules: cancelled and failed payments; a result of another type shows nothing. */
    @Test
    public void w1CancelledFailedAndOtherResults() {
        com.tormeria.app.wxapi.WXEntryActivity entry = Robolectric.setupActivity(com.tormeria.app.wxapi.WXEntryActivity.class);
        entry.onResp(resp(5, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("微信支付结果：\n 支付失败：您取消了当前支付。", message());
        // A code that is neither success nor cancel, here -1, gives the generic failure text.
        entry.onResp(resp(5, -1));
        // Kept so that assertSame can later show that a result of another type opened no new
        // dialog.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信支付结果：\n 支付失败：其他异常。", message());
        entry.onResp(resp(2, BaseResp.ErrCode.ERR_OK));
        assertSame(failed, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** W2: a message from WeChat opens the app; a shown message toasts its extra info. */
    @Test
    public void w2MessagesFromWeChat() {
        com.tormeria.app.wxapi.WXEntryActivity entry = Robolectric.setupActivity(com.tormeria.app.wxapi.WXEntryActivity.class);
        // Even an empty message from WeChat starts SplashActivity.
        entry.onGetMessageFromWXReq(new WXMediaMessage());
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        WXMediaMessage msg = new WXMediaMessage();
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "来自微信的邀请";
        msg.mediaObject = ext;
        // The extInfo of a WXAppExtendObject is what the shown-message hook toasts.
        entry.onShowMessageFromWXReq(msg);
        assertEquals("来自微信的邀请", ShadowToast.getTextOfLatestToast());
    }

    /** W3: without WeChat a share opens its store page; with it the page goes through the SDK; cancel closes. */
    @Test
    public void w3ShareToWeChatOrStore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_title", "话费通").putExtra("share_url", "http://home.example/");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        share.findViewById(R.id.lytWeixinFriend).performClick();
        // With no WeChat package installed, a tap opens the market page for com.tencent.mm.
        assertEquals("market://details?id=com.tencent.mm", shadowOf(share).getNextStartedActivity().getDataString());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a PackageInfo with WeChat's package name makes the shadow package manager
        // report WeChat as present.
        shadowOf(share.getPackageManager()).installPackage(weChat);
        share.findViewById(R.id.lytPengyouquan).performClick();
        // No intent is started once WeChat is present, so the share goes through the SDK.
        assertNull(shadowOf(share).getNextStartedActivity());
        share.findViewById(R.id.share_cancel).performClick();
        assertTrue(share.isFinishing());
    }

    /** W4: the share entry screen opens, toasts the share result and closes. */
    @Test
    public void w4ShareResultToasts() {
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        entry.onResp(resp(2, BaseResp.ErrCode.ERR_OK));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Results keep arriving after the finish because the test calls onResp directly, and each
        // one still toasts its text.
        assertTrue(entry.isFinishing());
        entry.onResp(resp(2, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        entry.onResp(resp(2, BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("分享拒绝", ShadowToast.getTextOfLatestToast());
    }

    /** What WeChat hands back: a result of the type with its code. */
    private static BaseResp resp(int type, int errCode) {
        // BaseResp is subclassed inline so that getType returns the given type. errCode is a
        // public field and is set directly.
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
