/*
 * Builds a tabbed movie screen from categories the server returns. onCreate finds the TabLayout
 * and ViewPager and then posts to "/movies/main". When the result code is 1, the raw response text
 * is cached under "movies", and if at least one category is present, bindTabLayoutData creates one
 * fragment per category. It then attaches a pager adapter and links the tabs to it.
 */
package com.tormeria.activity.movies.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.tormeria.R;
import com.tormeria.activity.movies.bean.MoviesPage;
import com.tormeria.activity.movies.fragment.MoviesNativeFragment;
import com.tormeria.activity.movies.fragment.MoviesWebFragment;
import com.tormeria.activity.tbk.HttpUtils;
import com.tormeria.activity.tbk.TitleFragmentPagerAdapter;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoviesActivity extends FragmentActivity {


    private TabLayout tabLayout;
    private ViewPager viewPager;

    // 数据
    private List<String> titleList = new ArrayList<>();

    /**
     * Category i becomes page and tab i, titled with getText. Type "url" gets a MoviesWebFragment
     * and any other type gets a MoviesNativeFragment, and each fragment receives its category
     * under the "category" argument. titleList is cleared first so another call starts with no old
     * titles.
     */
    private void bindTabLayoutData(List<MoviesPage.Category> categorieList) {
        titleList.clear();
        ArrayList<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < categorieList.size(); i++) {
            MoviesPage.Category category = categorieList.get(i);

            titleList.add(category.getText());

            Fragment fragment;
            // 其中有一个标识是 url ，标识这个 莱单按钮要 跳转到的页面
            if ("url".equals(category.getType())) {
                fragment = new MoviesWebFragment();
            } else {
                fragment = new MoviesNativeFragment();
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("category", category);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        TitleFragmentPagerAdapter sectionsPagerAdapter
                = new TitleFragmentPagerAdapter(getSupportFragmentManager(),
                fragments, titleList);

        //设置适配器
        viewPager.setAdapter(sectionsPagerAdapter);

        //给ViewPager添加事件监听器
        tabLayout.setupWithViewPager(viewPager);
    }

    private void requestMoviesData() {
        HttpUtils.post("/movies/main", new HashMap<>(), new HttpCallBackListener<MoviesPage>() {
            @Override
            public void onBack(HttpResult<MoviesPage> result) {
                // Any other code is ignored, so the tabs stay empty and nothing is cached.
                if (result.code == 1) {
                    MoviesPage moviesData = result.data;
                    // 这个 电影页面的数据 保存一份在本地
                    PrefersUtil.getSingle().setValue("movies", result.text);

                    // The response is cached before this check, so a reply with no categories is
                    // still saved but builds no tabs.
                    if (moviesData == null || moviesData.getCategoryList() == null
                            || moviesData.getCategoryList().size() <= 0) {
                        return;
                    }
                    bindTabLayoutData(moviesData.getCategoryList());
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.fragment_movies);

        tabLayout = (TabLayout) findViewById(R.id.movies_tablayout);
        viewPager = (ViewPager) findViewById(R.id.movies_viewpager);

        requestMoviesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
