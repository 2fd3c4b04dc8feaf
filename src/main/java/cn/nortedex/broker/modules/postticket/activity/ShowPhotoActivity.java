/*
 * Full-screen, swipeable gallery of the image URLs passed in as reportData, opening at the given
 * position. initData must run before initView because the adapter and the page counter read pics
 * and position. The title shows a 1-based counter that is updated on each page change, and every
 * page's image is loaded through the app's shared image loader in displayImageInGallery.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class ShowPhotoActivity extends BrokerBaseActivity implements UrlTouchImageView.GalleryImageLoader {

    private int position;
    private List<String> pics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initData(savedInstanceState);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.tv_title);
        // 1-based counter, e.g. position 0 with five pictures shows 1/5.
        titleText.setText((position + 1) + "/" + pics.size());
        UrlTouchImageView.defaultRes = R.mipmap.common_default_photo;
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, pics,this);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                titleText.setText((currentPosition + 1) + "/" + pics.size());
            }
        });

        GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.gallery_photo);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_title_left).setOnClickListener(this);
    }

    public void initData(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            pics = getIntent().getStringArrayListExtra("reportData");
            position = getIntent().getIntExtra("position", 0);
        } else {
            pics = savedInstanceState.getStringArrayList("reportData");
            position = savedInstanceState.getInt("position",0);
        }
        // Missing extras leave an empty list, so the adapter and the counter still work.
        if(pics == null) {
            pics = new ArrayList<>();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast holds because pics is either the ArrayList read from extras or the one created
        // in initData.
        outState.putStringArrayList("reportData",(ArrayList<String>)pics);
        outState.putInt("position",position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void displayImageInGallery(TouchImageView touchImageView, String imageUrl) {
        BrokerApplication.getInstance().getImageLoader().displayImage(imageUrl, touchImageView, BrokerApplication.getInstance().getPhotoOptions());
    }
}
