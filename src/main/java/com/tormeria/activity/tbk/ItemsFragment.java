/*
 * Shows a pull-to-refresh list of items fetched page by page from /tbk/items for the cid and mid
 * given to newInstance, and opens ItemActivity for a tapped row. Every load goes through
 * requestData, which posts the current sortKey, sortDirection and page number. A pull reloads page
 * 1, reaching the list end asks for page + 1, and each of the three sort headers reloads page 1
 * under a new key or direction. Page 1 answers replace the adapter's rows and later pages append,
 * with the page field advancing only on success. The headers share sortKey, so tapping one header
 * twice flips its direction while switching headers starts at direction 1.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.view.RefreshLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsFragment extends BaseFragment {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkItemAdapter adapter;

    /**
     * Defaults match an unchecked quan box; the header handlers rewrite both fields before each
     * first-page request.
     */
    String sortKey= "quan";
    String sortDirection="1";

    private String cid,mid;
    /**
     * Last page number that loaded successfully; a load-more asks for page + 1, so a failed
     * request leaves it unchanged and the next scroll retries the same page.
     */
    private int page;

    /**
     * Arrow icons for the selected header (red) and the others (gray), given bounds once in
     * onViewCreated and reused on every tap.
     */
    Drawable drawable_red,drawable_gray;

    /**
     * onCreateView reads cid and mid back from this arguments bundle, so the fragment must be
     * built here rather than with the bare constructor.
     */
    public static ItemsFragment newInstance(String cid, String mid) {

        ItemsFragment fragment = new ItemsFragment();
        Bundle args = new Bundle();
        args.putString("cid", cid);
        args.putString("mid", mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // context comes from BaseFragment and must be set here, because onViewCreated, which the
        // framework calls after this method, uses it for drawables, colors, the adapter and
        // intents.
        context = getActivity();
        cid = getArguments().getString("cid");
        mid = getArguments().getString("mid");
        return inflater.inflate(R.layout.fragment_items, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawable_red =ContextCompat.getDrawable(context,R.drawable.tbk_sort_red_selector);
        // setCompoundDrawables draws a drawable within its own bounds, so without setBounds the
        // arrows would have zero size and not show.
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight());

        drawable_gray =ContextCompat.getDrawable(context,R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());

        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (ListView) view.findViewById(R.id.listView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page 1, which requestData treats as a replace rather
                // than an append.
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                Item item =  (Item)listView.getAdapter().getItem(listView.getAdapter().getCount()-1);
                // Requests the page after the last one that loaded; requestData updates page only
                // once that answer arrives.
                requestData(page+1);
            }
        });

        adapter = new TbkItemAdapter(context);
        listView.setAdapter(this.adapter);
        // The first page loads as soon as the adapter that its answer fills exists.
        requestData(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = adapter.getItem(position);
                Intent intent = new Intent(context, ItemActivity.class);
                // ItemActivity receives both identifiers of the tapped row under these extra keys.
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
                // checked is true only when quan is already the key and its box is unchecked, so
                // repeated taps alternate: from the defaults the first tap gives checked true and
                // direction 2, the second false and 1; coming from another header, sortKey
                // differs, so checked is false and the direction is 1.
                boolean checked =sortKey.equals("quan") && quanCheck.isChecked()==false;
                sortDirection=checked?"2":"1";
                sortKey = "quan";
                // sortKey and sortDirection are set before this call because requestData copies
                // them into the request parameters right away.
                requestData(1);

                quanCheck.setChecked(checked);

                // The tapped header turns red and the other two are reset to unchecked gray, so
                // only one header looks selected.
                quanCheck.setCompoundDrawables(null, null, drawable_red, null);
                quanCheck.setTextColor(ContextCompat.getColor(context,R.color.red));

                volumeCheckBox.setChecked(false);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                volumeCheckBox.setCompoundDrawables(null,null,drawable_gray,null);

                couponPriceCheck.setChecked(false);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                couponPriceCheck.setCompoundDrawables(null,null,drawable_gray,null);
            }
        });
        view.findViewById(R.id.volumeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the quan header: a repeat tap on volume flips between 2 and 1, a
                // first tap after another key gives 1.
                boolean checked =sortKey.equals("volume") && volumeCheckBox.isChecked()==false;
                sortDirection=checked?"2":"1";
                sortKey = "volume";
                requestData(1);

                volumeCheckBox.setChecked(checked);
                volumeCheckBox.setCompoundDrawables(null, null, drawable_red, null);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context,R.color.red));

                quanCheck.setChecked(false);
                quanCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                quanCheck.setCompoundDrawables(null,null,drawable_gray,null);

                couponPriceCheck.setChecked(false);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                couponPriceCheck.setCompoundDrawables(null,null,drawable_gray,null);
            }
        });

        view.findViewById(R.id.couponPriceLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for coupon price, followed by the same red and gray restyling of the
                // three headers.
                boolean checked =sortKey.equals("couponPrice") && couponPriceCheck.isChecked()==false;
                sortDirection=checked?"2":"1";
                sortKey = "couponPrice";
                requestData(1);

                couponPriceCheck.setChecked(checked);

                couponPriceCheck.setCompoundDrawables(null, null, drawable_red, null);
                couponPriceCheck.setTextColor(ContextCompat.getColor(context,R.color.red));

                volumeCheckBox.setChecked(false);
                volumeCheckBox.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                volumeCheckBox.setCompoundDrawables(null,null,drawable_gray,null);

                quanCheck.setChecked(false);
                quanCheck.setTextColor(ContextCompat.getColor(context,R.color.text_sub));
                quanCheck.setCompoundDrawables(null,null,drawable_gray,null);
            }
        });

    }

    /**
     * Posts one page request with the current filters and sort; pageNo 1 replaces the list, any
     * other number appends to it.
     */
    private void requestData(final int pageNo) {
        // The spinner shows until the answer; both it and the load-more indicator are cleared on
        // any answer, even a failed one.
        refreshLayout.setRefreshing(true);

        Map<String, String> params = new HashMap<>();
        params.put("cid", cid);
        params.put("mid", mid);
        params.put("sortKey",sortKey);
        params.put("sortDirection",sortDirection);

        // Page size 16 must match the check in the callback that decides whether more pages may
        // exist.
        params.put("pageSize", String.valueOf(16));
        params.put("pageNo", String.valueOf(pageNo));

        HttpUtils.post("/tbk/items", params, new HttpCallBackListener<Item>() {
            @Override
            public void onBack(HttpResult<Item> result) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                // Only code 1 changes the rows or page; any other code leaves the list as it was.
                if (result.code == 1) {
                    // For this endpoint the answer's data is itself the item list.
                    List<Item> list = (List<Item>) result.data;
                    if (1 == pageNo) adapter.setList(list);
                    else adapter.addList(list);
                    page = pageNo;
                    // A full page keeps load-more on: 16 items allows a request for page + 1,
                    // while 10 items ends paging; when the total is an exact multiple of 16, only
                    // a later shorter page turns it off.
                    refreshLayout.setLoadMore(list.size() == 16);
                }
            }
        });
    }

}
