/*
 * Places outgoing calls through one of two routes: the dial module supplied by ModuleManager, or
 * CallBackActivity. It also forwards login, lifecycle and exit calls to that same module. call is
 * the entry point: it adds the stored area code to short local numbers, checks the network, looks
 * up a contact name, then picks a route from the saved call_type preference. Each route removes
 * spaces and dashes before dialing, then writes an outgoing entry to the system call log through
 * instertCallLog. The only shared state is the static myDialog used for the missing-area-code
 * prompt.
 */
package com.tormeria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tormeria.EcallApp;
import com.tormeria.ModuleManager;
import com.tormeria.R;
import com.tormeria.activity.view.myview.MyDialog;
import com.tormeria.data.cache.AppCache;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ResUtil;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.SharePreferce;
import com.tormeria.util.ToastUtil;

public class LinphoneHelper {

    /**
     * Values stored under the call_type preference; LoginActivity writes the server's setting
     * there and falls back to 3, which is RADIO_YOURSELF_CHOICE.
     */
    public final static int RADIO_SMART_DIAL = 0;
    public final static int RADIO_DEFAULT_DIRECT = 1;
    public final static int RADIO_DEFAULT_CALLBACK = 2;
    public final static int RADIO_YOURSELF_CHOICE = 3;

    /**
     * Internal route markers read by doCall: the direct type adds a leading 2 to the dialed number
     * and the P2P type adds a trailing 7.
     */
    private final static int TYPE_DIRECT_CALLL = 4;
    private final static int TYPE_P2P_CALLL = 5;

    /**
     * Held statically so the anonymous button listener can reach and dismiss it; each new prompt
     * replaces the reference.
     */
    private static MyDialog myDialog;

    /**
     * v supplies the context, and when the choice menu is used that context is cast to Activity,
     * so v must belong to an activity.
     */
    public static void call(View v, String number, String name) {
        Context context = v.getContext();
        // Seven- and eight-digit numbers are treated as local and get the cached area code in
        // front, e.g. 12345678 with area code 010 becomes 01012345678. Without an area code a
        // prompt is shown and nothing is dialed.
        if (number.length() < 11 && (number.length() == 8 || number.length() == 7)) {
            //判断是否设置默认区号
            String areacode = AppCache.getInstance().getAreaCode();
            if (TextUtils.isEmpty(areacode)) {
                View mview = LayoutInflater.from(context).inflate(R.layout.textview, null);
                final TextView textView = ((TextView) mview.findViewById(R.id.textv_content));
                textView.setText(context.getResources().getString(R.string.contact_dialogmsg));
                myDialog = new MyDialog(context, context.getResources().getString(R.string.contact_dialogtitle), mview, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
                return;
            } else {
                number = areacode + number;
            }
        }

        // The network check comes after the area-code step, so a missing area code is reported
        // even when offline.
        if (!NetworkInfoUtil.isAvailable()) {
            Toast.makeText(context, "网络不给力啊，去看看网络设置吧。", Toast.LENGTH_SHORT).show();
            return;
        }

        // A name passed by the caller wins unless it is empty or just repeats the number; the
        // lookup result used instead may itself be empty.
        String contactName = getContactNameFromPhoneNum(context, number);
        if (TextUtils.isEmpty(name) || number.equals(name)) {
            name = contactName;
        }
        int type =  SharePreferce.getInstance(context.getApplicationContext()).getInt("call_type", RADIO_SMART_DIAL);
        // When no real dial module is installed, every call falls back to callback whatever the
        // preference says.
        if (ModuleManager.getInstance().getDialCall() instanceof ModuleManager.EmptyDialCall) {
            type = RADIO_DEFAULT_CALLBACK;
        }
        // 执行拨打操作
        switch (type) {
            // Smart dial uses the dial module only on Wi-Fi and uses callback on any other
            // connection.
            case RADIO_SMART_DIAL:
                if (NetworkInfoUtil.isWifi()) {
                    doLinphoneCall(context, TYPE_DIRECT_CALLL, number, name, null);
                } else {
                    doBackCall(number, context, name);
                }
                break;
            case RADIO_DEFAULT_DIRECT:
                doLinphoneCall(context, TYPE_DIRECT_CALLL, number, name, null);
                break;
            case RADIO_DEFAULT_CALLBACK:
                doBackCall(number, context, name);
                break;
            case RADIO_YOURSELF_CHOICE:
                doChoiceCall(v, number, name, context);
                break;
        }
    }

    /**
     * 写入通话记录
     * @param context
     * @param phone
     * @param name
     */
    private static void instertCallLog(Context context, String phone, String name) {
        // Writes an outgoing entry with a fixed duration of 1, using the number exactly as the
        // caller gave it. Any failure, such as a SecurityException from a missing call-log
        // permission, is printed and ignored.
        try {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.CACHED_NAME, name);
            values.put(CallLog.Calls.NUMBER, phone);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            values.put(CallLog.Calls.DATE, System.currentTimeMillis());
            values.put(CallLog.Calls.DURATION, 1);
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据电话号码取得联系人姓名
     *
     * @param context
     * @param phoneNum
     * @return
     */
    public static String getContactNameFromPhoneNum(Context context, String phoneNum) {
        String contactName = "";
        // Any number containing +86 loses its first three characters, e.g. +8613800000000 becomes
        // 13800000000.
        if (phoneNum.contains("+86")) {
            phoneNum = phoneNum.substring(3, phoneNum.length());
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // Matches phone data rows on DATA1 by exact equality, so a number stored with other
            // formatting will not match. The first row's display name is used; no match or any
            // exception leaves the empty string.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.Data.DATA1 + "=?", new String[]{phoneNum}, null);
            if (pCur.moveToFirst()) {
                // 取得联系人名字
                int nameFieldColumnIndex = pCur.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                contactName = pCur.getString(nameFieldColumnIndex);
            }
            pCur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactName;
    }

    /**
     * 拨号时自选拨号方式，弹出自选框
     * @param v
     * @param number  拨打号码
     * @param name  拨打名称
     * @param context
     */
    private static void doChoiceCall(View v, final String number, final String name, final Context context) {
        // Back presses and outside taps cannot close this menu; only the cancel, direct or
        // callback buttons close it. The two call buttons dial before dismissing.
        final Dialog dialog;
        View callMenu = LayoutInflater.from(context).inflate(ResUtil.getInstance().getLayout("layout_call_menu"), null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(callMenu);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.9f;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(ResUtil.getInstance().getStyle("dialog_anim"));
        callMenu.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        callMenu.findViewById(ResUtil.getInstance().getId("direct_call")).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doLinphoneCall(context, TYPE_DIRECT_CALLL, number, name, null);
                dialog.dismiss();
            }
        });
        callMenu.findViewById(ResUtil.getInstance().getId("callback")).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doBackCall(number, context, name);
                dialog.dismiss();
            }
        });

        dialog.show();
        ((Activity) context).getWindowManager().getDefaultDisplay();
        // Stretches the menu to the full screen width; the attributes are applied again after
        // show().
        lp.width = ScreenUtility.getInstance().getScreenWidth();// 设置宽度
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 执行网络拨打电话操作并写入通话记录
     * @param context
     * @param type
     * @param number
     * @param name
     * @param mBean
     */
    private static void doLinphoneCall(Context context, int type, String number, String name, Uri mBean) {
        // Only warns that mobile data is in use; the call goes ahead either way.
        if (!NetworkInfoUtil.isWifi()) {
            ToastUtil.show("正在使用流量拨打电话.");
        }
        doCall(context, type, number, name, mBean);
    }

    private static void doCall(Context context, int type, String number, String name, Uri mBean) {
        String callNumber = number;
        // Removes spaces and dashes, e.g. 138-0000 0000 becomes 13800000000. The direct route then
        // hands 213800000000 to the dial module.
        if (callNumber.contains(" ") || callNumber.contains("-")) {
            callNumber = callNumber.replace(" ", "");
            callNumber = callNumber.replace("-", "");
        }
        if (type == TYPE_DIRECT_CALLL) {
            callNumber = "2" + callNumber;
        } else if (type == TYPE_P2P_CALLL) {
            callNumber = callNumber + "7";
        }

        ModuleManager.getInstance().getDialCall().doCall(context, callNumber, name);
        // The call log gets the original number, before cleanup and prefixing.
        instertCallLog(context, number, name);
    }

    /**
     * 执行回拨操作并写入通话记录
     * @param number 拨打号码
     * @param context
     * @param name
     */
    private static void doBackCall(String number, Context context, String name) {
        // Same cleanup as doCall but with no prefix. CallBackActivity receives the cleaned number
        // under KEY_PHONENUMBER, and the call log gets the original.
        String callNumber = number;
        if (callNumber.contains(" ") || callNumber.contains("-")) {
            callNumber = callNumber.replace(" ", "");
            callNumber = callNumber.replace("-", "");
        }
        Intent intent = new Intent(context, CallBackActivity.class);
        intent.putExtra(CallBackActivity.KEY_PHONENUMBER, callNumber);
        context.startActivity(intent);
        instertCallLog(context, number, name);
    }

    /**
     * Registers the SIP account with the dial module; LoginActivity passes the address argument as
     * ip:port.
     */
    static public void loginLinphone(Context _context, String account, String jpwd, String domain, String ip, Integer expires, Boolean reg) {
        ModuleManager.getInstance().getDialCall().login(_context, account, jpwd, domain, ip, expires, reg);
    }

    static public void refreshRegisterInfo(String ip, String domain, Integer expires, Boolean reg) {
        ModuleManager.getInstance().getDialCall().refreshRegisterInfo(ip, domain, expires, reg);
    }

    /**
     * Shuts the module down first, then removes its account using the application context.
     */
    static public void exit() {
        ModuleManager.getInstance().getDialCall().exit();
        ModuleManager.getInstance().getDialCall().removeAccount(EcallApp.appContext);
    }

    /**
     * Hands the module MainActivity as the activity class it works with.
     */
    static public void init(Context context) {
        ModuleManager.getInstance().getDialCall().init(context, MainActivity.class);
    }

    static public void onNewIntent(Intent intent) {
        ModuleManager.getInstance().getDialCall().onNewIntent(intent);
    }
    static public void onResume() {
        ModuleManager.getInstance().getDialCall().onResume();
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity) {
        ModuleManager.getInstance().getDialCall().onCreate(savedInstanceState, activity);
    }
}
