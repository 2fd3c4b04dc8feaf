/*
 * Feeds a list view of image buckets, one row per bucket, showing each bucket's first image as a
 * cover with the bucket name beneath it. Rows are recycled through the holder pattern: a new row
 * is inflated and its two child views looked up once, then the holder is kept in the row's tag so
 * later reuses skip the lookups. Images load asynchronously through the shared ImageLoader
 * singleton, cached in memory and on disk.
 */
package cn.nortedex.broker.modules.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.photo.model.ImageBucket;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private List<ImageBucket> bucketList;
	private LayoutInflater inflater;

	private Context context;

	private ImageLoader mImageLoader;
	private DisplayImageOptions defaultOptions;

	public GalleryAdapter(Context context, List<ImageBucket> bucketList) {
		this.context = context;
		this.bucketList = bucketList;
		inflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return bucketList.size();
	}

	@Override
	public Object getItem(int position) {
		return bucketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gallery, null);
			holder = new GalleryHolder();
			holder.galleryImage = (ImageView) convertView
					.findViewById(R.id.iv_gallery);
			holder.galleryText = (TextView) convertView
					.findViewById(R.id.tv_gallery);
		} else {
			holder = (GalleryHolder) convertView.getTag();
		}
		ImageBucket bucket = bucketList.get(position);
		String path = "file:///" + bucket.imageList.get(0).imagePath;
		mImageLoader.displayImage(path, holder.galleryImage, defaultOptions);
		holder.galleryText.setText(bucket.bucketName);
		// The tag is set on every pass, which also stores the holder on a freshly inflated row
		// whose tag was still empty.
		convertView.setTag(holder);
		return convertView;
	}

	private class GalleryHolder {
		ImageView galleryImage;
		TextView galleryText;
	}

}
