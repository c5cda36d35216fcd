/*
 * Login response model that UserDataCache parses with fastjson and caches. It carries SIP
 * credentials, the user profile, IM credentials and a free-form config map that is read through
 * getConfigValue.
 */
package com.tormeria.data.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserLoginInfo implements Serializable {

	public SipInfo sip=new SipInfo();
	public UserInfo user=new UserInfo();
	public IMInfo im=new IMInfo();

	public Map<String,Object> config=new HashMap<>();
	/**
	 * Returns defaultValue only when the key is absent; a key that is present but maps to null
	 * yields the string "null", because String.valueOf(Object) turns null into "null".
	 */
	public String getConfigValue(String key,String defaultValue){
		if (!config.containsKey(key)){
			return defaultValue;
		}
		return String.valueOf(config.get(key));
	}

	public static class UserInfo implements Serializable {
		public String id = "";// 用户ID
		public String name;// 姓名
		public String nick;
		public String gender;// 性别
		public String avatar;// 用户头像
		public String birthday;// 出生日期
		public String area;// 所在地区
		public String email;// 邮件
		public String phone;
		public boolean isBinded;
		public String agentId;
		public String expired;
		public String userSign;
		public String oemId;
	}

	/**
	 * Unlike the other nested types this is a non-static inner class, so every instance belongs to
	 * an enclosing UserLoginInfo.
	 */
	public class IMInfo implements Serializable {
		public String communicateId;
		public String password;
	}

	public static class SipInfo implements Serializable {
		public String userId;
		public String pwd;
		public String ip;
		public String domain;
		public String port;
		public int reg = 0;
		/**
		 * Both values are kept when the login response leaves them out.
		 */
		public int expires = 3600;
	}

}
