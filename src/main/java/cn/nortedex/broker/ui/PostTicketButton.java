/*
 * A grid of selectable ticket options, three columns by default. setData copies the given items
 * into an internal list that the inner CustomAdapter renders, one text cell per ChooseTicketData.
 * A click marks exactly the tapped item as clicked, clears the flag on the rest, hands the tapped
 * item to the CustomButtonListener and redraws. onMeasure asks for unbounded height, so the grid
 * lays out every row at full height.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.ChooseTicketData;

import java.util.ArrayList;
import java.util.List;

public class PostTicketButton extends GridView implements AdapterView.OnItemClickListener {

    /**
     * Holds references to the caller's ChooseTicketData objects, so the isClicked flags set in
     * onItemClick show up on the caller's items too.
     */
    private List<ChooseTicketData> list = new ArrayList<>();
    private int mnumColumns = 3;
    private CustomAdapter adapter;

    private CustomButtonListener listener;

    public PostTicketButton(Context context) {
        super(context);
        init(context);
    }

    public PostTicketButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostTicketButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 设置列数
     *
     * @param numColumns
     */
    public void setNumColoumns(int numColumns) {
        setNumColumns(numColumns);
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    public void init(Context context) {
        setNumColumns(mnumColumns);
        setGravity(Gravity.CENTER);
        setOnItemClickListener(this);
        setVerticalSpacing(10);
        setHorizontalSpacing(10);

        adapter = new CustomAdapter(context);
        setAdapter(adapter);
    }

    /**
     * 添加和通知适配器
     *
     * @param list
     */
    public void setData(List<ChooseTicketData> list) {
        // Copying the entries means later changes to the caller's list do not reach the grid; an
        // empty list empties the grid once notifyDataSetChanged runs.
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加子条目点击监听事件
     *
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the internal copy, which is the same list the adapter draws from.
        ChooseTicketData item = list.get(position);
        for (ChooseTicketData data : list) {
            // Uses identity comparison, so only the tapped object is flagged even if another item
            // has equal content.
            if (data == item) {
                item.isClicked = true;
            } else {
                data.isClicked = false;
            }
        }
        if (null != listener) {
            // The listener fires before the redraw, with isClicked on its item already true.
            listener.onCallBackParam(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置自定义的事件监听
     *
     * @param listener
     */
    public void setCutomButtonListener(CustomButtonListener listener) {
        this.listener = listener;
    }

    public interface CustomButtonListener {
        void onCallBackParam(ChooseTicketData data);
    }

    /**
     * 自定义一个适配器
     */
    public class CustomAdapter extends BaseAdapter {
        private final Context context;
        /**
         * One holder field shared by all calls; it only refers to the holder of the view currently
         * being bound.
         */
        private ViewHolder holder;

        public CustomAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ChooseTicketData getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            final ChooseTicketData item = getItem(i);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_custom_button_item_view, null);
                view.setBackgroundResource(R.drawable.selector_custom_post_ticket_button);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A non-empty content puts title and content on two lines, so title "Sat" and content
            // "19:30" become "Sat\n19:30". An empty content shows the title alone, and a null
            // content is not equal to "" and prints as "null".
            if (!"".equals(item.content)) {
                holder.tvTime.setText(item.title + "\n" + item.content);
            } else {
                holder.tvTime.setText(item.title);
            }
            // Selection is carried by the enabled state: only the clicked cell is enabled and the
            // rest draw in the disabled state of the selector background set above.
            view.setEnabled(item.isClicked);
            return view;
        }
    }


    public class ViewHolder {
        public TextView tvTime;

        public ViewHolder(View view) {
            tvTime = (TextView) view.findViewById(R.id.tv_content);
            // Tagging the view with its holder lets getView reuse the holder on recycled views
            // instead of looking up the TextView again.
            view.setTag(this);
        }
    }

    /**
     * 设置GridView高度随ListView Item增加变化
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以很大的AT_MOST高度测量，使全部条目都能显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is used because a MeasureSpec keeps its mode in the top two bits,
        // leaving 30 bits for the size; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
