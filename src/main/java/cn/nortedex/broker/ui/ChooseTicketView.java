/*
 * List of ticket seats that the user picks in single or multiple mode. Picks are kept in
 * chooseDatas and mirrored in each item's chooseStatus. A row click applies the selection rule,
 * reports to ChooseResultListener and redraws every row. Each row's seat field can be edited only
 * while its item is selected, and an ItemTextWatcher copies edits into the item's inputValue. The
 * items are the caller's own objects, because setDatas stores the list reference and selection
 * writes chooseStatus straight into them.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择出票的view
 */

public class ChooseTicketView extends ListView implements AdapterView.OnItemClickListener {
    private List<PostTicketOrder.DataEntity.SubPostTickets> list = new ArrayList<>();

    private MyBaseAdapter adapter;


    private ChooseResultListener listener;

    /**
     * Membership in this list is tested by identity (==) in isContancsItem and in the click loops;
     * getChooseResult hands out this same list.
     */
    private List<PostTicketOrder.DataEntity.SubPostTickets> chooseDatas = new ArrayList<>();

   //true 单选 ，false 多选
    private boolean isSingle = false;

    public ChooseTicketView(Context context) {
        super(context);
        init(context);
    }

    public ChooseTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooseTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        adapter = new MyBaseAdapter(context);
        setAdapter(adapter);
    }

    /**
     * Switching mode leaves chooseDatas and the chooseStatus flags as they are.
     */
    public void setSingle(boolean booSingle){
        this.isSingle =booSingle;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        PostTicketOrder.DataEntity.SubPostTickets data = list.get(position);
        // In single mode the clicked item becomes the only entry and the only one flagged chosen;
        // ChooseResultStatus is never asked, so a single pick cannot be refused.
        if(isSingle) {
            //单选
            chooseDatas.clear();
            chooseDatas.add(data);
            for (PostTicketOrder.DataEntity.SubPostTickets item : list) {
                if (item == data) {
                    item.chooseStatus = true;
                } else {
                    item.chooseStatus = false;
                }
            }
            if (listener != null) {
                listener.currentCount(chooseDatas);
            }
            // notifyDataSetChanged redraws all rows, so colours, icons and whether each seat field
            // is enabled follow the new chooseStatus values.
            adapter.notifyDataSetChanged();
        }else{
            //多选
            for (PostTicketOrder.DataEntity.SubPostTickets item : list) {
                // In multi mode the loop just finds the clicked item. A chosen item is removed and
                // unflagged. Otherwise it is added only when a listener exists and
                // ChooseResultStatus(chooseDatas) returns false. For example, a listener that
                // returns true once two seats are held makes a third click call notifyNotAddData
                // instead. With no listener, nothing can be added.
                if (data == item) {
                    if (isContancsItem(data)) {
                        chooseDatas.remove(item);
                        item.chooseStatus = false;
                        if (listener != null) {
                            listener.currentCount(chooseDatas);
                        }
                    } else {
                        if (listener != null && !listener.ChooseResultStatus(chooseDatas)) {
                            chooseDatas.add(item);
                            item.chooseStatus = true;
                            listener.currentCount(chooseDatas);
                        } else {
                            if (listener != null)
                                listener.notifyNotAddData();
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * 判断item是否在选择中
     *
     * @param currentItem
     * @return
     */
    public boolean isContancsItem(PostTicketOrder.DataEntity.SubPostTickets currentItem) {
        // Linear scan by reference, so two separate objects with equal fields count as different
        // items.
        for (PostTicketOrder.DataEntity.SubPostTickets item : chooseDatas) {
            if (currentItem == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * list must not be null, because getCount calls list.size(); setDatas leaves chooseDatas as it
     * is.
     */
    public void setDatas(List<PostTicketOrder.DataEntity.SubPostTickets> list) {
        this.list = list;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so later clicks change what the caller holds.
     */
    public List<PostTicketOrder.DataEntity.SubPostTickets> getChooseResult() {
        return chooseDatas;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部条目，便于嵌套在滚动容器中
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two bits
        // hold the mode. With AT_MOST, the list measures and takes the full height of all its
        // rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setChooseResultListener(ChooseResultListener listener) {
        this.listener = listener;
    }


    private class MyBaseAdapter extends BaseAdapter {

        /**
         * One holder field is shared across getView calls and reassigned on each call before it is
         * used.
         */
        private  ViewHolder holder;
        private Context context;

        public MyBaseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostTicketOrder.DataEntity.SubPostTickets data = (PostTicketOrder.DataEntity.SubPostTickets) getItem(position);
            // Rows are recycled: a new row builds a ViewHolder, which tags itself onto the view,
            // and a reused row gets that holder back through getTag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_choose_ticket_view, null);
                holder = new  ViewHolder(convertView);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The watcher is bound to this item before setText, so the text change fired below
            // updates this item and not the row's earlier one. For an unselected item, that change
            // resets inputValue to seatNo.
            holder.textWatcher.setData(data);
            holder.etSeatNo.setEnabled(data.chooseStatus);
            if(data.chooseStatus){
                // A selected row shows inputValue, the edited seat, and an unselected row shows
                // the original seatNo; seatNo must be non-null for equals.
                if(data.seatNo.equals(data.inputValue)){
                    holder.etSeatNo.setText(data.seatNo);
                }else{
                    holder.etSeatNo.setText(data.inputValue);
                }
            }else{
                holder.etSeatNo.setText(data.seatNo);
            }
            // Selected rows use orange (#ff8b00) for the seat text and label, and unselected rows
            // use grey (#666666).
            holder.etSeatNo.setTextColor(data.chooseStatus ? Color.parseColor("#ff8b00") : Color.parseColor("#666666"));
            holder.tvSeat.setTextColor(data.chooseStatus ? Color.parseColor("#ff8b00") : Color.parseColor("#666666"));
            holder.ivStatus.setBackgroundResource(data.chooseStatus ? R.mipmap.order_detail_seat_selected : R.mipmap.order_detail_seat_normal);
            holder.llView.setBackgroundResource(data.chooseStatus ? R.drawable.shape_of_edit_ticket_ifno : R.drawable.shape_center_empty_color_transparent);
            // A new listener is attached on each bind, so it holds the row's current position.
            convertView.setOnClickListener(new ListViewItemClickListener(position));
            return convertView;
        }

    }

    /**
     * 选择后的监听事件
     */
    public interface ChooseResultListener {
        /**
         * 返回true时不能再添加选择项
         *
         * @param datas
         * @return
         */
        public boolean ChooseResultStatus(List<PostTicketOrder.DataEntity.SubPostTickets> datas);

        /**
         * 通知当前选中的数目
         *
         * @param datas
         */
        public void currentCount(List<PostTicketOrder.DataEntity.SubPostTickets> datas);


        /**
         * 通知无法再添加选择项
         */
        public void notifyNotAddData();


    }

    /**
     * The watcher is added once, when the row is first created, and only its data changes on later
     * binds, so recycled rows never collect extra watchers.
     */
    public class ViewHolder {


        public EditText etSeatNo;
        public ImageView ivStatus;
        public LinearLayout llView;
        public TextView tvSeat;
        public ItemTextWatcher textWatcher;

        public ViewHolder(View convertView){
            etSeatNo = (EditText) convertView.findViewById(R.id.tv_seat_no);
            ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            llView = (LinearLayout) convertView.findViewById(R.id.ll_view);
            tvSeat = (TextView) convertView.findViewById(R.id.tv_seat);
            textWatcher = new ItemTextWatcher();
            etSeatNo.addTextChangedListener(textWatcher);
            convertView.setTag(this);
        }



    }

    /**
     * Row click handler with the same single and multi selection logic as onItemClick; it finds
     * the item by the position captured at bind time.
     */
    public   class ListViewItemClickListener implements OnClickListener {

        private int position;

        public ListViewItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            PostTicketOrder.DataEntity.SubPostTickets data = list.get(position);
            if(isSingle) {
                //单选
                chooseDatas.clear();
                chooseDatas.add(data);
                for (PostTicketOrder.DataEntity.SubPostTickets item : list) {
                    if (item == data) {
                        item.chooseStatus = true;
                    } else {
                        item.chooseStatus = false;
                    }
                }
                if (listener != null) {
                    listener.currentCount(chooseDatas);
                }
                adapter.notifyDataSetChanged();
            }else{
                //多选
                for (PostTicketOrder.DataEntity.SubPostTickets item : list) {
                    if (data == item) {
                        if (isContancsItem(data)) {
                            chooseDatas.remove(item);
                            item.chooseStatus = false;
                            if (listener != null) {
                                listener.currentCount(chooseDatas);
                            }
                        } else {
                            if (listener != null && !listener.ChooseResultStatus(chooseDatas)) {
                                chooseDatas.add(item);
                                item.chooseStatus = true;
                                listener.currentCount(chooseDatas);
                            } else {
                                if (listener != null)
                                    listener.notifyNotAddData();
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Connects a row's seat field to whichever item the adapter last bound to it through setData.
     */
    public  class ItemTextWatcher implements TextWatcher {

        private PostTicketOrder.DataEntity.SubPostTickets data;


        public void  setData(PostTicketOrder.DataEntity.SubPostTickets data){
            this.data = data;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
			if (data != null) {
                if (data.chooseStatus) {
                    // While the item is selected, inputValue takes the typed text; for example,
                    // seatNo "12A" edited to "12B" stores "12B". While it is unselected,
                    // inputValue goes back to seatNo.
                    data.inputValue = (s + "").equals(data.seatNo) ? data.seatNo : s + "";
                }else{
                    data.inputValue=data.seatNo;
                }
                LogUtil.log("value", "value = "+data.seatNo+"    inputValue = " + data.inputValue);
            }
        }
	    }
}
