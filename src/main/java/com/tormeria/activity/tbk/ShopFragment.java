/*
 * Builds the shop home screen: a tab strip and pager of channel pages, a search bar and shortcuts
 * to the collect, search and order screens. The channel list is first drawn from the text of the
 * last successful answer, stored in SharedPreferences, and then redrawn, and stored again, when
 * the server answers. An order request turns on an unread badge and remembers it in a preference
 * that onResume also reads. On each resume, new clipboard text is offered as a search on one of
 * three platforms through a dialog owned by the hosting MainActivity. Keywords searched that way
 * join the "tbk_q" history that SearchActivity shows.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.tbk.bean.Channel;
import com.tormeria.activity.tbk.bean.EcallOrder;
import com.tormeria.activity.tbk.bean.ShopPage;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ClipboardUtil;
import com.tormeria.util.PrefersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopFragment extends BaseFragment {
    /**
     * Preference file and key for the cached text of the last successful shop page answer.
     */
    private static final String CACHE_FILE_NAME = "v2_tbk_shop_file";
    private static final String CACHE_STRING_NAME = "v2_tbk_shop_string";
    private List<String> titleList = new ArrayList<>();
    private TabLayout tabLayout;
    public Toolbar mToolbar;
    private ViewPager viewPager;
    private RelativeLayout rl_search;
    private View icon_unread;
    private String shopCache;
    private TextView titlebarTv;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set here so the click listeners and fromClipboardToSearch can build intents
        // with it later.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_shop, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tab layout, and the viewPager assigned next, must exist before getCache, because
        // binding cached data uses both.
        initTabLayoutView(view);
        viewPager = (ViewPager) view.findViewById(R.id.movies_viewpager);
        icon_unread = view.findViewById(R.id.icon_unread);
        // Cached tabs are bound first. requestShopPage may bind again with fresh data, replacing
        // them.
        getCache();
        requestShopPage();
        requestOrder();
        super.onViewCreated(view, savedInstanceState);
    }


    private final String TBK_Q_KEY = "tbk_q";
    ClipboardUtil clipboardUtil;
    /**
     * Preference key for the last clipboard text already offered, so the same clip does not prompt
     * again.
     */
    private final String TBK_CLI_HISTORY = "tbk_cli_history";
    private String clipboardLastString = "";

    /**
     * The dialog is shown only when the clipboard has a clip whose trimmed text is not blank and
     * differs from the stored one. The new text is stored before the dialog opens, so a dismissed
     * dialog does not reappear for the same clip on the next resume. The three buttons pass
     * platforms "1", "2" and "3"; the cast means this fragment must be hosted by MainActivity.
     */
    private void initClipboard() {
        clipboardUtil = ClipboardUtil.getInstance();
        clipboardLastString = PrefersUtil.getSingle().getStrValue(TBK_CLI_HISTORY);
        if (clipboardUtil.hasPrimaryClip() && !TextUtils.isEmpty(clipboardUtil.getClipText(getActivity()).trim())
                && !clipboardUtil.getClipText(getActivity()).trim().equals(clipboardLastString)) {
            clipboardLastString = clipboardUtil.getClipText(getActivity()).trim();
            PrefersUtil.getSingle().setValue(TBK_CLI_HISTORY, clipboardLastString);
            ((MainActivity) getActivity()).showSearchAlertDialog("搜索商品",
                    clipboardUtil.getClipText(getActivity()),
                    "搜淘宝", "搜京东", "搜拼多多",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fromClipboardToSearch(clipboardUtil.getClipText(getActivity()), "1");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fromClipboardToSearch(clipboardUtil.getClipText(getActivity()), "2");
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fromClipboardToSearch(clipboardUtil.getClipText(getActivity()), "3");
                        }
                    });
        }
    }

    /**
     * Starts the search, closes MainActivity's dialog, and then records the keyword with the same
     * newest-first, no-duplicate steps as SearchActivity. No tags are redrawn here; SearchActivity
     * reads the history when it is created. Example: stored "a" and clip "b" store "b,a".
     */
    private void fromClipboardToSearch(String q, String platform) {
        Intent intent = new Intent(context, ShopSearchItemsActivity.class);
        intent.putExtra("q", q);
        intent.putExtra("platform", platform);
        startActivity(intent);
        ((MainActivity) getActivity()).alertDialog.dismiss();
        if (!TextUtils.isEmpty(q.trim())) {
            String strValue = PrefersUtil.getSingle().getStrValue(TBK_Q_KEY);
            if (!TextUtils.isEmpty(strValue)) {
                String[] split = strValue.split(",");
                for (String s : split) {
                    if (q.equals(s)) {
                        return;
                    }
                }
                q = q + "," + strValue;
            }
            PrefersUtil.getSingle().setValue(TBK_Q_KEY, q);
        }
    }

    /**
     * The cached text is parsed as a ShopPage, and tabs are bound only if it has at least one
     * channel; an empty or missing cache leaves the pager without an adapter until the server
     * answers.
     */
    private void getCache() {
        if (sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        shopCache = sharedPreferences.getString(CACHE_STRING_NAME, "");
        if (shopCache != null && ("".equals(shopCache) == false)) {
            ShopPage shopPage = JSON.parseObject(shopCache, ShopPage.class);
            if (shopPage != null) {
                if (shopPage.getList() != null && shopPage.getList().size() > 0) {
                    bindTabLayoutData(shopPage.getList(), shopPage.getTitle());
                }
            }
        }
    }

    private void initTabLayoutView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.movies_tablayout);
        view.findViewById(R.id.tbkCollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),CollectListActivity.class));
            }
        });
        mToolbar = view.findViewById(R.id.toolbar);
        view.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        view.findViewById(R.id.tbkSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        view.findViewById(R.id.tbkOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, OrderActivity.class));
            }
        });
    }


    /**
     * Channel titles and fragments are built in step so the pager adapter pairs each page with its
     * title. Example: channels of type main, other and url give titles for the first and third
     * channels and fragments MainPageFragment and WebFragment. Five or more channels make the tabs
     * scroll; fewer use fixed tabs, and a list of zero or one also hides the tab strip. titleList
     * is cleared first because both the cache and the server answer bind through here.
     */
    private void bindTabLayoutData(final List<Channel> list, String titlebar) {
        titleList.clear();
        if (list.size() >= 5) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            if (list.size() <= 1) {
                tabLayout.setVisibility(View.GONE);
            }
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        final List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Channel channel = list.get(i);
            titleList.add(channel.getText());
            // "main" gets a MainPageFragment with the channel under "mainPage". "page" and "page1"
            // get an ItemsPageFragment. "url" gets a WebFragment. Any other type gets no fragment,
            // so its title is taken back.
            if ("main".equals(channel.getDisplayType())) {
                MainPageFragment mainPageFragment = new MainPageFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("mainPage", channel);
                mainPageFragment.setArguments(bundle);
                fragments.add(mainPageFragment);
            } else if ("page".equals(channel.getDisplayType()) || "page1".equals(channel.getDisplayType())) {
                ItemsPageFragment itemsPageFragment = ItemsPageFragment.newInstance(channel.getDisplayType(), channel.getId());
                fragments.add(itemsPageFragment);
            } else if("url".equals(channel.getDisplayType())){
                fragments.add(WebFragment.newInstance(channel.getUrl()));
            } else {
                // Removes the title added above so titles and fragments stay the same length.
                titleList.remove(titleList.size() - 1);
            }
        }
        // Child fragment manager is used because the page fragments live inside this fragment.
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(getChildFragmentManager(), fragments, titleList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void requestShopPage() {
        // Only code 1 is handled. A page with channels replaces the tabs drawn from the cache, and
        // the answer is stored even when its list is empty, which makes the next cache read bind
        // nothing.
        HttpUtils.post("/tbk/v3/main", new HashMap<String, String>(), new HttpCallBackListener<ShopPage>() {
            @Override
            public void onBack(HttpResult<ShopPage> result) {
                if (result.code == 1) {
                    ShopPage shopPage = result.data;
                    if (shopPage != null && shopPage.getList() != null && shopPage.getList().size() > 0) {
                        bindTabLayoutData(shopPage.getList(), shopPage.getTitle());
                    }
                    setCache(result);
                }
            }
        });
    }

    /**
     * The preferences and editor are created on first use and kept in fields; commit writes the
     * text synchronously before returning.
     */
    private void setCache(HttpResult<ShopPage> result) {
        if (sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        if (edit == null) {
            edit = sharedPreferences.edit();
        }
        edit.putString(CACHE_STRING_NAME, result.text);
        edit.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        initClipboard();
        // The badge is shown from the stored flag, so it appears even before requestOrder answers;
        // nothing here hides it again.
        if (PrefersUtil.getSingle().getBooleanValue("tbk_order_red", false)) {
            icon_unread.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the orders for the first with status "0"; finding one shows the badge and sets the
     * flag, and the loop stops there. No matching order leaves the badge and flag as they were.
     */
    private void requestOrder() {
        HttpUtils.post("/tbk/order", new HashMap<String, String>(), new HttpCallBackListener<EcallOrder>() {
            @Override
            public void onBack(HttpResult<EcallOrder> result) {
                if (result.code == 1) {
                    // The answer's data is a list of orders, though the listener is typed by
                    // element.
                    List<EcallOrder> orders = (List<EcallOrder>) result.data;
                    for (EcallOrder order : orders) {
                        if ("0".equals(order.getStatus())) {
                            icon_unread.setVisibility(View.VISIBLE);
                            PrefersUtil.getSingle().setValue("tbk_order_red", true);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Lets other code shift the toolbar up or down and read the current shift back. mToolbar is
     * set in initTabLayoutView, so both methods need onViewCreated to have run first.
     */
    public void setToolbarTranslationY(float translationY) {
        mToolbar.setTranslationY(translationY);
    }

    public float getToolbarTranslationY() {
        return mToolbar.getTranslationY();
    }
}
