/*
 * Builds the product home screen: a header with an image banner, a scrolling LED text line and a
 * category grid, above a paged list of recommended items. Loading runs as a chain. onViewCreated
 * calls requestBanner, and its reply fills the header and attaches it to the list on success, then
 * in every case fetches page 1 of items and the order list. Pull-to-refresh reloads page 1,
 * loading more requests page + 1, and the page field tracks the last page that loaded. Taps open
 * item detail, a category screen, a banner web page, search or orders.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Cls;
import com.tormeria.activity.tbk.bean.EcallOrder;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.tbk.bean.TbkPageBean;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.GlobalData;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;
import com.tormeria.view.RefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbkShopFragment extends BaseFragment {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private TbkItemAdapter adapter;
    /**
     * Last page number that loaded successfully. It stays 0 until the first items reply succeeds
     * and is set only in that reply.
     */
    private int page;
    private View headView;
    private Banner banner;
    private MyTextView ledTextView;
    private GridView gridView;
    /**
     * Created in onCreateView so the grid adapter already exists when onViewCreated assigns it to
     * the grid.
     */
    SimpleGridViewAdapter simpleGridViewAdapter;
    /**
     * Unread-orders marker; code here only ever makes it visible.
     */
    private View icon_unread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // context is assigned before the grid adapter below is constructed with it.
        context = getActivity();
        simpleGridViewAdapter = new SimpleGridViewAdapter(context);
        return inflater.inflate(R.layout.activity_tbk, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tbkSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TbkShopFragment.this.context, SearchActivity.class));
            }
        });
        view.findViewById(R.id.tbkOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TbkShopFragment.this.context, OrderActivity.class));
            }
        });

        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipeRefresh);
        listView = (ListView) view.findViewById(R.id.listView);
        icon_unread =(View) view.findViewById(R.id.icon_unread);
        // Inflated now but added to the list only when the banner request succeeds. If it fails,
        // the header never appears and item positions need no offset.
        headView = LayoutInflater.from(context).inflate(R.layout.tbk_main_header, null);

        //Banner
        banner = (Banner) headView.findViewById(R.id.myViewPagerBanners);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(banner.getLayoutParams());
        // The banner is sized to full screen width and a quarter of screen height; for example, a
        // 1080 x 1920 screen gives 1080 x 480.
        layoutParams.width = GlobalData.getInstance().screenData.getScreenWidth();
        layoutParams.height = GlobalData.getInstance().screenData.getScreenHeight() / 4;
        banner.setLayoutParams(layoutParams);

        //LED灯
        ledTextView = (MyTextView) headView.findViewById(R.id.ledTextView);
        // First init, for the layout's initial text; requestBanner calls init again after
        // replacing the text.
        ledTextView.init(context.getWindowManager());

        //Gridview
        gridView=(GridView) headView.findViewById(R.id.gridView);
        gridView.setAdapter(simpleGridViewAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1, which replaces the adapter's list.
                requestData(1);
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                final Item last = (Item) listView.getAdapter().getItem(listView.getAdapter().getCount() - 1);
                // Requests the page after the last one loaded; for example, after pages 1 and 2
                // have loaded this asks for 3.
                requestData(page + 1);
            }
        });
        adapter = new TbkItemAdapter(context);
        listView.setAdapter(adapter);

        requestBanner();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view sits at position 0 once the banner has loaded, so items then
                // start at 1.
                final Item item = adapter.getItem(position - listView.getHeaderViewsCount());
                final Intent intent = new Intent(context, ItemActivity.class);
                intent.putExtra("NUM_IID", item.getNumIid());
                intent.putExtra("ID", item.getId());
                startActivity(intent);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Cls comes straight from the grid's adapter, and its cid and name become the
                // extras that TbkClsActivity reads.
                Cls cls=(Cls)parent.getItemAtPosition(position);
                Intent intent= new Intent(context,TbkClsActivity.class);
                intent.putExtra(TbkClsActivity.CID,cls.cid);
                intent.putExtra(TbkClsActivity.NAME,cls.name);
                startActivity(intent);
            }
        });
    }


    /**
     * Feeds the banner picture URLs in list order, so a click at position n opens the url of list
     * entry n.
     */
    private void bindBanners(final List<com.tormeria.data.bean.Banner> list) {
        List<String> images = new ArrayList<>();
        for (com.tormeria.data.bean.Banner banner : list) {
            images.add(banner.pic);
        }

        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object object, ImageView imageView) {
                // Each image object is one of the URL strings added above, loaded through the
                // universal image loader.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) object, imageView);
            }
        });
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片集合
        banner.setImages(images);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(TbkShopFragment.this.context, WebViewActivity.class);
                intent.putExtra("title", "商家推荐");
                intent.putExtra("url", list.get(position).url);
                startActivity(intent);
            }
        });
        banner.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the autoplay and LED scrolling that onStop halts.
        banner.startAutoPlay();
        ledTextView.startScroll();
        // The stored flag restores the unread marker on later visits even before requestOrder
        // answers.
        if (PrefersUtil.getSingle().getBooleanValue("tbk_order_red", false)) {
            icon_unread.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
        ledTextView.stopScroll();
    }


    /**
     * Grid adapter for the category cells. Each cell shows a Cls picture, loaded with the app's
     * default display options, and its name.
     */
    public class SimpleGridViewAdapter extends BaseAdapter<Cls> {

        public SimpleGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_module, null);
            }
            final ImageView imgView = (ImageView) ViewHolder.getViewID(convertView, R.id.imgView);
            final TextView textView = (TextView) ViewHolder.getViewID(convertView, R.id.textView);
            // Reads the inherited list directly by position.
            final Cls myModule = list.get(position);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(myModule.pic, imgView, EcallApp.defaultOptions);
            textView.setText(myModule.name);
            return convertView;
        }
    }

    /**
     * Posts with no parameters. Whatever the result code, the reply then starts the item and order
     * requests, so the list still loads when the header data does not.
     */
    private void requestBanner() {
        HttpUtils.post("/tbk/banner", null, new HttpCallBackListener<TbkPageBean>() {
            @Override
            public void onBack(HttpResult<TbkPageBean> result) {
                if (result.code == 1) {
                    final TbkPageBean pageBean = result.data;
                    ledTextView.setText(pageBean.led);
                    //每一次setText后，需要再次初始化，让TextView重新计算文字的长度
                    ledTextView.init(context.getWindowManager());
                    ledTextView.startScroll();
                    bindBanners(pageBean.banner);
                    simpleGridViewAdapter.setList(pageBean.cls);
                    listView.addHeaderView(headView);
                }
                // Runs after the header decision, so page 1 arrives in a list whose header count
                // is already settled for the item click offset.
                requestData(1);
                requestOrder();
            }
        });
    }

    /**
     * Fetches one page of 16 recommended items. Page 1 replaces the adapter's list and any later
     * page is appended. The matching refresh or load indicator is cleared on every reply,
     * successful or not.
     */
    private void requestData(final int pageNo) {
        final Map<String, String> map = new HashMap<>();
        map.put("pageSize", String.valueOf(16));
        map.put("pageNo", String.valueOf(pageNo));

        //为了让下拉刷新动画可以显示
        if (1 == pageNo) {
            // Only page 1 shows the refresh spinner; later pages use the load-more indicator that
            // the reply clears.
            refreshLayout.setRefreshing(true);
        }
        HttpUtils.post("/tbk/recommend/items", map, new HttpCallBackListener<Item>() {
            @Override
            public void onBack(HttpResult<Item> result) {
                //首先关闭下拉刷新对话框
                if (1 == pageNo) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setLoading(false);
                }
                if (result.code == 1) {
                    final List<Item> list = (List<Item>) result.data;
                    if(1 == pageNo){
                        adapter.setList(list);
                    }else{
                        adapter.addList(list);
                    }
                    // page advances only on success, so a failed load-more leaves it unchanged and
                    // the next attempt asks for the same page again.
                    page = pageNo;
                    // 返回满一页时才允许继续加载
                    refreshLayout.setLoadMore(list.size() == 16);
                }
            }
        });
    }


    private void requestOrder() {
        HttpUtils.post("/tbk/order", new HashMap<String, String>(), new HttpCallBackListener<EcallOrder>() {
            @Override
            public void onBack(HttpResult<EcallOrder> result) {
                if (result.code == 1) {
                    final List<EcallOrder> list = (List<EcallOrder>) result.data;
                    // Scans the returned orders for one whose status is the string "0".
                    for (EcallOrder order : list) {
                        //存在状态为0的订单时，显示未读图标
                        if("0".equals(order.getStatus())){
                            icon_unread.setVisibility(View.VISIBLE);
                            PrefersUtil.getSingle().setValue("tbk_order_red",true);
                            // Stops at the first such order, since one is enough to show the
                            // marker and store the flag that onResume reads.
                            return;
                        }
                    }
                }
            }
        });
    }
}
