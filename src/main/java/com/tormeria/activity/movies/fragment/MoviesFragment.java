/*
 * Builds the tabbed movies screen. Tabs come from the category list of the /movies/main response,
 * and each category becomes either a web tab or a native tab inside a ViewPager. When the view is
 * created, it first renders any response text cached in preferences under "movies", then always
 * requests fresh data. A reply with code 1 overwrites that cache and rebuilds the tabs. Two header
 * icons open LookHistoryActivity and a WebViewActivity page on the movies/product URL.
 */
package com.tormeria.activity.movies.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.movies.activity.LookHistoryActivity;
import com.tormeria.activity.movies.bean.MoviesPage;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.activity.tbk.TitleFragmentPagerAdapter;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoviesFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView watchHistory, buyProduct;
    private List<String> titleList = new ArrayList<>();
    /**
     * This is the preferences key for the cached /movies/main response text. It is read back on
     * the next onViewCreated, so tabs can appear before the network replies.
     */
    public static final String CACHE_MOVIES_STRING_NAME = "movies";

    String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.fragment_movies, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        tabLayout = (TabLayout) view.findViewById(R.id.movies_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.movies_viewpager);
        watchHistory = (ImageView) view.findViewById(R.id.watch_history);
        buyProduct = (ImageView) view.findViewById(R.id.buy_product);
        watchHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LookHistoryActivity.class);
                startActivity(intent);
            }
        });
        buyProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                try {
                    // The host URL is URL-encoded because it is nested inside a query value, while
                    // the app id, OEM id and phone are appended as they are. The phone is read
                    // from the cached user info, so this click assumes a user object is already
                    // loaded. UTF-8 is always supported by Java, so the catch below is not reached
                    // in practice.
                    url = HttpUtils.domain + "movies/product?ecallDomain=" + URLEncoder.encode(AppInfoUtil.getInstance().getHostUrl(), "utf-8") + "&ecallAgentId=" + AppInfoUtil.getInstance().getAppId() + "&ecallOemId=" + AppInfoUtil.getInstance().getOemId() + "&ecallUser=" + UserDataCache.getInstance().getUserInfo().user.phone;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra("url", url);
                intent.putExtra("title", "会员充值");
                startActivity(intent);
            }
        });
        // Drawing from the cache first gives tabs immediately. The network callback may later
        // replace them, and the cached text must parse as a MoviesPage.
        String cacheResult = PrefersUtil.getSingle().getStrValue(CACHE_MOVIES_STRING_NAME);
        if (!TextUtils.isEmpty(cacheResult)) {
            MoviesPage page = JSON.parseObject(cacheResult, MoviesPage.class);
            if (page != null && page.getCategoryList() != null && page.getCategoryList().size() > 0) {
                bindTabLayoutData(page.getCategoryList(), page.getTitle());
            }
        }
        // The request runs whether or not cached tabs were shown.
        requestMoviesData();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds every tab from scratch. It clears titleList, creates new child fragments and sets a
     * new adapter, so a cache bind followed by a network bind leaves only the second set. Both
     * callers pass a list that is non-null and non-empty.
     */
    private void bindTabLayoutData(List<MoviesPage.Category> list, String title) {
        titleList.clear();
        tabLayout.setVisibility(View.VISIBLE);
        // Five or more categories use scrollable tabs and fewer use fixed tabs. With one category
        // the tab strip is hidden and only the pager shows. For example, 7 categories are
        // scrollable; 3 are fixed and visible; 1 is fixed and gone.
        if (list.size() >= 5) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            if (list.size() <= 1) {
                tabLayout.setVisibility(View.GONE);
            }
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

        }

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Fragment newFragment;
            MoviesPage.Category category = list.get(i);
            titleList.add(category.getText());
            // Type "url" selects a web page tab. Any other type, including null, selects the
            // native tab, because "url".equals(null) is false.
            if ("url".equals(category.getType())) {
                //打开网页
                newFragment = new MoviesWebFragment();
            } else {
                //电影首页
                newFragment = new MoviesNativeFragment();
            }
            Bundle bundle = new Bundle();
            // Both child fragments read this Category back under the same "category" key in their
            // onViewCreated.
            bundle.putSerializable("category", category);
            newFragment.setArguments(bundle);
            fragmentList.add(newFragment);
        }
        // The child fragment manager is used because these pages live inside this fragment.
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void requestMoviesData() {
        HttpUtils.post("/movies/main", new HashMap<String, String>(), new HttpCallBackListener<MoviesPage>() {

            @Override
            public void onBack(HttpResult<MoviesPage> result) {
                // Only code 1 counts as success; any other code leaves both the cache and the
                // current tabs as they were. On success, result.text is cached before the data is
                // checked, so a reply with no categories still replaces the cache.
                if (result.code == 1) {
                    MoviesPage page = result.data;
                    PrefersUtil.getSingle().setValue(CACHE_MOVIES_STRING_NAME, result.text);
                    if (page != null && page.getCategoryList() != null) {
                        if (page.getCategoryList().size() > 0) {
                            bindTabLayoutData(page.getCategoryList(), page.getTitle());
                        }
                    }
                }
            }
        });
    }
}
