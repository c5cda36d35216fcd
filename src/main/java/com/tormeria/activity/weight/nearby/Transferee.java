/*
 * Opens a full-screen dialog whose ViewPager has one page per url, loads each page's large image
 * through ImageLoader, and closes on a tap. show builds the view tree from the applied config, so
 * apply must come first; without a config, or with an empty list, show does nothing. The inner
 * adapter keeps the page ImageViews and a loaded flag per position. load is reached both when a
 * page is created and when it becomes current, and the flag limits each page to one request until
 * the page is destroyed.
 */
package com.tormeria.activity.weight.nearby;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Full-screen viewer of a TransferConfig's images: swipe between them, tap to close. The thumbnail
 * from the config's list shows until the large image has loaded.
 */
public class Transferee {
    private final Context context;
    private TransferConfig config;
    private Dialog dialog;
    private ViewPager pager;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config == null || config.getSourceImageList().isEmpty()) {
            return;
        }
        final int total = config.getSourceImageList().size();
        // Clamps the requested index: with 3 urls, 5 becomes 2 and -1 becomes 0.
        final int start = Math.max(0, Math.min(total - 1, config.getNowThumbnailIndex()));
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(context);
        final ImageAdapter adapter = new ImageAdapter();
        pager.setAdapter(adapter);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        final NumberIndexIndicator indexIndicator = config.getIndexIndicator();
        indexIndicator.attach(root);
        // The listener below fires only when the page changes, so the starting counter is set
        // here.
        indexIndicator.onPageChanged(start, total);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexIndicator.onPageChanged(position, total);
                // With justLoadHitImage, pages created off screen wait for this call, made when
                // they become current, before loading.
                adapter.load(position);
            }
        });
        // The listener is already added, so a jump to a nonzero start also reaches load. If that
        // page is not created yet, load returns, and instantiateItem loads it later because it is
        // then the current item.
        pager.setCurrentItem(start, false);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the ImageView with imageId from the list row at the same position. It returns null
     * when the list or the id is unset, when the row has no view holder at the moment, or when the
     * view is not an ImageView. Page positions are used directly as the list's adapter positions,
     * so the list and the url list must be in the same order.
     */
    private ImageView thumbnail(int position) {
        RecyclerView recyclerView = config.getRecyclerView();
        if (recyclerView == null || config.getImageId() == 0) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        View view = holder.itemView.findViewById(config.getImageId());
        return view instanceof ImageView ? (ImageView) view : null;
    }

    private class ImageAdapter extends PagerAdapter {
        /**
         * Page ImageViews by position, present only between instantiateItem and destroyItem.
         */
        private final SparseArray<ImageView> pages = new SparseArray<>();
        /**
         * Positions whose request has been issued; a missing entry means the page has not been
         * loaded yet.
         */
        private final SparseArray<Boolean> loaded = new SparseArray<>();

        @Override
        public int getCount() {
            return config.getSourceImageList().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(context);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageView thumb = thumbnail(position);
            if (thumb != null) {
                // The thumbnail's drawable is the placeholder until ImageLoader sets the large
                // image.
                imageView.setImageDrawable(thumb.getDrawable());
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            config.getProgressIndicator().attach(position, page);
            container.addView(page);
            pages.put(position, imageView);
            // Clears any flag left from an earlier life of this position, so a recreated page
            // loads again.
            loaded.remove(position);
            // Without justLoadHitImage, every created page loads at once, including the neighbours
            // the pager builds around the current one.
            if (!config.isJustLoadHitImage() || position == pager.getCurrentItem()) {
                load(position);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pages.remove(position);
            // Together with the removal from pages, this makes load return for this position until
            // the page is created again.
            loaded.remove(position);
            config.getProgressIndicator().detach(position);
        }

        /**
         * Loads the large image of a page once; the spinner shows until it is done.
         */
        void load(final int position) {
            ImageView imageView = pages.get(position);
            if (imageView == null || loaded.get(position) != null) {
                return;
            }
            // Set before the request starts, so a repeat call while the request is in flight
            // returns early.
            loaded.put(position, true);
            final ProgressBarIndicator progress = config.getProgressIndicator();
            ImageLoader.getInstance().displayImage(config.getSourceImageList().get(position), imageView,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progress.onStart(position);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The spinner is hidden whichever way the request ends: complete,
                            // failed or cancelled.
                            progress.onFinish(position);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progress.onFinish(position);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progress.onFinish(position);
                        }
                    });
        }
    }
}
