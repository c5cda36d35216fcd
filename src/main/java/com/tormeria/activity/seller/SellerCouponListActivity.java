/*
 * Shows one shop's coupons in a pull-to-refresh list. onCreate reads the optional "shopId" extra,
 * builds the list in initView, shows the refresh indicator and sends the first request. Each
 * pull-down from the top sends the same request again. The response callback always ends the
 * refresh indicator, then either hands the returned list to the adapter or toasts the server
 * message. Tapping a row opens CouponDetailActivity with that coupon's id as a "couponId" string
 * extra.
 */
package com.tormeria.activity.seller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.seller.bean.CouponListBean;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellerCouponListActivity extends BaseActivity {

	private int mPageNo = 1;
	private int pageSize = 20; // 每页多少条
	private String shopId = "";
	private SellerCouponListAdapter adapter;
	private PullToRefreshListView secPTRListView;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_coupon_list);
		setToolbarTitle("优惠券");
		// Null when the extra is absent; requestData's isEmpty check then leaves shopId out of the
		// request.
		shopId = getIntent().getStringExtra("shopId");
		initView();
		// Shows the spinner for the first load; onRefreshComplete in the callback hides it again.
		secPTRListView.setRefreshing();
		requestData();
	}

	private void initView() {
		secPTRListView = (PullToRefreshListView) findViewById(R.id.listView);
		// 设置拉动刷新方式
		secPTRListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = secPTRListView.getRefreshableView();
		// Zero height together with a null divider removes the separator lines between rows.
		listView.setDividerHeight(0);
		listView.setDivider(null);
		// The adapter starts empty, and rows appear only after the callback passes in a list.
		adapter = new SellerCouponListAdapter(this, null);
		listView.setAdapter(adapter);
		// 刷新控件事件
		setPullToScrollListenner();

	}

	private void requestData() {
		Map<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(shopId)) {
			params.put("shopId", shopId);
		}

		HttpUtils.post("/nearShop/getCouponListByShopId",
				params, new HttpCallBackListener<CouponListBean>() {

					@Override
					public void onBack(HttpResult<CouponListBean> result) {
						// Called before the result code is checked, so the spinner also stops when
						// the request fails.
						secPTRListView.onRefreshComplete();
						if (result.code == 1) {
							List<CouponListBean> data = (List<CouponListBean>) result.data;
							// A null payload leaves the rows already shown in place.
							if (data != null) {
								adapter.setList(data);
							}
						} else {
							ToastUtil.show(result.msg);
						}

					}
				});
	}

	private void setPullToScrollListenner() {
		// 刷新控件事件
		secPTRListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Every pull-down repeats the same request with the same shopId; no page
						// number is sent.
						requestData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

				});

	}

	private class SellerCouponListAdapter extends
			BaseAdapter<CouponListBean> {

		private LayoutInflater mInflater;

		public SellerCouponListAdapter(Context context,
				List<CouponListBean> mDatas) {
			super(context);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CouponListBean couponListBean = getItem(position);
			ViewHolder holder;
			// Views are inflated and looked up once per recycled row, then read back from the tag
			// on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_seller_coupon,
						null);
				holder = new ViewHolder();

				holder.collect_now = (TextView) convertView
						.findViewById(R.id.collect_now);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.use_condition = (TextView) convertView
						.findViewById(R.id.use_condition);
				holder.endTime = (TextView) convertView
						.findViewById(R.id.endTime);
				holder.rl_item = (RelativeLayout) convertView
						.findViewById(R.id.rl_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.money.setText(String.valueOf(couponListBean.getCouponMoney()));
			holder.use_condition.setText(couponListBean.getUseRule());
			// endTime is read as epoch milliseconds and formatted in the device's default time
			// zone; with UTC, 1000 gives "1970-01-01 00:00:01".
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(couponListBean.getEndTime());
			String str = formatter.format(date);
			holder.endTime.setText("有效期: " + str);
			// The listener is set again on every bind, so a recycled row opens the coupon
			// currently shown in it rather than the one it first held.
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent =  new Intent(SellerCouponListActivity.this,
								CouponDetailActivity.class);
					// The int id is sent as a String under "couponId".
					intent.putExtra("couponId", String.valueOf(couponListBean.getId()));
					startActivity(intent);
				
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView collect_now;
			TextView money;
			TextView use_condition;
			TextView endTime;
			private RelativeLayout rl_item;
		}
	}
}
