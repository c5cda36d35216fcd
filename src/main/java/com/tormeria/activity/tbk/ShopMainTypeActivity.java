/*
 * Shows the product page for one category. It reads a title and a category id from the launching
 * Intent and sets up two search entries. It then posts the id to the main-data endpoint and, if
 * the answer holds at least one channel, shows one ShopMainTypeFragment for the first channel in
 * the ViewPager. The search box picks a platform number from substrings of the category id, so the
 * CATEID extra has to be present before it is tapped. Until a successful answer arrives, the pager
 * has no adapter and shows nothing.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.tbk.bean.Channel;
import com.tormeria.activity.tbk.bean.ShopPage;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopMainTypeActivity extends BaseActivity {
    /**
     * Intent extra keys through which a caller passes the page title and the category id.
     */
    public static final String NAME = "NAME";
    public static final String CATEID = "CATEID";

    private ViewPager viewpager;

    private String cateId;

    private ShopMainTypeFragment fragment;

    private String title;
    private TabLayout tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main_type);
        setToolbarTitle(null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = getIntent().getStringExtra(NAME);
        cateId = getIntent().getStringExtra(CATEID);
        // Plain search entry: it opens the search screen with no platform hint.
        findViewById(R.id.tbkSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SearchActivity.class));
            }
        });
        // Search box entry: it opens the same search screen, adding a "platform" extra that is
        // chosen from the category id below.
        findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, SearchActivity.class);
                // The checks run in this order and are case-sensitive. "Tbk" and "Tm" both give 1,
                // "Jdk" gives 2 and "Pdd" gives 3. An id containing both "Tbk" and "Jdk" gets 1.
                // An id matching none, such as "tbk_5", starts the search with no platform extra.
                if (cateId.contains("Tbk")) {
                    intent.putExtra("platform",1);
                } else if (cateId.contains("Jdk")) {
                    intent.putExtra("platform",2);
                } else if (cateId.contains("Tm")) {
                    intent.putExtra("platform",1);
                } else if (cateId.contains("Pdd")) {
                    intent.putExtra("platform",3);
                }
                startActivity(intent);

            }
        });
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The pager gets its content only when this asynchronous request answers.
        requestMainData();
    }


    /**
     * 获取主页分类数据
     */
    private void requestMainData() {
        // The category id is sent under the key "id". Only result code 1, with a non-null page and
        // a non-empty channel list, reaches bindTabLayoutData. Any other answer leaves the screen
        // empty.
        HashMap<String,String> map = new HashMap<>();
        map.put("id",cateId);
        HttpUtils.post("/tbk/v3/mainData",map,new HttpCallBackListener<ShopPage>() {
            @Override
            public void onBack(HttpResult<ShopPage> result) {
                if (result.code == 1) {
                    ShopPage shopPageType = result.data;
                    if (shopPageType != null) {
                        if (shopPageType.getList() != null && shopPageType.getList().size() > 0) {
                            bindTabLayoutData(shopPageType.getList(),shopPageType.getTitle());
                        }
                    }
                }
            }
        });

    }

    /**
     * Only the first channel is used. It goes to a single ShopMainTypeFragment through the
     * "mainPage" argument, so the pager always has exactly one page, and the fragment field keeps
     * a reference to that page.
     */
    private void bindTabLayoutData(List<Channel> channelList,String title) {
        Channel channel = channelList.get(0);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragment = new ShopMainTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mainPage",channel);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
    }

    /**
     * Serves pages by position from the list given to the constructor. The page count is that
     * list's size, so the pager only asks for positions inside it.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
