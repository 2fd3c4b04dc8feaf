package cn.nortedex.broker.ui.scrollgridview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.nortedex.broker.ui.scrollgridview.model.SingleItem;
import cn.nortedex.broker.ui.scrollgridview.model.SinglePage;

import java.util.List;

/**
 * One page of the scroll grid: the page's items in rows of columns cells, each cell inflated from
 * itemLayoutRes and filled by the context, which must implement IGridItem.
 */
public class CustomGridView extends LinearLayout {

    public CustomGridView(Context context, int columns, SinglePage page, int itemLayoutRes, boolean showDivider) {
        super(context);
        setOrientation(VERTICAL);
        int divider = showDivider ? 1 : 0;
        if (showDivider) {
            setBackgroundColor(0xffdddddd);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        List<SingleItem> items = page.getItems();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            View cell = inflater.inflate(itemLayoutRes, row, false);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(divider, divider, divider, divider);
            row.addView(cell, params);
            ((IGridItem) context).setItem(cell, items.get(i));
        }
        // The last row is padded with empty cells so that its cells keep the column width.
        if (row != null) {
            for (int i = items.size() % columns; i > 0 && i < columns; i++) {
                row.addView(new View(context), new LayoutParams(0, 0, 1));
            }
        }
    }

    public interface IGridItem {
        void setItem(View convertView, SingleItem item);
    }
}
