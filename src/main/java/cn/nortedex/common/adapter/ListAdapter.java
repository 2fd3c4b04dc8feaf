/*
 * Adapts a list of items to rows of a list widget, using one layout resource for every row.
 * getView inflates the layout only when no recycled view is passed in, then hands the view, the
 * item and its position to the subclass's setItem. A recycled view still shows whatever an earlier
 * item put there, so setItem has to set every field it ever changes.
 */
package cn.nortedex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 类描述：单一布局列表的通用适配器，子类只需在 setItem 中绑定数据
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mList;
    protected int mLayoutRes;

    public ListAdapter(Context context, List<T> list, int layoutRes) {
        this.mContext = context;
        this.mList = list;
        this.mLayoutRes = layoutRes;
    }

    /**
     * 换成新的数据列表并刷新
     */
    public void refresh(List<T> list) {
        // The new list is stored by reference, so later edits to it show after the next
        // notifyDataSetChanged.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before the data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
        }
        setItem(convertView, getItem(position), position);
        return convertView;
    }

    protected abstract void setItem(View convertView, T data, int position);
}
