/*
 * Collects a new coupon's title, amount, quantity, description, usage rule and date range, then
 * posts them for the shop whose id came in the intent. The start and end dates begin as today and
 * change only through a date-picker dialog, which writes its choice back into the matching
 * TextView. Tapping the commit button checks each text field in turn and stops at the first empty
 * one. Otherwise it builds the request with requestCommitDate. The screen closes only when the
 * server replies with code 1.
 */
package com.tormeria.activity.merchant;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.weight.SwitchView;
import com.tormeria.activity.weight.picktime.DatePickDialog;
import com.tormeria.activity.weight.picktime.OnSureLisener;
import com.tormeria.activity.weight.picktime.bean.DateType;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加优惠券
 */
public class AddCouponActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_start_data;
    private TextView tv_end_data;
    /**
     * Taken from the intent's "id" extra and sent as shopId. If the extra is missing, the request
     * carries null for that key.
     */
    private String mId;
    private EditText et_coupon_title;
    private EditText et_coupon_money;
    private EditText et_coupon_count;
    private EditText et_coupon_info;
    private Button commit;
    private EditText et_coupon_rule;
    /**
     * Its listeners only show a toast when toggled. Its state does not reach the request.
     */
    private SwitchView sv_coupon_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_counpon);
        setToolbarTitle("添加优惠券");
        mId = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        tv_start_data = (TextView) findViewById(R.id.tv_start_data);
        tv_end_data = (TextView) findViewById(R.id.tv_end_data);
        // Both dates start as today in yyyy-MM-dd, the same pattern the picker callbacks write.
        // The request therefore always receives the dates as text in that form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        tv_start_data.setText(format.format(date));
        tv_end_data.setText(format.format(date));
        tv_end_data.setOnClickListener(this);
        tv_start_data.setOnClickListener(this);
        et_coupon_title = (EditText)findViewById(R.id.et_coupon_title);
        et_coupon_money = (EditText) findViewById(R.id.et_coupon_money);
        et_coupon_count = (EditText)findViewById(R.id.et_coupon_count);
        et_coupon_info = (EditText)findViewById(R.id.et_coupon_info);
        commit = (Button) findViewById(R.id.commit);
        commit.setOnClickListener(this);
        et_coupon_rule = (EditText)findViewById(R.id.et_coupon_rule);
        sv_coupon_date = (SwitchView) findViewById(R.id.sv_coupon_date);
        sv_coupon_date.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                ToastUtil.show("打开");
            }

            @Override
            public void toggleToOff() {
                ToastUtil.show("关闭");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_start_data:
                // Opens a year-month-day picker limited by setYearLimt(5). Confirming overwrites
                // the start-date text, and cancelling leaves the previous value.
                DatePickDialog dialog = new DatePickDialog(this);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle("选择时间");
                //设置类型
                dialog.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        tv_start_data.setText(format.format(date));
                    }
                });
                dialog.show();
                break;
            case R.id.tv_end_data:
                // The dialog's message pattern includes hours and minutes, but onSure still
                // formats the result as yyyy-MM-dd. The end date therefore carries no time of day.
                DatePickDialog dialog2 = new DatePickDialog(this);
                //设置上下年分限制
                dialog2.setYearLimt(5);
                //设置标题
                dialog2.setTitle("选择时间");
                //设置类型
                dialog2.setType(DateType.TYPE_YMD);
                //设置消息体的显示格式，日期格式
                dialog2.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                dialog2.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog2.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        tv_end_data.setText(format.format(date));
                    }
                });
                dialog2.show();
                break;
            // Fields are trimmed and checked in order: title, amount, quantity, description, rule.
            // Only the first empty one is reported. Amount and quantity are passed on as text and
            // are not parsed as numbers here.
            case R.id.commit:
                String title = et_coupon_title.getText().toString().trim();
                if (TextUtils.isEmpty(title)){
                    ToastUtil.show("优惠券标题不能为空");
                    return;
                }
                String money = et_coupon_money.getText().toString().trim();
                if (TextUtils.isEmpty(money)){
                    ToastUtil.show("优惠券价格不能为空");
                    return;
                }
                String count = et_coupon_count.getText().toString().trim();
                if (TextUtils.isEmpty(count)){
                    ToastUtil.show("优惠券数量不能为空");
                    return;
                }
                String info = et_coupon_info.getText().toString().trim();
                if (TextUtils.isEmpty(info)){
                    ToastUtil.show("优惠券使用说明不能为空");
                    return;
                }
                String rule = et_coupon_rule.getText().toString().trim();
                if (TextUtils.isEmpty(rule)){
                    ToastUtil.show("请输入使用条件");
                    return;
                }
                requestCommitDate(money, count, info, rule, title);
                break;
                default:
        }
    }




    /**
     * 提交后台数据
     * @param money
     * @param count
     * @param info
     * @param rule
     * @param title
     */
    private void requestCommitDate(String money, String count, String info, String rule, String title) {
        // The dates are read from the TextViews at submit time, so they reflect the last confirmed
        // picker choice. The server parameter names differ from the field names, for example the
        // quantity is sent as allNum.
        Map<String,String> params = new HashMap<String, String>();
        params.put("shopId",mId);
        params.put("startTime",tv_start_data.getText().toString());
        params.put("endTime",tv_end_data.getText().toString());
        params.put("couponMoney",money);
        params.put("allNum",count);
        params.put("useRule",rule);
        params.put("couponExplain",info);
        params.put("couponTitle",title);
        HttpRequest.getInstance().post("http://shop.example/nearShop/saveNearShopCoupon", params,
                new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult result) {
                // Both outcomes show the server's message. Only code 1 closes the screen, so the
                // user can correct input and submit again on failure.
                if (result.code==1){
                    ToastUtil.show(result.msg);
                    finish();
                }else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }


}
