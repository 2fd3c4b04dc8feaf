/*
 * Replacement for the TouchGallery library (ru.truba.touchgallery), written for this app from
 * its callers: a gallery page holding one TouchImageView. It shows defaultRes until the loader
 * (the app, through Universal Image Loader) puts the image at the address into it.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.widget.FrameLayout;

public class UrlTouchImageView extends FrameLayout {

    public interface GalleryImageLoader {
        void displayImageInGallery(TouchImageView touchImageView, String imageUrl);
    }

    /** Placeholder image resource shown before the image arrives; 0 for none. */
    public static int defaultRes;

    private final TouchImageView imageView;
    private final GalleryImageLoader imageLoader;

    public UrlTouchImageView(Context context, GalleryImageLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        imageView = new TouchImageView(context);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setUrl(String imageUrl) {
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        imageLoader.displayImageInGallery(imageView, imageUrl);
    }
}
