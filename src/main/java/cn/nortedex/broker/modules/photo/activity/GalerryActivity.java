/*
 * Lists the device's image buckets in a grid, and tapping one opens ChooseInGalleryActivity for
 * that bucket with request code 0 and the selectable count. When that screen returns RESULT_OK,
 * its image list replaces the tapped bucket's list. The whole bucket list is then sent back to
 * this activity's caller as "result" before finishing. The bucket list arrives as the "reportData"
 * extra or from saved state; otherwise it is loaded through AlbumHelper with every selection
 * cleared.
 */
package cn.nortedex.broker.modules.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.photo.adapter.GalleryAdapter;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;
import cn.nortedex.broker.modules.photo.util.AlbumHelper;
import cn.nortedex.common.style.TitleStyle;

import java.io.Serializable;
import java.util.List;

/**
 * 图片选择基本流程
 * 1、点击父activity选择图片，
 */

public class GalerryActivity extends BrokerBaseActivity {
    private GridView galleryGrid;
    private AlbumHelper helper;
    private List<ImageBucket> bucketList;
    private GalleryAdapter adapter;
    /**
     * Holds the bucket last tapped, which onActivityResult writes into, so it is kept across
     * recreation by its index in bucketList.
     */
    private ImageBucket choosedBucket;
    private int chooseAbleNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initData(savedInstanceState);
        initView();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is handled as the bucket chooser's reply, whatever the request code;
        // choosedBucket has been set either by the tap or by restoring state.
        if (resultCode == Activity.RESULT_OK) {
            ImageBucket result = (ImageBucket) data.getSerializableExtra("result");
            choosedBucket.imageList = result.imageList;
            Intent intent = new Intent();
            // The caller receives the full bucket list, including the bucket just updated.
            intent.putExtra("result", (Serializable) bucketList);
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            chooseAbleNumber = this.getIntent().getIntExtra("number", 0);
            bucketList = (List<ImageBucket>) this.getIntent().getSerializableExtra("reportData");
        } else {
            chooseAbleNumber = savedInstanceState.getInt("number", 0);
            bucketList = (List<ImageBucket>) savedInstanceState.getSerializable("reportData");
            // A value of -1 means no bucket had been tapped before recreation, so choosedBucket
            // stays null.
            int choosed = savedInstanceState.getInt("choosed", -1);
            if (choosed >= 0) choosedBucket = bucketList.get(choosed);
        }
        // Only a list that was neither passed in nor saved is loaded from AlbumHelper, and only
        // that fresh list has its selections cleared, so a passed-in list keeps its flags.
        if (bucketList == null) {
            helper = AlbumHelper.getHelper();
            helper.init(getApplicationContext());
            bucketList = helper.getImagesBucketList(false);
            deleteAllInBucket();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("reportData", (Serializable) bucketList);
        outState.putSerializable("number", chooseAbleNumber);
        // indexOf gives -1 when nothing has been tapped, and initData reads that value back as no
        // selection.
        outState.putInt("choosed", bucketList.indexOf(choosedBucket));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "\u9009\u62e9\u76f8\u518c");
        galleryGrid = (GridView) findViewById(R.id.grid_gallery);
        adapter = new GalleryAdapter(this, bucketList);
        galleryGrid.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                choosedBucket = bucketList.get(position);
                Intent intent = new Intent(GalerryActivity.this, ChooseInGalleryActivity.class);
                intent.putExtra("data", choosedBucket);
                intent.putExtra("number", chooseAbleNumber);
                startActivityForResult(intent, 0);
            }
        });
    }


    /**
     * 取消全部图片的选中状态
     */

    private void deleteAllInBucket() {
        // A null list is skipped.
        if (bucketList == null) return;
        for (ImageBucket bucket : bucketList) {
            for (ImageItem item : bucket.imageList) {
                item.isSelected = false;
            }
        }
    }

}
