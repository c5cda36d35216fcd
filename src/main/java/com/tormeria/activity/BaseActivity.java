/*
 * Holds the shared helpers for all screens. The three alert helpers build a custom view and pass
 * it to showDialogView, which keeps only one dialog at a time in alertDialog; the button listeners
 * reach that field to close it. For a single permission, requestPermission stores its callback and
 * onRequestPermissionsResult runs it once the request code comes back granted. The batch request
 * from requestPermissions uses a separate code whose results are not acted on here. Subclasses
 * must call super.onCreate so that context is set.
 */
package com.tormeria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: toolbar title, progress and alert dialogs, runtime permissions and logout.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The two request codes tell a single-permission request, which has a stored callback, apart
     * from the batch request.
     */
    private static final int REQUEST_PERMISSION = 101;
    private static final int REQUEST_PERMISSIONS = 102;

    /**
     * The runtime permissions the dialer asks for at start (contacts, call log, calls, SIP audio).
     */
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set to this in onCreate and null before it.
     */
    protected Activity context;
    /**
     * The last dialog opened by showAlertDialog, showConversionAlertDialog or showSearchAlertDialog.
     */
    public AlertDialog alertDialog;
    public boolean isXiaoZiPai = false;

    /**
     * Created on first use and reused for every later call.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds at most one pending callback. A second requestPermission before the first result
     * replaces it, so only the latest one runs.
     */
    private PermissionCallBack permissionCallBack;

    public interface PermissionCallBack {
        void onSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Makes R.id.toolbar the action bar with the given title (null shows none) and a back arrow
     * that finishes the screen.
     */
    public Toolbar setToolbarTitle(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without R.id.toolbar gets null back, and the action bar is left untouched.
        if (toolbar == null) {
            return null;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // After setSupportActionBar with a real toolbar, getSupportActionBar returns that
        // toolbar's action bar, so it is not null here.
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbar;
    }

    public void showProgressDialog(String message) {
        // No dialog window is opened for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Touches outside the dialog no longer close it. Back still cancels it, because only
            // outside touches are turned off.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        // A call while the dialog is already showing only changes its message.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * OK first closes the dialog, then runs onClickListener; "取消" only closes it.
     */
    public void showAlertDialog(String title, String content, String okText,
                                final View.OnClickListener onClickListener) {
        showAlertDialog(title, content, okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is read when the button is clicked, and by then showDialogView has
                // stored this dialog in it.
                alertDialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        }, true);
    }

    /**
     * The listeners are set as given, so they close the dialog themselves through alertDialog.
     */
    public void showAlertDialog(String title, String content, String okText,
                                View.OnClickListener onClickListener, String cancelText,
                                View.OnClickListener cancelListener, boolean showCancel) {
        View view = View.inflate(this, R.layout.custom_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_content);
        // Empty or null content hides the body view completely instead of leaving a blank area.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        } else {
            tvContent.setVisibility(View.GONE);
        }
        TextView btnComfirm = (TextView) view.findViewById(R.id.btn_comfirm);
        btnComfirm.setText(okText);
        btnComfirm.setOnClickListener(onClickListener);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(cancelListener);
        // With showCancel false, both the cancel button and the divider line are hidden, so only
        // the confirm button remains.
        int cancelVisibility = showCancel ? View.VISIBLE : View.GONE;
        btnCancel.setVisibility(cancelVisibility);
        view.findViewById(R.id.line).setVisibility(cancelVisibility);
        showDialogView(view);
    }

    /**
     * Asks before money is deducted for a coupon; the listener closes the dialog itself.
     */
    public void showConversionAlertDialog(String money, View.OnClickListener onClickListener) {
        // For money "5" the message reads "此操作不可撤销，请确认5元话费兑换此抵扣卷".
        showAlertDialog("话费兑换优惠卷", "此操作不可撤销，请确认" + money + "元话费兑换此抵扣卷", "确定",
                onClickListener, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                }, true);
    }

    /**
     * A dialog with three choices; each listener closes the dialog itself.
     */
    public void showSearchAlertDialog(String title, String content, String text1, String text2, String text3,
                                      View.OnClickListener listener1, View.OnClickListener listener2,
                                      View.OnClickListener listener3) {
        View view = View.inflate(this, R.layout.dialog_base_search, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(content);
        TextView btn1 = (TextView) view.findViewById(R.id.btn_one);
        btn1.setText(text1);
        btn1.setOnClickListener(listener1);
        TextView btn2 = (TextView) view.findViewById(R.id.btn_two);
        btn2.setText(text2);
        btn2.setOnClickListener(listener2);
        TextView btn3 = (TextView) view.findViewById(R.id.btn_three);
        btn3.setText(text3);
        btn3.setOnClickListener(listener3);
        showDialogView(view);
    }

    private void showDialogView(View view) {
        // A dialog still showing is closed first, so alertDialog always refers to the one on
        // screen.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // The builder gets no buttons of its own; the buttons are the ones inside the custom view.
        alertDialog = new AlertDialog.Builder(this).setView(view).create();
        alertDialog.show();
    }

    public boolean selfPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks at once for every app permission not granted yet. Safe to call from any thread.
     */
    public void requestPermissions() {
        final List<String> missing = new ArrayList<>();
        // Only permissions not yet granted go into the request. If contacts and phone state are
        // already allowed, the other six are asked for.
        for (String permission : APP_PERMISSIONS) {
            if (!selfPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, no system dialog appears.
        if (missing.isEmpty()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(BaseActivity.this,
                        missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
            }
        });
    }

    /**
     * Runs callBack when permission is granted, at once or after the user allows it. When the user
     * has refused before, message is shown first and the request follows its confirmation.
     */
    public void requestPermission(String message, final String permission, PermissionCallBack callBack) {
        // An already granted permission runs the callback right away on the caller's thread, and
        // nothing is stored.
        if (selfPermissionGranted(permission)) {
            callBack.onSuccess();
            return;
        }
        permissionCallBack = callBack;
        // True when the user has refused this permission before without choosing not to be asked
        // again. If they then tap "取消", the callback stays stored but does not run.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this,
                                    new String[]{permission}, REQUEST_PERMISSION);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for the batch request (REQUEST_PERMISSIONS) stop here, so no callback or toast
        // follows them.
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        PermissionCallBack callBack = permissionCallBack;
        // The field is cleared before the callback runs, so a callback that calls
        // requestPermission again can store a new one.
        permissionCallBack = null;
        // A single-permission request has one entry, so only index 0 is checked. An empty array,
        // as for an interrupted request, counts as refused and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (callBack != null) {
                callBack.onSuccess();
            }
        } else {
            ToastUtil.show("未获得所需权限");
        }
    }

    /**
     * Signs out: forgets the cached account and user, logs the SIP module out and opens the login
     * screen in a new task.
     */
    public void logout() {
        UserDataCache.getInstance().clearAll();
        UserDataCache.getInstance().setUserInfo(null, null);
        LinphoneHelper.exit();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK removes every existing activity of the task, so Back from the login screen
        // cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are closed before the window goes, so they do not outlive the activity.
        cancelProgressDialog();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }
}
