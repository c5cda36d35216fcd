/*
 * Builds the settings menu. One click handler routes each row to its screen or action. The three
 * dialing-related rows are hidden when the cached app config sets displayDial to "0". The static
 * callServicePhone shows the configured hotline in a dialog, asks for CALL_PHONE through the
 * caller's requestPermission, then dials directly. It takes any BaseActivity, so other screens can
 * call it. After showing the dialog it enlarges the message text by reflection.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.service.T9Service;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;

import java.lang.reflect.Field;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private TextView aboutMe;
    private TextView bindPhone;
    private TextView callSet;
    private TextView commend;
    private TextView logout;
    private TextView modifyPwd;
    private TextView servicePhone;
    private TextView uploadPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setToolbarTitle("设置");
        commend = (TextView) findViewById(R.id.commend);
        callSet = (TextView) findViewById(R.id.callSet);
        bindPhone = (TextView) findViewById(R.id.bindPhone);
        modifyPwd = (TextView) findViewById(R.id.modifyPwd);
        servicePhone = (TextView) findViewById(R.id.servicePhone);
        aboutMe = (TextView) findViewById(R.id.aboutMe);
        logout = (TextView) findViewById(R.id.logout);
        uploadPhone = (TextView) findViewById(R.id.uploadPhone);

        commend.setOnClickListener(this);
        callSet.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        servicePhone.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        logout.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
        uploadPhone.setOnClickListener(this);

        // With no cached config every row stays visible; only the exact string "0" hides the three
        // rows.
        AppConfigInfo appConfigInfo = AppCache.getInstance().getAppConfigInfo();
        if (appConfigInfo != null && "0".equals(appConfigInfo.getDisplayDial())) {
            callSet.setVisibility(View.GONE);
            bindPhone.setVisibility(View.GONE);
            uploadPhone.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callSet:
                startActivity(new Intent(this, CallSettingActivity.class));
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.aboutMe:
                startActivity(new Intent(this, AboutMeActivity.class));
                break;
            case R.id.modifyPwd:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.servicePhone:
                callServicePhone(this);
                break;
            case R.id.bindPhone: {
                Intent intent = new Intent(context, ValidateActivity.class);
                // Phone and user id are read from the cached login through getUserInfo().user, so
                // this row expects a logged-in user.
                intent.putExtra("phone", UserDataCache.getInstance().getUserInfo().user.phone);
                intent.putExtra("userId", UserDataCache.getInstance().getUserInfo().user.id);
                startActivity(intent);
                break;
            }
            case R.id.uploadPhone:
                // The spinner has an empty message and is closed only in the upload callback,
                // whatever the result.
                showProgressDialog("");
                T9Service.getInstance().uploadContact(new HttpCallBackListener<String>() {
                    @Override
                    public void onBack(HttpResult<String> res) {
                        Log.i("uploadContact", "同步结果" + res.msg);
                        ToastUtil.show(res.msg);
                        cancelProgressDialog();
                    }
                });

                break;
        }
    }


    public static void callServicePhone(final BaseActivity context) {
        // service_phone is read from the cached config when the method is called, so that config
        // must already be loaded.
        final String phone = AppCache.getInstance().getAppConfigInfo().service_phone;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("呼叫服务热线")
                .setMessage(phone)
                .setNegativeButton("取消", null)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.requestPermission("是否现在呼叫服务热线", Manifest.permission.CALL_PHONE, new PermissionCallBack() {
                            @Override
                            public void onSuccess() {
                                // The grant is checked again inside onSuccess because ACTION_CALL
                                // dials without further confirmation. If the permission is still
                                // not granted, nothing happens.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                            }
                        });
                    }
                })
                .create();
        // show() comes before the reflection below because the dialog builds its views, including
        // the message view, when it is first shown.
        dialog.show();
        //让display message 字号变大
        try {
            // mAlert and mMessageView are private fields of the support AlertDialog and its
            // controller. If either name is absent, the exception is printed and the message keeps
            // its default size.
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            //   获取mAlert对象里的mMessageView对象
            Object alertController = field.get(dialog);
            Field filed2 = alertController.getClass().getDeclaredField("mMessageView");
            filed2.setAccessible(true);
            // The size passed is 70 / 7.0f = 10.0 dip, converted to pixels by ScreenUtility.
            TextView messageView = (TextView) filed2.get(alertController);
            //   设置字号大小
            messageView.setTextSize(ScreenUtility.getInstance().dip2px(70 / 7.0f));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
