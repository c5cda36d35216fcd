/*
 * Collects a merchant shop's details in a form, uploads a logo and a set of detail photos,
 * geocodes the typed address and posts everything to either create or update the shop. onCreate
 * reads an optional MyShopBean extra and then fetches the shop-type list; once that list arrives,
 * bindDate fills the spinner and, for an existing shop, pre-fills every field. Chosen or captured
 * pictures come back through onActivityResult, which uploads them on a worker thread and stores
 * the returned remote URL in logoPic or appends it to shopDetailsStr. The commit click validates
 * the fields in order, joins shopDetailsStr into a comma-separated string and calls
 * addNearShopRequestData. shopDetailsStr and changePosition are shared by the photo strip's
 * handlers and the upload threads, and changePosition picks whether the next upload replaces an
 * index or appends.
 */
package com.tormeria.activity.merchant;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.tormeria.activity.weight.AutoPollRecyclerView;
import com.tormeria.activity.weight.MySwitchView;
import com.tormeria.activity.weight.nearby.NumberIndexIndicator;
import com.tormeria.activity.weight.nearby.ProgressBarIndicator;
import com.tormeria.activity.weight.nearby.TransferConfig;
import com.tormeria.activity.weight.nearby.Transferee;
import com.tormeria.activity.weight.picktime.DatePickDialog;
import com.tormeria.activity.weight.picktime.OnSureLisener;
import com.tormeria.activity.weight.picktime.bean.DateType;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.BitmapUtils;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

public class AddShopActivity extends BaseActivity implements View.OnClickListener {
    private ImageView logo;
    private MySwitchView sv_love;
    private Spinner spinner;
    private TextView commit, tv_start_time, tv_end_time;
    /**
     * Recommend flag, kept at 0 or 1 by the switch listener and sent as shopRecommend.
     */
    private int isLove = 0;
    private TextView et_seller_name;
    private EditText et_seller_phone;
    private EditText et_seller_map;
    private EditText et_seller_info;
    private EditText et_seller_login_name;
    private EditText et_seller_login_pwd;
    private EditText et_seller_login_sure_pwd;
    private EditText et_seller_new_time;
    private AutoPollRecyclerView hListView;
    private String shopType;
    private String shopPhone;
    private String shopAds;
    private String shopInfo;
    private String loginName;
    private String loginPwd;
    private String loginSurePwd;
    private String onlineTime;
    private String logoPic;
    /**
     * Comma-joined detail photo URLs, rebuilt from shopDetailsStr on every commit click.
     */
    private String shopImgs;
    private String shopName;
    /**
     * Null when a new shop is being created; when set, the form is pre-filled and the update
     * endpoint is used instead of save.
     */
    private MyShopBean shopCenterInfoBean;
    /**
     * Remote URLs of the detail photos in display order; the adapter keeps its own copy, so every
     * change must be followed by hAdapter.setList.
     */
    private List<String> shopDetailsStr = new ArrayList<>();
    private HorizontalRecycleViewAdapter hAdapter;
    /**
     * The four request codes split logo from detail photo and gallery from camera;
     * onActivityResult routes each result by them.
     */
    private int REQUEST_CODE_LOGO_IMAGE = 10001;
    private int REQUEST_CODE_LOGO_CAMERA = 10002;
    private int REQUEST_CODE_IMAGE = 20001;
    private int REQUEST_CODE_CAMERA = 20002;
    private String newCameraPhoto;
    private List<String> spinnerList = new ArrayList<>();
    /**
     * Index of the detail photo the next upload replaces, or -1 to append; each successful upload
     * resets it to -1.
     */
    private int changePosition = -1;
    /**
     * Camera output files for the logo and for a detail photo; they are fields because the camera
     * result carries no data and the upload reads the file named here.
     */
    File tempFile;
    File addTempFile;
    /**
     * Most recently shown picture-source chooser, dismissed by whichever option is tapped.
     */
    private AlertDialog thisAlrtDialog;
    protected TransferConfig config;           // 配置信息
    protected Transferee transferee;           // 图片浏览器


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shop);
        setToolbarTitle("商家信息");
        // Absent for a new shop, which leaves shopCenterInfoBean null.
        shopCenterInfoBean = (MyShopBean) getIntent().getSerializableExtra("MERCHANT_SHOP");
        initView();
        // Pre-filling happens inside the type request's callback, so the spinner selection can
        // only be set once the type list exists.
        requestType();
    }

    /**
     * Posts with no parameters; on code 1 the returned list replaces spinnerList and bindDate
     * runs, otherwise only the server message is shown and the form stays empty.
     */
    private void requestType() {
        HttpRequest.getInstance().post("http://shop.example/nearShop/getType2", null, new HttpCallBackListener<List<String>>() {

            @Override
            public void onBack(HttpResult<List<String>> result) {
                if (result.code == 1) {
                    spinnerList = result.data;
                    bindDate();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    private void bindDate() {
        // Each spinner row uses the item_seller_info_spinner layout with the label in its title
        // view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.item_seller_info_spinner, R.id.title, spinnerList);
        spinner.setAdapter(adapter);
        //绑定 Spinner 的监听器
        spinner.setOnItemSelectedListener(new ShopTypeSelectedListener());
        if (shopCenterInfoBean != null) {
            spinner.setSelection(spinnerList.indexOf(shopCenterInfoBean.getShopType()));
            et_seller_login_name.setText(shopCenterInfoBean.getShopLoginName());
            // The login name is read-only when editing an existing shop.
            et_seller_login_name.setFocusable(false);
            et_seller_name.setText(shopCenterInfoBean.getShopName());
            // The stored password goes into both fields so the match check on commit passes if the
            // user changes nothing.
            et_seller_login_pwd.setText(shopCenterInfoBean.getShopLoginPwd());
            et_seller_login_sure_pwd.setText(shopCenterInfoBean.getShopLoginPwd());
            et_seller_new_time.setText(shopCenterInfoBean.getShopTime());
            et_seller_phone.setText(shopCenterInfoBean.getShopNum());
            et_seller_map.setText(shopCenterInfoBean.getShopAddress());
            et_seller_info.setText(shopCenterInfoBean.getShopIntro());
            ImageLoader.getInstance().displayImage(shopCenterInfoBean.getShopPic(), logo, EcallApp.nearbySellerOption);
            // Taking the existing logo URL lets commit pass the logo check without a new upload.
            logoPic = shopCenterInfoBean.getShopPic();
            // modifiable copy, photos are added and removed later
            shopDetailsStr = new ArrayList<>(Arrays.asList(shopCenterInfoBean.getShopDetailsStr().split(",")));
            if (shopDetailsStr != null) {
                hAdapter.setList(shopDetailsStr);
            }
        }

    }

    /**
     * Looks up the views and wires the listeners; the photo strip starts with an empty list, so it
     * shows only the add tile until bindDate or an upload fills it.
     */
    private void initView() {
        spinner = (Spinner) findViewById(R.id.spinner);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);

        logo = (ImageView) findViewById(R.id.logo);
        sv_love = (MySwitchView) findViewById(R.id.sv_love);
        et_seller_name = (TextView) findViewById(R.id.et_seller_name);
        et_seller_phone = (EditText) findViewById(R.id.et_seller_phone);
        et_seller_map = (EditText) findViewById(R.id.et_seller_map);
        et_seller_info = (EditText) findViewById(R.id.et_seller_info);
        et_seller_login_name = (EditText) findViewById(R.id.et_seller_login_name);
        et_seller_login_pwd = (EditText) findViewById(R.id.et_seller_login_pwd);
        et_seller_login_sure_pwd = (EditText) findViewById(R.id.et_seller_login_sure_pwd);
        et_seller_new_time = (EditText) findViewById(R.id.et_seller_new_time);
        hListView = (AutoPollRecyclerView) findViewById(R.id.hListView);
        hAdapter = new HorizontalRecycleViewAdapter(this);
        hListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        hListView.setAdapter(hAdapter);
        hAdapter.setList(shopDetailsStr);


        // The switch listener both records the flag and sets the switch state, so isLove always
        // matches what is shown.
        sv_love.setOnStateChangedListener(new MySwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                isLove = 1;
                sv_love.toggleSwitch(MySwitchView.STATE_SWITCH_ON);
            }

            @Override
            public void toggleToOff() {
                isLove = 0;
                sv_love.toggleSwitch(MySwitchView.STATE_SWITCH_OFF);
            }
        });

        logo.setOnClickListener(this);

    }

    /**
     * Routes clicks from the two time labels, the submit button and the logo.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                ToastUtil.show("开始");

                // The picker is set to hour and minute; on confirm only HH:mm is written to the
                // label, e.g. 09:30. The submitted opening time comes from et_seller_new_time, not
                // from these labels.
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
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        tv_start_time.setText(sdf.format(date));
                    }
                });
                dialog.show();
                break;
            case R.id.tv_end_time:
                ToastUtil.show("结束");
                final DatePickDialog dialog3 = new DatePickDialog(this);
                //设置上下年分限制
                dialog3.setYearLimt(5);
                //设置标题
                dialog3.setTitle("选择时间");
                //设置类型
                dialog3.setType(DateType.TYPE_HM);
                //设置消息体的显示格式，日期格式
                dialog3.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                dialog3.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog3.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        tv_end_time.setText(sdf.format(date));
                    }
                });
                dialog3.show();
                break;
            case R.id.commit:

                // Each check returns with its own toast, so the first failing field in this order
                // is the only one reported.
                shopName = et_seller_name.getText().toString().trim();
                if (TextUtils.isEmpty(shopName)) {
                    ToastUtil.show("店铺名称不能为空！");
                    return;
                }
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
                    ToastUtil.show("店铺登录密码不能为空");
                    return;
                }
                loginSurePwd = et_seller_login_sure_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(loginSurePwd)) {
                    ToastUtil.show("请再次输入店铺登录密码");
                    return;
                }
                // Both passwords must match exactly after trimming; e.g. "abc" and "abc " pass,
                // since both are trimmed first.
                if (!loginSurePwd.equals(loginPwd)) {
                    ToastUtil.show("两次密码输入不相同,请重新输入");
                    return;
                }
                onlineTime = et_seller_new_time.getText().toString().trim();
                if (TextUtils.isEmpty(onlineTime)) {
                    ToastUtil.show("请输入营业时间");
                    return;
                }

                // logoPic is set only by a successful logo upload or from the existing shop.
                if (TextUtils.isEmpty(logoPic)) {
                    ToastUtil.show("请上传店铺图标");
                    return;
                }
                // Joins the URLs with commas, e.g. [a, b, c] gives "a,b,c"; an empty list leaves
                // "" and stops at the check below.
                shopImgs = "";
                for (int i = 0; i < shopDetailsStr.size(); i++) {
                    if (i == 0) {
                        shopImgs = shopDetailsStr.get(i);
                    } else {
                        shopImgs = shopImgs + "," + shopDetailsStr.get(i);
                    }
                }

                if (TextUtils.isEmpty(shopImgs)) {
                    ToastUtil.show("至少上传一张店铺详情图片");
                    return;
                }

                addNearShopRequestData();
                break;
            case R.id.logo:
                showChooseLogoDialog();
                break;
        }
    }

    /**
     * Builds a two-option chooser for the logo: the camera option writes to a new tempFile and
     * uses REQUEST_CODE_LOGO_CAMERA, and the gallery option uses REQUEST_CODE_LOGO_IMAGE.
     */
    private void showChooseLogoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        //加载Dialog布局
        View view = View.inflate(this, R.layout.photo_choose_dialog, null);

        //拍照
        TextView getImg = (TextView) view.findViewById(R.id.take_photo);
        //点击事件
        getImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name comes from the current time in milliseconds, so each capture gets
                // a new file in the external storage root.
                tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Android N on, file URIs can't be handed to another app, so a FileProvider
                // content URI with a write grant is passed to the camera instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uriForFile = FileProvider.getUriForFile(AddShopActivity.this, "com.example.chosehead", tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                }
                startActivityForResult(intent, REQUEST_CODE_LOGO_CAMERA);
                if (thisAlrtDialog != null) {
                    thisAlrtDialog.dismiss();
                }
            }
        });
        //相册图片
        TextView getPhoto = (TextView) view.findViewById(R.id.photo);
        //点击事件
        getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_LOGO_IMAGE);
                if (thisAlrtDialog != null) {
                    thisAlrtDialog.dismiss();
                }
            }
        });

        dialog.setView(view);
        // The dialog is kept in thisAlrtDialog so the option handlers above can dismiss it after
        // starting the picker.
        thisAlrtDialog = dialog.create();
        thisAlrtDialog.show();
        Window dialogWindow = thisAlrtDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The chooser is fixed at 200dp wide over a transparent window background.
        lp.width = ScreenUtility.getInstance().dip2px(200f); // 宽度
        thisAlrtDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Same chooser as for the logo, but it uses addTempFile and the detail request codes, so the
     * result is added to shopDetailsStr instead of replacing logoPic.
     */
    private void showChooseDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        //加载Dialog布局
        View view = View.inflate(this, R.layout.photo_choose_dialog, null);

        //拍照
        TextView getImg = (TextView) view.findViewById(R.id.take_photo);
        //点击事件
        getImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Uri uriForFile = FileProvider.getUriForFile(AddShopActivity.this, "com.example.chosehead", addTempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(addTempFile));
                }
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                if (thisAlrtDialog != null) {
                    thisAlrtDialog.dismiss();
                }
            }
        });
        //相册图片
        TextView getPhoto = (TextView) view.findViewById(R.id.photo);
        //点击事件
        getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
                if (thisAlrtDialog != null) {
                    thisAlrtDialog.dismiss();
                }
            }
        });

        dialog.setView(view);
        thisAlrtDialog = dialog.create();
        thisAlrtDialog.show();
        Window dialogWindow = thisAlrtDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtility.getInstance().dip2px(200f); // 宽度
        thisAlrtDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Builds the form map; the shop id is sent only when editing an existing shop that has one.
     */
    private void addNearShopRequestData() {
        Map<String, String> params = new HashMap<>();
        if (shopCenterInfoBean != null) {
            if (!TextUtils.isEmpty(shopCenterInfoBean.getId())) {

                params.put("id", shopCenterInfoBean.getId());
            }
        }
        params.put("ecallDomain", AppInfoUtil.getInstance().getHostUrl());
        params.put("ecallAgentId", AppInfoUtil.getInstance().getAppId());
        params.put("ecallOemId", AppInfoUtil.getInstance().getOemId());
        params.put("shopName", shopName);
        params.put("shopPic", logoPic);
        params.put("shopType", shopType);
        params.put("shopPhone", shopPhone);
        params.put("shopLoginName", loginName);
        params.put("shopLoginPwd", loginPwd);
        params.put("shopTime", onlineTime);
        params.put("shopAddress", shopAds);
        params.put("shopIntro", shopInfo);
        params.put("shopDetailsStr", shopImgs);
        // Geocoding runs after the map is built but before any request; if no match is found,
        // nothing is sent and the user is asked for a more detailed address.
        Address addr = getGeoPointBystr(shopAds);
        if (addr == null) {
            ToastUtil.show("请输入详细的地址");
            return;
        }
        // Appending "" turns the double coordinates into strings for the string-valued map.
        params.put("addressLongitude", addr.getLongitude() + "");
        params.put("addressLatitude", addr.getLatitude() + "");
        params.put("shopRecommend", isLove + "");
        String url = "https://shop.example/nearShop/saveNearShop";
        // An existing shop is sent to the update endpoint, a new one to the save endpoint.
        if (shopCenterInfoBean != null) {
            url = "https://shop.example/nearShop/updateShopById";
        }
        HttpRequest.getInstance().post(url, params, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                if (result.code == 1) {
                    // On success the activity closes and the server message is shown.
                    finish();
                    ToastUtil.show(result.msg);
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Returns the first Geocoder match for the text, or null for null text, no match, or an
     * IOException. The lookup is a blocking call and uses the CHINA locale.
     */
    public Address getGeoPointBystr(String str) {
        Address address = null;
        if (str != null) {
            Geocoder geocoding = new Geocoder(this, Locale.CHINA);
            try {
                List<Address> addressList = geocoding.getFromLocationName(str, 1);
                if (!addressList.isEmpty()) {
                    address = addressList.get(0);
                    address.getLatitude();
                    address.getLongitude();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return address;
    }


    /**
     * Stores the label of the selected spinner row into shopType, which stays null until the
     * spinner reports a selection.
     */
    class ShopTypeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            shopType = parent.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * The gallery branches look up the picked image's file path, compress it and upload it. The
     * camera branches ignore data because the photo was written to tempFile or addTempFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_LOGO_IMAGE && resultCode == RESULT_OK) {

            // The cursor reads the DATA column of the first row only, and it is closed whether or
            // not a row was found.
            Uri imageUri = data.getData();
            //cr: contentResolver
            ContentResolver cr = getContentResolver();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            //查询我们需要的数据:
            Cursor c = cr.query(imageUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndexOrThrow(filePathColumns[0]);
                String imagePath = c.getString(columnIndex);
                // compressImageUpload returns the path of the file to upload; UpLogo does nothing
                // if that path doesn't exist.
                String compressImageUpload = BitmapUtils.compressImageUpload(imagePath);

                UpLogo(compressImageUpload);
            }
            if (c != null) {
                c.close();
            }
        } else if (requestCode == REQUEST_CODE_LOGO_CAMERA && resultCode == RESULT_OK) {
            ToastUtil.show("拍照");
            upLogoByTakePhoto();
        } else if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {

            Uri imageUri = data.getData();
            //cr: contentResolver
            ContentResolver cr = getContentResolver();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            //查询我们需要的数据:
            Cursor c = cr.query(imageUri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndexOrThrow(filePathColumns[0]);
                String upPhotoUrl = c.getString(columnIndex);
                String compressImageUpload = BitmapUtils.compressImageUpload(upPhotoUrl);

                addPhoto(compressImageUpload);
            }
            if (c != null) {
                c.close();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            addPhotoByTakePhoto();
        }
    }

    /**
     * Uploads addTempFile on a new thread with a synchronous post; a code 1 reply puts the
     * returned URL into shopDetailsStr, and the strip is refreshed on the UI thread.
     */
    private void addPhotoByTakePhoto() {

        showProgressDialog("上传中。。。");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpRequest.getInstance().postFileSync("http://api.shop.example:7979/api/system/comm/imageFromApp", null, addTempFile.getName(), addTempFile);
                    if (response.isSuccessful()) {
                        UpPhotoBean photoBean = JSON.parseObject(response.body().string(), UpPhotoBean.class);
                        if (photoBean.getCode() == 1) {
                            // A replace removes the old entry and appends the new one, e.g. [a, b,
                            // c] with changePosition 1 and new URL d becomes [a, c, d].
                            if (changePosition != -1) {
                                shopDetailsStr.remove(changePosition);
                            }
                            changePosition = -1;
                            shopDetailsStr.add(photoBean.getData().getOssUrl());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgressDialog();
                                    hAdapter.setList(shopDetailsStr);
                                }
                            });
                            // Returning here skips the failure toast below.
                            return;
                        }
                    }
                    cancelProgressDialog();
                    ToastUtil.show("上传失败");
                } catch (IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            ToastUtil.show(e.getMessage());
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Uploads the captured logo from tempFile on a worker thread; a code 1 reply stores the remote
     * URL in logoPic and shows it in the logo view.
     */
    private void upLogoByTakePhoto() {
        showProgressDialog("上传中。。。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HttpRequest.getInstance().postFileSync("http://api.shop.example:7979/api/system/comm/imageFromApp", null, tempFile.getName(), tempFile);
                    if (response.isSuccessful()) {
                        UpPhotoBean photoBean = JSON.parseObject(response.body().string(), UpPhotoBean.class);
                        if (photoBean.getCode() == 1) {
                            logoPic = photoBean.getData().getOssUrl();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cancelProgressDialog();
                                    ImageLoader.getInstance().displayImage(logoPic, logo, EcallApp.nearbySellerOption);
                                }
                            });
                            return;
                        }
                    }
                    cancelProgressDialog();
                    ToastUtil.show("上传失败");
                } catch (IOException e) {
                    cancelProgressDialog();
                    ToastUtil.show(e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Shows the local file in the logo view at once as a preview, then uploads it and replaces the
     * preview with the remote image once logoPic is set.
     */
    private void UpLogo(String upPhotoUrl) {
        final File file = new File(upPhotoUrl);
        if (file.exists()) {
            Map<String, File> fileMaps = new HashMap<>();
            fileMaps.put("file", file);

            Bitmap bm = BitmapFactory.decodeFile(upPhotoUrl);
            logo.setImageBitmap(bm);
            showProgressDialog("上传中。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = HttpRequest.getInstance().postFileSync("http://api.shop.example:7979/api/system/comm/imageFromApp", null, file.getName(), file);
                        if (response.isSuccessful()) {
                            UpPhotoBean photoBean = JSON.parseObject(response.body().string(), UpPhotoBean.class);
                            if (photoBean.getCode() == 1) {
                                logoPic = photoBean.getData().getOssUrl();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgressDialog();
                                        ImageLoader.getInstance().displayImage(logoPic, logo, EcallApp.nearbySellerOption);
                                    }
                                });
                                return;
                            }
                        }
                        cancelProgressDialog();
                        ToastUtil.show("上传失败");
                    } catch (IOException e) {
                        cancelProgressDialog();
                        ToastUtil.show(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Uploads a gallery-picked detail photo the same way addPhotoByTakePhoto does, replacing at
     * changePosition or appending, but it shows no local preview first.
     */
    private void addPhoto(String upPhotoUrl) {
        final File file = new File(upPhotoUrl);
        if (file.exists()) {
            Map<String, File> fileMaps = new HashMap<>();
            fileMaps.put("file", file);
            showProgressDialog("上传中。。。");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = HttpRequest.getInstance().postFileSync("http://api.shop.example:7979/api/system/comm/imageFromApp", null, file.getName(), file);
                        if (response.isSuccessful()) {
                            UpPhotoBean photoBean = JSON.parseObject(response.body().string(), UpPhotoBean.class);
                            if (photoBean.getCode() == 1) {

                                if (changePosition != -1) {
                                    shopDetailsStr.remove(changePosition);
                                }
                                changePosition = -1;
                                shopDetailsStr.add(photoBean.getData().getOssUrl());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgressDialog();
                                        hAdapter.setList(shopDetailsStr);
                                    }
                                });
                                return;
                            }
                        }
                        cancelProgressDialog();
                        ToastUtil.show("上传失败");
                    } catch (IOException e) {
                        cancelProgressDialog();
                        ToastUtil.show(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }


    private class HorizontalAdapter extends BaseAdapter<String> {


        public HorizontalAdapter(Context context) {
            super(context);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
            if (position == getCount() - 1) {
                imageView.setImageDrawable(getDrawable(R.drawable.icon_add));
            } else {

                ImageLoader.getInstance().displayImage(getItem(position), imageView, EcallApp.nearbySellerOption);
            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == getCount() - 1) {
                        changePosition = -1;
                    } else {
                        changePosition = position;
                    }
                    showChooseDialog();
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (position == getCount() - 1) {
                    } else {
                        if (shopDetailsStr.size() == 1) {
                            ToastUtil.show("至少保留一张店铺详情");
                            return true;
                        } else {
                            List<String> newDetails = new ArrayList<String>();
                            for (int i = 0; i < shopDetailsStr.size(); i++) {
                                if (position != i) {
                                    newDetails.add(shopDetailsStr.get(i));
                                }
                            }
                            shopDetailsStr = new ArrayList<>();
                            shopDetailsStr.addAll(newDetails);
                            hAdapter.setList(shopDetailsStr);
                        }
                    }
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }
    }


    /**
     * Horizontal photo strip: one tile per URL in mData plus a trailing add tile, which opens the
     * detail chooser.
     */
    public class HorizontalRecycleViewAdapter
            extends RecyclerView.Adapter<HorizontalRecycleViewAdapter.RecycleViewViewHolder> {

        private Context mContext;
        /**
         * Holds its own copy of the list contents, filled by setList, so later changes to
         * shopDetailsStr show only after setList is called again.
         */
        private List<String> mData = new ArrayList<>();

        public HorizontalRecycleViewAdapter(Context mContext) {

            this.mContext = mContext;

        }

        public HorizontalRecycleViewAdapter(Context mContext, List<String> mData) {

            this.mContext = mContext;
            this.mData = mData;
        }


        /**
         * A null list is ignored; otherwise mData is cleared and refilled from the given list and
         * the whole strip is redrawn.
         */
        public void setList(List<String> list) {
            if (list != null) {
                if (mData != null) {
                    if (mData.size() > 0) {
                        mData.clear();
                    }
                }
                mData.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecycleViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false);
            return new RecycleViewViewHolder(view);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onBindViewHolder(RecycleViewViewHolder holder, final int position) {
            // The last position is always the add tile, since getItemCount counts one more than
            // mData.
            if (position == getItemCount() - 1) {
                holder.itemPic.setImageDrawable(getDrawable(R.drawable.icon_add));
            } else {
                ImageLoader.getInstance().displayImage(mData.get(position), holder.itemPic, EcallApp.nearbySellerOption);
            }
            // A long press on a photo asks for confirmation before deleting it, and the last
            // remaining photo can't be deleted. A long press on the add tile does nothing.
            holder.itemPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (position == getItemCount() - 1) {

                    } else {
                        if (shopDetailsStr.size() == 1) {
                            ToastUtil.show("至少保留一张店铺详情");
                        } else {
                            // The prompt numbers photos from 1, e.g. position 0 is shown as 第1张.
                            showAlertDialog("删除第" + (position + 1) + "张商铺详情图片", "", "删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }
                                    // Rebuilds the list without the pressed index, e.g. [a, b, c]
                                    // at position 1 becomes [a, c], then pushes it into the
                                    // adapter.
                                    List<String> newDetails = new ArrayList<String>();
                                    for (int i = 0; i < shopDetailsStr.size(); i++) {
                                        if (position != i) {
                                            newDetails.add(shopDetailsStr.get(i));
                                        }
                                    }
                                    shopDetailsStr = new ArrayList<>();
                                    shopDetailsStr.addAll(newDetails);
                                    hAdapter.setList(shopDetailsStr);
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }

                                }
                            }, true);

                        }
                    }
                    return true;
                }
            });
            holder.itemPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the add tile leaves changePosition as it is. Since each successful
                    // upload resets it to -1, a new photo is normally appended.
                    if (position == getItemCount() - 1) {
                        showChooseDialog();
                    } else {

                        // Opens the full-screen viewer over mData at the tapped index; hListView
                        // and the iv image id let it find each thumbnail's on-screen tile.
                        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
                        transferee = Transferee.getDefault(context);
                        config = TransferConfig.build().setSourceImageList(mData)
                                .setProgressIndicator(new ProgressBarIndicator())
                                .setIndexIndicator(new NumberIndexIndicator())
                                .setJustLoadHitImage(true)
                                .setRecyclerView(hListView)
                                .setImageId(R.id.iv)
                                .create();
                        config.setNowThumbnailIndex(position);
                        transferee.apply(config).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the photo count for the add tile, so an empty list still shows one
            // tile.
            return mData.size() + 1;
        }

        /**
         * Caches the tile's image view so binding doesn't search the layout each time.
         */
        public class RecycleViewViewHolder extends RecyclerView.ViewHolder {
            public ImageView itemPic;

            public RecycleViewViewHolder(View itemView) {
                super(itemView);
                itemPic = (ImageView) itemView.findViewById(R.id.iv);
            }
        }
    }


}
