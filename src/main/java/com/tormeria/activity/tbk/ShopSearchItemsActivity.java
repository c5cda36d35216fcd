/*
 * Hosts one ShopSearchItemsFragment for the query q inside a ViewPager and adds two toggle labels
 * that switch the fragment between search type 1 and 2. Both labels are hidden for platforms 2 and
 * 3. Their text and the type each sends swap on isXiaoZiPai, and other code can show or hide them
 * later through setSearchChooseGoneOrVisible.
 */
package com.tormeria.activity.tbk;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchItemsActivity extends BaseActivity {
    private String q;
    /**
     * The default of 1 is overwritten in onCreate by the parsed extra.
     */
    private int platform = 1;
    private TextView searchAll, searchLocal;

    private TabLayout tab;
    private ViewPager viewpager;
    private ShopSearchItemsFragment shopSearchItemsFragment;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search_items);

        q = getIntent().getStringExtra("q");
        getIntent().getIntExtra("platform", 1);
        // The platform extra must be a numeric String; Integer.parseInt throws
        // NumberFormatException otherwise.
        platform = Integer.parseInt(getIntent().getStringExtra("platform"));
        shopSearchItemsFragment = ShopSearchItemsFragment.newInstance(q, platform);

        searchAll = (TextView) findViewById(R.id.search_all);
        searchLocal = (TextView) findViewById(R.id.search_local);
        // Both cases keep "搜全网" sending type 1 and "搜本站" sending type 2, because the click
        // handlers below swap in the same way.
        if (isXiaoZiPai) {
            searchAll.setText("搜全网");
            searchLocal.setText("搜本站");
        } else {
            searchAll.setText("搜本站");
            searchLocal.setText("搜全网");
        }
        if (platform == 2 || platform == 3) {
            searchLocal.setVisibility(View.GONE);
            searchAll.setVisibility(View.GONE);
        } else {
            searchLocal.setVisibility(View.VISIBLE);
            searchAll.setVisibility(View.VISIBLE);
            // The tapped label is disabled and the other enabled, so only one can be tapped at a
            // time.
            searchAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchAll.setEnabled(false);
                    searchLocal.setEnabled(true);
                    if (isXiaoZiPai) {
                        shopSearchItemsFragment.setSearchType(1);
                    } else {
                        shopSearchItemsFragment.setSearchType(2);
                    }
                }
            });
            searchLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLocal.setEnabled(false);
                    searchAll.setEnabled(true);
                    if (isXiaoZiPai) {
                        shopSearchItemsFragment.setSearchType(2);
                    } else {
                        shopSearchItemsFragment.setSearchType(1);
                    }
                }
            });
        }

        tab = (TabLayout) findViewById(R.id.tl);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        ((TextView) findViewById(R.id.toolbar_title)).setText(q + "");
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A single page with no titles; the adapter receives null for them.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(shopSearchItemsFragment);
        TitleFragmentPagerAdapter myPagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), fragments, null);
        viewpager.setAdapter(myPagerAdapter);
    }

    /**
     * true hides both labels and false shows them, without changing which one is enabled.
     */
    public void setSearchChooseGoneOrVisible(boolean gone) {
        if (gone) {
            searchLocal.setVisibility(View.GONE);
            searchAll.setVisibility(View.GONE);
        } else {
            searchLocal.setVisibility(View.VISIBLE);
            searchAll.setVisibility(View.VISIBLE);
        }
    }
}
