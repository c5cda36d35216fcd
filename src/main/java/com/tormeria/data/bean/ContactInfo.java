/*
 * Holds one phone contact as the app keeps it, including search and sort strings and photo URIs.
 * It also turns the numeric phone type into a display label and loads the contact's photo from the
 * Android contacts provider. A photo is looked up only when the avator flag is non-zero, using id
 * as the contact row id.
 */
package com.tormeria.data.bean;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {

    public String nickName;
	public String name;
	public String phone = "";
	public String number;
	public String formattedNumber ="";
	public List<String> numberList=new ArrayList<>();
	public Long id;
	public int type;
	public Long contact_id;
	public String pinyin;
	public String searchStr;
	public String sortKey;
	public String sortLetters;
	public Uri photoUri;
	public Uri thumbnailUri;
	public int avator;
	public String[] hotcall;


	/**
	 * Compares type against the ContactsContract Phone.TYPE_* codes; any code not listed here, for
	 * example TYPE_ASSISTANT, gets the default label.
	 */
	public String  getPhoneTypeNameById(){
		String sPhoneType = "";
		switch (type) {
			case Phone.TYPE_CUSTOM:
				sPhoneType = "自定义";
				break;
			case Phone.TYPE_HOME:
				sPhoneType = "家庭";
				break;
			case Phone.TYPE_MOBILE:
				sPhoneType = "手机";
				break;
			case Phone.TYPE_WORK:
				sPhoneType = "工作";
				break;
			case Phone.TYPE_FAX_WORK:
				sPhoneType = "工作传真";
				break;
			case Phone.TYPE_FAX_HOME:
				sPhoneType = "家庭传真";
				break;
			case Phone.TYPE_PAGER:
				sPhoneType = "寻呼机";
				break;
			case Phone.TYPE_OTHER:
				sPhoneType = "其它";
				break;
			default:
				sPhoneType = "未知";
				break;
		}

		return sPhoneType;
	}

	/**
	 * Returns null when avator is 0, when the provider has no photo stream for the contact, or
	 * when any exception is thrown; the exception is printed, not rethrown.
	 */
	public Bitmap getAvator(Context context) {
		Bitmap photo = null;
		if (avator != 0) {
			try {
				// id is unboxed to a long here, so a null id throws a NullPointerException; the
				// catch below turns that into a null result.
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
				InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
				if (input != null) {
					photo = BitmapFactory.decodeStream(input);
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return photo;

	}

}
