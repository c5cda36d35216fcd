/*
 * Reads the device call log, groups it by phone number, and keeps the result as a list ordered by
 * most recent call. queryCallLog checks the READ_CALL_LOG permission and builds one CallLogInfo
 * per number. callLogInfoList caches that list, and loadCallLogs drops the cache, rebuilds it on a
 * pool thread and then broadcasts CALLLOG_CHANGED. delete removes every system call-log row for
 * one number.
 */
package com.tormeria.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.tormeria.BaseApplication;
import com.tormeria.data.bean.CallLogInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CallLogHelper {
    /**
     * Broadcast action sent after loadCallLogs has rebuilt the list, so receivers can read
     * callLogInfoList without waiting.
     */
    public static final String CALLLOG_CHANGED = "CALLLOG_CHANGED";
    private static CallLogHelper instance;

    /**
     * Cached result of callLogInfoList; null means it must be queried again.
     */
    private List<CallLogInfo> list = null;

    public static CallLogHelper getInstance() {
        if(instance==null) {
            instance = new CallLogHelper();
        }
        return instance;
    }
    /**
     * 获取系统通话记录
     */
    private Map<String, CallLogInfo> queryCallLog() {
        Map<String,CallLogInfo> resultMap = new TreeMap<>();
        PackageManager pm = BaseApplication.appContext.getPackageManager();
        boolean isPermit =
                pm.checkPermission(Manifest.permission.READ_CALL_LOG, AppInfoUtil.getInstance().getPackageName())
                        == PackageManager.PERMISSION_GRANTED;
        // Throws SecurityException instead of returning an empty map, so callers of
        // callLogInfoList and loadCallLogs see the failure.
        if (!isPermit) {
            throw new SecurityException("没有READ_CALL_LOG权限");
        }

        ContentResolver resolver = BaseApplication.appContext.getContentResolver();
        // DEFAULT_SORT_ORDER lists the newest calls first, so each number's callList is filled
        // newest first, and the comparator relies on this order.
        Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (c != null && c.getCount() != 0) {
            while (c.moveToNext()) {
                String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                CallLogInfo.Call call = new CallLogInfo.Call();
                call.type = c.getInt(c.getColumnIndex(CallLog.Calls.TYPE));
                call.time = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                call.duration = c.getInt(c.getColumnIndex(CallLog.Calls.DURATION));
                // Rows with the same number are merged into one entry; the name is taken from the
                // first row seen for that number, which is its newest call.
                if(resultMap.containsKey(number)) {
                    resultMap.get(number).callList.add(call);
                    resultMap.get(number).count++;
                } else{
                    CallLogInfo info = new CallLogInfo();
                    info.name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    info.number = number;
                    info.callList.add(call);
                    resultMap.put(info.number, info);
                }
            }
        }
        return resultMap;
    }

    //重新加载通话记录
    public void loadCallLogs(){
        // Dropping the cache first makes the callLogInfoList call below query the system again
        // rather than return the old list.
        list = null;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                callLogInfoList();
                BaseApplication.appContext.sendBroadcast(new Intent(CALLLOG_CHANGED));
            }
        });
    }

    /** 通话记录列表 */
    public synchronized List<CallLogInfo> callLogInfoList() {
        // Returns the cached list while it exists; the method is synchronized, so two threads
        // cannot both query at once.
        if (list != null) {
            return list;
        }
        Map<String, CallLogInfo> resultList = queryCallLog();
        list = new ArrayList<>();
        list.addAll(resultList.values());
        // The TreeMap's number order is replaced here by recency order.
        Collections.sort(list, new CallLogComparator());

        return list;
    }


    /** 根据对方号码删除本地通话 */
    public synchronized void delete(CallLogInfo info) {
        for (CallLogInfo.Call local:info.callList) {
            TextUtils.isEmpty(local.callId);
        }

        PackageManager pm = BaseApplication.appContext.getPackageManager();
        // The same permission check as queryCallLog, which throws SecurityException when
        // READ_CALL_LOG is not granted.
        boolean isPermit =
                pm.checkPermission(Manifest.permission.READ_CALL_LOG, AppInfoUtil.getInstance().getPackageName())
                        == PackageManager.PERMISSION_GRANTED;
        if (!isPermit) {
            throw new SecurityException("没有READ_CALL_LOG权限");
        }

        ContentResolver resolver = BaseApplication.appContext.getContentResolver();
        // Deletes every call-log row whose number matches exactly. The cached list still holds the
        // entry until loadCallLogs is called.
        resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{info.number});
    }

    class CallLogComparator implements Comparator<CallLogInfo> {

        /**
         * 按时间降序
         */
        @Override
        public int compare(CallLogInfo o1, CallLogInfo o2) {
            // Orders entries by their newest call, with the most recent first. Since callList is
            // newest first, index 0 is that call. The subtraction's sign gives the result, so a
            // time of 2000 in o1 against 1000 in o2 gives -1000, which returns -1, and o1 sorts
            // first.
            Long lhs = o2.callList.get(0).time;
            Long rhs = o1.callList.get(0).time;
            long l = lhs - rhs;
            if (l > 0){
                return 1;
            }else if (l == 0) {
                return 0;
            } else {
                return -1;
            }
        }

    }

}
