/*
 * Replacement for the TouchGallery library (ru.truba.touchgallery), written for this app from
 * its callers: one zoomable page per image address, each loaded through the given loader.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter {
    private final UrlTouchImageView.GalleryImageLoader imageLoader;

    public UrlPagerAdapter(Context context, List<String> resources, UrlTouchImageView.GalleryImageLoader imageLoader) {
        super(context, resources);
        this.imageLoader = imageLoader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView page = new UrlTouchImageView(context, imageLoader);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        page.setUrl(resources.get(position));
        return page;
    }
}
