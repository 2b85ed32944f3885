package com.tradplus.ads.base.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tradplus.ads.base.network.util.ImageLoader;

/**
 * Stand-in for TradPlus's image loader front (TradPlus is not served by any registry): fetches an
 * image through ImageLoader and puts it into a view or hands it to a listener.
 */
public class TPImageLoader {
    private static final TPImageLoader INSTANCE = new TPImageLoader();

    public static TPImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(final ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        loadImage(url, new ImageLoader.ImageLoaderListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFail(String url, String errorMsg) {
            }
        });
    }

    public void loadImage(String url, ImageLoader.ImageLoaderListener listener) {
        ImageLoader.getInstance().load(url, listener);
    }
}
