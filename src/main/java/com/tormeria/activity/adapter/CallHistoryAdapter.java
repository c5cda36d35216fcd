/*
 * Binds call-log entries to rows of a list, filling each row with a relative date, a
 * call-direction icon, a name or number, a one-character badge and a secondary line. getView
 * inflates or reuses a row and keeps its child views in a Holder stored as the row's tag. It takes
 * the time and direction from the first element of each entry's callList. timestampToHumanDate
 * turns that time into a label, using isToday and isYesterday, which both rely on isSameDay. The
 * Android 5.0 requirement on getView comes from the context.getDrawable calls that set the badge
 * background.
 */
package com.tormeria.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.CallLog;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.Log;
import com.tormeria.util.PhoneLocalUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * 通话记录适配器
 */
public class CallHistoryAdapter extends BaseAdapter<CallLogInfo> {

	/**
	 * Created once in the constructor from the base class's context, then reused to inflate every
	 * new row.
	 */
	private LayoutInflater mInflater;

	public CallHistoryAdapter(Context c) {
		super(c);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Today's and yesterday's times share the today_date_format pattern, with a fixed prefix for
	 * each. Any other day uses history_date_format with no prefix. The today check runs first, so
	 * a time is never labelled both today and yesterday.
	 */
	@SuppressLint("SimpleDateFormat")
	private String timestampToHumanDate(Calendar cal) {
		String dateStr = new String();
		if (isToday(cal)) {
			dateStr = "今天 "
					+ new SimpleDateFormat(context.getResources().getString(R.string.today_date_format)).format(cal.getTime());
		} else if (isYesterday(cal)) {
			dateStr = "昨天 "
					+ new SimpleDateFormat(context.getResources().getString(
									R.string.today_date_format))
							.format(cal.getTime());
		} else {
			dateStr = new SimpleDateFormat(context.getResources().getString(
					R.string.history_date_format)).format(cal.getTime());
		}
		return dateStr;

	}

	/**
	 * Two days match only when era, year and day of year are all equal, so 10 March 2023 and 10
	 * March 2024 differ. A null argument on either side gives false rather than throwing.
	 */
	private boolean isSameDay(Calendar thatDay, Calendar otherDay) {
		if (thatDay == null || otherDay == null) {
			return false;
		}
		return (thatDay.get(Calendar.ERA) == otherDay.get(Calendar.ERA)
				&& thatDay.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR) && thatDay
				.get(Calendar.DAY_OF_YEAR) == otherDay
				.get(Calendar.DAY_OF_YEAR));
	}

	private boolean isToday(Calendar thatDay) {
		return isSameDay(thatDay, Calendar.getInstance());
	}

	/**
	 * Subtracts one day from the current time, so on 1 January "yesterday" becomes 31 December of
	 * the year before. isSameDay then compares that date by its year, so the rollover is handled.
	 */
	private boolean isYesterday(Calendar thatDay) {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return isSameDay(thatDay, yesterday);
	}

	/**
	 * Rows are recycled, so every field that can change is set again on each call. Otherwise a
	 * reused row would show values left over from another entry.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = mInflater
					.inflate(R.layout.history_cell, parent, false);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.first_name = (TextView) convertView.findViewById(R.id.first_name);
            holder.des = (TextView)convertView.findViewById(R.id.des);
			holder.detail = (ImageView) convertView.findViewById(R.id.detail);

			holder.callDirection = (ImageView) convertView
					.findViewById(R.id.icon);
			holder.contactPicture = (ImageView) convertView
					.findViewById(R.id.contact_picture);
			holder.call_time = (TextView) convertView
					.findViewById(R.id.call_time);
		}
		CallLogInfo info = list.get(position);

		// Only the first call in callList decides the time and direction shown. callList must have
		// at least one element, because get(0) throws on an empty list.
		long time = info.callList.get(0).time;

		holder.name.setSelected(true);
		// 显示时间日期
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
        holder.call_time.setText(timestampToHumanDate(cal));

		// Incoming and outgoing calls get their own icons. Every other CallLog type clears the
		// icon, so a recycled row does not keep the previous arrow.
		if (info.callList.get(0).type == CallLog.Calls.INCOMING_TYPE) {
			holder.callDirection.setImageResource(R.drawable.call_status_incoming);
		} else if (info.callList.get(0).type == CallLog.Calls.OUTGOING_TYPE) {
			holder.callDirection.setImageResource(R.drawable.call_status_outgoing);
		} else {
			holder.callDirection.setImageDrawable(null);
		}

        Log.d("history",info.name+" "+ info.number);
        // Every row shows the default avatar. Setting it on every bind also replaces whatever
        // image a recycled row held.
        holder.contactPicture.setImageResource(R.drawable.avatar);

        // With no name, the number fills the name line and the badge. The secondary line shows the
        // result of queryVestIn for that number. Math.min keeps substring from throwing on an
        // empty number, which gives an empty badge.
        if(TextUtils.isEmpty(info.name)){
            holder.name.setText(info.number);
            holder.first_name.setText(info.number.substring(0, Math.min(1, info.number.length())));
            holder.des.setText(PhoneLocalUtil.getInstance().queryVestIn(info.number));
        }else{
            holder.name.setText(info.name);
            // Here the name is known to be non-empty, so taking its first character cannot go out
            // of range.
            holder.first_name.setText(info.name.substring(0, 1));
            holder.des.setText(info.number);
        }

        // nextInt(20) gives 0 to 19, and % 4 turns that into 0 to 3, so 13 gives 1. The value is
        // drawn again on every bind, so a row's badge colour can change when it scrolls out of
        // view and back.
        int color = new Random().nextInt(20)%4;
        if (color == 0){
            holder.first_name.setBackground(context.getDrawable(R.drawable.yuan_color0_bg));
        } else if (color == 1) {
            holder.first_name.setBackground(context.getDrawable(R.drawable.yuan_color1_bg));
        }
        if (color == 2) {
            holder.first_name.setBackground(context.getDrawable(R.drawable.yuan_color2_bg));
        }
        if (color == 3) {
            holder.first_name.setBackground(context.getDrawable(R.drawable.yuan_color3_bg));
        }
		
		holder.detail.setVisibility(View.VISIBLE);

		// Attaches the Holder to a newly inflated row so the next reuse can read it back. For a
		// recycled row it stores the same Holder again.
		convertView.setTag(holder);
		return convertView;
	}

	private class Holder {
		TextView name;
		ImageView contactPicture, callDirection, detail;
		TextView call_time;
        TextView first_name;
        TextView des;
	}

}
