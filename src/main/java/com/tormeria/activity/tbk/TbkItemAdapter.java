/*
 * Binds product items to list rows. Each row view is inflated once and then reused, and getView
 * fills its picture, title, labelled price, sales volume, coupon amount and coupon price from the
 * Item at that position.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.tbk.bean.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TbkItemAdapter extends BaseAdapter<Item> {


    public TbkItemAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout root's layout params are not applied; later
            // calls reuse this view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tbk_product, null);
        }
        // The lookups and setters run on every call, for new and recycled rows alike, so each row
        // is fully rebound and keeps no data from an earlier item.
        final ImageView itemPic = (ImageView) ViewHolder.getViewID(convertView, R.id.itemPic);
        final TextView quan = (TextView) ViewHolder.getViewID(convertView, R.id.quan);
        final TextView price = (TextView) ViewHolder.getViewID(convertView, R.id.price);
        final TextView volume = (TextView) ViewHolder.getViewID(convertView, R.id.volume);
        final TextView title = (TextView) ViewHolder.getViewID(convertView, R.id.title);
        final TextView couponPrice = (TextView) ViewHolder.getViewID(convertView, R.id.couponPrice);

        final Item item = this.getItem(position);
        title.setText(item.getTitle());
        price.setText("淘宝价：" + item.getPrice());
        volume.setText("销量：" + item.getVolume());
        quan.setText("可抵扣：" + item.getQuan() + "元");
        couponPrice.setText(item.getCouponPrice());
        // The picture loads through the shared image loader with the app's shop display options.
        ImageLoader.getInstance().displayImage(item.getPicUrl(), itemPic, EcallApp.shopOption);

        return convertView;
    }


}
