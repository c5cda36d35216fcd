/*
 * Fills grid cells with a feature's image and label from a list of AppConfigInfo.Feature. A cell
 * view is inflated only when no recycled one is passed in. Both child views are then found through
 * ViewHolder.getViewID and updated on every call.
 */
package com.tormeria.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.data.bean.AppConfigInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SimpleGridViewAdapter extends
		BaseAdapter<AppConfigInfo.Feature> {

	public SimpleGridViewAdapter(Context c, List<AppConfigInfo.Feature> data) {
		super(c, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Inflated without a parent, so the grid supplies the cell's layout parameters when it
			// adds the view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv_module, null);
		}
		ImageView imgView = (ImageView) ViewHolder.getViewID(convertView,
				R.id.imgView);
		TextView textView = (TextView) ViewHolder.getViewID(convertView,
				R.id.textView);

		AppConfigInfo.Feature model = list.get(position);
		// Loads model.img asynchronously into the cell with the app-wide noImgOption display
		// options. Each bind starts a new request for the recycled ImageView.
		ImageLoader.getInstance().displayImage(model.img, imgView, EcallApp.noImgOption);
		textView.setText(model.text);
		return convertView;
	}

}
