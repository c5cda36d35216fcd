/*
 * Shows a paged list of the downline agents under a chosen user, and lets the user walk down to
 * deeper levels and back up. queueList works as a stack of user ids: requestData always asks the
 * server for the downline of the id on top, and the toolbar title comes from the stack size.
 * Tapping an item's button pushes its id and reloads page 1, and onBackPressed pops one id before
 * it leaves the screen. Pull-to-refresh reloads page 1, and scrolling to the end loads page + 1
 * onto the list.
 */
package com.tormeria.activity.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseAdapter;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.sales.bean.SaleUser;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.StringUtil;
import com.tormeria.util.ToastUtil;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySalesLowerActivity extends BaseActivity {
   private ListView listView;
   private RefreshLayout refreshLayout;

   /**
    * Last page number the server returned successfully; set only in onBack, so a failed load-more
    * asks for the same page again next time.
    */
   private int page;
   /**
    * Bottom entry is the logged-in user; the size is the level being viewed (1 to 3) and decides
    * the title, the name column and what item clicks do.
    */
   private List<String> queueList = new ArrayList<>();
   private ListViewAdapter adapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_sales_log);
      queueList.add(UserDataCache.getInstance().getUserInfo().user.id); // 一级代理
      setToolbarTitle(getSalesNumber(queueList.size())+"级代理");// 设置标题

      // Agent counts per level come from a SaleUser JSON string kept in preferences; when it is
      // empty the three labels keep their layout text.
      String saleUser = PrefersUtil.getSingle().getStrValue("saleUser");
      if (!StringUtil.isEmpty(saleUser)){
         SaleUser su = JSON.parseObject(saleUser, SaleUser.class);
         ((TextView)findViewById(R.id.level1)).setText("一级代理("+su.levelRate1Number+")");
         ((TextView)findViewById(R.id.level2)).setText("二级代理("+su.levelRate2Number+")");
         ((TextView)findViewById(R.id.level3)).setText("三级代理("+su.levelRate3Number+")");
      }

      refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
      listView = (ListView) findViewById(R.id.listView);

      // 进来的时候 刷新列表
      refreshLayout.setRefreshing(true);
      // A pull always restarts from page 1, which replaces the adapter list rather than appending
      // to it.
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
         @Override
         public void onRefresh() {
            requestData(1);
         }
      });

      refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
         @Override
         public void onLoad() {
            SalesLogInfo info = (SalesLogInfo) listView.getAdapter().getItem(listView.getAdapter().getCount() - 1);
            // Asks for the page after the last one that loaded.
            requestData(page + 1);
         }
      });

      adapter = new ListViewAdapter(context);
      listView.setAdapter(adapter);
      requestData(1);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SalesLogInfo itemAtPosition = adapter.getItem(position);
            // At the top level a tap hands the agent's phone to MainActivity and opens it; items
            // with no phone do nothing.
            if (queueList.size() == 1){ // 当且仅当 是第一级的下级代理时 才显示跳转 到联系页面
               Intent intent = new Intent(context, MainActivity.class);
               if (itemAtPosition.phone == null) return;
               MainActivity.instance().setCall(itemAtPosition.phone);
               startActivity(intent);
            }else if (queueList.size() >= 2){
               ToastUtil.show("当前只能查看二层下级");
            }else {
               queueList.add(itemAtPosition.id);
               requestData(1);
               setToolbarTitle(getSalesNumber(queueList.size())+"级代理");// 设置标题
            }
         }
      });
   }

   /**
    * Posts the paging request for the top-of-stack user, 14 rows per page; page 1 replaces the
    * list and later pages append to it.
    */
   private void requestData(final int curPage) {
      Map<String, String> params = new HashMap<>();
      params.put("userId", queueList.get(queueList.size() - 1));
      params.put("userPassword", UserDataCache.getInstance().getMD5Password());
      params.put("pageSize", String.valueOf(14));
      params.put("page", String.valueOf(curPage));

      HttpRequest.getInstance().post("/api/sale/upper", params, new HttpCallBackListener<SalesLogInfo>() {
         @Override
         public void onBack(HttpResult<SalesLogInfo> result) {
            // Both spinners stop on every reply, including failures, so the list never stays stuck
            // in a loading state.
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            // Any other code leaves the list, page and load-more state as they were.
            if (result.code == 1) {
               List<SalesLogInfo> list = (List<SalesLogInfo>) result.data;
               if (1 == curPage) {
                  adapter.setList(list);
               } else {
                  adapter.addList(list);
               }
               page = curPage;
               // Load-more stays on only when the page came back full, for example 14 rows gives
               // on and 9 rows gives off, so a short page marks the end of the list.
               refreshLayout.setLoadMore(list != null && list.size() == 14);
            }
         }
      });
   }

   @Override
   public void onBackPressed() {
      // Pops one level and reloads page 1 of the parent's downline; only at the top level does
      // Back close the screen.
      if (queueList.size() > 1){
         queueList.remove(queueList.size()-1);
         requestData(1);
         setToolbarTitle(getSalesNumber(queueList.size())+"级代理");// 设置标题
      }else {
         super.onBackPressed();
      }
   }

   private class ListViewAdapter extends BaseAdapter<SalesLogInfo> {
      final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

      public ListViewAdapter(Context context) {
         super(context);
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
         if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sales_log, null);
         }
         ImageView avatar = ViewHolder.getViewID(convertView, R.id.avatar);
         TextView name = ViewHolder.getViewID(convertView, R.id.name);
         TextView vip_rank = ViewHolder.getViewID(convertView, R.id.vip_rank);
         TextView time = ViewHolder.getViewID(convertView, R.id.time);
         TextView earningsRank = ViewHolder.getViewID(convertView, R.id.earnings_rank);
         TextView earningsMoney = ViewHolder.getViewID(convertView, R.id.earnings_money);

         final SalesLogInfo info = list.get(position);
         if (info.activeTime != null)
            time.setText(info.activeTime);

         ImageLoader.getInstance().displayImage(info.avatar, avatar, EcallApp.avatarOption);
         // At the top level the phone number is shown as the name; deeper levels show the
         // nickname.
         if (queueList.size() == 1){
            name.setText(info.phone);
         }else {
            name.setText(info.nick);
         }

         vip_rank.setText(info.rankName);
         earningsRank.setVisibility(View.GONE);
         // The money field is reused as a "查看下级" button that drills into this agent.
         earningsMoney.setText("查看下级");

         earningsMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The depth is capped at three ids: with 2 ids a tap pushes a third and the title
               // becomes 三级代理, and with 3 it only shows a toast.
               if (queueList.size() >= 3){
                  ToastUtil.show("当前只能查看三层下级");
               }else {
                  queueList.add(info.id);
                  requestData(1);
                  setToolbarTitle(getSalesNumber(queueList.size())+"级代理");// 设置标题
               }
            }
         });
         return convertView;
      }
   }

   /**
    * Turns a stack size into the numeral used in the title; 1 to 3 map to 一 二 三 and any other size
    * falls back to 一.
    */
   private String getSalesNumber(int number){
      switch (number){
         case 1:
            return "一";
         case 2:
            return "二";
         case 3:
            return "三";
         default:
            return "一";
      }
   }

   /**
    * Row model filled from the server's JSON; every field is a String, including counts and
    * amounts.
    */
   public static class SalesLogInfo {
      public String id;
      public String userName;
      public String nick;
      public String upperId;
      public String phone;
      public String avatar;
      public String agentId;
      public String balance;
      public String totalRevenue;
      public String levelRate1Number;// 一级数量
      public String levelRate2Number;// 二级数量
      public String levelRate3Number;// 三级数量
      public String rank;
      public String rankName;
      public String oemId;
      public String isBinded;
      public String joinSaleTime; // 加入时间
      public String activeTime; // 活跃时间
      public String imId;
      public String withdrawed;
      public String withdrawing;
   }
}
