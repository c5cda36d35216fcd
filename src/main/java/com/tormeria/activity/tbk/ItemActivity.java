/*
 * Loads one item's details from the server, shows them, and lets the user exchange a credit amount
 * for that item's coupon, which is then opened through the Alibc trade SDK. onCreate binds the
 * views and starts the detail request. The item field stays null until a response with code 1
 * arrives, and both click actions return early until then. The submit action asks for confirmation
 * before conversion posts the exchange. toJump is a standalone static helper that rewrites http(s)
 * links to the taobao: scheme, with a web page or store prompt as the fallback.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.data.bean.AlimamaItemLink;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class ItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. ItemsActivity sets both, and the feedback screen receives NUM_IID.
     */
    public static final String ID="ID";
    public static final String NUM_IID="NUM_IID";

    private WebView wb;
    /**
     * getLongExtra returns 0 when an extra is missing, so both fields are 0 rather than null in
     * that case.
     */
    private Long numIID;
    private Long id;

    private ImageView itemPic;
    private TextView itemTitle,price,volume,quan,couponPrice,intro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        numIID=getIntent().getLongExtra(NUM_IID,0L);
        id=getIntent().getLongExtra(ID,0L);

        itemPic= (ImageView) findViewById(R.id.itemPic);
        // The minimum height equals the screen width, so the picture area is at least square
        // before the image loads.
        itemPic.setMinimumHeight(ScreenUtility.getInstance().getScreenWidth());

        itemTitle= (TextView) findViewById(R.id.itemTitle);
        price= (TextView) findViewById(R.id.price);
        volume= (TextView) findViewById(R.id.volume);
        quan= (TextView) findViewById(R.id.quan);
        couponPrice= (TextView) findViewById(R.id.couponPrice);
        intro= (TextView) findViewById(R.id.intro);

        wb = (WebView) findViewById(R.id.wb);
        findViewById(R.id.submit).setOnClickListener(this);
        // Both views are handled by the switch in onClick below.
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
                Intent intent=new Intent(context,TbkFeedBackActivity.class);
                intent.putExtra(NUM_IID,numIID);
                startActivity(intent);
            }
        });

        // Issued last because its callback writes into the views bound above.
        requestItemDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //点击渲染详情
            case R.id.ll:
                // item is still null if the detail request has not succeeded, so taps before then
                // do nothing.
                if(item==null){
                    return;
                }
                // A non-empty item URL is required before the proxy screen is opened.
                if(TextUtils.isEmpty(item.getItemUrl())){
                    return;
                }
                String url=item.getItemUrl();
                if(!TextUtils.isEmpty(item.getClickUrl())){
                    url=item.getClickUrl();
                }
                // The proxy screen receives only the numeric item id, converted to a string and
                // stored under "numId".
                Intent intent=new Intent(context,AliSdkWebViewProxyActivity.class);
                intent.putExtra("numId",String.valueOf(item.getNumIid()));
                startActivity(intent);
                break;

            //提交兑换
            case R.id.submit:
                if(item==null){
                    return;
                }
                // conversion runs only from the dialog's confirm button, and the message shows the
                // quan amount to be spent.
                showAlertDialog("话费兑换优惠卷","此操作不可撤销，请确认"+item.getQuan()+"元话费兑换此抵扣卷", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        conversion();
                    }
                });
                break;
        }
    }


//手机淘宝协议跳转
    public static void toJump(final Context context, String url, boolean webFallback) {
        // An empty or null URL does nothing.
        if(TextUtils.isEmpty(url)){
            return;
        }
        try {
            String jumpUrl=url;
            if(url.startsWith("https")){
                jumpUrl=url.replaceFirst("https","taobao");
            }else if(url.startsWith("http")){
                jumpUrl=url.replaceFirst("http","taobao");
            }
            Uri uri = Uri.parse(jumpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws when no app handles the rewritten URI, which sends control to
            // the catch block.
            context.startActivity(intent);
        } catch (Exception e) {
            // Without the web fallback, context must be a BaseActivity for the dialog; its confirm
            // button opens the store listing through a market: URI.
            if(!webFallback) {
                BaseActivity baseActivity=(BaseActivity)context;
                baseActivity.showAlertDialog("下载淘宝APP","未安装淘宝APP，查看当前商品需要使用淘宝APP，是否现在去安装？", "去安装", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("market://details?id=" + "com.taobao.taobao");
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }else{
                // The web page is given the original http(s) URL, not the rewritten one.
                Intent intent=new Intent(context,WebViewActivity.class);
                intent.putExtra("title","商品详情");
                intent.putExtra("url",url);
                context.startActivity(intent);
            }
        }
    }

    Item item;
    /**
     * The numIid parameter is always sent, even when it is 0. The id parameter is added only when
     * it is non-zero, since 0 means the extra was absent.
     */
    private void requestItemDetail(){
        Map<String,String> params=new HashMap<>();
        params.put("numIid",String.valueOf(numIID));
        if(id!=null&&id!=0L){
            params.put("id",String.valueOf(id));
        }
        HttpUtils.post("/tbk/itemDetail", params, new HttpCallBackListener<Item>() {
            @Override
            public void onBack(HttpResult<Item> result) {
                // Only code 1 counts as success; any other code leaves item null and the views
                // empty without a message.
                if(result.code==1){
                    item=result.data;
                    ImageLoader.getInstance().displayImage(item.getPicUrl(),itemPic, EcallApp.defaultOptions);

                    itemTitle.setText(item.getTitle());
                    price.setText("淘宝价："+item.getPrice()+"元");
                    volume.setText("月销量："+item.getVolume()+"件");
                    quan.setText("可抵扣："+item.getQuan()+"元");
                    couponPrice.setText(item.getCouponPrice());
                    intro.setText(item.getIntro());
                }
            }
        });
    }


    //转换
    private void conversion(){
        // The callback dismisses this dialog first, whatever the result code.
        showProgressDialog("兑换中...");
        Map<String,String> params=new HashMap<>();
        params.put("numIid",String.valueOf(numIID));
        // As in the detail request, an ID of 0 means the extra was absent and no id is sent.
        if(id!=null&&id!=0L){
            params.put("id",String.valueOf(id));
        }
        HttpUtils.post("/tbk/conversion", params, new HttpCallBackListener<AlimamaItemLink>() {
            @Override
            public void onBack(HttpResult<AlimamaItemLink> result) {
                cancelProgressDialog();
                // On success the returned coupon link is opened natively through AlibcTrade with
                // the app's taoke parameters; SDK failures are reported in a toast with their code
                // and message.
                if(result.code==1){
                    ToastUtil.show("兑换成功");
                    final AlimamaItemLink itemLink=result.data;
                    AlibcPage alibcPage=new AlibcPage(itemLink.getCouponLink());
                    AlibcShowParams alibcShowParams=new AlibcShowParams(OpenType.Native, false);
                    AlibcTradeCallback alibcTradeCallback=new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                        }
                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(EcallApp.appContext, "电商SDK出错,错误码=" + i + " / 错误消息=" +s, Toast.LENGTH_SHORT).show();
                        }
                    };
                    AlibcTrade.show(context,alibcPage,alibcShowParams, EcallApp.buildAlibcTaokeParams(),null,alibcTradeCallback);
                }else {
                    // Any code other than 1 shows the server's message.
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The trade SDK is torn down before the superclass finishes destroying the activity.
        AlibcTradeSDK.destory();
        super.onDestroy();
    }
}
