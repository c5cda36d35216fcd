/*
 * Holds the settings Transferee reads when it opens: the url list, the two indicators, whether
 * only the shown page loads, and where to find thumbnails. Builder fills one instance field by
 * field, and create hands back that same instance, so setters called after create still change it.
 * The starting page, nowThumbnailIndex, has no builder method and is set on the config directly;
 * Transferee clamps it into the list's range.
 */
package com.tormeria.activity.weight.nearby;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * What Transferee shows: the image urls, the index to start at, the indicators, and the list whose
 * thumbnails (views with imageId) stand in while a large image loads.
 */
public class TransferConfig {
    /**
     * Never null once the builder runs, because a null list is replaced by an empty one; show then
     * returns without opening.
     */
    private List<String> sourceImageList = new ArrayList<>();
    /**
     * Transferee calls both indicators without checking them, so both must be set before show.
     */
    private ProgressBarIndicator progressIndicator;
    private NumberIndexIndicator indexIndicator;
    private boolean justLoadHitImage;
    private RecyclerView recyclerView;
    /**
     * Id of the ImageView inside each list row; 0, the default, turns the thumbnail lookup off.
     */
    private int imageId;
    /**
     * Zero-based index into sourceImageList of the page to open first.
     */
    private int nowThumbnailIndex;

    public static Builder build() {
        return new Builder();
    }

    public List<String> getSourceImageList() {
        return sourceImageList;
    }

    public ProgressBarIndicator getProgressIndicator() {
        return progressIndicator;
    }

    public NumberIndexIndicator getIndexIndicator() {
        return indexIndicator;
    }

    public boolean isJustLoadHitImage() {
        return justLoadHitImage;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getImageId() {
        return imageId;
    }

    public int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    public static class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setSourceImageList(List<String> sourceImageList) {
            // The caller's list itself is kept, so later changes to it reach the viewer.
            config.sourceImageList = sourceImageList == null ? new ArrayList<String>() : sourceImageList;
            return this;
        }

        public Builder setProgressIndicator(ProgressBarIndicator progressIndicator) {
            config.progressIndicator = progressIndicator;
            return this;
        }

        public Builder setIndexIndicator(NumberIndexIndicator indexIndicator) {
            config.indexIndicator = indexIndicator;
            return this;
        }

        /**
         * true: a page's large image is loaded only when that page is shown.
         */
        public Builder setJustLoadHitImage(boolean justLoadHitImage) {
            config.justLoadHitImage = justLoadHitImage;
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) {
            config.recyclerView = recyclerView;
            return this;
        }

        public Builder setImageId(int imageId) {
            config.imageId = imageId;
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
