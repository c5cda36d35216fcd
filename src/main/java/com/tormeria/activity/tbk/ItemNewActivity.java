/*
 * Shows one product's detail screen. onCreate reads the product ids from the starting Intent,
 * binds the views, and then sends two requests through HttpUtils.post: one for floating ads and
 * one for the item detail. The detail answer fills item, itemList, converType, deductMoney and
 * isCollect, and bindData draws them. The redeem, open and share handlers return early while item
 * is still null. Redeeming posts to the conversion endpoint, then opens the returned coupon link
 * either through the Alibc trade SDK or in a WebViewActivity. A java.util.Timer ticks once a
 * second and sends show and hide messages to mHandler, which toggles the floating ad on the main
 * thread; onPause and onDestroy stop that timer.
 */
package com.tormeria.activity.tbk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.tbk.bean.ItemDetail;
import com.tormeria.activity.tbk.bean.ShareGoodsBean;
import com.tormeria.activity.tbk.bean.ShowHideAdsBean;
import com.tormeria.activity.view.MGridView;
import com.tormeria.data.bean.AlimamaItemLink;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AndroidShare;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so the two redeem buttons, the ll area and the share button all
 * go through onClick, chosen by view id. The back, feedback and collect views use their own
 * anonymous listeners.
 */
public class ItemNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recent dialog built by showShareDialog; each share replaces it.
     */
    public AlertDialog mAlertDialog;
    /**
     * Intent extra keys. onCreate reads NUM_IID and ID as strings and parses them with
     * Long.parseLong, so callers must put numeric strings, as the recommend grid in bindData does.
     */
    public final static String NUM_IID = "NUM_IID";
    public final static String ID = "ID";
    public static final String IS_SEC = "isSec";
    private GridListAdapter gridListAdapter;
    private MGridView grid_recommend;
    /**
     * Sent as numIid in the collect, detail, ads and conversion requests. id is added only when it
     * is non-null, and for the detail request also only when it is non-zero.
     */
    private Long numIID;
    private Long id;
    /**是否是秒杀*/
    private boolean isSec = false;
    //为真时禁用底部兑换按钮
    private boolean secIsNotGet = false;
    private ImageView itemPic;
    private TextView itemTitle;
    private TextView price;
    private TextView quan;
    private TextView volume;
    private WebView wb;
    private TextView couponEndTime;
    private TextView couponPrice;


    /**
     * Set only by a successful detail answer. It is null until then, and the click handlers check
     * for that before using it.
     */
    Item item;
    private Button submit;
    /**
     * Amount text from the detail answer. onClick redeems without a prompt when it is "0", "0.0"
     * or "0.00", and conversion posts it back unchanged.
     */
    private String deductMoney;
    /**
     * True once the item has been redeemed, either from the detail answer or after a successful
     * conversion. While it is true, both redeem buttons skip the prompt and go straight to
     * conversion, and submit shows the redeemed label.
     */
    private boolean converType;

    /**是否已收藏*/
    private boolean isCollect = false;
    private LinearLayout collect;
    private ImageView ic_collect;
    private TextView tv_collect;

    /**
     * Replaced by the detail answer's recommend list, which may be null; bindData hides the grid
     * when it is null or empty.
     */
    List<Item> itemList = new ArrayList<>();

    /**平台标识图标*/
    private ImageView icon_biaoshi;
    private TextView tv_lovely;
    private LinearLayout ll_couponPrice;
    private RelativeLayout rl_submit;
    private TextView submit_bootom;

    private TextView goods_share;
    private TextView depict;
    /**底部悬浮广告*/
    private RelativeLayout show_hide_ads;
    /**底部悬浮广告图片*/
    private ImageView ic_show_hide_ads;
    /**悬浮广告列表*/
    List<ShowHideAdsBean> showHideAdsList = new ArrayList<>();

    /**
     * Seconds counted by the timer task on the Timer's own thread. stopTimer resets it to 0, so
     * every start counts again from zero.
     */
    private int currentTime = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Message codes for mHandler: showAds displays one random ad, and hideAds hides the floating
     * view.
     */
    private final int showAds = 0;
    private final int hideAds = 1;
    /**
     * Created as a field while the activity is built on the main thread, so the no-argument
     * Handler binds to the main looper. This lets handleMessage touch views even though the
     * messages are sent from the timer thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case showAds:
                    //显示广告
                    final int index = new Random().nextInt(10000);
                    if(showHideAdsList == null || showHideAdsList.size()==0){
                        return;
                    }
                    ImageLoader.getInstance().displayImage(showHideAdsList.get(index % showHideAdsList.size()).getPicUrl(), ic_show_hide_ads);
                    show_hide_ads.setVisibility(View.VISIBLE);

                    show_hide_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the ad for the product already on screen does nothing. The
                            // item's numIid is converted with String.valueOf so it can be compared
                            // with the ad's value as text.
                            if(item != null && String.valueOf(item.getNumIid()).equals(showHideAdsList.get(index%showHideAdsList.size()).getNumIid())){
                                return;
                            }
                            show_hide_ads.setVisibility(View.GONE);
                            // Otherwise the ad is hidden and a new ItemNewActivity for the ad's
                            // product opens on top of this one.
                            Intent intent = new Intent(context, ItemNewActivity.class);
                            intent.putExtra(NUM_IID, showHideAdsList.get(index%showHideAdsList.size()).getNumIid());
                            intent.putExtra(ID, showHideAdsList.get(index%showHideAdsList.size()).getId());
                            startActivity(intent);
                        }
                    });
                    break;
                case hideAds:
                    //隐藏广告
                    show_hide_ads.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_item);
        // Each id extra is parsed only when present. A value that is not a decimal long makes
        // Long.parseLong throw NumberFormatException out of onCreate.
        if (getIntent().getStringExtra(NUM_IID) != null) {
            numIID = Long.parseLong(getIntent().getStringExtra(NUM_IID));
        }
        if (getIntent().getStringExtra(ID) != null) {
            id = Long.parseLong(getIntent().getStringExtra(ID));
        }
        isSec = getIntent().getBooleanExtra(IS_SEC,false);
        // When secIsNotGet is true, the bottom redeem button is greyed out here and onClick
        // ignores its taps.
        secIsNotGet = getIntent().getBooleanExtra("secIsNotGet", false);
        ll_couponPrice = (LinearLayout) findViewById(R.id.ll_couponPrice);
        rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);

        ll_couponPrice.setVisibility(View.VISIBLE);
        rl_submit.setVisibility(View.VISIBLE);
        grid_recommend = (MGridView) findViewById(R.id.grid_recommend);
        grid_recommend.setFocusable(false);
        itemPic = (ImageView) findViewById(R.id.itemPic);
        // The picture is at least as tall as the screen is wide, even before any image loads.
        itemPic.setMinimumHeight(ScreenUtility.getInstance().getScreenWidth());
        itemTitle = (TextView) findViewById(R.id.itemTitle);
        price = (TextView) findViewById(R.id.price);
        volume = (TextView) findViewById(R.id.volume);
        quan = (TextView) findViewById(R.id.quan);
        couponPrice = (TextView) findViewById(R.id.couponPrice);
        couponEndTime = (TextView) findViewById(R.id.couponEndTime);
        icon_biaoshi = (ImageView) findViewById(R.id.icon_biaoshi);
        tv_lovely = (TextView) findViewById(R.id.tv_lovely);
        submit_bootom = (TextView) findViewById(R.id.submit_bootom);
        goods_share = (TextView) findViewById(R.id.goods_share);
        goods_share.setOnClickListener(this);
        submit_bootom.setOnClickListener(this);
        depict = (TextView) findViewById(R.id.depict);
        if(secIsNotGet){
            submit_bootom.setBackgroundColor(getResources().getColor(R.color.grey2));
        }
        wb = (WebView) findViewById(R.id.wb);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // The ll area opens the item's page, and submit shares onClick with the bottom button;
        // both do nothing until requestItemDetail has filled item.
        findViewById(R.id.ll).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.backFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TbkFeedBackActivity.class);
                // Passes numIID as a Long extra, which may be null, unlike the string extras this
                // screen reads itself.
                intent.putExtra(NUM_IID, numIID);
                startActivity(intent);
            }
        });

        collect = (LinearLayout) findViewById(R.id.collect);
        ic_collect = (ImageView) findViewById(R.id.ic_collect);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCollect();
            }
        });

        show_hide_ads = (RelativeLayout) findViewById(R.id.show_hide_ads);
        ic_show_hide_ads = (ImageView) findViewById(R.id.ic_show_hide_ads);
        // Ads are requested before the item detail. The ad click handler also works while item is
        // still null.
        requestShowHideAds();
        requestItemDetail();
    }

    /**
     * 收藏 / 取消收藏
     */
    private void requestCollect() {
        // The icon and colour change at once, before the server answers. The answer then sets
        // isCollect and redraws: code 1 keeps the new look and any other code restores the old
        // one. For example, tapping an uncollected item posts to collect; code 1 leaves it red and
        // collected, while a failure turns it back to the normal icon in text_sub.
        if(!isCollect){
            Map<String, String> params = new HashMap<>();
            params.put("numIid", String.valueOf(numIID));
            ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collected));
            tv_collect.setTextColor(getResources().getColor(R.color.tbk_text_red));
            HttpUtils.post("/tbk/v3/collect", params, new HttpCallBackListener() {
                @Override
                public void onBack(HttpResult result) {
                    if (result.code == 1) {
                        isCollect = true;
                        ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collected));
                        tv_collect.setTextColor(getResources().getColor(R.color.tbk_text_red));
                        ToastUtil.show(result.msg);
                    } else {
                        isCollect = false;
                        ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_normal));
                        tv_collect.setTextColor(getResources().getColor(R.color.text_sub));
                        ToastUtil.show(result.msg);
                    }
                }
            });
        }else{
            // The cancel path mirrors the collect path but uses the cancelCollect endpoint; on
            // failure the collected look comes back.
            Map<String, String> params = new HashMap<>();
            params.put("numIid", String.valueOf(numIID));
            ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_normal));
            tv_collect.setTextColor(getResources().getColor(R.color.text_main));
            HttpUtils.post("/tbk/v3/cancelCollect", params, new HttpCallBackListener() {
                @Override
                public void onBack(HttpResult result) {
                    if (result.code == 1) {
                        isCollect = false;
                        ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_normal));
                        tv_collect.setTextColor(getResources().getColor(R.color.text_sub));
                        ToastUtil.show(result.msg);
                    } else {
                        isCollect = true;
                        ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collected));
                        tv_collect.setTextColor(getResources().getColor(R.color.tbk_text_red));
                        ToastUtil.show(result.msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the ads answer has not arrived yet, the list is still empty and that answer's
        // callback starts the timer instead. When the screen comes back into view, the cycle
        // restarts from zero because startTimer resets the count.
        if(showHideAdsList != null && showHideAdsList.size() >0){
            startTimer();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any ad shown at pause time and stops further ticks while the screen is in the
        // background.
        show_hide_ads.setVisibility(View.GONE);
        stopTimer();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_bootom:
                if(item == null){
                    return;
                }
                // Only the bottom button checks secIsNotGet; the submit case below has no such
                // check.
                if(secIsNotGet){
                    return;
                }

                // There are three outcomes. An item already redeemed goes straight to conversion,
                // and so does a zero amount written as "0", "0.0" or "0.00". Any other value,
                // including null or another spelling such as "0.000", first shows
                // showConversionAlertDialog with that amount and converts from its button.
                if(converType){
                    //直接兑换
                    conversion();
                    return;
                }else if("0.00".equals(deductMoney)||"0.0".equals(deductMoney)||"0".equals(deductMoney)){
                    //抵扣金额为0时直接兑换
                    conversion();
                    return;
                }else{//提示
                    showConversionAlertDialog(deductMoney + "",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm listener closes alertDialog, if one is set, before
                            // converting.
                            if(alertDialog!=null){
                                alertDialog.dismiss();
                            }
                            conversion();
                        }
                    });
                }
                break;
            case R.id.ll:
                if(item ==null){
                    return;
                }
                // Platform "1" opens AliSdkWebViewProxyActivity with the numeric id as numId. Any
                // other platform, or none, opens the item's clickUrl in WebViewActivity under the
                // item's title.
                if (item.getPlatform()!=null && !"".equals(item.getPlatform()) && "1".equals(item.getPlatform())) {
                    Intent intent = new Intent(context, AliSdkWebViewProxyActivity.class);
                    intent.putExtra("numId", String.valueOf(item.getNumIid()));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("url", item.getClickUrl());
                    startActivity(intent);
                }
                break;
            case R.id.submit:
                if(item == null){
                    return;
                }
                if(converType){
                    //直接兑换
                    conversion();
                    return;
                }else if("0.00".equals(deductMoney)||"0.0".equals(deductMoney)||"0".equals(deductMoney)){
                    //抵扣金额为0时直接兑换
                    conversion();
                    return;
                }else{//提示
                    showConversionAlertDialog(deductMoney + "",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(alertDialog!=null){
                                alertDialog.dismiss();
                            }
                            conversion();
                        }
                    });
                }
                break;
            case R.id.goods_share:
                //商品分享
                shareGoods();
                break;
        }
    }

    /**商品分享*/
    private void shareGoods() {
        // Posts the item's numIid, its id when present and its platform to the share endpoint. A
        // code-1 answer passes data.getStr() to showShareDialog; otherwise the server message is
        // shown. Nothing is sent before the detail answer has set item.
        Map<String, String> params = new HashMap<>();
        if(item == null){
            return;
        }
        params.put("numIid", String.valueOf(item.getNumIid()));
        if(item.getId() != null){
            params.put("id", String.valueOf(item.getId()));
        }
        params.put("platform", item.getPlatform());
        HttpUtils.post("/tbk/v2/goodsShare", params, new HttpCallBackListener<ShareGoodsBean>() {
            @Override
            public void onBack(HttpResult<ShareGoodsBean> result) {
                if (result.code == 1) {
                    ShareGoodsBean data = result.data;
                    showShareDialog(data.getStr());
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    public static void toJump(final Context context, String url, final boolean webFallback) {
        if (TextUtils.isEmpty(url)) return;
        String appUrl = url;
        if (appUrl.startsWith("https")) {
            appUrl = appUrl.replaceFirst("https", "taobao");
        } else if (appUrl.startsWith("http")) {
            appUrl = appUrl.replaceFirst("http", "taobao");
        }
        Uri uri = Uri.parse(appUrl);
        final Uri marketUri = Uri.parse("market://details?id=com.taobao.taobao");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no activity handles the intent, startActivity throws. With webFallback false, context
        // must be a BaseActivity, whose showAlertDialog offers to open the app's store page
        // through the market scheme. With webFallback true, the original http(s) url opens in
        // WebViewActivity.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (!webFallback) {

                ((BaseActivity) context).showAlertDialog("下载淘宝APP", "未安装淘宝APP，查看当前商品需要使用淘宝APP，是否现在去安装？", "去安装", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                    }
                });
            } else {
                Intent _intent = new Intent(context, WebViewActivity.class);
                _intent.putExtra("title", "商品详情");
                _intent.putExtra("url", url);
                context.startActivity(_intent);
            }
        }
    }

    private void requestItemDetail() {
        // id is sent only when it is neither null nor 0. On code 1, every detail field is replaced
        // before bindData runs, because bindData reads all of them; that path needs result.data
        // and its item to be non-null.
        Map<String, String> params = new HashMap<>();
        params.put("numIid", String.valueOf(numIID));
        if (id != null && id != 0) {
            params.put("id", String.valueOf(id));
        }
        HttpUtils.post("/tbk/v2/itemDetail", params, new HttpCallBackListener<ItemDetail>() {
            @Override
            public void onBack(HttpResult<ItemDetail> result) {
                if (result.code == 1) {
                    item = result.data.getItem();
                    itemList = result.data.getRecommend();
                    converType = result.data.isConverType();
                    deductMoney = result.data.getDeductMoney();
                    isCollect = result.data.isCollect();
                    bindData();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**数据绑定*/
    private void bindData() {
        // Redraws the screen from the detail fields. It runs once per successful detail answer and
        // needs item to be set.
        if(isCollect){//如果已收藏
            ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collected));
            tv_collect.setTextColor(getResources().getColor(R.color.tbk_text_red));
        }else{
            ic_collect.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_normal));
            tv_collect.setTextColor(getResources().getColor(R.color.text_sub));
        }
        if (converType) {
            submit.setText("已兑换");
        } else {
            submit.setText("立即兑换");
        }
        ImageLoader.getInstance().displayImage(item.getPicUrl(), itemPic, EcallApp.defaultOptions);
        itemTitle.setText(item.getTitle());
        // For platform "1", shop type "B" selects R.drawable.tmall and its price label, and any
        // other or missing shop type selects R.drawable.taobao. Platforms "2" and "3" use their
        // own drawables and add the 元 suffix. Any other non-empty platform leaves the badge
        // visible with its layout image, and the price text is left as it is.
        if(item.getPlatform() != null && !"".equals(item.getPlatform())){
            icon_biaoshi.setVisibility(View.VISIBLE);
            if("1".equals(item.getPlatform())){
                if(item.getShopType() != null){
                    if ("B".equals(item.getShopType())){
                        icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tmall));
                        price.setText("天猫价：" + item.getPrice());
                    }else{
                        icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                        price.setText("淘宝价：" + item.getPrice());
                    }
                }else{
                    icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                    price.setText("淘宝价：" + item.getPrice());
                }
            }else if("2".equals(item.getPlatform())){
                Drawable drawable = getResources().getDrawable(R.drawable.jd);
                price.setText("京东价：" + item.getPrice() + "元");
                icon_biaoshi.setImageDrawable(drawable);
            }else if("3".equals(item.getPlatform())){
                Drawable drawable = getResources().getDrawable(R.drawable.pinduoduo);
                price.setText("拼多多价：" + item.getPrice() + "元");
                icon_biaoshi.setImageDrawable(drawable);
            }
        }else{
            // With no platform, the first price text is always overwritten below. The badge shows
            // only when shopType is set: "B" gives the tmall badge, and null keeps the badge
            // hidden while still setting the taobao image.
            icon_biaoshi.setVisibility(View.GONE);
            price.setText("淘宝价：" + item.getPrice() + "元");
            if(item.getShopType() != null){
                icon_biaoshi.setVisibility(View.VISIBLE);
                if ("B".equals(item.getShopType())){
                    icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tmall));
                    price.setText("天猫价：" + item.getPrice());
                }else{
                    icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                    price.setText("淘宝价：" + item.getPrice());
                }
            }else{
                icon_biaoshi.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                price.setText("淘宝价：" + item.getPrice());
            }
        }
        // Views hidden here are not made visible again within bindData, so the layout's default
        // visibility is the starting state.
        if(!TextUtils.isEmpty(item.getIntro())){
            depict.setText(item.getIntro());
        }else{
            depict.setVisibility(View.GONE);
        }

        // A missing or "0" volume hides the monthly sales line.
        if(TextUtils.isEmpty(item.getVolume()) || "0".equals(item.getVolume())){
            volume.setVisibility(View.GONE);
        }else{
            volume.setText("月销量：" + item.getVolume() + "件");
        }

        // A missing quan is shown as a zero-value coupon label.
        if (TextUtils.isEmpty(item.getQuan())) {
            quan.setText("0元抵用券");
        } else {
            quan.setText(item.getQuan() + "元抵用券");
        }

        couponPrice.setText(item.getCouponPrice());

        // A value containing "-" is shown as already formatted text. Epoch milliseconds are
        // formatted in the device's time zone. Any other text, or none, shows no end date.
        if(item.getCouponEndTime() != null && item.getCouponEndTime().contains("-")){
            couponEndTime.setText("有效期至 " + item.getCouponEndTime());
        }else if(item.getCouponEndTime() != null && item.getCouponEndTime().matches("\\d+")){
            long time = Long.parseLong(item.getCouponEndTime());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = formatter.format(new Date(time));
            couponEndTime.setText("有效期至 " + timeStr);
        }

//        推荐列表
        if (itemList != null && itemList.size() > 0) {
            grid_recommend.setVisibility(View.VISIBLE);
            tv_lovely.setVisibility(View.VISIBLE);
            // The adapter reads the outer item for its badges, so it is only built here, after
            // item has been set.
            gridListAdapter = new GridListAdapter(context, itemList);
            grid_recommend.setAdapter(gridListAdapter);
            grid_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This item and id shadow the fields. The new screen gets both ids as strings,
                    // as onCreate expects; an item without an id or numIid gets none, as onCreate
                    // parses them.
                    Item item = gridListAdapter.getItem(position);
                    Intent intent = new Intent(context, ItemNewActivity.class);
                    if (item.getNumIid() != null) intent.putExtra(NUM_IID, item.getNumIid() + "");
                    if (item.getId() != null) intent.putExtra(ID, item.getId() + "");
                    startActivity(intent);
                }
            });
        }else{
            grid_recommend.setVisibility(View.GONE);
            tv_lovely.setVisibility(View.GONE);
        }


    }

    private void conversion() {
        // Shows a progress dialog, which the answer cancels before anything else. Then it posts
        // numIid, id when non-null (including 0, unlike requestItemDetail) and deductMoney.
        showProgressDialog("兑换中...");
        Map<String, String> params = new HashMap<>();
        params.put("numIid", String.valueOf(numIID));
        if (id != null) {
            params.put("id", String.valueOf(id));
        }
        params.put("deductMoney", deductMoney);
        HttpUtils.post("/tbk/v2/conversion", params, new HttpCallBackListener<AlimamaItemLink>() {
            @Override
            public void onBack(HttpResult<AlimamaItemLink> result) {
                cancelProgressDialog();
                if (result.code == 1) {
                    ToastUtil.show("兑换成功");
                    // Success marks the item redeemed, so later taps on either redeem button skip
                    // the prompt.
                    converType = true;
                    if (converType) {
                        submit.setText("已兑换");
                    } else {
                        submit.setText("立即兑换");
                    }
                    AlimamaItemLink link = result.data;
                    // A success without link data stops after relabelling. Otherwise platform "1"
                    // passes the coupon link and taoke params built from the pid to
                    // AlibcTrade.show, opening it natively, and other platforms load the coupon
                    // link in WebViewActivity.
                    if (link == null) return;
                    if (item.getPlatform()!=null && !"".equals(item.getPlatform()) && "1".equals(item.getPlatform())) {
                        AlibcTrade.show(context, new AlibcPage(link.getCouponLink()), new AlibcShowParams(OpenType.Native, true), EcallApp.buildNewAlibcTaokeParams(link.getPid()),
                                null, new AlibcTradeCallback() {
                                    @Override
                                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                                        Toast.makeText(EcallApp.appContext, "成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        Toast.makeText(EcallApp.appContext, "电商SDK出错,错误码=" + code + " / 错误消息=" + msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else {
                        Intent intent = new Intent(ItemNewActivity.this, WebViewActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("url", link.getCouponLink());
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tears down the Alibc trade SDK whenever this screen is destroyed, before the activity's
        // own teardown; an ad timer that the ads' answer started after onPause stops here.
        AlibcTradeSDK.destory();
        stopTimer();
        super.onDestroy();
    }

    /**
     * 悬浮广告
     */
    private void requestShowHideAds() {
        // Asks for ads about this product. The answer's data is used as a list of ShowHideAdsBean,
        // and a non-empty list starts the timer at once. A failed answer shows its message and
        // leaves the previous list in place, so onResume starts the timer only if an earlier list
        // exists.
        Map<String, String> params = new HashMap<>();
        params.put("numIid", String.valueOf(numIID));
        HttpUtils.post("/tbk/v2/getOrderListTop10ByNumId", params, new HttpCallBackListener<ShowHideAdsBean>() {
            @Override
            public void onBack(HttpResult<ShowHideAdsBean> result) {
                if (result.code == 1 && result.data != null) {
                    showHideAdsList = (List<ShowHideAdsBean>) result.data;
                    if (showHideAdsList != null && showHideAdsList.size() > 0) {
                        startTimer();
                    }
                } else {
                    ToastUtil.show(result.msg);
                }
            }

        });
    }


    private void startTimer() {
        // Stops any running timer first, so calls from both onResume and the ads answer leave one
        // timer ticking. The task runs at once and then every second. The first run makes the
        // count 1, counts 5, 12, 19 show an ad, and counts 7, 14, 21 hide it. So the first ad
        // appears about four seconds after the start and stays up about two seconds in each seven.
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                currentTime++;
                // Java's % keeps the sign of the left operand, so counts 1 to 4 give -4 to -1 and
                // do not match; no ad shows before count 5.
                if ((currentTime - 5) % 7 == 0) {
                    /**显示悬浮按钮*/
                    mHandler.sendEmptyMessage(showAds);
                }
                if (currentTime % 7 == 0) {
                    /**隐藏悬浮按钮*/
                    mHandler.sendEmptyMessage(hideAds);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopTimer() {
        // Resets the counter and cancels both the Timer and its task; when no timer is running,
        // only the reset happens.
        currentTime = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**群发 分享*/
    public void showShareDialog(final String msg) {
        // Builds a dialog from share_goods_dialog around msg. The share_to_qq and share_to_wx rows
        // pass msg as text to AndroidShare's matching methods, and the link row copies msg to the
        // clipboard under the label "Label".
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.share_goods_dialog, null);

        TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        dialog_content.setText(msg);

        LinearLayout share_to_qq = (LinearLayout) view.findViewById(R.id.share_to_qq);
        share_to_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AndroidShare(ItemNewActivity.this).shareQQFriend("",msg,AndroidShare.TEXT,null);
            }
        });
        LinearLayout share_to_wx = (LinearLayout) view.findViewById(R.id.share_to_wx);
        share_to_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AndroidShare(ItemNewActivity.this).shareWeChatFriend("",msg,AndroidShare.TEXT,null);
            }
        });
        LinearLayout share_to_wb = (LinearLayout) view.findViewById(R.id.share_to_wb);
        LinearLayout share_to_link = (LinearLayout) view.findViewById(R.id.share_to_link);
        share_to_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", msg);
                clipboard.setPrimaryClip(clip);
                ToastUtil.show("已复制到粘贴板上");

            }
        });

        builder.setView(view);

        mAlertDialog = builder.create();
        mAlertDialog.show();
        // The size is applied to the dialog's window after show(): 260 by 351 dp, converted to
        // pixels through ScreenUtility, with a transparent window background behind the custom
        // view.
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = ScreenUtility.getInstance().dip2px(260);
        lp.height = ScreenUtility.getInstance().dip2px(351);
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mAlertDialog.getWindow().setAttributes(lp);
    }


    /**
     * Binds recommended items into item_new_goods rows, reusing rows through ViewHolder tags.
     */
    public class GridListAdapter extends BaseAdapter<Item> {
        private LayoutInflater mInflater;

        public GridListAdapter(Context context, List<Item> list) {
            super(context, list);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_new_goods, null);
                holder.itemPic = (ImageView) convertView.findViewById(R.id.itemPic);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.couponPrice = (TextView) convertView.findViewById(R.id.couponPrice);
                holder.volume = (TextView) convertView.findViewById(R.id.volume);
                holder.quan = (TextView) convertView.findViewById(R.id.quan);
                holder.get_quan = (TextView) convertView.findViewById(R.id.get_quan);
                holder.ecall_classify = (ImageView) convertView.findViewById(R.id.ecall_classify);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The badge comes from the outer screen's item rather than the row's item, so every
            // row shows the same badge. Each branch sets visibility explicitly because rows are
            // recycled.
            if(ItemNewActivity.this.item.getPlatform() != null && !"".equals(ItemNewActivity.this.item.getPlatform())){
                holder.ecall_classify.setVisibility(View.VISIBLE);
                if("1".equals(ItemNewActivity.this.item.getPlatform())){
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                }else if("2".equals(ItemNewActivity.this.item.getPlatform())){
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.jd));
                }else if("3".equals(ItemNewActivity.this.item.getPlatform())){
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.pinduoduo));
                }else{
                    holder.ecall_classify.setVisibility(View.GONE);
                }
            }else{
                holder.ecall_classify.setVisibility(View.GONE);
            }
            // The strike-through flag is set on every bind, so a recycled row keeps the
            // crossed-out price.
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            Item item = getItem(position);
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.itemPic, EcallApp.roundedOption);
            holder.price.setText(item.getPrice());
            holder.couponPrice.setText(item.getCouponPrice());
            // The same quan value fills two texts, one with each label.
            holder.quan.setText("返现" + item.getQuan() + "元");
            holder.get_quan.setText("可抵扣" + item.getQuan() + "元");

            // Visibility is set in both branches because a recycled row may have been hidden
            // earlier for an item with no volume.
            if(TextUtils.isEmpty(item.getVolume()) || "0".equals(item.getVolume())){
                holder.volume.setVisibility(View.GONE);
            }else{
                holder.volume.setVisibility(View.VISIBLE);
                holder.volume.setText("月销量：" + item.getVolume() + "件");
            }

            return convertView;
        }


        /**
         * Caches one row's views in the row's tag, so findViewById runs only once per inflated
         * row.
         */
        private class ViewHolder {
            private ImageView itemPic;
            private TextView title;
            private TextView price;
            private TextView couponPrice;
            private TextView volume;
            private TextView quan;
            /**可抵扣*/
            private TextView get_quan;
            /**平台标识*/
            private ImageView ecall_classify;

        }
    }
}
