/*
 * Shows search results for the query and platform passed to newInstance as a two-column grid, with
 * pull-to-refresh, paging on scroll, a row of sort options and a floating menu for switching
 * platform. Every load goes through requestData, which posts the query, platform, sort key, sort
 * direction, page number and type to the search endpoint. Its callback resets the adapter and
 * rebuilds the sort row from the returned order list for page 1, and for later pages hands the new
 * items to the adapter without resetting it. The sort row, the platform menu, setSearchType and
 * pull-to-refresh each change the shared fields platform, mType, sortKey and sortDirection and
 * then ask for page 1 again. The host activity must be a ShopSearchItemsActivity, because it is
 * cast to one in several places.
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

/**
 * 淘宝客搜索商品列表
 */

public class ShopSearchItemsFragment extends BaseFragment{
    private SwipeRefreshLayout refreshLayout;
    private RecycleViewAdapter adapter;
    private RecyclerView recyclerView;
    private String q;
    private GridLayoutManager mLayoutManager;
    /**
     * Updated on every scroll and compared with the adapter's item count to decide when the bottom
     * has been reached.
     */
    private int lastVisibleItem = 0;   //最后的视索引
    /**
     * Full-page size; it matches the pageSize of 20 sent in requestData and is used to guess
     * whether more pages exist.
     */
    private final int PAGE_COUNT = 20;
    private FloatingActionButton actionButton;
    /**
     * Search platform code: 1, 2, 3 and 4 pick the icons action_tb, action_jd, action_pdd and
     * action_tm; it is sent as the platform parameter.
     */
    private int platform = 1;
    private FloatingActionMenu menuBlue;
    private com.tormeria.activity.weight.FloatingActionButton tb,jd,pdd,tm;
    /**
     * Sent as the type parameter; the jd and pdd menu buttons force it back to 1.
     */
    private int mType = 1;

    /**
     * The values go into the arguments Bundle rather than fields, so Android hands them back when
     * it recreates the fragment; onCreateView reads them from there.
     */
    public static ShopSearchItemsFragment newInstance(String q, int platform) {
        ShopSearchItemsFragment fragment = new ShopSearchItemsFragment();
        Bundle args = new Bundle();
        args.putString("q", q);
        args.putInt("platform",platform);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public hook for the host: it stores the new type and reloads from page 1, showing the
     * spinner only if the view has been created already.
     */
    public void setSearchType(int mType){
        this.mType = mType;
        if(refreshLayout != null){
            refreshLayout.setRefreshing(true);
        }
        requestData(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        q = getArguments().getString("q");
        platform = getArguments().getInt("platform");
        // Unless the host activity's isXiaoZiPai flag is set, the type is reset to 1 each time the
        // view is created.
        if(!((ShopSearchItemsActivity) context).isXiaoZiPai ){
            mType = 1;
        }
        return inflater.inflate(R.layout.fragment_shop_page_type, null);
    }
    Drawable drawable_red;
    Drawable   drawable_gray;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawable_red = ContextCompat.getDrawable(context,R.drawable.tbk_sort_red_selector);
        drawable_red.setBounds(0, 0, drawable_red.getMinimumWidth(), drawable_red.getMinimumHeight());

        drawable_gray = ContextCompat.getDrawable(context,R.drawable.tbk_sort_gray_selector);
        drawable_gray.setBounds(0, 0, drawable_gray.getMinimumWidth(), drawable_gray.getMinimumHeight());

        actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                 if (recyclerView != null){
                     recyclerView.smoothScrollToPosition(0);
                 }
            }
        });
        rankLinearLayout = (LinearLayout) view.findViewById(R.id.rank_linearlayout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The adapter shares the items list; the flag tells it whether data already exists, which
        // is the case when the view is rebuilt for a fragment that has already loaded results.
        adapter = new RecycleViewAdapter(items,getActivity(),items.size() > 0 );
        mLayoutManager = new GridLayoutManager(getActivity(), 2);   //这里第二个参数定义item列数
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(ScreenUtility.getInstance().dip2px(2));
        recyclerView.addItemDecoration(itemDecoration);
        // Kept hidden until updateRecyclerView sees a non-empty result.
        recyclerView.setVisibility(View.GONE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The scroll-to-top button is shown whenever the first visible row is not position
                // 0, and its click scrolls back to 0.
                if(mLayoutManager.findFirstVisibleItemPosition()!=0){
                    actionButton.setVisibility(View.VISIBLE);
                }else{
                    actionButton.setVisibility(View.GONE);
                }
                //判断当前状态为停止状态时，并且当前条目为最后一个
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !adapter.isFadeTips()
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    requestData(page + 1);
                }
            }

        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                requestData(1);
            }
        });
        // The spinner is shown before the first request below; the request callback turns it off.
        refreshLayout.setRefreshing(true);

        menuBlue = (FloatingActionMenu) view.findViewById(R.id.menu_blue);
        menuBlue.setIconAnimated(false);
        // Starts closed; every menu button closes it again before acting.
        menuBlue.close(true);
        setMenuIcon();
        tb = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.tb);
        tm = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.tm);
        jd = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.jd);
        pdd = (com.tormeria.activity.weight.FloatingActionButton) view.findViewById(R.id.pdd);
        setActionMenuButtonClick();
        requestData(1);
    }

    /**
     * Platform codes other than 1 to 4 fall back to the action_tb icon.
     */
    private void setMenuIcon(){
        if(platform == 1){
            menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tb));
        }else if(platform == 2){
            menuBlue.setIcon(getResources().getDrawable(R.drawable.action_jd));
        }else if(platform == 3){
            menuBlue.setIcon(getResources().getDrawable(R.drawable.action_pdd));
        }else if(platform == 4){
            menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tm));
        }else{
            menuBlue.setIcon(getResources().getDrawable(R.drawable.action_tb));
        }
    }
    /**
     * Each button ignores a click on the platform already shown; otherwise it clears the sort,
     * updates the icon and reloads page 1. The jd and pdd buttons also reset mType to 1 and pass
     * true to the host's setSearchChooseGoneOrVisible, while tb and tm pass false and keep mType.
     */
    private void setActionMenuButtonClick(){
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                if(platform == 1){
                    return;
                }
                ((ShopSearchItemsActivity) getActivity()).setSearchChooseGoneOrVisible(false);
                platform = 1;
                refreshLayout.setRefreshing(true);
                sortKey = "";
                sortDirection = "";
                setMenuIcon();
                requestData(1);
            }
        });
        jd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                if(platform == 2){
                    return;
                }
                platform = 2;
                mType = 1;
                sortKey = "";
                sortDirection = "";
                ((ShopSearchItemsActivity) getActivity()).setSearchChooseGoneOrVisible(true);
                //切换购物平台 ，及时 清除排序状态，重新排序
                refreshLayout.setRefreshing(true);
                setMenuIcon();
                requestData(1);

            }
        });
        pdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                if(platform == 3){
                    return;
                }
                refreshLayout.setRefreshing(true);
                platform = 3;
                            /* 拼多多 不需要过滤模式 */

                mType = 1;
                sortKey = "";
                sortDirection = "";
                ((ShopSearchItemsActivity) getActivity()).setSearchChooseGoneOrVisible(true);
                setMenuIcon();
                requestData(1);

            }
        });
        tm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBlue.close(true);
                if(platform == 4){
                    return;
                }
                refreshLayout.setRefreshing(true);
                platform = 4;

                sortKey = "";
                sortDirection = "";
                ((ShopSearchItemsActivity) getActivity()).setSearchChooseGoneOrVisible(false);
                setMenuIcon();
                requestData(1);
            }
        });
    }

    private List<Item> items ;
    private int page;
    /** Number of the latest request; answers to earlier ones are dropped. */
    private int lastRequest;
    private LinearLayout rankLinearLayout;
    private List<PageRank> pageRanks;

    /**
     * The lists are created here rather than in onViewCreated, so they outlive a rebuilt view and
     * the adapter can be given the earlier results.
     */
    public ShopSearchItemsFragment() {
        items = new ArrayList<Item>();
        pageRanks = new ArrayList<>();
    }
    /**
     * Only the size of the range matters: 20 or more new items means a full page, so the adapter
     * is told more may follow. For example, fromIndex 40 and toIndex 60 passes true, while 40 to
     * 47 passes false.
     */
    private void updateRecyclerView(int fromIndex, int toIndex) {
        if(items.size() > 0 ){
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.GONE);
        }
        // The list passed is whatever requestData last stored in items, which is only the page
        // just received.
        List<Item> newDatas = items;
        if (toIndex - fromIndex >= PAGE_COUNT) {
            adapter.updateList(newDatas, true);
        } else {
            adapter.updateList(newDatas, false);
        }
    }
    String sortKey;
    String sortDirection;
    private void requestData(final int pageNo){
        //    /tbk/v2/search/items
        Map<String,String> map = new HashMap();
        // A missing query is sent as an empty q rather than left out.
        if(q != null){
            map.put("q",q);
        }else{
            map.put("q","");
        }
        map.put("platform",String.valueOf(platform));
        // Sort parameters are sent only when set; the platform buttons clear both to empty strings
        // so the server's default order applies.
        if(sortKey != null && !"".equals(sortKey) && !"0".equals(sortKey)){
            map.put("sortKey",sortKey);
        }
        if(sortDirection!=null  && !"".equals(sortDirection) && !"0".equals(sortKey)){
            map.put("sortDirection",sortDirection);
        }
        map.put("pageNo",String.valueOf(pageNo));
        map.put("pageSize",String.valueOf(20));
        map.put("type",String.valueOf(mType));

        // Every call takes a new number, including page 1 reloads, so a reload also cancels the
        // answer to a pending next-page request.
        final int request = ++lastRequest;
        HttpUtils.post("/tbk/v2/search/items", map, new HttpCallBackListener<ItemPage>() {
            @Override
            public void onBack(HttpResult<ItemPage> result) {
                // An earlier request's answer (the same page asked for again at the bottom, or a
                // sort or platform since changed) would add stale or repeated items.
                if (request != lastRequest) return;
                // The spinner is stopped only by the latest request; a failed answer (code other
                // than 1) stops it and changes nothing else.
                refreshLayout.setRefreshing(false);
                if (result.code == 1) {
                    ItemPage  ip = result.data;
                    items = ip.getList();
                    // Page 1 replaces everything: the sort row is rebuilt from the returned order
                    // list, then the adapter is reset before the new items go in.
                    if(1 == pageNo){   //第一页
                        if(pageRanks != null){
                            pageRanks.clear();
                        }
                        //排序列表
                        pageRanks = ip.getOrder();
                        bindRank(pageRanks);
                        // A first page without a list shows as an empty one.
                        if (items == null) items = new ArrayList<Item>();
                        adapter.resetDatas();
                        updateRecyclerView(0, items.size());
                    }else{ //其他页
                        // An empty or missing list on a later page tells the adapter there is
                        // nothing more to load.
                        if( items == null || items.size()==0){//加载更多 失败，或者没有更多
                            adapter.updatehasMore(false);
                        }else{
                            updateRecyclerView(adapter.getRealLastPosition(), adapter.getRealLastPosition()  + items.size());
                        }
                    }
                    // Set only on success, so after a failed load the next scroll to the bottom
                    // asks for the same page again.
                    page = pageNo;
                }
            }
        });
    }

    /**
     * Builds one weighted, equal-width cell per sort option, replacing any earlier cells; an empty
     * or null list hides the row. A checked option gets the bottom-line background and red text,
     * and options with a direction get an icon: sort_up for direction 2, sort_down otherwise, or
     * the plain sort icon when unchecked.
     */
    private void bindRank(final List<PageRank> list) {
        if(list!=null && list.size()>0){
            rankLinearLayout.setVisibility(View.VISIBLE);
            rankLinearLayout.removeAllViews();
            for (int i = 0;i < list.size();i++) {
                final PageRank finalPageRank = list.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(40));
                params.weight = 1;
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER);
                if(finalPageRank.isChecked()){
                    linearLayout.setBackgroundResource(R.drawable.ll_bg_bottom_line);
                }
                linearLayout.setLayoutParams(params );
                LinearLayout.LayoutParams tvParmas =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtility.getInstance().dip2px(40));
                TextView rankTitle = new TextView(context);
                rankTitle.setText(finalPageRank.getTitle());
                rankTitle.setTextColor(finalPageRank.isChecked() ? ContextCompat.getColor(context, R.color.red) : ContextCompat.getColor(context, R.color.text_sub));
                rankTitle.setLayoutParams(tvParmas );
                rankTitle.setGravity(Gravity.CENTER);
                linearLayout.addView(rankTitle);

                if(finalPageRank.isHaveDirection()){
                    LinearLayout.LayoutParams imageParmas = new LinearLayout.LayoutParams(ScreenUtility.getInstance().dip2px(15),ScreenUtility.getInstance().dip2px(15));
                    ImageView sortImage = new ImageView(context);
                    sortImage.setPadding(5,0,0,0);
                    if(finalPageRank.isChecked()){
                        sortImage.setImageDrawable(drawable_red);
                        if("2".equals(String.valueOf(finalPageRank.getDirection()))){
                            sortImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sort_up));
                        }else{
                            sortImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sort_down));
                        }
                    }else{
                        sortImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.sort));
                    }
                    sortImage.setLayoutParams(imageParmas );
                    linearLayout.addView(sortImage);
                }
                // Clicking the checked option with a direction flips it, 1 to 2 or 2 to 1;
                // clicking an unchecked one starts at 1; an option without a direction sends
                // direction 0. The PageRank itself is not changed here; the row is redrawn from
                // the order list returned with the new page 1.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(finalPageRank.isHaveDirection()){
                            sortKey = finalPageRank.getKey();
                            if(finalPageRank.isChecked() ){
                                if("1".equals(String.valueOf(finalPageRank.getDirection()))){
                                    sortDirection = "2";
                                }else if("2".equals(String.valueOf(finalPageRank.getDirection()))){
                                    sortDirection = "1";
                                }
                                refreshLayout.setRefreshing(true);
                                requestData(1);
                            }else{
                                sortDirection = "1";
                                refreshLayout.setRefreshing(true);
                                requestData(1);
                            }

                        }else{
                            sortKey = finalPageRank.getKey();
                            sortDirection = "0";
                            refreshLayout.setRefreshing(true);
                            requestData(1);
                        }

                    }
                });

                rankLinearLayout.addView(linearLayout);
            }
        }else{
            rankLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gives every item except adapter position 0 a left gap of the given size in pixels; the
     * fragment uses 2dp.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration{

        private  int space ;
        public SpaceItemDecoration(int space){
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(parent.getChildAdapterPosition(view) == 0){
                outRect.left = 0;
            }else{
                outRect.left = space;
            }
        }
    }
}
