/*
 * Shows a grid of images, each with a check mark, and lets the user toggle selection of up to
 * chooseAbleNumber items. Selection lives on the ImageItem objects themselves, so the caller's
 * list reflects the choices directly. A tap flips the item's flag and redraws the whole grid
 * through notifyDataSetChanged, and each bind then recomputes the check icon from isSelected. A
 * placeholder image covers the loading, failed and empty-URI states.
 */
package cn.nortedex.broker.modules.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.photo.model.ImageItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

	private List<ImageItem> items;
	private LayoutInflater inflater;

	private ImageLoader mImageLoader;
	private DisplayImageOptions defaultOptions;

	private Context context;
	private int chooseAbleNumber;

	public PhotoAdapter(Context context, List<ImageItem> items,
			int chooseAbleNumber) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.default_photo)
				.showImageOnFail(R.mipmap.default_photo)
				.showImageOnLoading(R.mipmap.default_photo).cacheInMemory(true)
				.cacheOnDisk(true).build();
		// The limit counts every selected item, also those that arrive selected (the user's own
		// choices when the screen is recreated).
		this.chooseAbleNumber = chooseAbleNumber;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_photo, null);
			holder = new PhotoHolder();
			holder.photoImage = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.checkImage = (ImageView) convertView
					.findViewById(R.id.iv_check);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		holder.item = items.get(position);
		String path = "file:///" + holder.item.imagePath;
		mImageLoader.displayImage(path, holder.photoImage, defaultOptions);

		holder.checkImage
				.setImageResource(holder.item.isSelected ? R.mipmap.icon_check_true
						: R.mipmap.icon_check_false);
		convertView.setTag(holder);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoHolder holder = (PhotoHolder) v.getTag();
				// Deselecting is always allowed; selecting is allowed only while the count is not
				// full. With a limit of 3 and three items selected, tapping a fourth shows the
				// "maximum selectable number reached" toast, while tapping a selected one clears
				// it.
				if (!isNumberFull() || holder.item.isSelected) {
					holder.item.isSelected = !holder.item.isSelected;
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, "已达到可选最大数量", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Counts selected items by scanning the whole list on every tap, so the cost grows with the
	 * list. Full means the count equals the limit exactly.
	 */
	private boolean isNumberFull() {
		int number = 0;
		for (ImageItem imageItem : items) {
			if (imageItem.isSelected) {
				number = number + 1;
			}
		}
		return number == chooseAbleNumber;
	}

	private class PhotoHolder {
		ImageView photoImage;
		ImageView checkImage;
		ImageItem item;
	}

}
