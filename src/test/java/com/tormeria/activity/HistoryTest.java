/*
 * Exercises the call-history screens against call-log rows added through PhoneData: each test adds
 * calls timed relative to NOW, logs in, and reads what the dial tab's CallFragment,
 * HistoryDetailActivity or HistoryListFragment show. The history can still be loading when the
 * view appears, so list checks wait on conditions over the adapter or CallLogHelper's list, and
 * row views are built straight from the adapters. A row tap is checked through the CallLogInfo
 * extra of the started intent, which carries the number's grouped calls.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Call history: the dial tab's history C7 and its reload G5, a number's calls C8, the full list C14. */
public class HistoryTest extends PhoneTest {

    /**
     * Taken once when the class loads, so every call time here is an offset from one instant:
     * 3600000 ms is an hour, 7200000 ms two hours, 86400000 ms one day.
     */
    private static final long NOW = System.currentTimeMillis();

    /** C7: tapping the dial tab again shows the history grouped by number, newest first (a hidden caller too); a row -> its calls. */
    @Test
    public void c7DialTabHistoryOpensDetail() {
        // Four calls fold into three rows. The two for 13700000001 (outgoing two hours back,
        // missed now) share a row that sorts first because of the missed call at NOW. Next comes
        // the one-day-old caller, then the empty-number call from three days back as the hidden
        // caller.
        PhoneData.addCall("13700000001", "Alice", CallLog.Calls.OUTGOING_TYPE, NOW - 7200000, 60);
        PhoneData.addCall("13700000002", null, CallLog.Calls.INCOMING_TYPE, NOW - 86400000, 30);
        PhoneData.addCall("", null, CallLog.Calls.INCOMING_TYPE, NOW - 3 * 86400000, 10);
        PhoneData.addCall("13700000001", "Alice", CallLog.Calls.MISSED_TYPE, NOW, 0);
        login();
        MainActivity main = dialTab(0);
        // The first tap on the current tab swaps the keypad for the history; the second tap at the
        // end brings the keypad back.
        main.findViewById(R.id.main).performClick();
        CallFragment call = fragment(main.getSupportFragmentManager(), CallFragment.class);
        assertEquals(View.VISIBLE, call.getView().findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, call.getView().findViewById(R.id.keyboard).getVisibility());
        assertEquals("通话记录", main.getTxtMain().getText().toString());
        ListView history = call.getView().findViewById(R.id.history_list);
        // The adapter can still be null when the fragment first shows, so the condition checks for
        // it before counting rows.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
        assertEquals("Alice", text(history.getAdapter().getView(0, null, history), R.id.name));
        assertEquals("", text(history.getAdapter().getView(2, null, history), R.id.first_name));
        assertTrue(text(history.getAdapter().getView(0, null, history), R.id.call_time).startsWith("今天 "));
        assertTrue(text(history.getAdapter().getView(1, null, history), R.id.call_time).startsWith("昨天 "));
        tapRow(history, 0);
        CallLogInfo info = (CallLogInfo) started().getSerializableExtra("info");
        assertEquals("13700000001", info.number);
        // Two calls, because the detail carries every call of the grouped number: the outgoing one
        // and the missed one.
        assertEquals(2, info.callList.size());
        main.findViewById(R.id.main).performClick();
        assertEquals(View.VISIBLE, call.getView().findViewById(R.id.keyboard).getVisibility());
    }

    /** G5: pulling the history reloads the call log and the list follows (CALLLOG_CHANGED). */
    @Test
    public void g5PullReloadsCallLog() throws Exception {
        PhoneData.addCall("13700000001", null, CallLog.Calls.OUTGOING_TYPE, NOW - 7200000, 60);
        login();
        MainActivity main = dialTab(0);
        CallFragment call = fragment(main.getSupportFragmentManager(), CallFragment.class);
        ListView history = call.getView().findViewById(R.id.history_list);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        // Added after the first load and dated NOW, so it is newer than the earlier call and must
        // come back as item 0 after the pull.
        PhoneData.addCall("13700000002", null, CallLog.Calls.INCOMING_TYPE, NOW, 30);
        SwipeRefreshLayout pull = call.getView().findViewById(R.id.content);
        pull(pull);
        // Both the row count and the end of refreshing are awaited, so the spinner must stop once
        // the reload has delivered its rows.
        waitFor(() -> history.getAdapter().getCount() == 2 && !pull.isRefreshing());
        assertEquals("13700000002", ((CallLogInfo) history.getAdapter().getItem(0)).number);
    }

    /** C7: without READ_CALL_LOG the dial tab shows no history. */
    @Test
    public void c7NoHistoryWithoutPermission() {
        PhoneData.addCall("13700000001", null, CallLog.Calls.OUTGOING_TYPE, NOW, 60);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        login();
        MainActivity main = dialTab(0);
        // Runs a second of queued main-thread work, so a posted load would already have reached
        // the list before the null-adapter check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CallFragment call = fragment(main.getSupportFragmentManager(), CallFragment.class);
        assertNull(((ListView) call.getView().findViewById(R.id.history_list)).getAdapter());
    }

    /** C8: a number's calls in, out and missed with day, time and duration, and its home region. */
    @Test
    public void c8HistoryDetailListsCallsAndHomeRegion() {
        PhoneData.addCall("13700000001", "Alice", CallLog.Calls.INCOMING_TYPE, NOW - 7200000, 45);
        PhoneData.addCall("13700000001", "Alice", CallLog.Calls.OUTGOING_TYPE, NOW - 3600000, 3725);
        PhoneData.addCall("13700000001", "Alice", CallLog.Calls.MISSED_TYPE, NOW, 0);
        login();
        // All three calls share one number, so the helper's first group holds them all and becomes
        // the intent extra.
        CallLogInfo info = CallLogHelper.getInstance().callLogInfoList().get(0);
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class,
                new Intent(app, HistoryDetailActivity.class).putExtra("info", info)).setup().get();
        assertEquals("Alice", text(detail.findViewById(android.R.id.content), R.id.name));
        assertEquals("13700000001", text(detail.findViewById(android.R.id.content), R.id.phone));
        assertEquals("辽宁省沈阳市", text(detail.findViewById(android.R.id.content), R.id.location));
        ListView calls = detail.findViewById(R.id.listView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < calls.getAdapter().getCount(); i++) {
            View row = calls.getAdapter().getView(i, null, calls);
            rows.append(text(row, R.id.type)).append(' ').append(text(row, R.id.duration)).append(';');
        }
        // Newest first: the missed call at 0 seconds; the outgoing call of 3725 seconds, shown as
        // 1 hour 2 minutes with the remaining 5 seconds dropped; then the 45-second incoming call.
        assertEquals("未接 0秒;呼出 1小时2分;呼入 45秒;", rows.toString());
        // Row 0 is the call at NOW, so its time must equal the second string that
        // TimeUtil.getCallTimes returns for NOW.
        assertEquals(TimeUtil.getCallTimes(NOW)[1], text(calls.getAdapter().getView(0, null, calls), R.id.time));
    }

    /** C14: the full history list (opened in the main screen) lists every number; a row -> its calls; empty says so. */
    @Test
    public void c14HistoryListOpensDetail() {
        login();
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        HistoryListFragment list = new HistoryListFragment();
        main.get().getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, list).commitNow();
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.no_call_history).getVisibility());
        PhoneData.addCall("13700000001", null, CallLog.Calls.OUTGOING_TYPE, NOW - 3600000, 60);
        PhoneData.addCall("13700000002", "Bob", CallLog.Calls.MISSED_TYPE, NOW, 0);
        CallLogHelper.getInstance().loadCallLogs();
        waitFor(() -> CallLogHelper.getInstance().callLogInfoList().size() == 2);
        // The rows are read only after a pause and a resume, so the test relies on the fragment
        // rebinding from CallLogHelper when it resumes.
        main.pause().resume();
        ListView rows = list.getView().findViewById(R.id.history_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getAdapter().getCount());
        // Bob's missed call bound to the outgoing call's recycled row shows no direction icon
        View recycled = rows.getAdapter().getView(1, null, rows);
        assertNull(((ImageView) rows.getAdapter().getView(0, recycled, rows).findViewById(R.id.icon)).getDrawable());
        tapRow(rows, 0);
        // Row 0 is Bob's, because his missed call at NOW is newer than the other number's call an
        // hour earlier.
        assertEquals("Bob", ((CallLogInfo) started().getSerializableExtra("info")).name);
        assertTrue(list.isVisible());
    }
}
