/*
 * Pages through the guide texts in a ViewPager whose pages are plain TextViews made in code. The
 * enter button shows only on the last page. Its click checks the cached account and then finishes
 * this screen, so Back does not return to the guide.
 */
package com.tormeria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.data.cache.UserDataCache;

/**
 * First-run guide: swipe through the guide pages; "立即体验" on the last one goes on as the splash
 * screen would, to the main screen with a cached account, else to login.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The page count and texts both come from this string array. An empty array gives no
        // pages.
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        final View enter = findViewById(R.id.guide_enter);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setTextColor(getResources().getColor(R.color.white));
                // Backgrounds alternate: pages 0, 2, 4 use main_bg and pages 1, 3 use red.
                page.setBackgroundColor(getResources().getColor(position % 2 == 0 ? R.color.main_bg : R.color.red));
                page.setText(pages[position]);
                // The page has to be added to the container and returned as the key, because
                // isViewFromObject compares the view and the key by identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        // onPageSelected does not fire for the first page shown, so the button's starting state is
        // set here. With one page or none, it is visible at once.
        enter.setVisibility(pages.length <= 1 ? View.VISIBLE : View.GONE);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null account sends the user to login; any saved account goes
                // straight to the main screen.
                if (!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }
}
