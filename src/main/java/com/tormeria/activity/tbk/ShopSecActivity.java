/*
 * Screen of timed sale slots: it requests the list of time slots once on creation, then builds one
 * tab and one ShopSecFragment per slot in a ViewPager. Each tab title is the slot's time plus a
 * status line chosen by its type (0, 1 or 2), and the first slot with type 1 is selected after the
 * tabs are bound. A failed request only shows the server's message.
 */
package com.tormeria.activity.tbk;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.adapter.SecTitleFragmentPagerAdapter;
import com.tormeria.activity.tbk.bean.SecTimeBean;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopSecActivity extends BaseActivity{
    private TabLayout tabLayout;   //tab 栏
    private ViewPager viewPager;    //viewpager
    private List<String> tabTitleList = new ArrayList<>();   //tab 展示的内容
    List<SecTimeBean> secTimeBeans  =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_sec);
        setToolbarTitle("整点抢");
        init();
        requestData();
    }

    private void init(){

        tabLayout = (TabLayout) findViewById(R.id.sec_tab);
        viewPager = (ViewPager) findViewById(R.id.sec_viewpager);
    }

    /**
     * 绑定tab 栏菜单
     */
    private void bindTabLayout(){
        List<Fragment> listFm = new ArrayList<Fragment>();
        // Guards against a successful answer that carries no list.
        if(secTimeBeans == null){
            return;
        }
        for (int i=0;i< secTimeBeans.size();i++ ) {

            if(secTimeBeans.get(i).getType() == 0){
                tabTitleList.add(secTimeBeans.get(i).getTime()+"\n已开抢");
            }else if(secTimeBeans.get(i).getType() == 1){
                tabTitleList.add(secTimeBeans.get(i).getTime()+"\n抢购中");
            }else if(secTimeBeans.get(i).getType() == 2){
                tabTitleList.add(secTimeBeans.get(i).getTime()+"\n即将开抢");
            }
            listFm.add(ShopSecFragment.newInstance(secTimeBeans.get(i)));
        }
        // Five or more tabs scroll sideways; fewer share the width.
        if(tabTitleList.size()>=5){
           tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }else{
           tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        SecTitleFragmentPagerAdapter adapter = new SecTitleFragmentPagerAdapter( getSupportFragmentManager(),listFm,tabTitleList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Only the first slot with type 1 is selected; if none has that type, the pager stays on
        // the first tab.
        for (int i = 0;i<secTimeBeans.size() ;i++ ) {
            if( secTimeBeans.get(i).getType() == 1){
                tabLayout.getTabAt(i).select();
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void requestData(){
        HttpUtils.post("/tbk/v2/tqgTime",  new HashMap(), new HttpCallBackListener<SecTimeBean>() {
            @Override
            public void onBack(HttpResult<SecTimeBean> result) {
                if (result.code == 1) {
                    // The listener is typed on a single SecTimeBean, but the data is cast to a
                    // list of them.
                    secTimeBeans = (List<SecTimeBean>) result.data;
                    bindTabLayout();
                }else{
                    ToastUtil.show(result.msg);
                }
            }
        });
    }
}
