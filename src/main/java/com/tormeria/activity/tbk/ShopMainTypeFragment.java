/*
 * Builds one shop channel screen from the Channel passed in the fragment arguments: a banner
 * carousel, an LED text line, and a column of module views appended to `content` in the order the
 * channel lists its modules, each built according to the module's display type. A "list_grid"
 * module loads paged items from the server into a two-column grid that pull-to-refresh pages
 * through. It also fetches a popup ad list, which a one-second Timer shows and hides by posting
 * messages to mHandler on the fragment's thread. Taps on banners, button grids and image tiles all
 * go through click(), which picks the target screen from the button's jump type, while taps on
 * goods open the item detail screen. onResume and onPause start and stop the carousel, the timer
 * and the auto-scrolling row, so these run only while the page is in front.
 */
package com.tormeria.activity.tbk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.bean.Btn;
import com.tormeria.activity.tbk.bean.Channel;
import com.tormeria.activity.tbk.bean.Item;
import com.tormeria.activity.tbk.bean.ItemPage;
import com.tormeria.activity.tbk.bean.ModuleInfo;
import com.tormeria.activity.tbk.bean.ShowHideAdsBean;
import com.tormeria.activity.view.HorizontalListView;
import com.tormeria.activity.view.MyGridView;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.activity.weight.AutoPollRecyclerView;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Fragment that lays out one channel's modules and drives the item paging and the timed popup ad.
 */
public class ShopMainTypeFragment extends BaseFragment {

    private Banner banner;
    private MyTextView ledTextView;
    private LinearLayout content;
    /**
     * Outer pull-to-refresh scroll view; its refresh listener and mode are set only when a
     * "list_grid" module exists, and requestData switches its mode between pull-down only and both
     * directions.
     */
    private PullToRefreshScrollView pageListScrollView;
    /**
     * Grid of the last "list_grid" module built; a later module of that type replaces this field
     * and the adapter below.
     */
    private MyGridView itemGridView;
    private Channel channel;
    /**
     * Last page number that loaded successfully; pull-up asks for pageNo + 1 and requestData
     * updates it only when the response succeeds, so a failed page is asked for again on the next
     * pull.
     */
    private int pageNo = 1;
    private FloatingActionButton action_button;
    private RelativeLayout show_hide_ads;
    private ImageView ic_show_hide_ads;
    private float mFirstY;
    private float mLastY;
    private boolean mShow;
    private ObjectAnimator mAnimator;
    private GridListAdapter gridListAdapter;
    HorizontalListView hListView;
    /**
     * Holds the row of the last "list_horizontal" module built, which is the only row onResume and
     * onPause start and stop.
     */
    AutoPollRecyclerView hRecyclerView;         //横向轮播效果
    /**
     * Popup ad candidates; requestShowHideAds replaces the whole list, and the handler picks one
     * entry at random each time it shows the popup.
     */
    List<ShowHideAdsBean> showHideAdsList = new ArrayList<>();
    /**
     * Seconds counted by the timer task since startTimer; stopTimer resets it to 0 so every start
     * begins a fresh show and hide cycle.
     */
    private int currentTime = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int mTouchSlop;
    /**
     * Message code that makes mHandler show the popup ad.
     */
    private final int showAds = 0;
    /**
     * Message code that makes mHandler hide the popup ad.
     */
    private final int hideAds = 1;

    /**
     * Receives the timer's messages on the thread that created the fragment, so the popup views
     * are changed off the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case showAds:
                    // One random number is drawn per show and reused by the click listener, so the
                    // tap opens the same ad that was drawn, as long as the list has not been
                    // replaced in between. For example, 9523 with 10 ads selects index 3.
                    final int randomIndex = new Random().nextInt(10000);
                    // With no ads loaded the show message does nothing, and the popup stays
                    // hidden.
                    if (showHideAdsList != null && showHideAdsList.size() != 0) {
                        ImageLoader.getInstance().displayImage(showHideAdsList.get(randomIndex % showHideAdsList.size()).getPicUrl(), ic_show_hide_ads);
                        show_hide_ads.setVisibility(View.VISIBLE);
                        show_hide_ads.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is hidden before the detail screen opens, so it is not
                                // left showing when the user comes back.
                                show_hide_ads.setVisibility(View.GONE);
                                Intent intent = new Intent(context, ItemNewActivity.class);
                                intent.putExtra("NUM_IID", showHideAdsList.get(randomIndex % showHideAdsList.size()).getNumIid());
                                intent.putExtra("ID", showHideAdsList.get(randomIndex % showHideAdsList.size()).getId());
                                startActivity(intent);
                            }
                        });

                    }
                    break;
                case hideAds:
                    show_hide_ads.setVisibility(View.GONE);
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the host activity in the inherited context field, which the module builders,
        // adapters and intents below use.
        context = getActivity();
        return inflater.inflate(R.layout.shop_fragment, null);

    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires a Channel serialized under "mainPage" in the arguments; everything below reads
        // from it.
        channel = (Channel) getArguments().getSerializable("mainPage");
        banner = (Banner) view.findViewById(R.id.ad_view);
        ledTextView = (MyTextView) view.findViewById(R.id.ledTextView);
        content = (LinearLayout) view.findViewById(R.id.content);
        pageListScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pageListScrollView);
        action_button = (FloatingActionButton) view.findViewById(R.id.action_button);
        show_hide_ads = (RelativeLayout) view.findViewById(R.id.show_hide_ads);
        ic_show_hide_ads = (ImageView) view.findViewById(R.id.ic_show_hide_ads);
        // Wires the scroll-to-top button before the modules are added.
        setScrollListener();
        ledTextView.setText(channel.getLed());
        ledTextView.init(getActivity().getWindowManager());
        bindBanners();
        // Each module adds its optional title and then its view to `content`, so the on-screen
        // order follows channel.modules. Display types not matched by any branch add nothing.
        for (int i = 0; i < channel.modules.size(); i++) {
            final ModuleInfo module = channel.modules.get(i);
            if ("grid".equals(module.getDisplayType())) {
                addTitleForType(module);
                final MyGridView gridView = new MyGridView(context);
                // Five columns, one cell per button of the module, filled by
                // SimpleGridViewAdapter.
                gridView.setNumColumns(5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                gridView.setLayoutParams(params);
                final SimpleGridViewAdapter simpleGridViewAdapter = new SimpleGridViewAdapter(getActivity(), module.getBtns());
                gridView.setAdapter(simpleGridViewAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Grid taps share the jump handling of banners and image tiles.
                        click(simpleGridViewAdapter.getItem(position));
                    }
                });
                content.addView(gridView);
            } else if ("list_horizontal".equals(module.getDisplayType())) {
                // The row is built only for a non-empty item list, because its adapter takes
                // positions modulo the list size and would divide by zero on an empty list.
                if (module.items != null && !module.items.isEmpty()) {
                    addTitleForType(module);
                    hRecyclerView = new AutoPollRecyclerView(context);
                    // Horizontal layout manager so the items scroll sideways.
                    hRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    HorizontalRecycleViewAdapter adapter = new HorizontalRecycleViewAdapter(context, module.items);
                    hRecyclerView.setAdapter(adapter);
                    // Starts auto scrolling at once; onPause and onResume later stop and restart
                    // it through hRecyclerView.
                    hRecyclerView.start();
                    content.addView(hRecyclerView);
                }
            } else if ("s1".equals(module.getDisplayType())) {
                // Single full-width image tile 100dp high, taken from the module's first button.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100));
                linearLayoutParams.weight = 1;
                ImageView item = new ImageView(context);
                item.setBackgroundResource(R.drawable.shape_image);
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping the tile goes through click() with the first button.
                setImageViewPage1Onclick(item, module.getBtns().get(0));
                item.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), item);
                linearLayout.addView(item);
                content.addView(linearLayout);
            } else if ("s2".equals(module.getDisplayType())) {
                // Two image tiles side by side in a 90dp row; the module needs at least two
                // buttons, or get(1) throws.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(90)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Both tiles share these params with weight 1, so the row is split evenly between
                // them.
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(90));
                linearLayoutParams.weight = 1;
                ImageView item = new ImageView(context);
                item.setScaleType(ImageView.ScaleType.FIT_XY);
                item.setLayoutParams(linearLayoutParams);
                item.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), item);
                setImageViewPage1Onclick(item, module.getBtns().get(0));
                linearLayout.addView(item);
                ImageView item1 = new ImageView(context);
                item1.setScaleType(ImageView.ScaleType.FIT_XY);
                item1.setLayoutParams(linearLayoutParams);
                item1.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), item1);
                setImageViewPage1Onclick(item1, module.getBtns().get(1));
                linearLayout.addView(item1);
                content.addView(linearLayout);
            } else if ("s3".equals(module.getDisplayType())) {
                // Three tiles in a 100dp row that share one set of params with weight 1; the
                // module needs at least three buttons.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100));
                linearLayoutParams.weight = 1;
                ImageView item = new ImageView(context);
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.setLayoutParams(linearLayoutParams);
                item.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), item);
                setImageViewPage1Onclick(item, module.getBtns().get(0));
                linearLayout.addView(item);
                ImageView item1 = new ImageView(context);
                item1.setLayoutParams(linearLayoutParams);
                item1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item1.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), item1);
                setImageViewPage1Onclick(item1, module.getBtns().get(1));
                linearLayout.addView(item1);
                ImageView item2 = new ImageView(context);
                item2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item2.setLayoutParams(linearLayoutParams);
                item2.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(2).getPic(), item2);
                setImageViewPage1Onclick(item2, module.getBtns().get(2));
                linearLayout.addView(item2);
                content.addView(linearLayout);
            } else if ("s12".equals(module.getDisplayType())) {
                // Two tiles whose weights are 1 and 2, so they get unequal widths; the module
                // needs at least two buttons.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100));
                linearLayoutParams.weight = 1;
                ImageView item = new ImageView(context);
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.setBackgroundResource(R.drawable.shape_image);
                item.setLayoutParams(linearLayoutParams);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), item);
                setImageViewPage1Onclick(item, module.getBtns().get(0));
                linearLayout.addView(item);
                LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100));
                linearLayoutParams1.weight = 2;
                ImageView item1 = new ImageView(context);
                item1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item1.setLayoutParams(linearLayoutParams1);
                item1.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), item1);
                setImageViewPage1Onclick(item1, module.getBtns().get(1));
                linearLayout.addView(item1);
                content.addView(linearLayout);
            } else if ("s21".equals(module.getDisplayType())) {
                // Same as "s12" with the weights swapped to 2 and 1, which flips which tile gets
                // the larger share.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100));
                linearLayoutParams.weight = 2;
                ImageView item = new ImageView(context);
                item.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.setBackgroundResource(R.drawable.shape_image);
                item.setLayoutParams(linearLayoutParams);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), item);
                setImageViewPage1Onclick(item, module.getBtns().get(0));
                linearLayout.addView(item);
                LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtility.getInstance().dip2px(100));
                linearLayoutParams1.weight = 1;
                ImageView item1 = new ImageView(context);
                item1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item1.setBackgroundResource(R.drawable.shape_image);
                item1.setLayoutParams(linearLayoutParams1);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), item1);
                setImageViewPage1Onclick(item1, module.getBtns().get(1));
                linearLayout.addView(item1);
                content.addView(linearLayout);
            } else if ("list_grid".equals(module.getDisplayType())) {
                // Two-column goods grid fed by the server; the adapter starts with no list and is
                // filled by requestData.
                addTitleForType(module);
                itemGridView = new MyGridView(context);
                itemGridView.setNumColumns(2);
                itemGridView.setVerticalSpacing(4);
                itemGridView.setHorizontalSpacing(4);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
                params.setMargins(0, 0, 0, ScreenUtility.getInstance().dip2px(12));
                itemGridView.setLayoutParams(params);
                gridListAdapter = new GridListAdapter(context, null);
                itemGridView.setAdapter(gridListAdapter);
                // Not focusable, so the grid does not take focus inside the scroll view.
                itemGridView.setFocusable(false);
                itemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Item item = gridListAdapter.getItem(position);
                        Intent intent = new Intent(context, ItemNewActivity.class);
                        // Both ids go as strings; an item without id gets none.
                        intent.putExtra("NUM_IID", "" + item.getNumIid());
                        if (item.getId() != null) intent.putExtra("ID", "" + item.getId());
                        startActivity(intent);
                    }
                });
                // Pull down reloads page 1 and replaces the grid's contents; pull up asks for the
                // page after the last loaded one and appends it. Both use this module's id as the
                // category.
                pageListScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        requestData(module.getId(), 1);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        requestData(module.getId(), pageNo + 1);
                    }
                });
                content.addView(itemGridView);
                // Loads the first page at once (pageNo starts at 1), then starts fetching the
                // popup ads. The ads are fetched only when a "list_grid" module exists.
                requestData(module.getId(), pageNo);
                requestShowHideAds();
            }
        }
    }

    private void setScrollListener() {
        // Shows the back-to-top button only once a move gesture has scrolled more than 5000 pixels
        // down, and hides it otherwise.
        pageListScrollView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pageListScrollView.getRefreshableView().getScrollY() > 5000) {
                            action_button.setVisibility(View.VISIBLE);
                        } else {
                            action_button.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returns false so the scroll view still receives the touch and scrolls normally.
                return false;
            }
        });

        action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the inner scroll view back to the top and hides the button until the
                // next move past the threshold.
                if (pageListScrollView != null) {
                    // 非向下的方向都会滚动到顶部
                    pageListScrollView.getRefreshableView().fullScroll(0);
                    action_button.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Slides the parent's toolbar: flag 0 moves it up by its full height, any other value moves it
     * back to 0. Both start from the toolbar's current offset, so reversing midway does not jump.
     * Requires the parent fragment to be a ShopFragment.
     */
    private void toolbarAnim(int flag) {
        // Cancels a running slide first so two animators never drive the same property.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        if (flag == 0) {
            mAnimator = ObjectAnimator.ofFloat(((ShopFragment) getParentFragment()).mToolbar, "translationY", ((ShopFragment) getParentFragment()).mToolbar.getTranslationY(), -((ShopFragment) getParentFragment()).mToolbar.getHeight());
        } else {
            mAnimator = ObjectAnimator.ofFloat(((ShopFragment) getParentFragment()).mToolbar, "translationY", ((ShopFragment) getParentFragment()).mToolbar.getTranslationY(), 0);
        }
        mAnimator.start();
    }

    /**
     * Adds a centred red title above a module, with 6dp above and below. A null or empty title
     * adds nothing.
     */
    private void addTitleForType(ModuleInfo module) {
        if (module.getTitle() != null && !"".equals(module.getTitle())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            TextView textView = new TextView(getActivity());
            textView.setText(module.getTitle());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.red));
            params.setMargins(0, ScreenUtility.getInstance().dip2px(6), 0, ScreenUtility.getInstance().dip2px(6));
            textView.setLayoutParams(params);
            content.addView(textView);
        }
    }

    /**
     * Sends taps on an image tile to click() with that tile's button.
     */
    private void setImageViewPage1Onclick(final ImageView imageView, final Btn btn) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(btn);
            }
        });
    }

    /**
     * Builds the image list in the same order as channel.getBanners(), so the position the banner
     * reports on a tap indexes the same banner.
     */
    private void bindBanners() {
        List<String> imageList = new ArrayList<String>();
        List<String> titleList = new ArrayList<String>();
        List<Btn> bannerList = channel.getBanners();
        for (Btn banner : bannerList) {
            imageList.add(banner.getPic());
            titleList.add(banner.getName());
        }
        //设置图片加载器
        banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                ImageLoader.getInstance().displayImage((String) path, imageView);
            }
        });
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片集合
        banner.setImages(imageList);
        //设置小圆点位置
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //设置点击banner事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Looks the banner up again at tap time and ignores taps once the channel or its
                // banner list is missing.
                if (channel == null) return;
                if (channel.getBanners() == null) return;
                click(channel.getBanners().get(position));
            }
        });
        // start() is called last, after the images, style and listener are set.
        banner.start();
    }


    /**
     * Opens a screen chosen by the button's jump type: "url" opens the web view with the button's
     * name as title, "page" and "page1" both open the category page, "main" opens another channel,
     * and "sec" opens ShopSecActivity. A null button, a null jump type or any other value does
     * nothing.
     */
    private void click(Btn btn) {
        if (btn == null) return;
        if (btn.getToJump() == null) return;
        switch (btn.getToJump()) {
            case "url":
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", btn.getName());
                intent.putExtra("url", btn.getUrl());
                startActivity(intent);
                break;
            case "page":
                Intent intent1 = new Intent(getActivity(), ShopPageTypeActivity.class);
                intent1.putExtra("CATEID", btn.getId());
                intent1.putExtra("NAME", btn.getName());
                startActivity(intent1);
                break;
            case "page1":
                Intent intent2 = new Intent(getActivity(), ShopPageTypeActivity.class);
                intent2.putExtra("CATEID", btn.getId());
                intent2.putExtra("NAME", btn.getName());
                startActivity(intent2);
                break;
            case "main":
                Intent intent3 = new Intent(getActivity(), ShopMainTypeActivity.class);
                intent3.putExtra("NAME", btn.getName());
                // A "main" jump without an id shows a toast and opens nothing.
                if (btn.getId() == null) {
                    ToastUtil.show("Id为空");
                    return;
                }
                intent3.putExtra("CATEID", btn.getId());
                startActivity(intent3);
                break;
            case "sec":
                startActivity(new Intent(context, ShopSecActivity.class));
                break;
        }
    }

    /**
     * Restarts everything onPause or onStop halted. The popup timer restarts only when ads are
     * already loaded; otherwise requestShowHideAds starts it once they arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
        if (ledTextView != null) {
            ledTextView.startScroll();
        }
        if (showHideAdsList != null && showHideAdsList.size() > 0) {
            startTimer();
        }
        if (hRecyclerView != null) {
            hRecyclerView.start();
        }
    }

    /**
     * Hides the popup and stops the timer, which also resets the counter, so a return to the page
     * starts the five-second wait again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }
        show_hide_ads.setVisibility(View.GONE);
        stopTimer();
        if (hRecyclerView != null) {
            hRecyclerView.stop();
        }
    }

    /**
     * Stops the banner again and halts the LED scroll, which onResume restarts.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoPlay();
        }
        if (ledTextView != null) {
            ledTextView.stopScroll();
        }

    }


    /**
     * Requests one page of 20 items for a category. Page 1 replaces the grid's list and any later
     * page is appended.
     */
    private void requestData(String cateId, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", String.valueOf(20));
        params.put("pageNo", String.valueOf(page));
        params.put("cateId", cateId);
        HttpUtils.post("/tbk/v2/items", params, new HttpCallBackListener<ItemPage>() {
            @Override
            public void onBack(HttpResult<ItemPage> back) {
                // Ends the refresh indicator before checking the result, so it stops on errors as
                // well.
                pageListScrollView.onRefreshComplete();
                if (back.code == 1 && back.data != null) {
                    List<Item> list = back.data.getList();
                    pageNo = page;
                    if (page == 1) {
                        gridListAdapter.setList(list);
                    } else {
                        gridListAdapter.addList(list);
                    }
                    // A full page of 20 means more may follow, so pull-up stays enabled; a shorter
                    // or null list leaves only pull-down. For example, with 45 items pages 1 and 2
                    // return 20 each and page 3 returns 5, which turns pull-up off.
                    if (list != null && list.size() == 20) {
                        pageListScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pageListScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                } else {
                    // On a failed response the server's message is shown and the grid and pageNo
                    // stay as they were.
                    ToastUtil.show(back.msg);
                }
            }
        });
    }


    private void requestShowHideAds() {
        // Fetches the popup ad list with no parameters; the response data is cast to a list of
        // ads.
        HttpUtils.post("/tbk/v2/getOrderListTop10", null, new HttpCallBackListener<ShowHideAdsBean>() {
            @Override
            public void onBack(HttpResult<ShowHideAdsBean> result) {
                if (result.code == 1 && result.data != null) {
                    showHideAdsList = (List) result.data;

                    if (showHideAdsList != null && showHideAdsList.size() > 0 && isResumed()) {
                        // The timer starts only once ads exist and the page is resumed. onResume
                        // starts it under the same condition.
                        startTimer();
                    }

                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Ticks once a second from time 0. Calling stopTimer first means a second call never leaves
     * two timers running, and it resets the counter.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's thread, so it only counts and posts messages, and the views
                // are changed in mHandler.
                currentTime += 1;

                // Shows an ad at ticks 5, 12, 19, … and hides it at ticks 7, 14, 21, …, so each
                // popup stays up for two ticks of every seven. Ticks 1 to 4 give negative
                // remainders and trigger nothing.
                if ((currentTime - 5) % 7 == 0) {
                    mHandler.sendEmptyMessage(showAds);
                }
                if (currentTime % 7 == 0) {
                    mHandler.sendEmptyMessage(hideAds);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels the timer and its task and clears both references, so startTimer can always make a
     * new one. It does nothing when no timer exists.
     */
    private void stopTimer() {
        currentTime = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    /**
     * Fills the five-column button grid: each cell shows the button's picture (loaded with
     * noImgOption) and its name, and reuses a recycled view when one is given.
     */
    private class SimpleGridViewAdapter extends BaseAdapter<Btn> {

        public SimpleGridViewAdapter(Context context, List<Btn> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_new_module, null);
            }
            ImageView pic = ViewHolder.getViewID(convertView, R.id.imgView);
            TextView name = ViewHolder.getViewID(convertView, R.id.textView);
            Btn module = list.get(position);
            ImageLoader.getInstance().displayImage(module.getPic(), pic, EcallApp.noImgOption);
            name.setText(module.getName());
            return convertView;
        }
    }

    /**
     * Adapter for the paged goods grid. Each row's views are found once and kept in a ViewHolder
     * stored as the view's tag.
     */
    public class GridListAdapter extends BaseAdapter<Item> {
        private LayoutInflater mInflater;

        public GridListAdapter(Context context, List<Item> list) {
            super(context, list);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_new_goods, null);
                holder.itemPic = (ImageView) convertView.findViewById(R.id.itemPic);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.couponPrice = (TextView) convertView.findViewById(R.id.couponPrice);
                holder.volume = (TextView) convertView.findViewById(R.id.volume);
                holder.quan = (TextView) convertView.findViewById(R.id.quan);
                holder.get_quan = (TextView) convertView.findViewById(R.id.get_quan);
                holder.ecall_classify = (ImageView) convertView.findViewById(R.id.ecall_classify);
                holder.after_quan = (LinearLayout) convertView.findViewById(R.id.after_quan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The list price is drawn struck through; the flag is set on every bind because the
            // views are recycled.
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            Item item = getItem(position);
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.itemPic, EcallApp.roundedOption);
            holder.price.setText(item.getPrice());
            holder.couponPrice.setText(item.getCouponPrice());
            // Picks the platform badge: "1" shows one badge for shop type "B" and the default
            // badge for any other or null shop type. "2" and "3" each have their own badge, and
            // any other non-empty value hides it.
            if (item.getPlatform() != null && !"".equals(item.getPlatform())) {
                holder.ecall_classify.setVisibility(View.VISIBLE);
                if ("1".equals(item.getPlatform())) {
                    if (item.getShopType() != null) {
                        if ("B".equals(item.getShopType())) {
                            holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tmall));
                        } else {
                            holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                        }
                    } else {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                    }
                } else if ("2".equals(item.getPlatform())) {
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.jd));
                } else if ("3".equals(item.getPlatform())) {
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pinduoduo));
                } else {
                    holder.ecall_classify.setVisibility(View.GONE);
                }
            } else {
                // An empty or null platform falls back to the shop-type badge. Shop type "B" gets
                // one badge, any other shop type the default, and a null shop type none.
                holder.ecall_classify.setVisibility(View.GONE);
                if (item.getShopType() != null) {
                    holder.ecall_classify.setVisibility(View.VISIBLE);
                    if ("B".equals(item.getShopType())) {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tmall));
                    } else {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                    }
                } else {
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                }
            }

            // The same amount fills two labels with different wording.
            holder.quan.setText("返现" + item.getQuan() + "元");
            holder.get_quan.setText("可抵扣" + item.getQuan() + "元");
            // The sales count is shown only when it is non-empty and not "0", and a recycled row
            // hides it otherwise.
            if (!TextUtils.isEmpty(item.getVolume()) && !"0".equals(item.getVolume())) {
                holder.volume.setVisibility(View.VISIBLE);
                holder.volume.setText(item.getVolume() + "人付款");
            } else {
                holder.volume.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled row cannot keep a hidden state.
            holder.after_quan.setVisibility(View.VISIBLE);
            return convertView;
        }

        private class ViewHolder {
            private ImageView itemPic;
            private TextView title;
            private TextView price;
            private TextView couponPrice;
            private ImageView ecall_classify;
            private TextView get_quan;
            private TextView quan;
            private TextView volume;
            private LinearLayout after_quan;
        }
    }

    /**
     * Adapter that fills a horizontal list row with the item's title, picture (loaded with
     * shopOption) and amount, using the same tag-held ViewHolder reuse as GridListAdapter.
     */
    public class HorizontalListViewAdapter extends BaseAdapter<Item> {
        private LayoutInflater mInflater;

        public HorizontalListViewAdapter(Context context, List<Item> list) {
            super(context, list);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
                holder.itemPic = (ImageView) convertView.findViewById(R.id.itemPic);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.quan = (TextView) convertView.findViewById(R.id.quan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Item item = getItem(position);
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.itemPic, EcallApp.shopOption);
            holder.quan.setText(item.getQuan());
            return convertView;
        }

        private class ViewHolder {
            private ImageView itemPic;
            private TextView title;
            private TextView couponPrice;
            private TextView quan;
        }
    }

    /**
     * RecyclerView adapter for the auto-scrolling row. It reports a huge count and maps every
     * position back into the data, so the row appears to scroll without end.
     */
    public class HorizontalRecycleViewAdapter extends RecyclerView.Adapter<HorizontalRecycleViewAdapter.RecycleViewViewHolder> {
        private LayoutInflater mInflater;
        private final Context mContext;
        private final List<Item> mData;

        public HorizontalRecycleViewAdapter(Context context, List<Item> list) {
            mContext = context;
            mData = list;
        }

        @Override
        public RecycleViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but does not attach, so the RecyclerView gets proper layout
            // params and adds the view itself.
            final View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
            return new RecycleViewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecycleViewViewHolder holder, final int position) {
            // Wraps the position into the list; with 4 items, position 9 shows item 1. The list
            // must be non-empty, which the "list_horizontal" branch checks before creating this
            // adapter.
            final Item item = mData.get(position % mData.size());
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.itemPic, EcallApp.shopOption);
            holder.quan.setText(item.getQuan());
            // The click listener closes over this binding's item, so each rebind of a recycled
            // holder replaces it.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item detail screen with the ids sent as strings, the same extras
                    // the goods grid sends.
                    Intent intent = new Intent(context, ItemNewActivity.class);
                    intent.putExtra("NUM_IID", "" + item.getNumIid());
                    if (item.getId() != null) intent.putExtra("ID", "" + item.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;   //无限循环滚动，位置按数据长度取模
        }

        /**
         * Holds the row's views, looked up once when the holder is created.
         */
        public class RecycleViewViewHolder extends RecyclerView.ViewHolder {
            private ImageView itemPic;
            private TextView title;
            private TextView couponPrice;
            private TextView quan;
            private LinearLayout ll_item;

            public RecycleViewViewHolder(View itemView) {
                super(itemView);
                itemPic = (ImageView) itemView.findViewById(R.id.itemPic);
                title = (TextView) itemView.findViewById(R.id.title);
                quan = (TextView) itemView.findViewById(R.id.quan);
                ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);


            }
        }
    }
}
