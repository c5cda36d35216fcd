/*
 * Builds the account screen: it binds the row views to one click handler, loads the wallet balance
 * over HTTP, and on every resume shows the cached phone, avatar and an initials badge with a
 * random colour. The click handler picks an action by view id: it opens another activity, posts a
 * sign-in request, opens a recharge web page built from the phone, or shares. Sharing goes one of
 * two ways, decided by the Wechat platform's AppId dev info: a system chooser with the config
 * image copied to external storage, or a server-supplied share shown through OnekeyShare. User
 * data comes from the UserDataCache singleton and share config from AppCache. The context field is
 * cast to BaseActivity for progress dialogs, so the host activity must be a BaseActivity.
 */
package com.tormeria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.merchant.AddShopActivity;
import com.tormeria.activity.merchant.MerchantLoginActivity;
import com.tormeria.activity.sales.SaleActivity;
import com.tormeria.activity.seller.MyCouponListActivity;
import com.tormeria.activity.seller.NearbySellerListActivity;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.push.PushMsgListActivity;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.FileUtil;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zbar.zxing.QrCodeActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MoreFragment extends BaseFragment implements View.OnClickListener {


    private ImageView avatarIV;
    private TextView shop;
    private TextView shopLogin;
    private ImageView msgUnread;
    private TextView nameTV;
    private TextView balanceTV;
    private TextView rightTv;
    private TextView signin, system_sales;
    private TextView balance, coupon;
    private TextView setting;
    private TextView text, share, nearby, seller_center;


    private TextView tv_avatar;
    private TextView acctRecharge;

    /**
     * The context field is set here, before onViewCreated and every later callback that uses it.
     * The layout is inflated with no parent, so the root view is returned unattached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.fragment_more, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarIV = (ImageView) view.findViewById(R.id.avatarIV);
        tv_avatar = (TextView) view.findViewById(R.id.tv_avatar);
        msgUnread = (ImageView) view.findViewById(R.id.msg_unread);
        nameTV = (TextView) view.findViewById(R.id.nameTV);

        text = (TextView) view.findViewById(R.id.text);
        balanceTV = (TextView) view.findViewById(R.id.balanceTV);
        rightTv = (TextView) view.findViewById(R.id.rightTv);
        shop = (TextView) view.findViewById(R.id.shop);
        shopLogin = (TextView) view.findViewById(R.id.shop_login);
        signin = (TextView) view.findViewById(R.id.signin);
        rightTv = (TextView) view.findViewById(R.id.rightTv);
        balance = (TextView) view.findViewById(R.id.balance);
        setting = (TextView) view.findViewById(R.id.setting);
        share = (TextView) view.findViewById(R.id.share);
        nearby = (TextView) view.findViewById(R.id.nearby);
        seller_center = (TextView) view.findViewById(R.id.seller_center);
        coupon = (TextView) view.findViewById(R.id.coupon);

        // These two rows are only used for clicks, so they get no field.
        view.findViewById(R.id.system_msg).setOnClickListener(this);
        view.findViewById(R.id.acctRecharge).setOnClickListener(this);
        system_sales = (TextView) view.findViewById(R.id.system_sales);
        system_sales.setOnClickListener(this);
        shop.setOnClickListener(this);
        shopLogin.setOnClickListener(this);
        signin.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        balance.setOnClickListener(this);
        setting.setOnClickListener(this);
        share.setOnClickListener(this);
        share.setVisibility(View.GONE);
        nearby.setOnClickListener(this);
        seller_center.setOnClickListener(this);
        coupon.setOnClickListener(this);

        // ShareSDK must be initialised before any platform lookup; the share branch of onClick
        // reads the same Wechat AppId value.
        ShareSDK.initSDK(context);
        ShareSDK.getPlatform("Wechat").getDevinfo("AppId");

        system_sales.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);

        // The refresh button asks again with a progress dialog, while the first load below runs
        // with no dialog.
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBalance(true);
            }
        });
        requestBalance(false);

        // Starts loading the share image early so that the share branch can later find it in the
        // ImageLoader disk cache. The config and its share object must not be null.
        AppConfigInfo appConfigInfo = AppCache.getInstance().getAppConfigInfo();
        if (!TextUtils.isEmpty(appConfigInfo.share.img)) {
            ImageLoader.getInstance().loadImage(appConfigInfo.share.img, null);
        }

    }

    /**
     * Posts the cached user id and, on code 1, shows the balance followed by the currency unit.
     * For example, data {"balance": 12.5} shows "12.5元". The progress dialog is cancelled on every
     * reply, whether or not one was shown and whatever the code; other codes leave the old text in
     * place.
     */
    private void requestBalance(final boolean showDialog) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        if (showDialog) {
            ((BaseActivity) context).showProgressDialog("...");
        }
        HttpRequest.getInstance().post("/api/wallet/balance", map, new HttpCallBackListener<Map>() {
            @Override
            public void onBack(HttpResult<Map> result) {
                ((BaseActivity) context).cancelProgressDialog();
                if (result.code == 1) {
                    balanceTV.setText(result.data.get("balance") + "元");
                }
            }
        });
    }

    /**
     * Reads the user from the cache each time the screen returns, so changes made on other screens
     * show up. Context.getDrawable(int) needs API 21, which matches the LOLLIPOP target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onResume() {
        super.onResume();
        String avatarUrl = UserDataCache.getInstance().getUserInfo().user.avatar;
        String phone = UserDataCache.getInstance().getUserInfo().user.phone;
        nameTV.setText(phone);
        ImageLoader.getInstance().displayImage(avatarUrl, avatarIV, EcallApp.avatarOption);
        // The badge shows the first three characters of the phone, so the phone must be non-null
        // and at least three characters long.
        tv_avatar.setText(phone.substring(0, 3));
        //-----设置随机头像颜色--------
        int color = new Random().nextInt(20) % 4;
        if (color == 0) {
            tv_avatar.setBackground(getActivity().getDrawable(R.drawable.yuan_color0_bg));

        } else if (color == 1) {
            tv_avatar.setBackground(getActivity().getDrawable(R.drawable.yuan_color1_bg));
        }
        if (color == 2) {
            tv_avatar.setBackground(getActivity().getDrawable(R.drawable.yuan_color2_bg));
        }
        if (color == 3) {
            tv_avatar.setBackground(getActivity().getDrawable(R.drawable.yuan_color3_bg));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_profile:
                startActivity(new Intent(getActivity(), EditPersonInfoActivity.class).putExtra("setting", true));
                break;
            case R.id.system_msg:
                startActivity(new Intent(context, PushMsgListActivity.class));
                break;
            case R.id.shop:
                startActivity(new Intent(context, QrCodeActivity.class));
                break;
            case R.id.shop_login:
                startActivity(new Intent(context, MerchantLoginActivity.class));
                break;
            // Posts the cached phone and toasts the server message whatever the result code is.
            case R.id.signin:
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", UserDataCache.getInstance().getUserInfo().user.phone);
                HttpRequest.getInstance().post("/api/taobao/sign", map, new HttpCallBackListener() {
                    @Override
                    public void onBack(HttpResult result) {
                        ToastUtil.show(result.msg);
                    }
                });
                break;
            case R.id.system_sales:
                startActivity(new Intent(context, SaleActivity.class));
                break;
            case R.id.balance:
                startActivity(new Intent(context, WalletActivity.class));
                break;
            case R.id.coupon:
                startActivity(new Intent(getActivity(), MyCouponListActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.share:
                Platform wechat = ShareSDK.getPlatform("Wechat");
                // The chooser path runs only when the platform exists and its AppId dev info is
                // exactly "0". Any other value, or a null platform, uses the server-driven share.
                if (wechat != null && "0".equals(wechat.getDevinfo("AppId"))) {

                    AppConfigInfo appConfigInfo = AppCache.getInstance().getAppConfigInfo();
                    if (!TextUtils.isEmpty(appConfigInfo.share.img)) {
                        // The target is always share.jpg in the external storage root and is
                        // overwritten on each copy.
                        File img = new File(Environment.getExternalStorageDirectory()
                                .getAbsolutePath(), "share.jpg");
                        File cacheImg = ImageLoader.getInstance().getDiskCache().get(appConfigInfo.share.img);
                        // If the disk cache has no file or an empty one, a download is started and
                        // nothing is copied. shareMsg then falls back to plain text, unless an
                        // earlier share.jpg is still there, in which case that file is attached.
                        if (cacheImg == null || cacheImg.length() == 0) {
                            ImageLoader.getInstance().loadImage(appConfigInfo.share.img, null);
                        } else {
                            try {
                                // A failed copy is printed and swallowed, and the share still goes
                                // ahead.
                                FileUtil.copyFile(ImageLoader.getInstance().getDiskCache().get(appConfigInfo.share.img), img);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The body is the content, a space, a newline and then the URL; shareMsg
                        // fills in the ${id} and ${phone} placeholders.
                        shareMsg("分享", appConfigInfo.share.title, appConfigInfo.share.content + " \n" + appConfigInfo.share.url, img);
                    } else {
                        shareMsg("分享", appConfigInfo.share.title, appConfigInfo.share.content + " \n" + appConfigInfo.share.url, null);
                    }


                } else {
                    // The server share request sends the user id together with the cached MD5
                    // password.
                    Map<String, String> hashMapShare = new HashMap<>();
                    hashMapShare.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
                    hashMapShare.put("userPassword", UserDataCache.getInstance().getMD5Password());
                    HttpRequest.getInstance().post("/api/sale/share", hashMapShare, new HttpCallBackListener<HashMap>() {
                        @Override
                        public void onBack(HttpResult<HashMap> result) {
                            // Only code 1 leads to a share; any other reply does nothing.
                            if (result.code == 1) {
                                HashMap dataMap = result.data;
                                String url = (String) dataMap.get("url");
                                File img = new File(Environment
                                        .getExternalStorageDirectory().getAbsolutePath(),
                                        "share.jpg");
                                // Fills in the placeholders in the returned URL. For example, a
                                // URL ending in ?u=${id} becomes ?u=42 for user id 42.
                                url = url.replace("${id}", UserDataCache.getInstance().getUserInfo().user.id).replace("${phone}", UserDataCache.getInstance().getUserInfo().user.phone);
                                // The share.jpg path is passed whether or not that file exists.
                                showShare((String) dataMap.get("title"), (String) dataMap.get("message"), img.getAbsolutePath(), url);
                            }

                        }
                    });
                }
                break;
            case R.id.nearby:
                startActivity(new Intent(getActivity(), NearbySellerListActivity.class));
                break;
            case R.id.seller_center:
                startActivity(new Intent(getActivity(), AddShopActivity.class));
                break;
            // The page URL is the API domain, then "/app/recharge/", the app id, "/" and the
            // cached phone.
            case R.id.acctRecharge:
                Intent wallet = new Intent(context, WebViewActivity.class);
                wallet.putExtra("title", "账户充值");
                wallet.putExtra("url", HttpRequest.getInstance().getApiDomain() + "/app/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone);
                startActivity(wallet);
                break;
        }

    }


    /**
     * Opens the OnekeyShare UI. The URL is used as the title link, the content link and the site
     * URL, and the site name is the app name.
     */
    private void showShare(String title, String msg, String imgPath, String url) {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(title);
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(TextUtils.isEmpty(url) ? msg : (msg + " " + url));
        // 图片的本地路径
        oks.setImagePath(imgPath);
        oks.setUrl(url);
        // 分享此内容的网站名称
        oks.setSite(AppInfoUtil.getInstance().getAppName());
        // 分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Builds an ACTION_SEND intent and shows it in a chooser titled activityTitle. The image is
     * attached only when imgFile is an existing, non-empty regular file; in every other case the
     * type is plain text.
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         File imgFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgFile == null || !imgFile.exists() || !imgFile.isFile() || imgFile.length() == 0) {
            intent.setType("text/plain"); // 纯文本
        } else {
            // 添加图片
            intent.setType("image/*");
            Uri u = Uri.fromFile(imgFile);
            intent.putExtra(Intent.EXTRA_STREAM, u);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);

        // Only EXTRA_TEXT gets the placeholders filled in; the "Kdescription" extra below keeps
        // the raw text.
        String shareText = msgText.replace("${id}", UserDataCache.getInstance().getUserInfo().user.id);
        shareText = shareText.replace("${phone}", UserDataCache.getInstance().getUserInfo().user.phone);

        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // The new-task flag is set on the inner send intent, not on the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Kdescription", msgText);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

}
