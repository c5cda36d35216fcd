// Replacement for the banner library's image loader: the caller loads each page's image into the view the banner gives it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /**
     * The library's loader also has createImageView; here the banner always makes plain ImageViews
     * itself.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
