/*
 * Shows one category's subcategories as swipeable tabs. onCreate reads the toolbar title and the
 * category id from the launching intent, then posts the id to the server. When the reply succeeds,
 * each returned entry becomes a tab title plus a ShopMainTypeNewFragment built from its key. Both
 * lists then go into a TitleFragmentPagerAdapter bound to the pager and the tab strip.
 */
package com.tormeria.activity.tbk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.tbk.bean.NewCate;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbkClsActivity extends BaseActivity {

    public static final String CID="CID";
    public static final String NAME="NAME";
    private TabLayout tab;
    private ViewPager viewpager;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_cls);
        tab=(TabLayout)findViewById(R.id.tl);
        viewpager=(ViewPager)findViewById(R.id.viewpager);
        setToolbarTitle(getIntent().getStringExtra(NAME));
        cid=getIntent().getStringExtra(CID);
        // Without a CID extra no request is made, so the tabs and pager stay empty.
        if(cid != null) requestCate(cid);
    }

    private void requestCate(String platform) {
        Map<String, String> param = new HashMap<>();
        // The category id taken from the intent is sent under the "platform" key.
        param.put("platform", platform);

        HttpUtils.post("/tbk/v3/cats", param, new HttpCallBackListener<NewCate>() {

            @Override
            public void onBack(HttpResult<NewCate> result) {
                // Any code other than 1 leaves the pager without an adapter.
                if (result.code == 1) {

                    // 返回的数据是分类列表
                    List<NewCate> mLists = (List<NewCate>) result.data;
                    List<String> newsTitles = new ArrayList<>();
                    List<Fragment> newsFragments = new ArrayList<>();
                    // Titles and fragments are appended in the same order, so index i of one list
                    // matches index i of the other, which the pager adapter relies on for tab
                    // labels.
                    for(NewCate category:mLists){
                        newsTitles.add(category.name);
                        newsFragments.add(ShopMainTypeNewFragment.newInstance(category.key));
                    }
                    TitleFragmentPagerAdapter adapter=new TitleFragmentPagerAdapter(getSupportFragmentManager(),newsFragments,newsTitles);
                    viewpager.setAdapter(adapter);
                    tab.setupWithViewPager(viewpager);
                }
            }
        });
    }
}
