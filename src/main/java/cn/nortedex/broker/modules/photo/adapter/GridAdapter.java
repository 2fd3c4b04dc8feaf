/*
 * Backs a grid of chosen photo paths in which an empty-string entry stands for an "add" cell
 * rather than a photo. Subclasses supply the behaviour: add() runs when an add cell is tapped,
 * delete(position) runs when a photo's delete label is tapped, and onDataSetChanged() runs after
 * every notifyDataSetChanged, including the one refresh triggers. The path list is held by
 * reference and replaced wholesale by refresh. Each cell's holder is kept in its view tag so the
 * click listener can read the cell's current state.
 */
package cn.nortedex.broker.modules.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class GridAdapter extends BaseAdapter {
	private Context context;
	private List<String> pathes;
	private LayoutInflater layoutInflater;

	private ImageLoader mImageLoader;
	private DisplayImageOptions defaultOptions;

	public GridAdapter(Context context, List<String> pathes) {
		this.context = context;
		this.pathes = pathes;
		layoutInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void refresh(List<String> pathes) {
		this.pathes = pathes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pathes.size();
	}

	@Override
	public Object getItem(int position) {
		return pathes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_grid_image,
					null);
			holder = new PhotoHolder();
			holder.photoImage = (ImageView) convertView
					.findViewById(R.id.image_photo);
			holder.deleteText = (TextView) convertView
					.findViewById(R.id.text_delete);
		} else {
			holder = (PhotoHolder) convertView.getTag();
		}
		String path = pathes.get(position);
		// An empty path marks the add cell. Its delete label is hidden so delete cannot be fired
		// for it, and a bundled drawable is shown instead of a file.
		if ("".equals(path)) {
			holder.isAdd = true;
			holder.deleteText.setVisibility(View.GONE);
			mImageLoader.displayImage("drawable://2130903072",
					holder.photoImage, defaultOptions);
		} else {
			holder.isAdd = false;
			holder.deleteText.setVisibility(View.VISIBLE);
			mImageLoader.displayImage("file:///" + path, holder.photoImage,
					defaultOptions);
		}
		convertView.setTag(holder);

		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder is read from the tag at click time rather than captured, so a
				// recycled cell reacts to whatever it currently shows. Taps on photo cells do
				// nothing here.
				PhotoHolder holder = (PhotoHolder) v.getTag();
				if (holder.isAdd) {
					add();
				}
			}
		});

		// The position is stored on the label at each bind because recycled views move between
		// positions. For example, a view first bound at 3 and later rebound at 0 reports 0 to
		// delete.
		holder.deleteText.setTag(position);
		holder.deleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				delete(position);
			}
		});
		return convertView;
	}

	public abstract void delete(int position);

	public abstract void add();

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		onDataSetChanged();
	}

	public abstract void onDataSetChanged();

	private class PhotoHolder {
		ImageView photoImage;
		TextView deleteText;
		boolean isAdd;
	}
}
