/*
 * Shows every image of one album bucket in a grid, passing the selectable count to PhotoAdapter.
 * On confirm, it returns that same bucket as the "result" extra with RESULT_OK. The bucket and
 * count come from the launching intent on first creation and from the saved state after
 * recreation. onSaveInstanceState writes them back under the same keys.
 */
package cn.nortedex.broker.modules.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.photo.adapter.PhotoAdapter;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.common.style.TitleStyle;

public class ChooseInGalleryActivity extends BrokerBaseActivity {
    private GridView photoGrid;
    private ImageBucket imageBucket;
    private int chooseAbleNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_choose);
        initData(savedInstanceState);
        initView();
        setListener();
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            imageBucket = (ImageBucket) this.getIntent().getSerializableExtra("data");
            // When the "number" extra is missing, the count defaults to 0.
            chooseAbleNumber = this.getIntent().getIntExtra("number", 0);
        } else {
            imageBucket = (ImageBucket) savedInstanceState.getSerializable("data");
            chooseAbleNumber = savedInstanceState.getInt("number", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", imageBucket);
        outState.putInt("number", chooseAbleNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "\u9009\u62e9\u56fe\u7247");
        photoGrid = (GridView) findViewById(R.id.grid_gallery);
        // imageBucket must be non-null here, since the adapter is given its imageList.
        photoGrid.setAdapter(new PhotoAdapter(this, imageBucket.imageList, chooseAbleNumber));
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                Intent intent = new Intent();
                // The bucket returned is the same object whose imageList went to the adapter;
                // GalerryActivity copies that list into the bucket that was tapped.
                intent.putExtra("result", imageBucket);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
        }
        super.onClick(v);
    }
}
