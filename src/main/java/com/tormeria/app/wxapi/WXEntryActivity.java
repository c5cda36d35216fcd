/*
 * Receives callbacks from WeChat and reports payment results. Each incoming intent goes to an
 * IWXAPI built with TenpayHelper.APP_ID, which calls back onReq or onResp. Payment responses are
 * shown in a dialog. onNewIntent replaces the stored intent before handling it, so a reused
 * instance processes the new callback. Messages sent from WeChat either relaunch the app or toast
 * their extInfo.
 */
package com.tormeria.app.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tormeria.util.TenpayHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {
	private IWXAPI api;

	/**
	 * A non-null message opens the app's own launch activity; a null message does nothing.
	 */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
			Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api must exist before handleIntent runs, and onNewIntent relies on this field being
		// set here.
		api = WXAPIFactory.createWXAPI(this, TenpayHelper.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Finishes the activity; the View parameter fits an android:onClick attribute in a layout.
	 */
	public void ok(View view) {
		finish();
	}

	@Override
	public void onReq(BaseReq arg) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			String msg;
			// Maps the error code to one of three texts: success, user cancel, or a generic
			// failure for any other code.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				msg = "支付成功。";
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				msg = "支付失败：您取消了当前支付。";
			} else {
				msg = "支付失败：其他异常。";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("微信支付结果");
			builder.setMessage(String.format("微信支付结果：\n %s", msg));
			// The activity finishes only when the confirm button is pressed; other response types
			// leave it open.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					WXEntryActivity.this.finish();
				}
			});
			builder.show();
		}

	}
}
