/*
 * Hosts three tabbed pages of the user's coupons, one MyCouponListFragment per status 0, 1 and 2
 * with matching titles, built once in onCreate after the views are found.
 */
package com.tormeria.activity.seller;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.tbk.TitleFragmentPagerAdapter;
import com.tormeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */

public class MyCouponListActivity extends BaseActivity{

    private ViewPager coupon_viewpager;
    private TabLayout coupon_tabLayout;
    private List<String> tabTitleList = new ArrayList<>();
    /**
     * Overwritten in the loop below, where it ends as "2".
     */
    private String isUseStatus = "0"; //是否使用状态（0:未使用，1:已失效，2:已使用）


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_list);
        setToolbarTitle("我的优惠券");
        initView();
        bindTabLayout();
    }

    private void initView() {
        coupon_tabLayout = (TabLayout) findViewById(R.id.coupon_tabLayout);
        coupon_viewpager = (ViewPager) findViewById(R.id.coupon_viewpager);
    }

    private void bindTabLayout() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // Cleared first so a second bindTabLayout call does not duplicate titles.
        if (tabTitleList != null) {
            tabTitleList.clear();
        } else {
            tabTitleList = new ArrayList<>();
        }
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                tabTitleList.add("未使用");
            } else if (i == 1) {
                tabTitleList.add("已失效");
            } else if (i == 2) {
                tabTitleList.add("已使用");
            }
            // The status equals the tab index, so tab i's fragment asks for status i.
            isUseStatus = ""+i;
            fragmentList.add(MyCouponListFragment.newInstance(isUseStatus));
        }
        ToastUtil.show(""+tabTitleList.size());
        // With three titles the fixed-mode branch runs and the tabs stay visible; five or more
        // would scroll, and one or fewer hides them.
        if (tabTitleList.size() >= 5) {
            coupon_tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            if (tabTitleList.size() <= 1) {
                coupon_tabLayout.setVisibility(View.GONE);
            }
            coupon_tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Titles and fragments are built in the same loop, so title i matches fragment i.
        TitleFragmentPagerAdapter fragmentPagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, tabTitleList);
        //给ViewPager设置适配器
        coupon_viewpager.setAdapter(fragmentPagerAdapter);
        //将TabLayout和ViewPager关联起来。
        coupon_tabLayout.setupWithViewPager(coupon_viewpager);
    }
}
