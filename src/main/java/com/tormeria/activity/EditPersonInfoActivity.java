package com.tormeria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.activity.weight.picktime.DatePickDialog;
import com.tormeria.activity.weight.picktime.OnSureLisener;
import com.tormeria.activity.weight.picktime.bean.DateType;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Edits the cached user's nickname, gender, birthday, area and signature; "保存" keeps them in the
 * user cache, where the profile screens read them. The phone is shown masked and cannot be edited.
 */
public class EditPersonInfoActivity extends BaseActivity {
    private EditText nick;
    private RadioButton boy;
    private RadioButton girl;
    private TextView birthday;
    private EditText area;
    private EditText sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);
        setToolbarTitle("个人信息");
        nick = (EditText) findViewById(R.id.edit_nick);
        boy = (RadioButton) findViewById(R.id.edit_gender_boy);
        girl = (RadioButton) findViewById(R.id.edit_gender_girl);
        birthday = (TextView) findViewById(R.id.edit_birthday);
        area = (EditText) findViewById(R.id.edit_area);
        sign = (EditText) findViewById(R.id.edit_sign);

        UserLoginInfo.UserInfo user = UserDataCache.getInstance().getUserInfo().user;
        nick.setText(user.nick);
        if ("1".equals(user.gender)) {
            boy.setChecked(true);
        } else if (user.gender != null) {
            girl.setChecked(true);
        }
        birthday.setText(user.birthday);
        area.setText(user.area);
        sign.setText(user.userSign);
        String phone = user.phone;
        if (phone != null && phone.length() > 7) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        ((TextView) findViewById(R.id.edit_phone)).setText(phone);

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialog dialog = new DatePickDialog(EditPersonInfoActivity.this);
                dialog.setYearLimt(100);
                dialog.setTitle("选择生日");
                dialog.setType(DateType.TYPE_YMD);
                dialog.setMessageFormat("yyyy-MM-dd");
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        UserLoginInfo info = UserDataCache.getInstance().getUserInfo();
        info.user.nick = nick.getText().toString().trim();
        if (boy.isChecked()) {
            info.user.gender = "1";
        } else if (girl.isChecked()) {
            info.user.gender = "0";
        }
        info.user.birthday = birthday.getText().toString();
        info.user.area = area.getText().toString().trim();
        info.user.userSign = sign.getText().toString().trim();
        UserDataCache.getInstance().setUserInfo(info, JSON.toJSONString(info));
        ToastUtil.show("保存成功");
        finish();
    }
}
