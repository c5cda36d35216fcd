/*
 * Shows the logged-in user's profile. onCreate inflates the layout, initView looks up the widgets,
 * and refreshBind fills them from the user record held in UserDataCache. initView has to run
 * first, because refreshBind writes straight into the view fields that initView assigns.
 */
package com.tormeria.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.data.bean.UserLoginInfo;
import com.tormeria.data.cache.UserDataCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserProfileActivity extends BaseActivity {

	public static final String KEY_USERNAME = "username";

	private Context context;
	private ImageView avatar;
	private TextView nick;
	private TextView remark;
	private ImageView gender;
	private TextView birthday;
	private TextView area;
	private TextView sign;
	private TextView acct;
	private String username;
	private View remarkEdit;
	/**
	 * Name shown in the nick view. It falls back to the masked phone when the nickname is empty,
	 * so it is null when both are missing.
	 */
	String nickStr;
	private ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.em_activity_user_profile);

		initView();

		username = getIntent().getStringExtra(KEY_USERNAME);
		// The record shown is the cached login user, whatever username the intent carries.
		UserLoginInfo.UserInfo userInfo = UserDataCache.getInstance().getUserInfo().user;
		refreshBind(userInfo);
		remarkEdit = findViewById(R.id.remarkEdit);
	}

	private void initView() {
		avatar = findViewById(R.id.avatar);
		findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TextUtils.isEmpty(String.valueOf(avatar.getTag()))){

				}
			}
		});
		nick = findViewById(R.id.nick);
		remark = findViewById(R.id.remark);
		gender = findViewById(R.id.gender);
		birthday = findViewById(R.id.birthday);
		area = findViewById(R.id.area);
		sign = findViewById(R.id.sign);
		acct = findViewById(R.id.acct);
	}

	/**
	 * Binds one user record into the views. Gender "1" picks the boy icon, and any other value,
	 * null included, picks the girl icon.
	 */
	private void refreshBind(UserLoginInfo.UserInfo user){
		// 显示头像
		avatar.setTag(user.avatar);
		ImageLoader.getInstance().displayImage(user.avatar, avatar, EcallApp.avatarOption);
		String bindPhone = user.phone;
		// Numbers longer than seven characters are masked, e.g. 12345678901 becomes 123****8901.
		// Seven characters or fewer, or null, pass through unchanged.
		if(bindPhone !=null && bindPhone.length() >7){
			// 隐藏第4到7位
			bindPhone = bindPhone.substring(0,3) + "****" + bindPhone.substring(7);
		}
		if(!TextUtils.isEmpty(user.nick)){
			nickStr = user.nick;
		}else {
			nickStr = bindPhone;
		}
		nick.setText(nickStr);
		// 性别
		gender.setImageResource("1".equals(user.gender) ? R.drawable.ic_boy : R.drawable.ic_girl);
		// 生日
		birthday.setText(user.birthday);
		// 地区
		area.setText(user.area);
		// 签名
		sign.setText(user.userSign);
		sign.invalidate();
		//手机号
		acct.setText(bindPhone);

	}
}
