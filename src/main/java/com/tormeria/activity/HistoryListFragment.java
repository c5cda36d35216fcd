/*
 * A fragment that lists grouped call-log entries and opens HistoryDetailActivity for the one
 * tapped. Each onResume reloads the entries from CallLogHelper and, when onlyDisplayMissedCalls is
 * set, keeps only entries whose first call is missed. It then shows the list or the matching empty
 * message, and passes the list to CallHistoryAdapter. Each row is drawn from the first call in an
 * entry's callList. A click handled by onClick clears the filter and runs the same reload.
 * setImagePictureFromUri is a static helper that picks an image source for an ImageView from a
 * URI.
 */
package com.tormeria.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.Log;
import com.tormeria.util.PhoneLocalUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView historyList;
	/**
	 * Replaced by each refresh and then possibly by the filtered copy; the adapter receives
	 * whichever list is current.
	 */
	private List<CallLogInfo> mLogs;
	private CallHistoryAdapter adapter;
	private LayoutInflater mInflater;
	private TextView noCallHistory, noMissedCallHistory;

	/**
	 * Read by the filter and by the empty-message choice; onClick is the only place that writes
	 * it, and it writes false.
	 */
	private boolean onlyDisplayMissedCalls;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_history, container,
				false);

		initCustomActionBar(view);

		// Created empty here; its list is first filled in onResume.
		adapter = new CallHistoryAdapter(getActivity());
		noCallHistory = (TextView) view.findViewById(R.id.no_call_history);
		noMissedCallHistory = (TextView) view
				.findViewById(R.id.no_missed_call_history);
		historyList = (ListView) view.findViewById(R.id.history_list);
		historyList.setOnItemClickListener(this);
		historyList.setAdapter(adapter);

		return view;
	}
	
	public void refresh() {
		// Replaces the whole list each time, so the missed-call filter must be run again after
		// every refresh.
		mLogs = CallLogHelper.getInstance().callLogInfoList();
	}

	
	/**
	 * Keeps only missed calls in the logs when only missed calls are to be displayed.
	 */
	private void removeNotMissedCallsFromLogs() {
		if(onlyDisplayMissedCalls == false)
			return;
		List<CallLogInfo> tmpMissedCalls= new ArrayList<CallLogInfo>();

		for(CallLogInfo cl : mLogs){
			// Judges each entry by its first call only, and assumes every entry's callList has at
			// least one element.
			if(cl.callList.get(0).type == CallLog.Calls.MISSED_TYPE){
			      tmpMissedCalls.add(cl);
			}
		}
		mLogs = tmpMissedCalls;
	}


	/**
	 * Return true if the list is empty. Hides the list and shows the empty text view in that case.
	 */
	private boolean hideHistoryListAndDisplayMessageIfEmpty() {
		// The filter runs inside this check, so the mLogs handed to the adapter afterwards is
		// already the filtered list.
		removeNotMissedCallsFromLogs();
		if(mLogs.isEmpty()) {
			if (onlyDisplayMissedCalls) {
				noMissedCallHistory.setVisibility(View.VISIBLE);
			} else {
				noCallHistory.setVisibility(View.VISIBLE);
			}
			historyList.setVisibility(View.GONE);
			return true;
		}
		// Both messages are hidden here so an empty-state text left from an earlier empty load
		// does not stay next to the list.
		noCallHistory.setVisibility(View.GONE);
		noMissedCallHistory.setVisibility(View.GONE);
		historyList.setVisibility(View.VISIBLE);
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
		// When the list is empty the adapter keeps its previous data, but the list view is hidden.
		if(hideHistoryListAndDisplayMessageIfEmpty() == false){
			adapter.setList(mLogs);
			adapter.notifyDataSetChanged();
		}
	}

	
	class CallHistoryAdapter extends BaseAdapter<CallLogInfo> {

		public CallHistoryAdapter(Context context) {
			super(context);
		}

		@SuppressLint("SimpleDateFormat")
		private String timestampToHumanDate(Calendar cal) {
			SimpleDateFormat dateFormat;
			String formattedDate = "";

			if (isToday(cal)) {
				dateFormat = new SimpleDateFormat(getResources()
						.getString(R.string.today_date_format));
				formattedDate = "今天 ";
			} else if (isYesterday(cal)) {
				dateFormat = new SimpleDateFormat(getResources()
						.getString(R.string.today_date_format));
				formattedDate = "昨天 ";
			} else {
				dateFormat = new SimpleDateFormat(getResources()
						.getString(R.string.history_date_format));
			}
			formattedDate += dateFormat.format(cal.getTime());
			return formattedDate;

		}

		private boolean isSameDay(Calendar cal1, Calendar cal2) {
			if (cal1 == null || cal2 == null) {
				return false;
			}

			// Era, year and day of year must all match, so 31 December and 1 January of the next
			// year are different days even though they are adjacent.
			return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
					&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
					&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
							.get(Calendar.DAY_OF_YEAR);

		}

		private boolean isToday(Calendar cal) {
			return isSameDay(cal, Calendar.getInstance());
		}

		private boolean isYesterday(Calendar cal) {
			Calendar instance = Calendar.getInstance();
			// Subtracting from DAY_OF_MONTH rolls back across month and year, so on 1 March it
			// yields the last day of February.
			instance.add(Calendar.DAY_OF_MONTH, -1);
			return isSameDay(cal, instance);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			// A recycled row reuses the Holder stored in its tag; a new row is inflated and its
			// views looked up once.
			if (view != null) {
				holder = (Holder) view.getTag();
			} else {
				view = mInflater.inflate(R.layout.history_cell, parent, false);
				holder = new Holder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.first_name = (TextView) view.findViewById(R.id.first_name);
				holder.des = (TextView) view.findViewById(R.id.des);
				holder.detail = (ImageView) view.findViewById(R.id.detail);
				holder.callDirection = (ImageView) view.findViewById(R.id.icon);
				holder.contactPicture = (ImageView) view
						.findViewById(R.id.contact_picture);
				holder.call_time = (TextView) view.findViewById(R.id.call_time);
				view.setTag(holder);
			}

			// The first call of the entry stands for the whole row: its time, its type and the
			// missed filter all read callList.get(0).
			CallLogInfo item = list.get(position);
			long time = item.callList.get(0).time;
			holder.name.setSelected(true);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			holder.call_time.setText(timestampToHumanDate(cal));

			// Only types 1 and 2 set a direction icon here; other types (3, missed) clear the
			// icon a recycled row may still show.
			if (item.callList.get(0).type == CallLog.Calls.INCOMING_TYPE) {
				holder.callDirection.setImageResource(R.drawable.call_status_incoming);
			} else if (item.callList.get(0).type == CallLog.Calls.OUTGOING_TYPE) {
				holder.callDirection.setImageResource(R.drawable.call_status_outgoing);
			} else {
				holder.callDirection.setImageDrawable(null);
			}


			Log.d("history", item.name + " " + item.number);

			// Reset to the default avatar on every bind, so a recycled row never keeps another
			// contact's picture.
			holder.contactPicture.setImageResource(R.drawable.avatar);

			if (TextUtils.isEmpty(item.name)) {
				holder.name.setText(item.number);
				// Math.min keeps an empty number from throwing; it gives an empty initial, as in
				// HistoryDetailActivity.
				holder.first_name.setText(item.number.substring(0, Math.min(1, item.number.length())));
				holder.des.setText(PhoneLocalUtil.getInstance().queryVestIn(item.number));
			} else {
				holder.name.setText(item.name);
				holder.first_name.setText(item.name.substring(0, 1));
				holder.des.setText(item.number);
			}


			// Set visible on every bind, so no recycled row can keep it hidden.
			holder.detail.setVisibility(View.VISIBLE);

			view.setTag(holder);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			default:
				// The default branch handles every clicked view: it clears the missed-only filter
				// and reloads, the same path onResume takes.
				onlyDisplayMissedCalls = false;
				refresh();

				if(hideHistoryListAndDisplayMessageIfEmpty() == false){
					adapter.setList(mLogs);
					adapter.notifyDataSetChanged();
				}
				break;
		}

		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter as a CallLogInfo and goes in as a Serializable extra,
		// which HistoryDetailActivity reads back under "info".
		CallLogInfo info = (CallLogInfo) parent.getItemAtPosition(position);

		Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
		intent.putExtra("info", info);
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}


	@SuppressLint("RestrictedApi")
	private boolean initCustomActionBar(View view) {
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		// Makes this fragment's toolbar the support action bar of the activity returned by
		// MainActivity.instance().
		MainActivity.instance().setSupportActionBar(toolbar);

		toolbar.canShowOverflowMenu();

		return true;
	}


	/**
	 * Tries sources in order: a null uri sets the default avatar, an http or https scheme loads
	 * through ImageLoader, and anything else is read with MediaStore. If that read throws
	 * IOException it retries with thumbnailUri when one is given, and falls back to the default
	 * avatar if no bitmap was obtained.
	 */
	public static void setImagePictureFromUri(Context c, ImageView view, Uri uri, Uri thumbnailUri) {
		if (uri == null) {
			view.setImageResource(R.drawable.avatar);
			return;
		}
		// startsWith("http") matches both the http and https schemes.
		if (uri.getScheme().startsWith("http")) {
			//HTTP URI, download
			ImageLoader.getInstance().displayImage(uri.toString(), view);
			return;
		}
		Bitmap contactPicture = null;
		try {
			contactPicture = MediaStore.Images.Media.getBitmap(c.getContentResolver(), uri);
		} catch (IOException ex) {
			//ignore exception since if we fail, we will just use default image
			if (thumbnailUri != null)
				try {
					 contactPicture = MediaStore.Images.Media.getBitmap(c.getContentResolver(), thumbnailUri);
				} catch (IOException ex2) {
					//ignore
				}
		}
		if (contactPicture != null) {
			view.setImageBitmap(contactPicture);
		} else	{
			view.setImageResource(R.drawable.avatar);
		}
	}


	/**
	 * Caches one history_cell row's views; getView stores it as the row's tag.
	 */
	static class Holder {
		TextView call_time;
		TextView name, first_name;
		TextView des;
		ImageView detail;
		ImageView contactPicture;
		ImageView callDirection;
	}
}
