/*
 * Shows one call-log entry in detail: name or number with its initial, the number and the location
 * from PhoneLocalUtil, a call button, and a list of the single calls in the entry. The entry
 * arrives as the serialized "info" extra, which HistoryListFragment sets on item click.
 * CallLogAdapter fills one row per CallLogInfo.Call with a direction label, the day and time split
 * by TimeUtil.getCallTimes, and a duration text built by getDurationStr.
 */
package com.tormeria.activity;

import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.PhoneLocalUtil;
import com.tormeria.util.TimeUtil;

public class HistoryDetailActivity extends BaseActivity{

    private ImageView avatarIV;
    private TextView first_name;
    private TextView phone, location;
    private TextView name;
    private ImageView call;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setToolbarTitle("通话记录详情");

        // Read under the same "info" key that HistoryListFragment.onItemClick writes.
        final CallLogInfo info = (CallLogInfo)getIntent().getSerializableExtra("info");

        avatarIV = (ImageView)findViewById(R.id.avatarIV);
        name = (TextView)findViewById(R.id.name);
        first_name  = (TextView)findViewById(R.id.first_name);
        phone = (TextView)findViewById(R.id.phone);
        location = (TextView)findViewById(R.id.location);
        call = (ImageView)findViewById(R.id.call);
        listView = (ListView)findViewById(R.id.listView);
        listView.setFocusable(false);

        // With no name, the number takes the name row and the location goes in the phone row,
        // leaving the location row blank; with a name, number and location each get their own row.
        if (TextUtils.isEmpty(info.name)) {
            name.setText(info.number);
            // The first character is the initial; a hidden caller's empty number gives none. The
            // name below is non-empty.
            first_name.setText(info.number.substring(0, Math.min(1, info.number.length())));
            phone.setText(PhoneLocalUtil.getInstance().queryVestIn(info.number));
            location.setText("");
        } else {
            name.setText(info.name);
            // Takes the first character of the name, e.g. "Alice" gives "A".
            first_name.setText(info.name.substring(0, 1));
            phone.setText(info.number);
            location.setText(PhoneLocalUtil.getInstance().queryVestIn(info.number));
        }

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the number and the possibly empty name to LinphoneHelper.call, with the
                // list view as its view argument.
                LinphoneHelper.call(listView, info.number, info.name);
            }
        });

        // One row per call in info.callList, in the order the list holds them.
        CallLogAdapter adapter = new CallLogAdapter(context);
        adapter.setList(info.callList);
        listView.setAdapter(adapter);
    }

    /**
     * Uses the list and context fields inherited from BaseAdapter; rows use the item_call_log
     * layout.
     */
    public class CallLogAdapter extends BaseAdapter<CallLogInfo.Call> {

        public CallLogAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder is made and stored as the tag only for newly inflated rows; recycled
            // rows reuse the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_call_log, null);
                ViewHolder vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }
            CallLogInfo.Call item = getItem(position);
            ViewHolder vh = (ViewHolder)convertView.getTag();
            initializeViews(item, vh);
            return convertView;
        }

        private void initializeViews(CallLogInfo.Call item, ViewHolder vh) {
            // Incoming and outgoing get their own labels; any other type value, missed or not,
            // gets the third label.
            if (item.type == CallLog.Calls.INCOMING_TYPE) {
                vh.type.setText("呼入");
            } else if (item.type == CallLog.Calls.OUTGOING_TYPE) {
                vh.type.setText("呼出");
            } else {
                vh.type.setText("未接");
            }
            // Index 0 of the returned array fills the day view and index 1 the time view.
            String[] times = TimeUtil.getCallTimes(item.time);
            vh.day.setText(times[0]);
            vh.time.setText(times[1]);
            vh.duration.setText(getDurationStr(item.duration));
        }

        /**
         * Builds the text in three ranges: 45 gives "45秒", 125 gives "2分5秒", and from 3600 on the
         * seconds are dropped, so 3725 gives 3725/3600 = 1 hour and (3725 % 3600)/60 = 2 minutes,
         * "1小时2分".
         */
        private String getDurationStr(int duration) {
            if (duration < 60) {
                return (duration ) + "秒";
            } else if (duration < 60 * 60) {
                return duration / 60 + "分" + duration % 60 + "秒";
            }
            return duration / 60 / 60 + "小时" + (duration % 3600) / 60 + "分";
        }

        /**
         * Holds the four row views so getView does not search the row again for each bind.
         */
        protected class ViewHolder {
            private TextView day;
            private TextView time;
            private TextView type;
            private TextView duration;

            public ViewHolder(View view) {
                day = (TextView) view.findViewById(R.id.day);
                time = (TextView) view.findViewById(R.id.time);
                type = (TextView) view.findViewById(R.id.type);
                duration = (TextView) view.findViewById(R.id.duration);
            }
        }
    }
}
