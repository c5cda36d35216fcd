/*
 * Renders one native category page from the Category passed in by MoviesFragment. The page has an
 * optional scrolling LED text line, an image banner built from the category's banners, and one
 * titled grid per module, with each grid cell showing a button's picture and name. Tapping a grid
 * cell, or a banner that has a URL, opens XWebViewActivity with that item's title, URL, id and
 * picture. Banner autoplay and text scrolling run from onResume until onStop.
 */
package com.tormeria.activity.movies.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.movies.activity.XWebViewActivity;
import com.tormeria.activity.movies.bean.MoviesPage;
import com.tormeria.activity.view.textview.MyTextView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MoviesNativeFragment extends BaseFragment {

    private Banner banner;
    private MyTextView ledTextView;
    private LinearLayout content;
    private MoviesPage.Category category;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.fragment_movies_main, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold a Category under "category", as set in
        // MoviesFragment.bindTabLayoutData; the lines below dereference it without a null check.
        category = (MoviesPage.Category) getArguments().getSerializable("category");
        banner = (Banner) view.findViewById(R.id.ad_view);
        ledTextView = (MyTextView) view.findViewById(R.id.ledTextView);
        content = (LinearLayout) view.findViewById(R.id.content);
        // A null or empty LED text hides the view; otherwise the view shows the text.
        if (TextUtils.isEmpty(category.getLed())) {
            ledTextView.setVisibility(View.GONE);
        } else {
            ledTextView.setText(category.getLed());
            ledTextView.setVisibility(View.VISIBLE);
        }
        // init runs in both branches, so the startScroll and stopScroll calls in onResume and
        // onStop always act on an initialised view.
        ledTextView.init(getActivity().getWindowManager());
        bindBanners();
        // category.modules must be non-null. An empty list adds no module views, and each module
        // gets its own inflated item_movies view appended to content in order.
        for (int i = 0; i < category.modules.size(); i++) {
            MoviesPage.ModuleInfo module = category.modules.get(i);
            View moduleView = LayoutInflater.from(context)
                    .inflate(R.layout.item_movies, null);
            TextView textView = (TextView) moduleView.findViewById(R.id.title);
            GridView gridView = (GridView) moduleView.findViewById(R.id.gridView);
            gridView.setFocusable(false);
            textView.setVisibility(TextUtils.isEmpty(module.getTitle()) ? View.GONE : View.VISIBLE);
            textView.setText(module.getTitle());
            gridView.setAdapter(new SimpleGridViewAdapter(getActivity(), module.getFeatures()));
            // The listener captures this iteration's module. Position i indexes
            // module.getFeatures(), the same list given to the grid adapter, so a tapped cell and
            // its Btn line up.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getActivity(), XWebViewActivity.class);
                    intent.putExtra("title", module.getFeatures().get(i).getName());
                    intent.putExtra("url", module.getFeatures().get(i).getUrl());
                    intent.putExtra("btn_id", module.getFeatures().get(i).getId());
                    intent.putExtra("historyIcon",module.getFeatures().get(i).getPic());
                    startActivity(intent);
                }
            });
            // Only the last module's separator is replaced with a full-width, 1-pixel-high line
            // with zero margins. For example, with 3 modules only i == 2 is changed, and earlier
            // modules keep the layout's own separator.
            if (i == category.modules.size() - 1) {
                View v = moduleView.findViewById(R.id.line);
                LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                vl.setMargins(0, 0, 0, 0);
                v.setLayoutParams(vl);
            }

            content.addView(moduleView);
        }
    }

    /**
     * Builds parallel lists of picture URLs and texts in banner order, so a click position indexes
     * straight back into category.getBanners(). getBanners() must be non-null.
     */
    private void bindBanners() {
        List<String> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (MoviesPage.Banner banner : category.getBanners()) {
            list.add(banner.getPic());
            titles.add(banner.getText());
        }
        // The banner passes each entry of list as path, so path is a String URL that is handed to
        // Universal Image Loader.
        banner.setImageLoader(new ImageLoader() {

            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) path, imageView);
            }
        });

        banner.setBannerTitles(titles);
        //设置banner样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片集合
        banner.setImages(list);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Banners with a null or empty URL ignore clicks. Banner taps send an empty
                // btn_id.
                if (!TextUtils.isEmpty(category.getBanners().get(position).getUrl())){
                    Intent intent=new Intent(getActivity(),XWebViewActivity.class);
                    intent.putExtra("title",category.getBanners().get(position).getText());
                    intent.putExtra("url",category.getBanners().get(position).getUrl());
                    intent.putExtra("btn_id","");
                    intent.putExtra("historyIcon",category.getBanners().get(position).getPic());
                    startActivity(intent);
                }
            }
        });
        // start() comes after the loader, titles, style, images, gravity and listener are all set.
        banner.start();
    }

    /**
     * Reuses convertView when one is given, finds child views through ViewHolder.getViewID, and
     * loads each Btn picture with the EcallApp.noImgOption display options.
     */
    private class SimpleGridViewAdapter extends BaseAdapter<MoviesPage.Btn> {


        public SimpleGridViewAdapter(Context context, List<MoviesPage.Btn> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_module, null);
            }
            ImageView imgView = ViewHolder.getViewID(convertView, R.id.imgView);
            TextView textView = ViewHolder.getViewID(convertView, R.id.textView);
            MoviesPage.Btn btn = list.get(position);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(btn.getPic(), imgView, EcallApp.noImgOption);
            textView.setText(btn.getName());
            return convertView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // banner and ledTextView are assigned in onViewCreated, which runs before onResume.
        banner.startAutoPlay();
        ledTextView.startScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping in onStop rather than onPause keeps the banner and text moving while the
        // fragment is paused but still visible.
        banner.stopAutoPlay();
        ledTextView.stopScroll();
    }
}
