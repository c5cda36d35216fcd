/*
 * Builds a shop home page from a Channel passed in the fragment arguments: a header made of a
 * spacer, a banner with scrolling text and one block per module chosen by its display type,
 * sitting above a two-column pull-to-refresh grid that the first "list_grid" module fills 20 items
 * per page. Finger drags on the grid slide the parent ShopFragment's toolbar in or out, and a
 * floating button returns the grid to its top. A second request loads entries for a small popup; a
 * Timer counting seconds posts show and hide messages to a Handler, which changes the popup's
 * visibility. Taps on grid buttons, images and banners all go through click, which picks a screen
 * by the button's jump type. Lifecycle callbacks start and stop the banner, the text scroll, the
 * horizontal auto-scroll and the popup timer.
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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.tormeria.activity.view.MyGridView;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.activity.weight.AutoPollRecyclerView;
import com.tormeria.activity.weight.HeaderGridView;
import com.tormeria.activity.weight.PullToRefreshGridView;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.Log;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * Shared state: headContent collects every header view before it joins the grid, mShow and
 * direction track the toolbar slide, pageNo holds the last page loaded, and the timer fields drive
 * the popup cycle.
 */
public class MainPageFragment extends BaseFragment {
    AutoPollRecyclerView hRecyclerView;
    private ObjectAnimator animtor;
    /**
     * Last detected drag direction: -1 until a move passes the touch slop, then 0 for a downward
     * finger drag and 1 for an upward one; it keeps its value from one gesture to the next.
     */
    private int direction = -1;
    private float firstY;
    private float currentY;
    /**
     * Minimum finger travel in pixels before a move counts as a direction, read from
     * ViewConfiguration in setScrollListener.
     */
    private float scaledTouchSlop;
    /**
     * True while the toolbar is shown; checked before animating so that each change of direction
     * starts only one animation.
     */
    private boolean mShow = true;
    /**
     * Stays null unless a "list_grid" module exists; requestData writes each loaded page into it.
     */
    private GridListAdapter gridListAdapter;
    private PullToRefreshGridView mPullToRefreshGridView;
    private HeaderGridView headerGridView;
    private LinearLayout headContent;
    private Banner banner;
    private MyTextView ledTextView;
    private FloatingActionButton action_button;
    private Channel channel;
    /**
     * Last page loaded successfully; pull-up asks for pageNo + 1, and requestData updates it only
     * on a successful response.
     */
    private int pageNo = 1;
    /**
     * A 56dp blank view at the top of the header, hidden while a pull-down refresh runs and shown
     * again when any response arrives.
     */
    View spaceView;

    private RelativeLayout show_hide_ads;
    private ImageView ic_show_hide_ads;
    /**
     * Entries for the popup, replaced by requestShowHideAds; the timer is started only while this
     * list is non-empty.
     */
    List<ShowHideAdsBean> showHideAdsList = new ArrayList<>();
    /**
     * Seconds counted by the timer task since the last startTimer; stopTimer resets it to 0.
     */
    private int currentTime = 0;
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Message codes for mHandler: showAds displays a randomly picked popup entry, and hideAds
     * hides the popup.
     */
    private final int showAds = 0;
    private final int hideAds = 1;

    /**
     * Receives the timer's messages so that view changes are made on the handler's thread rather
     * than on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case showAds: {
                    // A random number taken modulo the list size picks the entry, e.g. 7321 with 4
                    // entries shows entry 1; the click listener below reuses the same i.
                    int i = new Random().nextInt(10000);
                    // Returns with the popup untouched if the list was never filled or came back
                    // empty.
                    if (showHideAdsList == null) return;
                    if (showHideAdsList.size() == 0) return;
                    ImageLoader.getInstance().displayImage(showHideAdsList.get(i % showHideAdsList.size()).getPicUrl(), ic_show_hide_ads);
                    show_hide_ads.setVisibility(View.VISIBLE);

                    // Each show sets a new listener in place of the last one, so a tap hides the
                    // popup and opens the entry chosen by this i.
                    show_hide_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            show_hide_ads.setVisibility(View.GONE);
                            Intent intent = new Intent(context, ItemNewActivity.class);
                            intent.putExtra("NUM_IID", showHideAdsList.get(i % showHideAdsList.size()).getNumIid());
                            intent.putExtra("ID", showHideAdsList.get(i % showHideAdsList.size()).getId());
                            startActivity(intent);
                        }
                    });
                }
                break;
                // Hides the popup whether or not it was shown.
                case hideAds: {
                    show_hide_ads.setVisibility(View.GONE);
                }
                break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept in context, which the header builders and the adapters use
        // later.
        context = getActivity();
        return inflater.inflate(R.layout.main_page_fragment, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Channel must be passed as a Serializable under "mainPage"; its modules and banners
        // drive everything below.
        channel = (Channel) getArguments().getSerializable("mainPage");

        mPullToRefreshGridView = view.findViewById(R.id.mPullToRefreshGridView);
        headerGridView = mPullToRefreshGridView.getRefreshableView();
        // Header container: the views from bindSpace, bindBanners and bindHeader are stacked in it
        // vertically before it becomes the grid's header view.
        headContent = new LinearLayout(context);
        headContent.setGravity(Gravity.CENTER);
        headContent.setBackgroundResource(R.color.white_pressed);
        headContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headContent.setOrientation(LinearLayout.VERTICAL);

        action_button = view.findViewById(R.id.action_button);

        show_hide_ads = view.findViewById(R.id.show_hide_ads);
        ic_show_hide_ads = view.findViewById(R.id.ic_show_hide_ads);
        // Uses headerGridView, mPullToRefreshGridView and action_button, so it has to run after
        // they are looked up.
        setScrollListener();

        // This call order sets the header's top-to-bottom order: spacer, then banner, then module
        // blocks in channel order.
        bindSpace();
        bindBanners();
        bindHeader();

        // Added once it is filled. A "list_grid" title added later by addTitleForType still lands
        // in it, below all other blocks.
        headerGridView.addHeaderView(headContent);

        // Only the first "list_grid" module sets up the item grid, because the loop breaks after
        // it; with none, the grid gets no adapter and no refresh listener, and no item request is
        // sent.
        for (int i = 0; i < channel.modules.size(); i++) {
            final ModuleInfo module = channel.modules.get(i);
            if ("list_grid".equals(module.getDisplayType())) {
                addTitleForType(module);

                headerGridView.setNumColumns(2);
                headerGridView.setVerticalSpacing(4);
                headerGridView.setHorizontalSpacing(4);
                // Starts with no items; requestData fills it through setList or addList.
                gridListAdapter = new GridListAdapter(context, null);
                headerGridView.setAdapter(gridListAdapter);
                headerGridView.setFocusable(false);

                headerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                        // The adapter index is taken as pos - 2, an offset tied to the two-column
                        // setting above; e.g. a tap at pos 5 opens adapter item 3.
                        Item item = gridListAdapter.getItem(pos - 2);
                        Intent intent = new Intent(context, ItemNewActivity.class);
                        // NUM_IID is always sent as a string, and ID only when the item has one.
                        intent.putExtra("NUM_IID", item.getNumIid() + "");
                        if (item.getId() != null) intent.putExtra("ID", item.getId() + "");
                        startActivity(intent);
                    }
                });
                mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                        // Pull-down shows the toolbar and hides the spacer; the response callback
                        // makes the spacer visible again.
                        toobarAnim(0);
                        spaceView.setVisibility(View.GONE);
                        // Page 1 makes requestData replace the grid's list instead of appending to
                        // it.
                        requestData(module.getId(), 1);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                        // Asks for the page after the last one loaded; pageNo advances only when
                        // that response succeeds, so a failed load is retried with the same
                        // number.
                        requestData(module.getId(), pageNo + 1);
                    }
                });
                // The first load uses pageNo, which is 1 in a new fragment.
                requestData(module.getId(), pageNo);
                break;
            }
        }

        requestShowHideAds();
    }

    /**
     * Adapter for the five-column button grid of a "grid" module; each cell shows the button's
     * picture and name, reusing convertView when one is given.
     */
    private class SimpleGridViewAdapter extends BaseAdapter<Btn> {
        public SimpleGridViewAdapter(Context context, List<Btn> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_gv_new_module, null);
            }
            ImageView imageView = ViewHolder.getViewID(view, R.id.imgView);
            TextView textView = ViewHolder.getViewID(view, R.id.textView);
            final Btn btn = list.get(position);
            ImageLoader.getInstance().displayImage(btn.getPic(), imageView, EcallApp.noImgOption);
            textView.setText(btn.getName());
            return view;
        }
    }

    /**
     * Appends one block to headContent per module, in channel order, chosen by display type; each
     * block is preceded by its module's title row if it has one. An empty "list_horizontal" module
     * is skipped, title included, and types not matched here, such as "list_grid", add nothing.
     */
    private void bindHeader() {
        for (int i = 0; i < channel.modules.size(); i++) {
            final ModuleInfo module = channel.modules.get(i);
            if ("grid".equals(module.getDisplayType())) {
                addTitleForType(module);

                // Five-column grid of the module's buttons; taps on it go through click.
                final MyGridView myGridView = new MyGridView(context);
                myGridView.setNumColumns(5);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearParams.setMargins(0, 0, 0, 0);
                myGridView.setLayoutParams(linearParams);
                final SimpleGridViewAdapter simpleGridViewAdapter = new SimpleGridViewAdapter(getActivity(), module.getBtns());
                myGridView.setAdapter(simpleGridViewAdapter);
                myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Btn btn = simpleGridViewAdapter.getItem(position);
                        click(btn);
                    }
                });
                headContent.addView(myGridView);
            } else if ("list_horizontal".equals(module.getDisplayType())) {
                // Skipping empty item lists also keeps the horizontal adapter's modulo from
                // dividing by zero.
                if (module.items == null || module.items.isEmpty()) continue;

                addTitleForType(module);
                // Only the last horizontal module ends up in hRecyclerView, which the lifecycle
                // methods start and stop.
                hRecyclerView = new AutoPollRecyclerView(context);
                hRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                HorizontalRecycleViewAdapter hAdapter = new HorizontalRecycleViewAdapter(context, module.items);
                hRecyclerView.setAdapter(hAdapter);
                hRecyclerView.start();
                headContent.addView(hRecyclerView);
            } else if ("s1".equals(module.getDisplayType())) {
                // s1: one full-width image, 100dp high, for the first button; the module needs at
                // least one button.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                layoutParams.weight = 1;
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(R.drawable.shape_image);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                setImageViewPage1Onclick(imageView, module.getBtns().get(0));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), imageView);
                linearLayout.addView(imageView);
                headContent.addView(linearLayout);
            } else if ("s2".equals(module.getDisplayType())) {
                // s2: two images side by side for the first two buttons, scaled toward the middle
                // (FIT_END, then FIT_START); needs at least two buttons. Both images share one
                // params object with equal weight.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                params.weight = 1f;

                ImageView im1 = new ImageView(context);
                im1.setScaleType(ImageView.ScaleType.FIT_END);
                im1.setLayoutParams(params);
                im1.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), im1);
                setImageViewPage1Onclick(im1, module.getBtns().get(0));
                linearLayout.addView(im1);

                ImageView im2 = new ImageView(context);
                im2.setScaleType(ImageView.ScaleType.FIT_START);
                im2.setLayoutParams(params);
                im2.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), im2);
                setImageViewPage1Onclick(im2, module.getBtns().get(1));
                linearLayout.addView(im2);

                headContent.addView(linearLayout);
            } else if ("s3".equals(module.getDisplayType())) {
                // s3: three images with equal weight for the first three buttons; needs at least
                // three buttons.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                params.weight = 1;

                ImageView im1 = new ImageView(context);
                im1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im1.setLayoutParams(params);
                im1.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), im1);
                setImageViewPage1Onclick(im1, module.getBtns().get(0));
                linearLayout.addView(im1);

                ImageView im2 = new ImageView(context);
                im2.setLayoutParams(params);
                im2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im2.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), im2);
                setImageViewPage1Onclick(im2, module.getBtns().get(1));
                linearLayout.addView(im2);

                ImageView im3 = new ImageView(context);
                im3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im3.setLayoutParams(params);
                im3.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(2).getPic(), im3);
                setImageViewPage1Onclick(im3, module.getBtns().get(2));
                linearLayout.addView(im3);

                headContent.addView(linearLayout);
            } else if ("s12".equals(module.getDisplayType())) {
                // s12: two images weighted 1 and 2. Because their widths are MATCH_PARENT,
                // LinearLayout takes the overflow away in proportion to weight, so the weight-1
                // image ends up with two thirds of the row and the weight-2 image with one third.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                params.weight = 1;
                ImageView im1 = new ImageView(context);
                im1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im1.setBackgroundResource(R.drawable.shape_image);
                im1.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), im1);
                setImageViewPage1Onclick(im1, module.getBtns().get(0));
                linearLayout.addView(im1);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                params1.weight = 2;
                ImageView im2 = new ImageView(context);
                im2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im2.setLayoutParams(params1);
                im2.setBackgroundResource(R.drawable.shape_image);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), im2);
                setImageViewPage1Onclick(im2, module.getBtns().get(1));
                linearLayout.addView(im2);

                headContent.addView(linearLayout);
            } else if ("s21".equals(module.getDisplayType())) {
                // s21: weights 2 and 1 with MATCH_PARENT widths, so by the same LinearLayout rule
                // the first image gets one third of the row and the second gets two thirds.
                addTitleForType(module);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setBackgroundResource(R.color.white);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtility.getInstance().dip2px(100)));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                params.weight = 2f;

                ImageView im1 = new ImageView(context);
                im1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im1.setBackgroundResource(R.drawable.shape_image);
                im1.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(module.getBtns().get(0).getPic(), im1);
                setImageViewPage1Onclick(im1, module.getBtns().get(0));
                linearLayout.addView(im1);

                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtility.getInstance().dip2px(100));
                params1.weight = 1;
                ImageView im2 = new ImageView(context);
                im2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                im2.setBackgroundResource(R.drawable.shape_image);
                im2.setLayoutParams(params1);
                ImageLoader.getInstance().displayImage(module.getBtns().get(1).getPic(), im2);
                setImageViewPage1Onclick(im2, module.getBtns().get(1));
                linearLayout.addView(im2);
                headContent.addView(linearLayout);
            }
        }
    }

    /**
     * Slides the parent's toolbar: 0 animates translationY from its current value to 0, and 1
     * animates it to minus the toolbar height. The fragment must sit inside a ShopFragment. Only 0
     * and 1 build a new animator.
     */
    public void toobarAnim(int i) {

        // Cancelling a running slide first lets the new one start from the toolbar's current
        // offset, read just below, so a quick reversal continues mid-slide rather than jumping.
        if (animtor != null && animtor.isRunning()) {
            animtor.cancel();
        }

        float currentTranslationY = ((ShopFragment) getParentFragment()).mToolbar.getTranslationY();

        if (i == 0) {
            // show
            animtor = ObjectAnimator.ofFloat(((ShopFragment) getParentFragment()).mToolbar, "translationY",
                    currentTranslationY, 0);
        } else if (i == 1) {
            // hide
            animtor = ObjectAnimator.ofFloat(((ShopFragment) getParentFragment()).mToolbar, "translationY",
                    currentTranslationY, -((ShopFragment) getParentFragment()).mToolbar.getHeight());
        }
        animtor.start();
    }


    /**
     * Listview滚动监听
     */
    private void setScrollListener() {
        scaledTouchSlop = 1.0f * ViewConfiguration.get(context).getScaledTouchSlop();

        // ACTION_DOWN stores the start point, and each ACTION_MOVE compares against it. E.g. with
        // a slop of 8 px, firstY 300 and currentY 290, the 10 px upward drag sets direction 1 and
        // hides the toolbar if it is shown.
        headerGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        firstY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Distance is measured from the ACTION_DOWN point, not from the previous
                        // move, so direction changes only after the finger travels more than the
                        // slop past the start.
                        currentY = event.getY();
                        Log.e("event", event.getRawY() + "");
                        if (currentY - firstY > scaledTouchSlop) {
                            direction = 0;
                        } else if (firstY - currentY > scaledTouchSlop) {
                            direction = 1;
                        }
                        // mShow guards each branch so that the toolbar animates once per change of
                        // direction rather than on every move event.
                        if (direction == 1) {
                            if (mShow) {
                                toobarAnim(1);
                                mShow = !mShow;
                            }
                        } else if (direction == 0) {
                            if (!mShow) {
                                toobarAnim(0);
                                mShow = !mShow;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the grid, so scrolling and pull-to-refresh
                // keep working.
                return false;
            }
        });

        mPullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {

                Log.e("firstVisibleItem", firstVisibleItem + "");

                if (action_button == null)
                    return;
                // The button is hidden while the first visible position is 0, i.e. when the list
                // is at its top, and shown otherwise.
                if (firstVisibleItem == 0) {
                    action_button.setVisibility(View.GONE);
                } else {
                    action_button.setVisibility(View.VISIBLE);
                }
            }
        });

        action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPullToRefreshGridView != null) {
                    // setSelection(0) is queued with post so that it runs on a later pass of the
                    // view's message queue; the toolbar is then shown and mShow reset to match.
                    mPullToRefreshGridView.scrollTo(0, 0);
                    headerGridView.post(new Runnable() {
                        @Override
                        public void run() {
                            headerGridView.setSelection(0);
                        }
                    });
                    toobarAnim(0);
                    mShow = true;
                }
            }
        });
    }

    /**
     * Adapter for the main item grid; it reuses row views through a ViewHolder stored as the
     * view's tag.
     */
    public class GridListAdapter extends BaseAdapter<Item> {
        private LayoutInflater mInflater = null;

        public GridListAdapter(Context context, List<Item> list) {
            super(context, list);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public View getView(final int pos, View v, ViewGroup parent) {
            final ViewHolder holder;
            if (v == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(R.layout.item_new_goods, null);
                holder.itemPic = (ImageView) v.findViewById(R.id.itemPic);
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.price = (TextView) v.findViewById(R.id.price);
                holder.couponPrice = (TextView) v.findViewById(R.id.couponPrice);
                holder.volume = (TextView) v.findViewById(R.id.volume);
                holder.quan = (TextView) v.findViewById(R.id.quan);
                holder.get_quan = (TextView) v.findViewById(R.id.get_quan);
                holder.ecall_classify = (ImageView) v.findViewById(R.id.ecall_classify);
                holder.after_quan = (LinearLayout) v.findViewById(R.id.after_quan);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Set on every bind, recycled row or not; setFlags replaces the paint's flags with the
            // strike-through flag alone.
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            final Item item = getItem(pos);
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.itemPic,
                    EcallApp.roundedOption);
            /**display itemPic*/
            holder.price.setText(item.getPrice());
            holder.couponPrice.setText(item.getCouponPrice());

            // Platform "1" picks the tmall or taobao icon by shop type, "2" and "3" pick their own
            // icons, and any other non-empty value hides the icon.
            if (item.getPlatform() != null && !"".equals(item.getPlatform())) {
                holder.ecall_classify.setVisibility(View.VISIBLE);
                if ("1".equals(item.getPlatform())) {//淘宝平台，需要再区分天猫
                    if (item.getShopType() != null) {//B为天猫，C为淘宝
                        if ("B".equals(item.getShopType())) {//天猫
                            holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tmall));
                        } else {
                            holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                        }
                    } else {//软件上显示是淘宝却没有返回天猫关键字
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
                // With no platform the icon depends only on shop type; a null shop type sets the
                // taobao icon but leaves it hidden.
                holder.ecall_classify.setVisibility(View.GONE);
                if (item.getShopType() != null) {
                    holder.ecall_classify.setVisibility(View.VISIBLE);
                    if ("B".equals(item.getShopType())) {//天猫
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tmall));
                    } else {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                    }
                } else {//软件上显示是淘宝却没有返回天猫关键字
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.taobao));
                }
            }
            //返现
            holder.quan.setText("返现" + item.getQuan() + "元");
            //抵扣
            holder.get_quan.setText("可抵扣" + item.getQuan() + "元");
            //销量
            if (TextUtils.isEmpty(item.getVolume()) || "0".equals(item.getVolume())) {
                holder.volume.setVisibility(View.GONE);
            } else {
                holder.volume.setVisibility(View.VISIBLE);
                holder.volume.setText(item.getVolume() + "人付款");
            }

            holder.after_quan.setVisibility(View.VISIBLE);
            return v;
        }

        private class ViewHolder {
            private ImageView itemPic;
            private TextView title;
            private TextView price;
            private TextView couponPrice;
            private TextView volume;
            private TextView quan;
            private TextView get_quan;
            private ImageView ecall_classify;
            private LinearLayout after_quan;
        }
    }

    /**
     * Adds a title row to headContent only when the module has a non-empty title; callers run it
     * just before adding a block, so the title sits above that block.
     */
    private void addTitleForType(ModuleInfo module) {
        if (module.getTitle() != null && !"".equals(module.getTitle())) {
            View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.shop_main_item_title, null);
            TextView title = v2.findViewById(R.id.title);
            title.setText(module.getTitle());
            headContent.addView(v2);
        }
    }

    /**
     * Routes a tap on the image to click, with the button captured for that image.
     */
    private void setImageViewPage1Onclick(ImageView imageView, final Btn btn) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(btn);
            }
        });
    }

    /**
     * Feeds the auto-scrolling horizontal list: it reports Integer.MAX_VALUE items and maps each
     * position onto the data with a modulo, so the list repeats without end. E.g. with 3 items,
     * position 7 shows item 1. The data must be non-empty.
     */
    public class HorizontalRecycleViewAdapter extends RecyclerView.Adapter<HorizontalRecycleViewAdapter.RecycleViewViewHolder> {
        private final List<Item> mData;
        private final Context mContext;

        public HorizontalRecycleViewAdapter(Context context, List<Item> data) {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public RecycleViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
            return new RecycleViewViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecycleViewViewHolder holder, int position) {
            final Item item = mData.get(position % mData.size());
            holder.title.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.itemPic, EcallApp.shopOption);

            // The quan value is set as it is, with no unit text.
            holder.quan.setText(item.getQuan());
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same extras as a tap in the main grid: NUM_IID always, and ID only when
                    // present.
                    Intent intent = new Intent(context, ItemNewActivity.class);
                    intent.putExtra("NUM_IID", item.getNumIid() + "");
                    if (item.getId() != null) intent.putExtra("ID", item.getId() + "");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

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

    /**
     * Adds a 56dp blank view as the first child of the header.
     */
    private void bindSpace() {
        spaceView = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtility.getInstance().dip2px(56));
        spaceView.setLayoutParams(params);
        headContent.addView(spaceView);
    }

    /**
     * Inflates the banner layout, fills its scrolling LED text and its image banner from the
     * channel, and appends it to headContent.
     */
    private void bindBanners() {
        final List<String> ads = new ArrayList<String>();
        List<String> adnames = new ArrayList<String>();

        // Banner images follow the order of channel.getBanners(), so a clicked position indexes
        // the same list.
        for (Btn btn : channel.getBanners()) {
            ads.add(btn.getPic());
            adnames.add(btn.getName());
        }


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tbk_main_bannert, null);
        ledTextView = view.findViewById(R.id.ledTextView);
        ledTextView.setText(channel.getLed());
        ledTextView.init(getActivity().getWindowManager());

        /**银幕*/
        banner = view.findViewById(R.id.ad_view);
        // The banner loads each path, one of the picture URL strings collected above, through
        // Universal Image Loader.
        banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                ImageLoader.getInstance().displayImage((String) path, imageView);
            }
        });
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImages(ads);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (channel == null) return;
                if (channel.getBanners() == null) return;
                // The click position is used directly as an index into the banners list.
                Btn btn = channel.getBanners().get(position);
                click(btn);
            }
        });
        banner.start();

        // onViewCreated creates headContent before calling this method, so this fallback is not
        // taken from there.
        if (headContent == null) {
            headContent = new LinearLayout(context);
            headContent.setGravity(Gravity.CENTER);
            headContent.setBackgroundResource(R.color.white);
            headContent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headContent.setOrientation(LinearLayout.VERTICAL);
        }
        headContent.addView(view);
    }

    /**
     * Opens a screen by the button's toJump value: "url" a web view with title and url, "page" and
     * "page1" the same page-type screen with CATEID and NAME, "main" a category screen with CID
     * and NAME, and "sec" a screen with no extras. A null button, a null jump type or any other
     * value does nothing; the null checks come first because a switch on a null String throws.
     */
    private void click(final Btn btn) {
        if (btn == null) return;
        if (btn.getToJump() == null) return;
        switch (btn.getToJump()) {
            case "url": {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", btn.getName());
                intent.putExtra("url", btn.getUrl());
                startActivity(intent);
            }
            break;
            case "page": {
                Intent intent = new Intent(getActivity(), ShopPageTypeActivity.class);
                intent.putExtra("CATEID", btn.getId());
                intent.putExtra("NAME", btn.getName());
                startActivity(intent);
            }
            break;
            case "page1": {
                Intent intent = new Intent(getActivity(), ShopPageTypeActivity.class);
                intent.putExtra("CATEID", btn.getId());
                intent.putExtra("NAME", btn.getName());
                startActivity(intent);
            }
            break;
            case "main": {
                Intent intent = new Intent(context, TbkClsActivity.class);
                intent.putExtra("CID", btn.getId());
                intent.putExtra("NAME", btn.getName());
                startActivity(intent);
            }
            break;
            case "sec": {
                Intent intent = new Intent(context, ShopSecActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * Restarts what onPause and onStop stopped; the popup timer restarts only once entries are
     * loaded, and it restarts from a count of zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) banner.startAutoPlay();
        if (ledTextView != null) ledTextView.startScroll();
        if (showHideAdsList != null && showHideAdsList.size() > 0) startTimer();
        if (hRecyclerView != null) hRecyclerView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) banner.stopAutoPlay();
        // Hides the popup and stops the timer, which also resets the seven-second cycle.
        show_hide_ads.setVisibility(View.GONE);
        stopTimer();
        if (hRecyclerView != null) hRecyclerView.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner again and also the LED text, which onPause leaves running.
        if (banner != null) banner.stopAutoPlay();
        if (ledTextView != null) ledTextView.stopScroll();
    }


    /**
     * Posts a request for one 20-item page of the given category id; the callback updates the grid
     * and the allowed pull modes.
     */
    private void requestData(String mainPageId, final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", String.valueOf(20));
        params.put("pageNo", String.valueOf(page));
        params.put("cateId", mainPageId);
        HttpUtils.post("/tbk/v2/items", params, new HttpCallBackListener<ItemPage>() {
            @Override
            public void onBack(HttpResult<ItemPage> result) {
                // Ends the refresh spinner and restores the spacer whether or not the request
                // succeeded.
                mPullToRefreshGridView.onRefreshComplete();
                spaceView.setVisibility(View.VISIBLE);
                if (result.code == 1 && result.data != null) {

                    List<Item> items = result.data.getList();
                    pageNo = page;
                    // Page 1 replaces the list, as a refresh does; later pages are appended.
                    if (page == 1) {
                        gridListAdapter.setList(items);
                    } else {
                        gridListAdapter.addList(items);
                    }
                    // A full page of 20 means more may remain, so pull-up stays enabled; a shorter
                    // or null page allows only pull-down. E.g. 20 items gives BOTH, and 13 gives
                    // PULL_FROM_START.
                    if (items != null && items.size() == 20) {
                        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // On failure pageNo keeps its old value and the server's message is shown.
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    private void requestShowHideAds() {
        // Sent with no parameters.
        HttpUtils.post("/tbk/v2/getOrderListTop10", null, new HttpCallBackListener<ShowHideAdsBean>() {
            @Override
            public void onBack(HttpResult<ShowHideAdsBean> result) {
                if (result.code == 1 && result.data != null) {
                    // The response data is cast to a list of entries; the timer starts only when
                    // it has at least one and the page is resumed (else onResume starts it).
                    showHideAdsList = (List<ShowHideAdsBean>) result.data;
                    if (showHideAdsList != null && showHideAdsList.size() > 0 && isResumed())
                        startTimer();
                } else {
                    ToastUtil.show(result.msg);
                }
            }
        });
    }

    /**
     * Replaces any running timer, then ticks once a second, starting at once. The first tick makes
     * currentTime 1, so the popup shows at counts 5, 12, 19 and hides at 7, 14, 21: it is visible
     * for two seconds of each seven-second cycle.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                currentTime++;
                // (currentTime - 5) % 7 is 0 at 5, 12, 19 and so on; at counts 1 to 4 it is
                // negative and nonzero, so nothing shows early.
                if ((currentTime - 5) % 7 == 0) {
                    // The task runs on the Timer's own thread, so it only posts messages, and
                    // mHandler changes the views.
                    mHandler.sendEmptyMessage(showAds);
                }
                if ((currentTime % 7) == 0) {
                    mHandler.sendEmptyMessage(hideAds);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels both timer and task and resets the count, so the next startTimer begins a fresh
     * cycle; when no timer exists, only the count is reset.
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
}
