/*
 * Shows a paged two-column grid of items for one category, with a row of sort tabs above it and a
 * floating menu that switches the category between four platform prefixes. Every load goes through
 * requestData. Page 1 replaces the grid and rebuilds the sort tabs from the answer's order list.
 * Later pages are asked for when scrolling stops at the last row, and an empty later page tells
 * the adapter there is no more. The category id, sort key and sort direction are fields shared by
 * pull-to-refresh, the sort tabs and the platform menu, and each of these changes them and then
 * reloads page 1. Requests are numbered so that only the newest answer is applied.
 */
package com.tormeria.activity.tbk;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.tbk.bean.ItemPage;
import com.tormeria.activity.tbk.bean.PageRank;
import com.tormeria.activity.weight.FloatingActionMenu;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ScreenUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopMainTypeNewFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecycleViewAdapter adapter;

    /**
     * Layout manager kept as a field so the scroll listener can read the first and last visible
     * positions from it.
     */
    private GridLayoutManager mLayoutManager;
    /**
     * Last visible adapter position, updated on every scroll and compared with the adapter's item
     * count to detect the bottom.
     */
    private int lastVisibleItem = 0;
    /**
     * Page number of the last successful answer; the next bottom load asks for page + 1. It starts
     * at 0 and becomes 1 after the first successful load.
     */
    private int page;
    /** Number of the latest request; answers to earlier ones are dropped. */
    private int lastRequest;
    private String mid;
    /**
     * Items asked for per page. An answer bringing back this many or more tells the adapter that
     * more may follow.
     */
    private final int PAGE_COUNT = 20;
    /**
     * Holds only the latest answer's list, not everything shown. Each successful response replaces
     * it, and it may become null for a later page.
     */
    private List<Item> items = new ArrayList<>();//接口返回数据

    private LinearLayout rankLinearLayout;
    /**
     * Sort options from the latest page-1 answer, replaced on every first-page load.
     */
    private List<PageRank> pageRanks = new ArrayList<>();

    Drawable drawable_red;
    Drawable drawable_gray;
    private FloatingActionButton actionButton;//置顶

    private String cateId;

    /**
     * Current sort parameters, null until a sort tab is tapped. They are sent with every request,
     * including bottom loads and platform switches, until a tab changes them.
     */
    String sortKey;
    String sortDirection;

    private FloatingActionMenu menuBlue;
    private com.tormeria.activity.weight.FloatingActionButton tb, tm, jd, pdd;


    /**
     * Stores the category id in the arguments, where onCreateView reads it back, so the fragment
     * should be created through this method.
     */
    public static ShopMainTypeNewFragment newInstance(String cateId) {
        ShopMainTypeNewFragment fragment = new ShopMainTypeNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cateId", cateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills the shared context field that onViewCreated and bindRank use for drawables and new
        // views, so it must be set before they run.
        context = getActivity();
        cateId = getArguments().getString("cateId");
        return inflater.inflate(R.layout.fragment_shop_page_type, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        drawable_red = ContextCompat.getDrawable(context, R.drawable.tbk_sort_red_selector);
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight());
        drawable_gray = ContextCompat.getDrawable(context, R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());
        actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null) {
                    //请求页面置顶
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        rankLinearLayout = (LinearLayout) view.findViewById(R.id.rank_linearlayout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        //设置recyclerView属性
        adapter = new RecycleViewAdapter(items, getActivity(), items.size() > 0);
        // Two items per row.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置item之间的间隔
        SpaceItemDecoration decoration = new SpaceItemDecoration(ScreenUtility.getInstance().dip2px(2f));
        recyclerView.addItemDecoration(decoration);
        
        // Hidden until an answer with items arrives; updateRecyclerView switches it on and off.
        recyclerView.setVisibility(View.GONE);
        //监听recyclerview滚动情况:下拉加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On each scroll state change, the back-to-top button is shown whenever the first
                // visible position is not 0. Next, page + 1 is asked for only if scrolling has
                // stopped, the adapter is not in its fade-tips state, and the last visible
                // position is the adapter's last one. For example, with getItemCount() of 21,
                // lastVisibleItem must be 20. Stopping at the bottom again before the answer
                // arrives sends another request, and only the newest one is applied.
                if (mLayoutManager.findFirstVisibleItemPosition() != 0) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }

                //数据到底的时候
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !adapter.isFadeTips() &&
                        lastVisibleItem + 1 == adapter.getItemCount()) {
                    //数据加载
                    requestData(page + 1);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps lastVisibleItem current while scrolling, so the idle check above sees the
                // final position.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current cateId and sort fields.
                refreshLayout.setRefreshing(true);
                requestData(1);
            }
        });
        // Spinner for the first load made at the end of this method; the response callback turns
        // it off.
        refreshLayout.setRefreshing(true);


        menuBlue = (FloatingActionMenu) view.findViewById(R.id.menu_blue);
        // The platform menu starts hidden and closed, with its icon animation off. Its icon is
        // then set from the current cateId prefix.
        menuBlue.setVisibility(View.GONE);
        menuBlue.setIconAnimated(false);
        menuBlue.close(true);
        setMenuIcon();

        // These buttons must be found before setActionMenuButtonClick attaches their listeners.
        tb = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.tb);
        tm = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.tm);
        jd = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.jd);
        pdd = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.pdd);
        setActionMenuButtonClick();

        // First load, run after every view and listener above is in place, because the callback
        // touches the refresh layout, the sort row and the grid.
        requestData(1);
    }


    /**
     * 根据cateId前缀设置菜单图标
     */
    private void setMenuIcon() {

        // A null id leaves the menu icon unchanged.
        if (cateId != null) {
            // Only the text before the first underscore counts. "jdk_12" gives the jd icon; "tbk",
            // "pdd" and "tm" get their own icons; any other prefix, including an id with no
            // underscore that matches none of these, gets the tb icon.
            String[] cateStringArray = cateId.split("_");
            if (cateStringArray != null && cateStringArray.length > 0) {
                if ("tbk".equals(cateStringArray[0])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tb));
                } else if ("jdk".equals(cateStringArray[0])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_jd));
                } else if ("pdd".equals(cateStringArray[0])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_pdd));
                } else if ("tm".equals(cateStringArray[0])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tm));
                } else {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tb));
                }
            }
        }

    }


    /**
     * Each of the four buttons closes the menu. If cateId already has that button's prefix,
     * nothing else happens. Otherwise the prefix is swapped and page 1 is reloaded. The sort
     * fields are kept, so the new platform is asked with the same sort. cateId must be non-null
     * here, since it is split at once.
     */
    private void setActionMenuButtonClick() {
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                // split drops trailing empty parts, so "jdk_12_" becomes ["jdk", "12"] and is
                // rebuilt as "tbk_12".
                String[] cateStringArray = cateId.split("_");
                if (cateStringArray != null && cateStringArray.length > 0) {
                    if ("tbk".equals(cateStringArray[0])) {
                        return;
                    } else {
                        // Rebuilt from the split parts: part 0 is replaced and the rest are
                        // rejoined with underscores. For example, "jdk_12_3" becomes "tbk", then
                        // "tbk_12", then "tbk_12_3".
                        cateId = "";
                        refreshLayout.setRefreshing(true);
                        for (int i = 0; i < cateStringArray.length; i++) {
                            String str = cateStringArray[i];
                            if(i==0){
                                cateId = "tbk";
                            }else{
                                cateId = cateId + "_" + str;
                            }
                        }
                        setMenuIcon();
                        requestData(1);
                    }
                }
            }
        });
        // Same prefix swap as above, to "jdk".
        jd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] cateStringArray = cateId.split("_");
                if (cateStringArray != null && cateStringArray.length > 0) {
                    if ("jdk".equals(cateStringArray[0])) {
                        return;
                    } else {
                        cateId = "";
                        refreshLayout.setRefreshing(true);
                        for (int i = 0; i < cateStringArray.length; i++) {
                            String str = cateStringArray[i];
                            if(i==0){
                                cateId = "jdk";
                            }else{
                                cateId = cateId + "_" + str;
                            }
                        }
                        setMenuIcon();
                        requestData(1);
                    }
                }
            }
        });
        // Same prefix swap as above, to "pdd".
        pdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] cateStringArray = cateId.split("_");
                if (cateStringArray != null && cateStringArray.length > 0) {
                    if ("pdd".equals(cateStringArray[0])) {
                        return;
                    } else {
                        cateId = "";
                        refreshLayout.setRefreshing(true);
                        for (int i = 0; i < cateStringArray.length; i++) {
                            String str = cateStringArray[i];
                            if(i==0){
                                cateId = "pdd";
                            }else{
                                cateId = cateId + "_" + str;
                            }
                        }
                        setMenuIcon();
                        requestData(1);
                    }
                }
            }
        });
        // Same prefix swap as above, to "tm".
        tm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] cateStringArray = cateId.split("_");
                if (cateStringArray != null && cateStringArray.length > 0) {
                    if ("tm".equals(cateStringArray[0])) {
                        return;
                    } else {
                        cateId = "";
                        refreshLayout.setRefreshing(true);
                        for (int i = 0; i < cateStringArray.length; i++) {
                            String str = cateStringArray[i];
                            if(i==0){
                                cateId = "tm";
                            }else{
                                cateId = cateId + "_" + str;
                            }
                        }
                        setMenuIcon();
                        requestData(1);
                    }
                }
            }
        });
    }

    /**
     * fromIndex and toIndex matter only through their difference, which is the number of new
     * items. For example, a later page of 7 items from 40 to 47 gives 7, below 20, so the adapter
     * is told this was the last page; 20 items would tell it more may follow.
     */
    private void updateRecyclerView(final int fromIndex, final int toIndex) {
        // The grid is visible only while the latest list is non-empty; an empty page 1 hides it.
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        List<Item> newDatas = items;
        if ((toIndex - fromIndex) >= PAGE_COUNT) {
            adapter.updateList(newDatas, true);
        } else {
            adapter.updateList(newDatas, false);
        }

    }

    /**
     * 数据请求
     *
     * @param pageNo
     */
    private void requestData(final int pageNo) {
        // The query is built from the shared fields when the request is sent, so a change made
        // after sending does not affect that request.
        Map<String, String> map = new HashMap<>();
        if (cateId != null) {
            map.put("cateId", cateId);
        }
        // An empty key, or the key "0", is left out of the query.
        if (sortKey != null && !"".equals(sortKey) && !"0".equals(sortKey)) {
            map.put("sortKey", sortKey);
        }
        if (sortDirection != null && !"".equals(sortDirection) && !"0".equals(sortKey)) {
            map.put("sortDirection", sortDirection);
        }
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(PAGE_COUNT));
        // Numbered before sending, so that the callback can compare this number with lastRequest
        // once the answer arrives.
        final int request = ++lastRequest;
        HttpUtils.post("/tbk/v2/items", map, new HttpCallBackListener<ItemPage>() {
            @Override
            public void onBack(HttpResult<ItemPage> result) {
                // An earlier request's answer (the same page asked for again at the bottom, or a
                // sort or platform since changed) would add stale or repeated items.
                if (request != lastRequest) return;
                // The spinner stops for the current answer whether it succeeded or not.
                refreshLayout.setRefreshing(false);
                // Only code 1 is handled. On any other code the list, the sort tabs and page stay
                // as they were.
                if (result.code == 1) {
                    ItemPage itemPage = result.data;
                    // itemPage is used here without a null check.
                    items = itemPage.getList();
                    // Page 1: the old options are cleared and replaced by this answer's order
                    // list, the sort row is rebuilt, and the adapter is reset before the new list
                    // is handed over.
                    if (1 == pageNo) {
                        //绑定pageRank
                        if (pageRanks != null) {
                            pageRanks.clear();
                        }
                        pageRanks = itemPage.getOrder();
                        bindRank(pageRanks);
                        // A first page without a list shows as an empty one.
                        if (items == null) items = new ArrayList<Item>();
                        adapter.resetDatas();
                        updateRecyclerView(0, items.size());
                    } else {
                        // An empty or missing later page ends paging: the adapter is told there is
                        // no more, and page still advances to pageNo below.
                        if (null == items || items.size() == 0) {
                            adapter.updatehasMore(false);
                        } else {
                            // The range starts at the adapter's last real position and spans this
                            // page's count, so only that count decides hasMore.
                            updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition() + items.size());
                        }
                    }
                    // Set only on success, so a failed later page is asked for again at the next
                    // bottom stop.
                    page = pageNo;
                }
            }
        });
    }

    /**
     * Rebuilds the sort row from scratch. Each option becomes an equal-weight horizontal cell 40
     * dp high, holding its title (red if checked, grey otherwise) and an arrow if the option has a
     * direction. A null or empty list hides the row.
     */
    private void bindRank(List<PageRank> pageRanks) {
        if (pageRanks != null && pageRanks.size() > 0) {
            rankLinearLayout.setVisibility(View.VISIBLE);
            rankLinearLayout.removeAllViews();
            for (int i = 0; i < pageRanks.size(); i++) {
                final PageRank finalPageRank = pageRanks.get(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(40f));
                layoutParams.weight = 1;
                //每个排序外层的布局
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                // The checked option also gets an underline background.
                if (finalPageRank.isChecked()) {
                    linearLayout.setBackgroundResource(R.drawable.ll_bg_bottom_line);
                }
                linearLayout.setLayoutParams(layoutParams);
                //排序名称的布局
                LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        ScreenUtility.getInstance().dip2px(40f));
                TextView tvTitle = new TextView(context);
                tvTitle.setText(finalPageRank.getTitle());
                tvTitle.setTextColor(finalPageRank.isChecked() ? ContextCompat.getColor(context,R.color.red) : ContextCompat.getColor(context,R.color.text_sub));
                tvTitle.setLayoutParams(linearLayoutParams1);
                tvTitle.setGravity(Gravity.CENTER);
                linearLayout.addView(tvTitle);
                //排序箭头布局
                if (finalPageRank.isHaveDirection()) {
                    LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(ScreenUtility.getInstance().dip2px(15f),
                            ScreenUtility.getInstance().dip2px(15f));
                    ImageView sortImage = new ImageView(context);
                    // Padding is given in pixels, unlike the dip2px sizes around it.
                    sortImage.setPadding(5, 0, 0, 0);
                    // A checked option with direction 2 shows sort_up, a checked one with any
                    // other direction shows sort_down, and an unchecked one shows the neutral sort
                    // icon.
                    if (finalPageRank.isChecked()) {
                        sortImage.setImageDrawable(drawable_red);
                        if ("2".equals(String.valueOf(finalPageRank.getDirection()))) {
                            sortImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sort_up));
                        } else {
                            sortImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sort_down));
                        }
                    } else {
                        sortImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sort));
                    }
                    sortImage.setLayoutParams(linearLayoutParams2);
                    linearLayout.addView(sortImage);
                }
                // A tap only changes the sort fields and reloads page 1. The checked state shown
                // next comes from the following answer's order list, not from this code.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a direction, a checked option flips 1 to 2 or 2 to 1, and any other
                        // value keeps the current sortDirection. An unchecked option starts at 1.
                        // Without a direction, the key is set and the direction becomes "0".
                        if (finalPageRank.isHaveDirection()) {
                            sortKey = finalPageRank.getKey();
                            if (finalPageRank.isChecked()) {
                                if ("1".equals(String.valueOf(finalPageRank.getDirection()))) {
                                    sortDirection = "2";
                                } else if ("2".equals(String.valueOf(finalPageRank.getDirection()))) {
                                    sortDirection = "1";
                                }
                                refreshLayout.setRefreshing(true);
                                requestData(1);
                            } else {
                                sortDirection = "1";
                                refreshLayout.setRefreshing(true);
                                requestData(1);
                            }
                        } else {
                            sortKey = finalPageRank.getKey();
                            sortDirection = "0";
                            refreshLayout.setRefreshing(true);
                            requestData(1);
                        }
                    }
                });
                rankLinearLayout.addView(linearLayout);
            }
        } else {
            rankLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a left gap of space pixels before every item except adapter position 0. No other side
     * gets an offset.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = space;
            }
        }
    }
}
