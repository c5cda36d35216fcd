/*
 * Lets a signed-in user change the password: onClick checks the old password, the new one and its
 * confirmation in that order and stops at the first failure with a toast, and only then modifyPwd
 * posts the old and new passwords to the server. A success response logs the user out so they sign
 * in again with the new password.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldPwd,newPwd,sureNewPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		setToolbarTitle("修改密码");
		oldPwd = (EditText) findViewById(R.id.oldPwd);
		newPwd = (EditText) findViewById(R.id.newPwd);
		sureNewPwd = (EditText) findViewById(R.id.sure_newPwd);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Values are trimmed before checking, so surrounding spaces do not count toward the 6
			// to 20 character range; a 5-character entry is rejected and a 20-character one
			// passes.
			String oldPassword = oldPwd.getText().toString().trim();
			if(TextUtils.isEmpty(oldPassword)) {
				ToastUtil.show("请填写旧密码。");
				return;
			} else if (oldPassword.length() < 6 || oldPassword.length() > 20) {
				ToastUtil.show("请填写正确的密码(6-20位)。");
				return;
			}
			
			String newPassword = newPwd.getText().toString().trim();
			if(TextUtils.isEmpty(newPassword)) {
				ToastUtil.show("请填写新密码。");
				return;
			} else if (newPassword.length() < 6 || newPassword.length() > 20) {
				ToastUtil.show("请填写6-20位的密码。");
				return;
			}
			
			String confirmPassword = sureNewPwd.getText().toString().trim();
			if(TextUtils.isEmpty(confirmPassword)) {
				ToastUtil.show("请填写新密码。");
				return;
			} else if (confirmPassword.length() < 6 || confirmPassword.length() > 20) {
				ToastUtil.show("请填写6-20位的密码。");
				return;
			}
			
			// Both values are compared after trimming, so entries that differ only in surrounding
			// spaces still match.
			if(!confirmPassword.equals(newPassword)) {
				ToastUtil.show("两次填写密码不一致。");
				return;
			}
			modifyPwd(oldPassword, newPassword);
			break;

		default:
			break;
		}
	}
	private void modifyPwd(String oldPwd,String newPwd) {
		Map<String, String> map = new HashMap<>();
		// The user id comes from the cached user info, so this call requires a logged-in user.
		map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
		map.put("pwd",oldPwd);
		map.put("new_pwd", newPwd);
		HttpRequest.getInstance().post("/api/modifyPwd", map, new HttpCallBackListener() {
			@Override
			public void onBack(HttpResult httpResult) {
				// Code 1 means success and leads to logout; any other code shows the server's
				// message and the user stays on the form.
				if(httpResult.code == 1) {
					ToastUtil.show("密码修改成功,请重新登录.");
					logout();
				} else {
					ToastUtil.show(httpResult.msg);
				}
			}
		});
		
	}
}
