/*
 * Shows paged search results for the query passed in the "q" extra, with pull-to-refresh,
 * load-more and three sort headers. Every fetch goes through requestData, which sends q, the
 * current sortKey and sortDirection, a page size of 16 and a page number. Page 1 replaces the list
 * and later pages are appended, and page records the last page that loaded successfully. The
 * header click handlers set sortKey and sortDirection before calling requestData, and they keep
 * exactly one header red. Tapping a row opens ItemActivity with that item's numIid and id.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkItemAdapter adapter;

    /**
     * The last page loaded successfully; load-more asks for page + 1.
     */
    private int page;
    private String q;

    /**
     * The red drawable marks the active sort header and the gray one marks the other headers.
     */
    Drawable drawable_red,drawable_gray;
    /**
     * The first load sorts by "quan" with direction "1".
     */
    String sortKey="quan",sortDirection="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        q=getIntent().getStringExtra("q");
        if(!TextUtils.isEmpty(q)){
            setToolbarTitle(q);
        }else{
            setToolbarTitle("搜索结果");
        }
        drawable_red = ContextCompat.getDrawable(context, R.drawable.tbk_sort_red_selector);
        // setCompoundDrawables draws a drawable using its existing bounds, so the bounds are set
        // once here to the minimum size.
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight()); // 设置边界
        drawable_gray = ContextCompat.getDrawable(context, R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight()); // 设置边界

        refreshLayout= (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView= (ListView) findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1, which replaces the list.
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Item item= (Item) listView.getAdapter().getItem(listView.getAdapter().getCount()-1);
                // page changes only on success, so a failed load-more retries the same page next
                // time.
                requestData(page+1);
            }
        });
        adapter=new TbkItemAdapter(context);
        listView.setAdapter(adapter);
        requestData(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item=adapter.getItem(position);
                Intent intent=new Intent(context,ItemActivity.class);
                // ItemActivity treats an id of 0 as absent.
                intent.putExtra(ItemActivity.NUM_IID,item.getNumIid());
                intent.putExtra(ItemActivity.ID,item.getId());
                startActivity(intent);
            }
        });


        final CheckBox quanCheck=(CheckBox)findViewById(R.id.quanCheck);
        final CheckBox volumeCheckBox=(CheckBox)findViewById(R.id.volumeCheckBox);
        final CheckBox couponPriceCheck=(CheckBox)findViewById(R.id.couponPriceCheck);

        findViewById(R.id.quanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction "2" is chosen only when quan is already the sort key and its box is
                // unchecked. Example: with key "quan" and the box unchecked, a tap sends "2" and
                // checks the box; the next tap sends "1" and unchecks it. Coming from another key
                // always sends "1".
                boolean isChecked=sortKey.equals("quan")&&!quanCheck.isChecked();
                sortDirection=isChecked?"2":"1";
                sortKey="quan";
                // isChecked was computed from the box's state before this tap, so the request can
                // be sent before the box is updated.
                requestData(1);
                quanCheck.setChecked(isChecked);
                quanCheck.setCompoundDrawables(null, null, drawable_red, null);
                quanCheck.setTextColor(ContextCompat.getColor(context,R.color.red));

                // The other two headers are reset to unchecked and gray.
                volumeCheckBox.setChecked(false);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                volumeCheckBox.setCompoundDrawables(null, null, drawable_gray, null);

                couponPriceCheck.setChecked(false);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                couponPriceCheck.setCompoundDrawables(null, null, drawable_gray, null);

            }
        });
        findViewById(R.id.volumeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle rule as the quan header, applied to volume.
                boolean isChecked=sortKey.equals("volume")&&!volumeCheckBox.isChecked();
                sortDirection=isChecked?"2":"1";
                sortKey="volume";
                requestData(1);
                volumeCheckBox.setChecked(isChecked);
                volumeCheckBox.setCompoundDrawables(null, null, drawable_red, null);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context,R.color.red));

                quanCheck.setChecked(false);
                quanCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                quanCheck.setCompoundDrawables(null, null, drawable_gray, null);

                couponPriceCheck.setChecked(false);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                couponPriceCheck.setCompoundDrawables(null, null, drawable_gray, null);
            }
        });

        findViewById(R.id.couponPriceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same toggle rule, applied to couponPrice.
                boolean isChecked=sortKey.equals("couponPrice")&&!couponPriceCheck.isChecked();
                sortDirection=isChecked?"2":"1";
                sortKey="couponPrice";
                requestData(1);
                couponPriceCheck.setChecked(isChecked);
                couponPriceCheck.setCompoundDrawables(null, null, drawable_red, null);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context,R.color.red));

                volumeCheckBox.setChecked(false);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                volumeCheckBox.setCompoundDrawables(null, null, drawable_gray, null);

                quanCheck.setChecked(false);
                quanCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                quanCheck.setCompoundDrawables(null, null, drawable_gray, null);
            }
        });
    }

    private void requestData(final int pageNo){
        // The spinner is shown for every request, including load-more.
        refreshLayout.setRefreshing(true);
        Map<String,String> params=new HashMap<>();
        params.put("q",q);
        params.put("sortKey",sortKey);
        params.put("sortDirection",sortDirection);
        params.put("pageSize",String.valueOf(16));
        params.put("pageNo",String.valueOf(pageNo));
        HttpUtils.post("/tbk/search/items", params, new HttpCallBackListener<Item>() {
            @Override
            public void onBack(HttpResult<Item> result) {
                // Both indicators are cleared before the code is checked, so a failed request also
                // stops them.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if(result.code==1){
                    List<Item> items=(List<Item>) result.data;
                    if(1==pageNo){
                        adapter.setList(items);
                    }else{
                        adapter.addList(items);
                    }
                    // page is updated only after a successful response.
                    page=pageNo;
                    // Load-more stays enabled only after a full page. For example, 16 items keep
                    // it on and the next load asks for the following page, while 10 items turn it
                    // off.
                    refreshLayout.setLoadMore(items.size()==16);
                }
            }
        });
    }

}
