/*
 * Withdraws commission to one of the user's saved payout accounts, after first asking for the
 * login password. The password dialog blocks the screen: a wrong entry keeps it open and Cancel
 * finishes the activity. The account list is loaded on create and again on every resume, so cards
 * added in RecomdSetActivity show up on return. A tapped row becomes the selected account, and
 * submit checks that selection and the amount before it posts the withdrawal, then closes on
 * success.
 */
package com.tormeria.activity.sales;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWithdrawalActivity extends BaseActivity {


    /**
     * Account chosen by tapping a row; it stays null until a tap, and submit refuses to run while
     * it is null.
     */
    private RecomdSetActivity.FxBankInfo info;
    private EditText etMoney;
    private ListViewAdapter adapter;
    private TextView tvNoData;
    private MyListView lvAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywithdrawal);
        setToolbarTitle("佣金提现");

        // The password check is shown before the layout is wired up, so nothing else on the screen
        // can be used until it is dismissed.
        showDialog(context);

        adapter = new ListViewAdapter(context);

        requestData();

        findViewById(R.id.managerBankCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RecomdSetActivity.class));
            }
        });


        etMoney = (EditText) findViewById(R.id.etMoney);

        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        tvNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RecomdSetActivity.class));
            }
        });

        lvAccount = (MyListView) findViewById(R.id.lv_account);
        lvAccount.setAdapter(adapter);

        // 提现描述
        TextView des = (TextView) findViewById(R.id.des);
        // Withdrawal instructions come from the cached app config.
        des.setText(AppCache.getInstance().getAppConfigInfo().withdrawalDes);

        findViewById(R.id.btSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info == null) {
                    ToastUtil.show("请选择提现账户。");
                    return;
                }
                if (TextUtils.isEmpty(etMoney.getText().toString())) {
                    ToastUtil.show("请输入提现金额（元）。");
                    return;
                }
                // The amount is parsed as a Double, and unparsable text becomes null, for example
                // "abc" becomes null and "0" becomes 0. Both cases fall through to the same prompt
                // below.
                Double money;
                try {
                    money = Double.valueOf(etMoney.getText().toString());
                } catch (NumberFormatException e) {
                    money = null;
                }
                if (money == null || money <= 0) {
                    ToastUtil.show("请输入提现金额（元）。");
                    return;
                }
                submitData(money, info.id);
            }
        });

        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item straight from the adapter and stores the position, so getView can
                // draw the check mark on that row only.
                info = (RecomdSetActivity.FxBankInfo) parent.getAdapter().getItem(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Builds the non-cancelable password prompt. The entered text is compared with the cached
     * plain password, and a mismatch shows a toast and calls canCloseDialog with false so the
     * dialog is kept open for another try.
     */
    public void showDialog(Context context) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.webview_prom_dialog, null);
        EditText passwordEditText = (EditText) dialogView.findViewById(R.id.EditText_PROM);
        passwordEditText.setHint("请输入你的登录密码");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setTitle("验证密码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.EditText_PROM);
                String password = passwordEditText.getText().toString();
                if (!UserDataCache.getInstance().getPassword().equals(password)) {
                    ToastUtil.show("密码验证失败！");
                    canCloseDialog(dialoginterface, false);
                } else {
                    // 之前验证失败时阻止了关闭，这里恢复以便对话框能关闭
                    canCloseDialog(dialoginterface, true);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Uses reflection to write canClose into the private mShowing field declared on the dialog's
     * superclass. If the lookup or the write throws, the error is only printed and the dialog
     * behaves as usual.
     */
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        Field field;
        try {
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start too, and refreshes the list after returning from card
        // management.
        requestData();
    }

    /**
     * Fetches the first 10 saved accounts for the current user; the list is never paged further.
     */
    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("userPassword", UserDataCache.getInstance().getMD5Password());
        params.put("pageSize", "10");
        params.put("page", "1");
        HttpRequest.getInstance().post("/api/card", params, new HttpCallBackListener<RecomdSetActivity.FxBankInfo>() {
            @Override
            public void onBack(HttpResult<RecomdSetActivity.FxBankInfo> result) {
                cancelProgressDialog();
                if (result.code == 1) {
                    List<RecomdSetActivity.FxBankInfo> list = (List<RecomdSetActivity.FxBankInfo>) result.data;
                    adapter.setList(list);
                    // The empty-state text, which leads to card management, is hidden only after a
                    // successful reply; on failure it stays visible.
                    tvNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    private void submitData(Double money, String id) {
        showProgressDialog("请求数据中...");
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        params.put("userPassword", UserDataCache.getInstance().getMD5Password());
        // String.valueOf on the Double sends the decimal form, for example 12.5 gives "12.5" and
        // 100 gives "100.0".
        params.put("money", String.valueOf(money));
        params.put("bankCardId", id);

        HttpRequest.getInstance().post("/api/withdrawe/apply", params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                cancelProgressDialog();
                // The server message is shown whatever the result, and only code 1 closes the
                // screen.
                ToastUtil.show(result.msg);
                if (result.code == 1) {
                    finish();
                }
            }
        });
    }

    // 适配器
    private class ListViewAdapter extends BaseAdapter<RecomdSetActivity.FxBankInfo> {
        /**
         * -1 means no row is selected, so every check mark stays hidden until the first tap.
         */
        private int selectedPosition = -1;

        public ListViewAdapter(Context context) {
            super(context);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_account, null);
            }
            ImageView img_bank_image = ViewHolder.getViewID(convertView, R.id.iv_bank_image);
            TextView tv_bankname = ViewHolder.getViewID(convertView, R.id.tv_bankname);
            TextView tv_account = ViewHolder.getViewID(convertView, R.id.tv_account);
            ImageView img_select_state = ViewHolder.getViewID(convertView, R.id.img_right);
            final RecomdSetActivity.FxBankInfo bean = list.get(position);
            // An account whose cardType equals the 支付宝 literal gets its own icon, and every other
            // type gets the generic bank icon.
            if ("支付宝".equals(bean.cardType)){
                img_bank_image.setImageResource(R.drawable.ic_alipay_image);
            }else {
                img_bank_image.setImageResource(R.drawable.ic_bank_image);
            }
            tv_account.setText(bean.cardNo);
            tv_bankname.setText(bean.cardPossessor);

            // Recycled views are reused, so the mark must be hidden explicitly on every other row.
            if (selectedPosition == position) {
                img_select_state.setImageResource(R.drawable.chose_02_active);
                img_select_state.setVisibility(View.VISIBLE);
            } else {
                img_select_state.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
