package com.tormeria.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseApplication;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.Log;
import com.tormeria.util.StringUtils;
import com.tormeria.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the device contacts for the dial pad's T9 matches and the contact list.
 */
public class T9Service {
    /** Sent when a reload has finished (ContactListFragment waits for it). */
    public static final String ACTION_CONTACTS_LOADED = "MY_ACTION";

    private static T9Service instance;

    /** One live list: adapters keep this reference, so a reload replaces its contents. */
    private final List<ContactInfo> contactList = new ArrayList<>();
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized T9Service getInstance() {
        if (instance == null) {
            instance = new T9Service();
        }
        return instance;
    }

    public List<ContactInfo> getContactList() {
        return contactList;
    }

    /**
     * Reads the device contacts on a background thread, then swaps them in on the main thread
     * and sends MY_ACTION. A call while a reload runs is covered by that reload. Without the
     * contacts permission the list stays as it was.
     */
    public void queryContact() {
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<ContactInfo> loaded = null;
                try {
                    loaded = loadContacts();
                } catch (Exception e) {
                    Log.e("T9Service", e);
                }
                final List<ContactInfo> result = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            contactList.clear();
                            contactList.addAll(result);
                        }
                        loading.set(false);
                        BaseApplication.appContext.sendBroadcast(new Intent(ACTION_CONTACTS_LOADED));
                    }
                });
            }
        });
    }

    /**
     * Posts the contacts as a JSON list of {name, phone}, one entry per number, to the
     * up_contacts address of the app config. Contacts not loaded yet are read first.
     */
    public void uploadContact(final HttpCallBackListener<String> listener) {
        final String url = AppCache.getInstance().getAppConfigInfo().up_contacts;
        if (TextUtils.isEmpty(url)) {
            HttpResult<String> result = new HttpResult<>();
            result.msg = "未开放通讯录同步";
            listener.onResponse(result, 0);
            return;
        }
        final List<ContactInfo> snapshot = new ArrayList<>(contactList);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<ContactInfo> list = snapshot;
                if (list.isEmpty()) {
                    try {
                        list = loadContacts();
                    } catch (Exception e) {
                        Log.e("T9Service", e);
                    }
                }
                List<Map<String, String>> entries = new ArrayList<>();
                for (ContactInfo info : list) {
                    for (String number : info.numberList) {
                        Map<String, String> entry = new LinkedHashMap<>();
                        entry.put("name", info.name);
                        entry.put("phone", number);
                        entries.add(entry);
                    }
                }
                Map<String, String> params = new HashMap<>();
                params.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
                params.put("contacts", JSON.toJSONString(entries));
                HttpRequest.getInstance().post(url, params, listener);
            }
        });
    }

    /**
     * One ContactInfo per contact, with all its numbers, sorted by initial letter ("#" for names
     * that do not start with a Latin letter, which come first).
     */
    private List<ContactInfo> loadContacts() {
        ContentResolver resolver = BaseApplication.appContext.getContentResolver();
        Map<Long, ContactInfo> contacts = new LinkedHashMap<>();
        Cursor c = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                        Phone.SORT_KEY_PRIMARY, Phone.PHOTO_ID},
                null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String number = StringUtils.replace(getString(c, Phone.NUMBER));
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    long contactId = getLong(c, Phone.CONTACT_ID);
                    ContactInfo info = contacts.get(contactId);
                    if (info == null) {
                        info = new ContactInfo();
                        info.id = contactId;
                        info.name = getString(c, Phone.DISPLAY_NAME);
                        if (TextUtils.isEmpty(info.name)) {
                            info.name = number;
                        }
                        info.phone = number;
                        info.avator = getLong(c, Phone.PHOTO_ID) > 0 ? 1 : 0;
                        info.sortKey = getString(c, Phone.SORT_KEY_PRIMARY);
                        if (TextUtils.isEmpty(info.sortKey)) {
                            info.sortKey = info.name;
                        }
                        info.pinyin = info.sortKey.replaceAll("[^A-Za-z ]", "").trim().toUpperCase();
                        String first = info.sortKey.substring(0, 1).toUpperCase();
                        info.sortLetters = first.matches("[A-Z]") ? first : "#";
                        info.searchStr = (info.name + " " + info.sortKey).toUpperCase();
                        contacts.put(contactId, info);
                    }
                    if (!info.numberList.contains(number)) {
                        info.numberList.add(number);
                        info.searchStr += " " + number;
                    }
                }
            } finally {
                c.close();
            }
        }
        List<ContactInfo> list = new ArrayList<>(contacts.values());
        Collections.sort(list, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo a, ContactInfo b) {
                int r = a.sortLetters.compareTo(b.sortLetters);
                return r != 0 ? r : a.sortKey.compareToIgnoreCase(b.sortKey);
            }
        });
        return list;
    }

    private static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }
}
