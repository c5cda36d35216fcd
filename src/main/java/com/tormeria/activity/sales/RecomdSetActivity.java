/*
 * Shows the user's saved payout accounts behind a password prompt, and opens the matching edit
 * screen to add or change one. On create, a modal dialog asks for the login password while
 * requestData posts to /api/card in the background. The reply fills ListViewAdapter and hides each
 * "add" row whose card type is already present. onResume calls requestData again, so coming back
 * from an edit screen reloads the list. Row taps pass the tapped FxBankInfo as the Serializable
 * "info" extra; add-row taps pass no extra, which the edit screens receive as a new entry.
 */
package com.tormeria.activity.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.view.MyListView;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecomdSetActivity extends BaseActivity {

    /**
     * Created before the first requestData call, so the response callback always finds an adapter
     * to fill.
     */
    private ListViewAdapter adapter;
    private TextView tvNoData;
    private MyListView lvAccount;
    /**
     * Rows for adding an Alipay, bank or WeChat account. requestData only ever hides them, and
     * nothing here shows them again.
     */
    private View rl_add_alipay, rl_add_bank, rl_add_weixin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomd_set);
        setToolbarTitle("管理银行卡");
        // Shown before anything loads. Because the dialog is not cancelable, the list stays behind
        // it until the password is accepted or the user leaves.
        showDialog(context);
        adapter = new ListViewAdapter(context);

        requestData();

        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        lvAccount = (MyListView) findViewById(R.id.lv_account);
        lvAccount.setAdapter(adapter);

        rl_add_alipay = findViewById(R.id.rl_add_alipay);
        rl_add_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlipayEditActivity.class);
                startActivity(intent);
            }
        });
        rl_add_weixin = findViewById(R.id.rl_add_weixin);
        rl_add_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WeixinEditActivity.class);
                startActivity(intent);
            }
        });
        rl_add_bank = findViewById(R.id.rl_add_bank);
        rl_add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BankEditActivity.class);
                startActivity(intent);
            }
        });

        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The card type decides the destination. Any type other than Alipay or WeChat,
                // including bank cards and unknown or null types, falls through to
                // BankEditActivity.
                final FxBankInfo info = (FxBankInfo) parent.getAdapter().getItem(position);
                if ("支付宝".equals(info.cardType)) {
                    Intent intent = new Intent(context, AlipayEditActivity.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                } else if ("微信".equals(info.cardType)) {
                    Intent intent = new Intent(context, WeixinEditActivity.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BankEditActivity.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the password prompt from webview_prom_dialog. The positive button compares the typed
     * text with the cached password. The negative button ends the whole activity, so declining the
     * check also leaves this screen.
     */
    public void showDialog(Context mContext) {
        final View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.webview_prom_dialog, null);
        EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.EditText_PROM);
        passwordEdit.setHint("请输入你的登录密码");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(textEntryView);
        builder.setTitle("验证密码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                String password = ((EditText) textEntryView.findViewById(R.id.EditText_PROM)).getText().toString();
                // Compares against getPassword, the plain cached value, while the network requests
                // here send getMD5Password instead.
                if (!UserDataCache.getInstance().getPassword().equals(password)) {
                    ToastUtil.show("密码验证失败！");
                    // Passing false leaves the dialog on screen for another try after the failure
                    // toast. Passing true lets the button's normal dismissal close it.
                    canCloseDialog(dialog, false);
                } else {
                    canCloseDialog(dialog, true);
                }
            }
        });
        // Backing out of the check closes the activity rather than just the dialog.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // With cancel disabled, back presses and outside taps do nothing, so the two buttons are
        // the only way out.
        builder.setCancelable(false);
        builder.show();// 显示对话框
    }

    // Keeps the dialog open by flipping its private "mShowing" flag via reflection
    private void canCloseDialog(DialogInterface dialog,
                                boolean isClooseDialog) {
        try {
            // The field is looked up on the superclass of the runtime dialog class, which for an
            // AlertDialog is Dialog. If the lookup throws, the exception is only printed and the
            // dialog closes on every button press.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isClooseDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after returning from AlipayEditActivity, WeixinEditActivity or BankEditActivity, so
        // added or edited accounts appear without a manual refresh.
        requestData();
    }

    /**
     * Posts userId and the MD5 password. On code 1 it replaces the whole adapter list and hides
     * the add row for every card type present. For example, a reply holding a bank card and an
     * Alipay entry hides those two rows and leaves the WeChat row visible. Any other code only
     * dismisses the progress dialog.
     */
    private void requestData() {
        showProgressDialog("请求数据中...");

        Map<String, String> map = new HashMap<>();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());

        HttpRequest.getInstance().post("/api/card", map, new HttpCallBackListener<FxBankInfo>() {
            @Override
            public void onBack(HttpResult<FxBankInfo> result) {
                cancelProgressDialog();
                if (result.code == 1) {
                    // The listener is typed to a single FxBankInfo, so this cast relies on data
                    // holding a list for this endpoint.
                    List<FxBankInfo> data = (List<FxBankInfo>) result.data;
                    adapter.setList(data);
                    if (data != null) {
                        for (FxBankInfo info : data) {
                            if ("银行卡".equals(info.cardType)) {
                                rl_add_bank.setVisibility(View.GONE);
                            } else if ("微信".equals(info.cardType)) {
                                rl_add_weixin.setVisibility(View.GONE);
                            } else if ("支付宝".equals(info.cardType)) {
                                rl_add_alipay.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Hidden on every successful reply, including one whose list is empty or null.
                    tvNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts payment_id together with the same credentials to /api/delCard. On success it reloads
     * through requestData, which replaces the list and re-applies the add-row hiding. On failure
     * it shows the server's msg.
     */
    private void requestDelData(String paymentId) {
        showProgressDialog("请求数据中...");

        Map<String, String> map = new HashMap<>();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        map.put("payment_id", paymentId);

        HttpRequest.getInstance().post("/api/delCard", map, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                cancelProgressDialog();
                if (result.code == 1) {
                    ToastUtil.show("删除成功。");
                    requestData();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Renders one account per row. Alipay gets its own icon, while WeChat and every other type
     * share ic_bank_image. The type text is used as the row title and cardNo as the account line.
     */
    private class ListViewAdapter extends BaseAdapter<FxBankInfo> {

        public ListViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only inflates when there is no recycled view. Every field below is then set on
                // each call, so a reused row never keeps another account's values.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_account, null);
            }
            ImageView iv_bank_image = (ImageView) ViewHolder.getViewID(convertView, R.id.iv_bank_image);
            TextView tv_bankname = (TextView) ViewHolder.getViewID(convertView, R.id.tv_bankname);
            TextView tv_account = (TextView) ViewHolder.getViewID(convertView, R.id.tv_account);

            FxBankInfo info = list.get(position);

            if ("支付宝".equals(info.cardType)) {
                // 支付宝
                iv_bank_image.setImageResource(R.drawable.ic_alipay_image);
            } else if ("微信".equals(info.cardType)) {
                // 微信
                iv_bank_image.setImageResource(R.drawable.ic_bank_image);
            } else {
                // 银行卡
                iv_bank_image.setImageResource(R.drawable.ic_bank_image);
            }
            tv_bankname.setText(info.cardType);
            tv_account.setText(info.cardNo);
            return convertView;
        }
    }

    /**
     * Serializable so the whole record can travel to the edit screens as the "info" intent extra.
     */
    public static class FxBankInfo implements Serializable {
        public String id;
        public String cardBank;
        public String cardType; //卡类型
        public String cardNo; //收款账号
        public String cardPossessor;
        public String cardAddr; //开户行
        public String created;

    }

}
