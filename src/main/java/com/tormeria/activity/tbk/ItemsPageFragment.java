/*
 * Shows the same paged, sortable item list as ItemsFragment, but fetched from /tbk/v2/items by the
 * cateId given to newInstance, with the items wrapped in an ItemPage. requestData posts cateId,
 * sortKey, sortDirection and the page number; a pull and each sort header tap reload page 1, and
 * reaching the list end asks for page + 1. The page field advances only when an answer succeeds,
 * and page 1 replaces the adapter's rows while later pages append them. Sort headers toggle only
 * their own box and neither restyle nor uncheck the others.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.tbk.bean.ItemPage;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsPageFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkItemAdapter adapter;

    String sortKey= "quan";
    String sortDirection="1";

    /**
     * Last successfully loaded page; load-more requests page + 1 from it, so a failed load is
     * retried on the next scroll.
     */
    private int page;
    private String cateId;
    private String displayType;

    /**
     * onCreateView reads both arguments back from this bundle, so the fragment must be built here
     * rather than with the bare constructor.
     */
    public static ItemsPageFragment newInstance(String displayType, String cateId) {

        ItemsPageFragment fragment = new ItemsPageFragment();
        Bundle args = new Bundle();
        args.putString("displayType", displayType);
        args.putString("cateId", cateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Set before onViewCreated, which the framework calls afterwards and which needs context
        // for the adapter and intents.
        context = getActivity();
        cateId = getArguments().getString("cateId");
        displayType = getArguments().getString("displayType");
        return inflater.inflate(R.layout.fragment_items, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (ListView) view.findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1, replacing the current rows.
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Item item =  (Item)listView.getAdapter().getItem(listView.getAdapter().getCount()-1);
                // Asks for the page after the last success; page itself moves only when that
                // answer arrives.
                requestData(page+1);
            }
        });

        adapter = new TbkItemAdapter(context);
        listView.setAdapter(this.adapter);

        requestData(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = adapter.getItem(position);
                Intent intent = new Intent(context, ItemActivity.class);
                intent.putExtra("NUM_IID",item.getNumIid());
                intent.putExtra("ID",item.getId());
                startActivity(intent);
            }
        });

        final CheckBox quanCheck = (CheckBox) view.findViewById(R.id.quanCheck);
        final CheckBox volumeCheckBox = (CheckBox) view.findViewById(R.id.volumeCheckBox);
        final CheckBox couponPriceCheck = (CheckBox) view.findViewById(R.id.couponPriceCheck);

        view.findViewById(R.id.quanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked is true only for a repeat tap on quan while its box is unchecked; from
                // the defaults the first tap gives direction 2 and the next gives 1. The other
                // boxes keep their state here, so a box can stay checked after another header is
                // chosen, and returning to it unchecks it with direction 1.
                boolean checked =sortKey.equals("quan") && quanCheck.isChecked()==false;
                sortDirection=checked?"2":"1";
                sortKey = "quan";
                requestData(1);
                quanCheck.setChecked(checked);
            }
        });
        view.findViewById(R.id.volumeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for volume: repeat taps alternate between 2 and 1, a switch from
                // another key gives 1.
                boolean checked =sortKey.equals("volume") && volumeCheckBox.isChecked()==false;
                sortDirection=checked?"2":"1";
                sortKey = "volume";
                requestData(1);
                volumeCheckBox.setChecked(checked);
            }
        });

        view.findViewById(R.id.couponPriceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for coupon price, again leaving the other two boxes as they were.
                boolean checked =sortKey.equals("couponPrice") && couponPriceCheck.isChecked()==false;
                sortDirection=checked?"2":"1";
                sortKey = "couponPrice";
                requestData(1);
                couponPriceCheck.setChecked(checked);
            }
        });

    }

    /**
     * Builds one request from cateId and the shared sort fields; pageNo 1 means replace, any other
     * value means append.
     */
    private void requestData(final int pageNo) {
        refreshLayout.setRefreshing(true);

        Map<String, String> params = new HashMap<>();
        params.put("cateId", cateId);
        params.put("sortKey",sortKey);
        params.put("sortDirection",sortDirection);

        // 16 here must equal the size the callback compares against to decide on load-more.
        params.put("pageSize", String.valueOf(16));
        params.put("pageNo", String.valueOf(pageNo));

        HttpUtils.post("/tbk/v2/items", params, new HttpCallBackListener<ItemPage>() {
            @Override
            public void onBack(HttpResult<ItemPage> result) {
                // The spinner and load-more indicator are cleared for every answer, successful or
                // not.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (result.code == 1) {
                    // The items sit inside the ItemPage wrapper instead of being the data itself
                    // as in ItemsFragment.
                    List<Item> list = result.data.getList();
                    if (1 == pageNo) adapter.setList(list);
                    else adapter.addList(list);
                    page = pageNo;
                    // A full page of 16 keeps load-more enabled; a shorter page, such as 9 items,
                    // means the end was reached.
                    refreshLayout.setLoadMore(list.size() == 16);
                }
            }
        });
    }

}
