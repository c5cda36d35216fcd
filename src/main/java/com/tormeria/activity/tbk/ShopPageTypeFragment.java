/*
 * Shows a two-column grid of items for one category, loaded page by page from the "/tbk/v2/items"
 * endpoint. onViewCreated wires the views and asks for page 1. A swipe refresh, a tap on a sort
 * tab or a pick in the floating menu also asks for page 1, while stopping at the last cell asks
 * for page + 1. Every request carries the current cateId, sortKey, sortDirection and page, and is
 * stamped through lastRequest so that only the newest answer touches items, the sort bar and the
 * adapter. A page-1 answer rebuilds the sort tabs through bindRank and resets the adapter; a later
 * page either extends the grid or tells the adapter there is nothing more.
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

public class ShopPageTypeFragment extends BaseFragment {

    private LinearLayout rankLinearLayout;
    private RecyclerView recyclerView;
    private RecycleViewAdapter adapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Position of the last visible grid cell, refreshed on every scroll callback and compared with
     * the adapter's item count to detect the bottom.
     */
    private int lastVisibleItem = 0;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton actionButton;
    /**
     * Sent as pageSize. updateRecyclerView also compares the number of new items with it, so a
     * full page of 20 passes true to the adapter.
     */
    private final int PAGE_COUNT = 20;
    private List<Item> items = new ArrayList<>();
    /**
     * Its first "_" segment picks the menu icon and is the only part the menu buttons rewrite;
     * later segments are kept.
     */
    private String cateId;//分类id
    /**
     * Sort tabs from the latest page-1 answer, replaced whole on each one.
     */
    private List<PageRank> pageRanks = new ArrayList<>();
    String sortKey;//排序字段
    String sortDirection;//排序方向：1、2 互相切换，0 表示无方向
    /**
     * Last page whose answer came back with code 1; the scroll listener asks for page + 1, so it
     * advances only after such an answer.
     */
    private int page;//请求的页码
    /** Number of the latest request; answers to earlier ones are dropped. */
    private int lastRequest;

    private FloatingActionMenu menuBlue;
    private com.tormeria.activity.weight.FloatingActionButton tb;
    private com.tormeria.activity.weight.FloatingActionButton jd;
    private com.tormeria.activity.weight.FloatingActionButton pdd;
    private com.tormeria.activity.weight.FloatingActionButton tm;

    /**
     * The category travels in the arguments bundle, so onCreateView can read it back after the
     * fragment is re-created.
     */
    public static ShopPageTypeFragment newInstance(String cateId) {
        ShopPageTypeFragment pageFragment = new ShopPageTypeFragment();
        Bundle args = new Bundle();
        args.putString("cateId", cateId);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    Drawable drawable_red;
    Drawable drawable_gray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set here because onViewCreated needs it for drawables and for the views
        // bindRank builds.
        context = getActivity();
        cateId = getArguments().getString("cateId");

        return inflater.inflate(R.layout.fragment_shop_page_type, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bounds are set to the minimum size so the drawable has a size before it is drawn.
        drawable_red = ContextCompat.getDrawable(context, R.drawable.tbk_sort_red_selector);
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight());

        drawable_gray = ContextCompat.getDrawable(context, R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());

        actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != recyclerView) {
                    recyclerView.smoothScrollToPosition(0);// 置顶
                }
            }
        });

        rankLinearLayout = (LinearLayout) view.findViewById(R.id.rank_linearlayout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The adapter gets the same items list; the third argument is true only when items already
        // has entries.
        adapter = new RecycleViewAdapter(items, getActivity(), items.size() > 0 ? true : false);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtility.getInstance().dip2px(2f)));
        // The grid stays hidden until updateRecyclerView finds at least one item.
        recyclerView.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The back-to-top button shows whenever the first visible cell is not position 0,
                // checked on each scroll-state change.
                if (mLayoutManager.findFirstVisibleItemPosition() != 0) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
                // The next page loads only when scrolling stops, the adapter is not in fade-tips
                // mode, and the last visible cell is the adapter's last one; e.g. with
                // getItemCount() of 21, lastVisibleItem must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !adapter.isFadeTips() && lastVisibleItem + 1 == adapter.getItemCount()) {
                    requestData(page + 1);//滑到底部时加载下一页
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded here because onScrollStateChanged only runs when the state changes, not
                // while positions move.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                requestData(1);
            }
        });
        // Shows the spinner for the first request made at the end of this method.
        refreshLayout.setRefreshing(true);

        menuBlue = (FloatingActionMenu) view.findViewById(R.id.menu_blue);
        menuBlue.setIconAnimated(false);
        menuBlue.close(true);
        // Relies on cateId, which onCreateView has already read from the arguments.
        setMenuIcon();
        tb = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.tb);
        tm = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.tm);
        jd = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.jd);
        pdd = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.pdd);
        setActionMenuButtonClick();

        requestData(1);
    }

    /**
     * A null cateId leaves the icon unchanged. Any first segment other than tbk, jdk, pdd or tm
     * falls back to action_tb.
     */
    private void setMenuIcon() {
        if (null != cateId) {
            String[] split = cateId.split("_");
            if (null != split && split.length > 0) {
                int i = 0;
                if ("tbk".equals(split[i])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tb));
                } else if ("jdk".equals(split[i])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_jd));
                } else if ("pdd".equals(split[i])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_pdd));
                } else if ("tm".equals(split[i])) {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tm));
                } else {
                    menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tb));
                }
            }
        }
    }

    /**
     * Each of the four buttons swaps cateId's first segment for its own prefix and keeps the rest;
     * e.g. "jdk_12_5" becomes "tbk_12_5" when tb is tapped. If the prefix already matches, the tap
     * only closes the menu. Otherwise the icon is updated and page 1 is asked for. cateId must be
     * non-null here, since split is called on it directly.
     */
    private void setActionMenuButtonClick() {
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] split = cateId.split("_");
                if (null != split && split.length > 0) {
                    int i = 0;
                    if ("tbk".equals(split[i])) {
                        return;
                    }
                    cateId = "";
                    refreshLayout.setRefreshing(true);
                    // Rebuilds cateId from the split parts, replacing part 0 with the new prefix
                    // and re-joining the others with "_".
                    for (int j = 0; j < split.length; j++) {
                        if (j == 0) {
                            cateId = "tbk";
                        } else {
                            cateId += ("_" + split[j]);
                        }
                    }
                    setMenuIcon();
                    requestData(1);
                }
            }
        });
        jd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] split = cateId.split("_");
                if (null != split && split.length > 0) {
                    int i = 0;
                    if ("jdk".equals(split[i])) {
                        return;
                    }
                    cateId = "";
                    refreshLayout.setRefreshing(true);
                    for (int j = 0; j < split.length; j++) {
                        if (j == 0) {
                            cateId = "jdk";
                        } else {
                            cateId += ("_" + split[j]);
                        }
                    }
                    setMenuIcon();
                    requestData(1);
                }
            }
        });
        pdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] split = cateId.split("_");
                if (null != split && split.length > 0) {
                    int i = 0;
                    if ("pdd".equals(split[i])) {
                        return;
                    }
                    cateId = "";
                    refreshLayout.setRefreshing(true);
                    for (int j = 0; j < split.length; j++) {
                        if (j == 0) {
                            cateId = "pdd";
                        } else {
                            cateId += ("_" + split[j]);
                        }
                    }
                    setMenuIcon();
                    requestData(1);
                }
            }
        });
        tm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                String[] split = cateId.split("_");
                if (null != split && split.length > 0) {
                    int i = 0;
                    if ("tm".equals(split[i])) {
                        return;
                    }
                    cateId = "";
                    refreshLayout.setRefreshing(true);
                    for (int j = 0; j < split.length; j++) {
                        if (j == 0) {
                            cateId = "tm";
                        } else {
                            cateId += ("_" + split[j]);
                        }
                    }
                    setMenuIcon();
                    requestData(1);
                }
            }
        });
    }

    /**
     * Shows or hides the grid depending on whether items has entries, then hands items to the
     * adapter. The flag is true when toPosition - fromPosition is at least PAGE_COUNT; e.g. 0 to
     * 20 gives true, while 40 to 53 gives false.
     */
    private void updateRecyclerView(int fromPosition, int toPosition) {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        List<Item> pageItems = items;
        if ((toPosition - fromPosition) >= PAGE_COUNT) {
            adapter.updateList(pageItems, true);
        } else {
            adapter.updateList(pageItems, false);
        }
    }

    private void requestData(final int pageNo) {
        Map<String, String> map = new HashMap<>();
        if (null != cateId) {
            map.put("cateId", cateId);
        }
        // sortKey is left out when it is null, empty or "0".
        if (null != sortKey && !"".equals(sortKey) && !"0".equals(sortKey)) {
            map.put("sortKey", sortKey);
        }
        if (null != sortDirection && !"".equals(sortDirection) && !"0".equals(sortKey)) {
            map.put("sortDirection", sortDirection);
        }
        // pageNo and pageSize go with every request.
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(PAGE_COUNT));
        // The number is taken before the call, so an answer whose captured number no longer equals
        // lastRequest belongs to a request that has since been replaced.
        final int request = ++lastRequest;
        HttpUtils.post("/tbk/v2/items", map, new HttpCallBackListener<ItemPage>() {
            @Override
            public void onBack(HttpResult<ItemPage> result) {
                // An earlier request's answer (the same page asked for again at the bottom, or a
                // sort or platform since changed) would add stale or repeated items.
                if (request != lastRequest) return;
                // The spinner stops for the current answer whatever its code.
                refreshLayout.setRefreshing(false);
                // Only code 1 is handled; other codes leave items, the adapter and page as they
                // were.
                if (result.code == 1) {
                    ItemPage data = result.data;
                    // items now holds just this answer's list.
                    items = data.getList();
                    if (1 == pageNo) {
                        // The old tab list is cleared and then replaced by the one in the answer.
                        if (null != pageRanks) {
                            pageRanks.clear();
                        }
                        pageRanks = data.getOrder();
                        //绑定rank数据
                        bindRank(pageRanks);
                        // A first page without a list shows as an empty one.
                        if (items == null) items = new ArrayList<Item>();
                        // The adapter is reset before the new first page is passed in.
                        adapter.resetDatas();
                        updateRecyclerView(0, items.size());
                    } else {
                        // An empty or missing later page calls updatehasMore(false) and leaves the
                        // grid alone, but page still moves forward.
                        if (items == null || items.size() == 0) {
                            adapter.updatehasMore(false);
                        } else {
                            // The range starts at the adapter's real last position and spans this
                            // page's size, so a full page of 20 passes true.
                            updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition() + items.size());
                        }
                    }
                    page = pageNo;
                }
            }
        });
    }

    /**
     * Rebuilds the sort bar from scratch. The checked tab gets the bottom-line background and red
     * text. Tabs with a direction get an arrow: sort_up when checked with direction 2, sort_down
     * when checked with any other direction, and the plain sort icon when unchecked.
     */
    private void bindRank(List<PageRank> pageRanks) {
        if (null != pageRanks && pageRanks.size() > 0) {
            rankLinearLayout.setVisibility(View.VISIBLE);
            rankLinearLayout.removeAllViews();
            for (int i = 0; i < pageRanks.size(); i++) {
                final PageRank finalPageRank = pageRanks.get(i);
                // MATCH_PARENT with weight 1 gives every tab an equal share of the bar's width.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(40f));
                ll.weight = 1;
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);

                if (finalPageRank.isChecked()) {
                    linearLayout.setBackgroundResource(R.drawable.ll_bg_bottom_line);
                }

                linearLayout.setLayoutParams(ll);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtility.getInstance().dip2px(40f));
                TextView textView = new TextView(context);
                textView.setText(finalPageRank.getTitle());
                textView.setTextColor(finalPageRank.isChecked() ? ContextCompat.getColor(context, R.color.red) : ContextCompat.getColor(context, R.color.text_sub));
                textView.setLayoutParams(lp);
                textView.setGravity(Gravity.CENTER);
                linearLayout.addView(textView);
                if (finalPageRank.isHaveDirection()) {
                    LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(ScreenUtility.getInstance().dip2px(15f), ScreenUtility.getInstance().dip2px(15f));
                    ImageView imageView = new ImageView(context);
                    // The five-pixel left padding is in raw pixels, not dp.
                    imageView.setPadding(5, 0, 0, 0);
                    if (finalPageRank.isChecked()) {
                        imageView.setImageDrawable(drawable_red);
                        if ("2".equals(String.valueOf(finalPageRank.getDirection()))) {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_up));
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort_down));
                        }
                    }else{
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sort));
                    }
                    imageView.setLayoutParams(iconLp);
                    linearLayout.addView(imageView);
                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // On a tab with a direction, a checked tab toggles between "1" and "2" and
                        // an unchecked one starts at "1"; a tab without a direction sets "0". The
                        // look of the tabs changes only when the page-1 answer runs bindRank
                        // again, since this listener touches no views.
                        if (finalPageRank.isHaveDirection()) {
                            sortKey = finalPageRank.getKey();
                            if (finalPageRank.isChecked()) {
                                // A direction other than 1 or 2 leaves sortDirection at its
                                // previous value.
                                if("1".equals(String.valueOf(finalPageRank.getDirection()))){
                                    sortDirection = "2";
                                }else if("2".equals(String.valueOf(finalPageRank.getDirection()))){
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
            // With no tabs in the answer, the whole sort bar is hidden.
            rankLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a left gap of space pixels to every cell except adapter position 0, and sets no other
     * side.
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
