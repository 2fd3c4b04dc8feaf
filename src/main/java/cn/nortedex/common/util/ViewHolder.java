/*
 * Caches the child views of a list row by id, in a SparseArray stored as the row's tag, so
 * repeated lookups on a recycled row skip findViewById. The row's tag must be either unset or this
 * cache.
 */
package cn.nortedex.common.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 类描述：列表项控件缓存，保存在 convertView 的无键 tag 中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A missing child, where findViewById returns null, is not cached, so it is searched for
        // again on every call.
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
