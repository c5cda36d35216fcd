/*
 * Shows a single category page. The toolbar shows the NAME extra as its title, and the navigation
 * icon acts as back. The search button opens the search screen, and the ViewPager holds one
 * ShopPageTypeFragment built from the CATEID extra.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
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

public class ShopPageTypeActivity extends BaseActivity {
    /**
     * Intent extra keys through which a caller passes the toolbar title and the category id.
     */
    public static final String NAME = "NAME";
    public static final String CATEID = "CATEID";

    private ViewPager viewpager;

    private String cateId;


    private TabLayout tab;

    /**
     * The RequiresApi annotation only tells lint that this method needs API 21 or higher; it adds
     * no check at run time.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_page_type);

        findViewById(R.id.tbkSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        tab = (TabLayout) findViewById(R.id.tl);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        String title = getIntent().getStringExtra(NAME);
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon behaves like the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Read after the views are set up. If the extra is missing, the value is null and is
        // passed to newInstance unchanged.
        cateId = getIntent().getStringExtra(CATEID);

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        fragmentList.add(ShopPageTypeFragment.newInstance(cateId));

        // The list holds one fragment and no page titles are supplied, so the pager shows a single
        // page.
        TitleFragmentPagerAdapter mfpa = new TitleFragmentPagerAdapter(getSupportFragmentManager(),fragmentList, null);
        viewpager.setAdapter(mfpa);


    }


}
