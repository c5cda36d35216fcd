/*
 * Edits a merchant's shop profile. It fills a form from a MyShopBean passed in the launching
 * intent and lets the user pick a shop type, business hours and pictures, then posts everything to
 * the save endpoint. onCreate wires the views first and then requests the type list. Only when
 * that list arrives does bindDate attach the spinner and copy the bean into the fields, so the
 * form stays empty until the type request succeeds. Picked images come back through
 * onActivityResult and are uploaded on a background thread. Their returned URLs land in logoPic or
 * shopDetailsStr, which onClick later validates and joins before the typed address is geocoded and
 * the form is sent.
 */
package com.tormeria.activity.merchant;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.merchant.bean.MyShopBean;
import com.tormeria.activity.merchant.bean.UpPhotoBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.activity.view.HorizontalListView;
import com.tormeria.activity.weight.SwitchView;
import com.tormeria.activity.weight.picktime.DatePickDialog;
import com.tormeria.activity.weight.picktime.OnSureLisener;
import com.tormeria.activity.weight.picktime.bean.DateType;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView commit;
    private ImageView logo;
    private HorizontalListView hListView;
    private SwitchView sv_love;
    private HorizontalAdapter hAdapter;
    /**
     * Mirrors the recommend switch as 1 or 0 and is sent as the text of shopRecommend.
     */
    private int isLove = 0;
    private EditText et_seller_phone, et_seller_map, et_seller_info, et_seller_login_pwd, et_seller_login_sure_pwd, et_seller_new_time;
    private TextView et_seller_name, et_seller_login_name;
    /**
     * URLs of the shop detail pictures. initView hands this list to the adapter, bindDate replaces
     * it with a fresh list and hands that over too, and addPhoto appends to it from a worker
     * thread.
     */
    private List<String> shopDetailsStr = new ArrayList<>();

    /**
     * Request codes route picker results in onActivityResult: the LOGO codes end in UpLogo, and
     * REQUEST_CODE_IMAGE ends in addPhoto.
     */
    private int REQUEST_CODE_LOGO_IMAGE = 10001;
    private int REQUEST_CODE_LOGO_CAMERA = 10002;
    private int REQUEST_CODE_IMAGE = 20001;
    private int REQUEST_CODE_CAMERA = 20002;
    private String newCameraPhoto;
    /**
     * Holds the chooser dialog built most recently. Each showChoose method overwrites it, and the
     * dialog's own buttons dismiss it through this field.
     */
    private AlertDialog thisAlrtDialog;

    /**
     * Comes from the "MERCHANT_SHOP" intent extra and may be null, in which case bindDate leaves
     * the form blank.
     */
    private MyShopBean shopCenterInfoBean;
    private Spinner spinner;
    List<String> spinnerList = new ArrayList<>();
    private TextView tv_start_time, tv_end_time;
    /**
     * Snapshots of the form taken in onClick and read by addNearShopRequestData. shopType is the
     * exception: the spinner listener sets it instead.
     */
    private String shopName, shopType, shopPhone, shopAds, shopInfo;
    private String loginName, loginPwd, loginSurePwd, logoPic, onlineTime;
    private String shopImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        setToolbarTitle("商家信息");
        shopCenterInfoBean = (MyShopBean) getIntent().getSerializableExtra("MERCHANT_SHOP");
        // initView must run before requestType, because the type callback reaches into the spinner
        // and hAdapter that initView creates.
        initView();
        requestType();
    }

    private void requestType() {
        // Posts to the type endpoint without parameters. The reply's data is the list of type
        // labels for the spinner.
        HttpUtils.post("/nearShop/getType", null, new HttpCallBackListener<List<String>>() {
            @Override
            public void onBack(HttpResult<List<String>> result) {
                // A code of 1 counts as success here, as in every other request of this class; any
                // other code only shows the server's message.
                if (result.code == 1) {
                    spinnerList = result.data;
                    bindDate();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Attaches the type list to the spinner, then copies the passed-in bean into the form when one
     * was supplied.
     */
    private void bindDate() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShopInfoActivity.this,
                R.layout.item_seller_info_spinner, R.id.title, spinnerList);
        spinner.setAdapter(adapter);
        // The listener goes on after the adapter. A Spinner normally reports its initial selection
        // once laid out, so shopType usually holds the first label even if the user never opens
        // the spinner.
        spinner.setOnItemSelectedListener(new ShopTypeSelectedListener());
        if (shopCenterInfoBean != null) {
            et_seller_login_name.setText(shopCenterInfoBean.getShopLoginName());
            et_seller_name.setText(shopCenterInfoBean.getShopName());
            et_seller_login_pwd.setText(shopCenterInfoBean.getShopLoginPwd());
            // The confirm field gets the same stored password, so an untouched form passes the
            // equality check in onClick.
            et_seller_login_sure_pwd.setText(shopCenterInfoBean.getShopLoginPwd());
            et_seller_new_time.setText(shopCenterInfoBean.getShopTime());

            et_seller_phone.setText(shopCenterInfoBean.getShopNum());
            et_seller_map.setText(shopCenterInfoBean.getShopAddress());
            et_seller_info.setText(shopCenterInfoBean.getShopIntro());
            ImageLoader.getInstance().displayImage(shopCenterInfoBean.getShopPic(), logo, EcallApp.nearbySellerOption);
            // Seeding logoPic with the existing picture lets commit pass the logo check without a
            // new upload.
            logoPic = shopCenterInfoBean.getShopPic();
            // 可变列表，之后上传的详情图片还要追加进来
            shopDetailsStr = new ArrayList<>(Arrays.asList(shopCenterInfoBean.getShopDetailsStr().split(",")));

            if (shopDetailsStr != null) {
                // Gives the adapter the rebuilt list so the horizontal strip shows the pictures
                // already on file.
                hAdapter.setList(shopDetailsStr);
            }

        }
    }


    private void initView() {
        spinner = (Spinner) findViewById(R.id.spinner);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        logo = (ImageView) findViewById(R.id.logo);
        sv_love = (SwitchView) findViewById(R.id.sv_love);
        et_seller_name = (TextView) findViewById(R.id.et_seller_name);
        et_seller_phone = (EditText) findViewById(R.id.et_seller_phone);
        et_seller_map = (EditText) findViewById(R.id.et_seller_map);
        et_seller_info = (EditText) findViewById(R.id.et_seller_info);
        et_seller_login_name = (TextView) findViewById(R.id.et_seller_login_name);
        et_seller_login_pwd = (EditText) findViewById(R.id.et_seller_login_pwd);
        et_seller_login_sure_pwd = (EditText) findViewById(R.id.et_seller_login_sure_pwd);
        et_seller_new_time = (EditText) findViewById(R.id.et_seller_new_time);
        hAdapter = new HorizontalAdapter(ShopInfoActivity.this);
        hListView = (HorizontalListView) findViewById(R.id.hListView);
        hListView.setAdapter(hAdapter);
        // At this point the list is still empty; the strip fills when bindDate or addPhoto supply
        // URLs.
        hAdapter.setList(shopDetailsStr);
        // Keeps isLove in step with the switch: on gives 1, off gives 0.
        sv_love.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                isLove = 1;
                sv_love.setState(true);
            }

            @Override
            public void toggleToOff() {
                isLove = 0;
                sv_love.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
            }
        });

        logo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fields are checked in screen order, and the first empty one shows a toast and stops
            // the save. Most values are trimmed, so input made only of spaces counts as empty.
            case R.id.commit:
                shopName = et_seller_name.getText().toString().trim();
                if (TextUtils.isEmpty(shopName)) {
                    ToastUtil.show("店铺名称不能为空！");
                    return;
                }
                // Unlike the other fields, the phone is not trimmed, so a value of only spaces
                // passes this check.
                shopPhone = et_seller_phone.getText().toString();
                if (TextUtils.isEmpty(shopPhone)) {
                    ToastUtil.show("店铺电话不能为空！");
                    return;
                }

                shopAds = et_seller_map.getText().toString().trim();
                if (TextUtils.isEmpty(shopAds)) {
                    ToastUtil.show("店铺地址不能为空");
                    return;
                }

                shopInfo = et_seller_info.getText().toString().trim();
                if (TextUtils.isEmpty(shopInfo)) {
                    ToastUtil.show("店铺简介不能为空");
                    return;
                }
                loginName = et_seller_login_name.getText().toString().trim();
                if (TextUtils.isEmpty(loginName)) {
                    ToastUtil.show("店铺登录名不能为空");
                    return;
                }
                loginPwd = et_seller_login_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(loginPwd)) {
                    ToastUtil.show("店铺登录名不能为空");
                    return;
                }
                loginSurePwd = et_seller_login_sure_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(loginSurePwd)) {
                    ToastUtil.show("店铺登录名不能为空");
                    return;
                }
                // The two passwords are compared after trimming, so " abc" and "abc" count as
                // equal.
                if (!loginSurePwd.equals(loginPwd)) {
                    ToastUtil.show("两次密码输入不相同,请重新输入");
                    return;
                }
                onlineTime = et_seller_new_time.getText().toString().trim();
                if (TextUtils.isEmpty(onlineTime)) {
                    ToastUtil.show("请输入营业时间");
                    return;
                }
                // logoPic is set only from the bean in bindDate or by a successful UpLogo upload.
                if (TextUtils.isEmpty(logoPic)) {
                    ToastUtil.show("请上传店铺图标");
                    return;
                }

                // Joins the picture URLs with commas. For example, ["u1","u2","u3"] gives
                // "u1,u2,u3", and an empty list leaves "" and triggers the toast below.
                shopImgs = "";
                for (int i = 0; i < shopDetailsStr.size(); i++) {

                    if (i == 0) {
                        shopImgs = shopDetailsStr.get(i);
                    } else {
                        shopImgs += "," + shopDetailsStr.get(i);
                    }
                }

                if (TextUtils.isEmpty(shopImgs)) {
                    ToastUtil.show("至少上传一张店铺详情图片");
                    return;
                }

                // Passing validation does not guarantee a request, because addNearShopRequestData
                // still stops if the address cannot be geocoded.
                addNearShopRequestData();
                break;
            // Opens an hour-and-minute picker. Only the HH:mm part of the chosen Date is written
            // to the start label.
            case R.id.tv_start_time:
                ToastUtil.show("开始");

                DatePickDialog dialog = new DatePickDialog(this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {

                        // Formats only hours and minutes with 24-hour digits: 2:05 pm becomes
                        // "14:05".
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

                        tv_start_time.setText(format.format(date));

                    }
                });
                dialog.show();
                break;
            // Mirrors the start picker but writes into the end label. Neither label is read by
            // addNearShopRequestData; the request sends onlineTime from et_seller_new_time.
            case R.id.tv_end_time:
                ToastUtil.show("结束");

                // Reuses the dialog variable declared in the previous case, which Java allows
                // because all cases share one switch block scope.
                dialog = new DatePickDialog(this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {

                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

                        tv_end_time.setText(format.format(date));
                    }
                });
                dialog.show();

                break;
            case R.id.logo:
                showChooseLogoDialog();
                break;
        }

    }


    /**
     * Builds the logo chooser. Its gallery entry starts a pick tagged REQUEST_CODE_LOGO_IMAGE, so
     * the result reaches UpLogo.
     */
    private void showChooseLogoDialog() {
        //创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = View.inflate(this, R.layout.photo_choose_dialog, null);
        TextView take_photo = inflate.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thisAlrtDialog != null)
                    thisAlrtDialog.dismiss();

            }
        });
        TextView photo = inflate.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK over the external images content URI returns a content Uri in
                // onActivityResult, which is then resolved to a file path.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_LOGO_IMAGE);
                if (thisAlrtDialog != null)
                    thisAlrtDialog.dismiss();
            }
        });
        builder.setView(inflate);
        // The window is adjusted only after show(): the width is fixed to 200 dp converted to
        // pixels, and the background is made transparent so that only the inflated layout is
        // drawn.
        thisAlrtDialog = builder.create();
        thisAlrtDialog.show();
        WindowManager.LayoutParams layoutParams = thisAlrtDialog.getWindow().getAttributes();
        layoutParams.width = ScreenUtility.getInstance().dip2px(200);
        thisAlrtDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        thisAlrtDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Same layout as the logo chooser, but its gallery entry uses REQUEST_CODE_IMAGE, so the
     * picked picture is uploaded by addPhoto as a detail image.
     */
    private void showChooseDialog() {
        //创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = View.inflate(this, R.layout.photo_choose_dialog, null);
        TextView take_photo = inflate.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File filPath1 = new File("/storage/" + AppInfoUtil.getInstance().getAppName() + "logo/logo_" + System.currentTimeMillis() + ".jpg");
                if (!filPath1.exists()) {
                    filPath1.mkdirs();
                }
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                if (thisAlrtDialog != null)
                    thisAlrtDialog.dismiss();

            }
        });
        TextView photo = inflate.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
                if (thisAlrtDialog != null)
                    thisAlrtDialog.dismiss();
            }
        });
        builder.setView(inflate);
        thisAlrtDialog = builder.create();
        thisAlrtDialog.show();
        WindowManager.LayoutParams layoutParams = thisAlrtDialog.getWindow().getAttributes();
        layoutParams.width = ScreenUtility.getInstance().dip2px(200);
        thisAlrtDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        thisAlrtDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * 添加店铺信息
     */
    private void addNearShopRequestData() {
        // Request body for the save call. The three ecall keys identify the hosting app, and the
        // rest come from the values onClick captured.
        Map addNearRequest = new HashMap<>();
        addNearRequest.put("ecallDomain", AppInfoUtil.getInstance().getHostUrl());
        addNearRequest.put("ecallAgentId", AppInfoUtil.getInstance().getAppId());
        addNearRequest.put("ecallOemId", AppInfoUtil.getInstance().getOemId());
        addNearRequest.put("shopName", shopName);
        addNearRequest.put("shopPic", logoPic);
        addNearRequest.put("shopType", shopType);
        addNearRequest.put("shopPhone", shopPhone);
        addNearRequest.put("shopLoginName", loginName);
        addNearRequest.put("shopLoginPwd", loginPwd);
        addNearRequest.put("shopTime", onlineTime);
        addNearRequest.put("shopAddress", shopAds);
        addNearRequest.put("shopIntro", shopInfo);
        addNearRequest.put("shopDetailsStr", shopImgs);
        // Geocodes the typed address. A null result means there was no match or the lookup failed,
        // and the save is then abandoned with a hint to enter a fuller address.
        Address locationPoint = getGeoPointBystr(shopAds);
        if (locationPoint == null) {
            ToastUtil.show("请输入详细的地址");
            return;
        }
        // Coordinates are sent as strings by concatenating with "", so 116.4 becomes "116.4".
        addNearRequest.put("addressLongitude", locationPoint.getLongitude() + "");
        addNearRequest.put("addressLatitude", locationPoint.getLatitude() + "");
        addNearRequest.put("shopRecommend", isLove + "");
        // Goes through HttpRequest with the API domain prefix rather than HttpUtils. Success and
        // failure both just show the server's message.
        HttpRequest.getInstance().post(HttpRequest.getInstance().getApiDomain() + "/nearShop/saveNearShop", addNearRequest, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.code == 1) {
                    ToastUtil.show(result.msg);
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });

    }

    /**
     * 根据地址名称查询地址坐标
     *
     * @param locationName 地址名称
     * @return 查到的第一个地址，没有则为 null
     */

    public Address getGeoPointBystr(String locationName) {
        // Returns the first geocoder match for the name, or null when the name is null, nothing
        // matches, or an IOException occurs.
        List<Address> addList = null;
        Geocoder ge;
        Address ads = null;
        if (locationName != null) {

            // Locale.CHINA sets the locale the geocoder uses for its lookup and results.
            ge = new Geocoder(this, Locale.CHINA);
            try {
                Address address = null;
                // Asks for at most one result, so the list holds zero or one address.
                addList = ge.getFromLocationName(locationName, 1);
                if (!addList.isEmpty()) {
                    address = addList.get(0);
                    ads = address;
                    address.getLatitude();
                    address.getLongitude();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ads;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result for the logo: the Uri is queried and the DATA column gives the file path,
        // which UpLogo uploads. A cancelled pick fails the RESULT_OK test and does nothing.
        if (requestCode == REQUEST_CODE_LOGO_IMAGE && resultCode == RESULT_OK) {
            //相册照片返回
            /**
             * 获取图片路径
             */
            Uri selectedImage = data.getData();
            Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);           //根据Uri从数据库中找
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor
                // lacks the DATA column.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); //获取照片路径
                UpLogo(filePath);
            }
        } else if (requestCode == REQUEST_CODE_LOGO_CAMERA && resultCode == RESULT_OK) {
            //拍照返回
            ToastUtil.show("拍照");
            UpLogo(newCameraPhoto);
            ToastUtil.show(newCameraPhoto);
        } else if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            //相册照片返回
            /**
             * 获取图片路径
             */
            Uri selectedImage = data.getData();
            Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);           //根据Uri从数据库中找
            if (cursor != null && cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); //获取照片路径
                addPhoto(filePath);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            //拍照返回

        }
    }

    /**
     * Uploads the logo. A path with no file on disk returns silently. The upload is synchronous,
     * so it runs on a new thread. A success response with code 1 replaces logoPic with the
     * returned OSS URL, and the redisplay is posted to the UI thread.
     */
    private void UpLogo(String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) return;
        final Map<String, File> files = new HashMap<>();
        files.put("file", file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpRequest.getInstance().postFileSync(
                            HttpRequest.getInstance().getApiDomain() + ":7979/api/system/comm/imageFromApp",
                            null, file.getName(), file);
                    // A non-successful HTTP status or a code other than 1 leaves logoPic unchanged
                    // and shows nothing to the user.
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        UpPhotoBean upPhotoBean = JSON.parseObject(body, UpPhotoBean.class);
                        if (upPhotoBean.getCode() == 1) {
                            // Written on the worker thread and read later by onClick on the UI
                            // thread when the shop is saved.
                            logoPic = upPhotoBean.getData().getOssUrl();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.getInstance().displayImage(logoPic, logo, EcallApp.nearbySellerOption);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uploads one detail picture the same way UpLogo does. On code 1 the returned URL joins
     * shopDetailsStr, for the comma-joined save value, and is also added to the strip on the UI
     * thread.
     */
    private void addPhoto(String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) return;
        final Map<String, File> files = new HashMap<>();
        files.put("file", file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpRequest.getInstance().postFileSync(
                            HttpRequest.getInstance().getApiDomain() + ":7979/api/system/comm/imageFromApp",
                            null, file.getName(), file);
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        UpPhotoBean upPhotoBean = JSON.parseObject(body, UpPhotoBean.class);
                        if (upPhotoBean.getCode() == 1) {
                            shopDetailsStr.add(upPhotoBean.getData().getOssUrl());
                            // The adapter gets its own one-element list holding the new URL rather
                            // than the whole shopDetailsStr.
                            final List<String> list = new ArrayList<>();
                            list.add(upPhotoBean.getData().getOssUrl());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hAdapter.addList(list);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Shows each detail-picture URL as an image in the horizontal strip. The list it draws from is
     * supplied through setList and addList.
     */
    private class HorizontalAdapter extends BaseAdapter<String> {

        public HorizontalAdapter(Context context) {
            super(context);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView and inflates item_photo only when no view is available to
            // reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
            }
            ImageView imageView = convertView.findViewById(R.id.iv);
            String item = getItem(position);
            // Loads the URL into the cell with the same display options used for the logo.
            ImageLoader.getInstance().displayImage(item, imageView, EcallApp.nearbySellerOption);
            return convertView;
        }
    }

    /**
     * Copies the selected type label into shopType, which addNearShopRequestData sends, and echoes
     * it in a toast.
     */
    class ShopTypeSelectedListener implements AdapterView.OnItemSelectedListener {

        //表示选项选中
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            shopType = parent.getItemAtPosition(position).toString();
            ToastUtil.show(shopType);

        }

        /**
         * Clearing the selection leaves the last chosen shopType in place.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
