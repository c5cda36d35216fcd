/*
 * Presents a share sheet that sends a web-page link to WeChat, either to a chat or to the
 * timeline, using the title, description, image and link passed in the launching intent. onCreate
 * registers the SDK client, wires the sheet's views to onClick and fills defaults for missing
 * extras. onClick checks with isAvilible that the WeChat package is installed and then calls
 * wechatShare; otherwise it opens the app-store listing. wechatShare builds the message from the
 * fields onCreate stored. It takes the thumbnail from the image loader's disk cache, or falls back
 * to the launcher icon flattened onto white by changeColor.
 */
package com.tormeria.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormeria.R;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.BitmapUtil;
import com.tormeria.util.TenpayHelper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity implements View.OnClickListener {
    private IWXAPI wxApi;
    /**
     * The same app id is used by WXEntryActivity when it creates its own client.
     */
    private String APP_ID = TenpayHelper.APP_ID;
    private RelativeLayout rltAll;
    private LinearLayout rltFriend;
    private LinearLayout rltPengyouquan;
    private ImageView imgPengyouquan;
    private ImageView imgFriend;
    private Resources resources;
    private Button btnCancel;
    /**
     * These initial values are overwritten in onCreate, where getStringExtra yields null for a
     * missing extra. Only the title, description and link are re-defaulted there, so shareImgUrl
     * can be null.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareImgUrl = "";
    private String shareUrl = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_share);

        resources = this.getResources();

        // The client must be created and registered here, before any tap reaches wechatShare and
        // its sendReq call.
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        wxApi.registerApp(APP_ID);

        imgFriend = (ImageView) findViewById(R.id.share_friend);
        imgPengyouquan = (ImageView) findViewById(R.id.share_pengyouquan);
        rltFriend = (LinearLayout) findViewById(R.id.lytWeixinFriend);
        rltPengyouquan = (LinearLayout) findViewById(R.id.lytPengyouquan);
        btnCancel = (Button) findViewById(R.id.share_cancel);
        rltAll = (RelativeLayout) findViewById(R.id.rltAllshare);

        rltFriend.setOnClickListener(this);
        rltPengyouquan.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        rltAll.setOnClickListener(this);

        shareTitle = getIntent().getStringExtra("share_title");
        shareDesc = getIntent().getStringExtra("share_desc");
        shareImgUrl = getIntent().getStringExtra("share_img");
        shareUrl = getIntent().getStringExtra("share_url");

        // A missing or empty title falls back to the app name. An empty description is normalised
        // to "" so that null never reaches the message.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = AppInfoUtil.getInstance().getAppName();
        }
        if (TextUtils.isEmpty(shareDesc)) {
            shareDesc = "";
        }
        // A missing link is replaced by a fixed default page, so the webpage object always carries
        // a URL.
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "https://www.baidu.com/";
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the outer layout around the buttons closes the sheet, the same as cancel.
            case R.id.rltAllshare:
                finish();
                break;
            case R.id.lytPengyouquan:
                // The icon switches to its active state before the install check, so it stays
                // highlighted even when the store is opened instead.
                imgPengyouquan.setImageDrawable(getResources().getDrawable(R.drawable.share_pengyouquan_active));
                if (isAvilible(this, "com.tencent.mm")) {
                    // Flag 1 selects the timeline scene and the description-as-title rule in
                    // wechatShare.
                    wechatShare(1);
                } else {
                    // When WeChat is not installed, ACTION_VIEW opens its store listing; the share
                    // is not retried afterwards.
                    Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;
            case R.id.lytWeixinFriend:
                imgFriend.setImageDrawable(getResources().getDrawable(R.drawable.share_weixin_active));
                if (isAvilible(this, "com.tencent.mm")) {
                    // Flag 0 selects the chat-session scene with the intent's title.
                    wechatShare(0);
                } else {
                    Uri uri = Uri.parse("market://details?id=com.tencent.mm");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;
            case R.id.share_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * wechatShare
     *
     * @param flag 0 - share to a friend chat, 1 - share to moments
     */
    private void wechatShare(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Timeline posts use the description as their title, and chat shares use the title. Any
        // other flag leaves the title unset.
        if (flag == 1) {
            msg.title = shareDesc;
        } else if (flag == 0) {
            msg.title = shareTitle;
        }

        msg.description = shareDesc;

        Bitmap thumb;
        try {
            // The thumbnail is looked up by image URL in the loader's disk cache. Only an image
            // that was already downloaded is used; nothing is fetched here.
            DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
            File imgFile = diskCache.get(shareImgUrl);
            if (imgFile.exists()) {
                thumb = BitmapUtil.getInstance().compress(imgFile.getPath(), 96, 96, 32);
            } else {
                // With no cached file, the launcher icon is used, with its transparency flattened
                // onto white by changeColor.
                thumb = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
                thumb = changeColor(thumb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumb = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
            thumb = changeColor(thumb);
        }

        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that distinguishes this
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only flag 0 maps to the chat session; every other value, including 1, posts to the
        // timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * blend the image onto a white background according to each pixel's alpha
     */
    public static Bitmap changeColor(Bitmap oldBitmap) {
        // Null input gives null output, for example when decodeResource cannot decode the icon.
        if (oldBitmap == null) {
            return null;
        }
        int oWidth = oldBitmap.getWidth();
        int oHeight = oldBitmap.getHeight();
        // Pixels are read row by row (i is y, j is x) into a flat row-major array, the layout
        // createBitmap(int[], width, height, config) expects. Every output pixel is opaque because
        // getMixtureWhite drops alpha.
        int[] newPx = new int[oWidth * oHeight];
        int index = 0;
        for (int i = 0; i < oHeight; i++) {
            for (int j = 0; j < oWidth; j++) {
                int px = oldBitmap.getPixel(j, i);
                px = getMixtureWhite(px);
                newPx[index] = px;
                index++;
            }
        }
        return Bitmap.createBitmap(newPx, oWidth, oHeight,
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Composites one ARGB pixel over opaque white, channel by channel, and returns an opaque
     * color.
     */
    private static int getMixtureWhite(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = getSingleMixtureWhite(red, alpha);
        green = getSingleMixtureWhite(green, alpha);
        blue = getSingleMixtureWhite(blue, alpha);
        return Color.rgb(red, green, blue);
    }

    private static int getSingleMixtureWhite(int color, int alpha) {
        // This is a linear blend, c*a/255 + (255 - a), with integer division truncating. Channel 0
        // at alpha 128 gives 0 + 127 = 127; alpha 255 keeps the channel as it is, and alpha 0
        // gives 255, which is white.
        int newColor = color * alpha / 255 + 255 - alpha;
        return newColor > 255 ? 255 : newColor;
    }

    /**
     * @return 判断安装包是否存在
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // The whole installed-package list is scanned for an exact package-name match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }
}
