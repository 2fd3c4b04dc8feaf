/*
 * Builds one group of seat-number rows inside a vertical container. Inflation adds the group
 * layout and seeds the llSeat container with a single SeatEditView. The group's plus and delete
 * controls add further rows, remove rows or ask for the whole group to be removed. After each row
 * is added or deleted, notifyItem resets every row's delete-button status and the registered
 * IncontinuitySeatInputListener gets title and total updates. The listener also supplies the count
 * checked against the 10-row limit. getContinousValue reads the rows back as one EditTicketInfo
 * each, in display order.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.EditTicketInfo;

import java.util.ArrayList;
import java.util.List;

public class IncontinuitySeatInputEditView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private LinearLayout llSeat;
    private TextView vtPlusUncontinous, tvDeleteContinous, tvGroupId;
    /**
     * Set from outside and null-checked at every use, so the view works without it, but then
     * nothing caps the rows and nothing is reported.
     */
    private IncontinuitySeatInputListener listener;

    private SeatEditView viewOne;
    private SeatEditView otherInputEdit;
    private View rootView;
    /**
     * Keeps the text last passed to setGroupId so callers can read it back without going through
     * the TextView.
     */
    private String groupText;

    /**
     * An integer tag held for the owner; this class only stores and returns it.
     */
    private int currentId;

    public IncontinuitySeatInputEditView(Context context) {
        super(context);
        init(context);
    }

    public IncontinuitySeatInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public IncontinuitySeatInputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * @Desc 初始化
     */
    public void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_continous_seat_input_view, null);
        addView(rootView);
        // initView looks every child up through rootView, so it must run after the inflation
        // above.
        initView();
    }

    /**
     * @Desc 初始化View
     */
    public void initView() {
        tvDeleteContinous = (TextView) rootView.findViewById(R.id.tv_delete_continous);
        tvDeleteContinous.setOnClickListener(this);
        tvGroupId = (TextView) rootView.findViewById(R.id.tv_continous_id);
        llSeat = (LinearLayout) rootView.findViewById(R.id.ll_seat);
        vtPlusUncontinous = (TextView) rootView.findViewById(R.id.tv_plus_uncontinuous);
        vtPlusUncontinous.setOnClickListener(this);

        viewOne = new SeatEditView(mContext);
        // This true does not last: notifyItem below passes false because this is the only child,
        // and true comes back only once a second row exists.
        viewOne.setDeleteBtnOperationStatus(true);
        viewOne.setOnSeatInputViewListener(new SeatEditView.SeatInputViewListener() {
            @Override
            public void deleteItem(SeatEditView seatInputEditView) {
                llSeat.removeView(seatInputEditView);
                notifyItem();
                if (null != listener) {
                    // This callback is registered only on viewOne, so passing viewOne names the
                    // same row that was just removed.
                    listener.changeTitleCount(viewOne);
                    listener.notifyCount(getTotalCount());
                }
            }
        });
        llSeat.addView(viewOne);
        notifyItem();

        viewOne.setEditTextFocus();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_continous:
                if (null != listener) {
                    // The group does not detach itself; the listener receives this view and
                    // decides what to remove.
                    listener.deleteCurrentItem(this);
                }
                break;
            case R.id.tv_plus_uncontinuous:
                // The cap comes from the listener's own count, not from this group's rows. When
                // that count is exactly 10, the listener is told through notifyItemCount and no
                // row is added. Without a listener no cap applies.
                if (null != listener && listener.getTotalCount() == 10) {
                    if (null != listener) {
                        listener.notifyItemCount();
                    }
                } else {
                    // otherInputEdit only points at the newest row; each row keeps its own delete
                    // callback, so older rows stay removable after this field is overwritten.
                    otherInputEdit = new SeatEditView(mContext);
                    otherInputEdit.setOnSeatInputViewListener(new SeatEditView.SeatInputViewListener() {
                        @Override
                        public void deleteItem(SeatEditView seatInputEditView) {
                            llSeat.removeView(seatInputEditView);
                            notifyItem();
                            if (null != listener) {
                                // The removed row itself is passed, since this listener instance
                                // belongs to exactly that row.
                                listener.changeTitleCount(seatInputEditView);
                                listener.notifyCount(getTotalCount());
                            }
                        }
                    });
                    llSeat.addView(otherInputEdit);
                    if (null != listener) {
                        listener.changeTitleCount(otherInputEdit);
                    }
                    notifyItem();
                    otherInputEdit.setEditTextFocus();
                    if (null != listener) {
                        // notifyCount runs last, so the count already includes the new row; going
                        // from 2 rows to 3 reports 3.
                        listener.notifyCount(getTotalCount());
                    }
                }
                break;
        }

    }

    /**
     * 根据子项数量设置各子项删除按钮的状态
     */
    public void notifyItem() {
        // Every child is cast to SeatEditView, so any other view type in llSeat would throw
        // ClassCastException. With two or more rows each is passed true, with one row it is passed
        // false, and with none nothing happens.
        int size = llSeat.getChildCount();
        if (size > 1) {
            for (int i = 0; i < size; i++) {
                SeatEditView childSeatEditView = (SeatEditView) llSeat.getChildAt(i);
                childSeatEditView.setDeleteBtnOperationStatus(true);
            }
        } else {
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    SeatEditView childSeatEditView = (SeatEditView) llSeat.getChildAt(i);
                    childSeatEditView.setDeleteBtnOperationStatus(false);
                }
            }
        }
    }

    /**
     * @Desc 获取rootView
     */
    public LinearLayout getRootView() {
        // Overrides View.getRootView with a narrower return type, so callers get the llSeat
        // container rather than the inflated layout or the window root.
        return llSeat;
    }

    /**
     * @Desc 获取座位输入项的数量
     */
    public int getTotalCount() {
        int totalSize = 0;
        // Tolerates a null llSeat by returning 0 and counts only SeatEditView children; this is
        // the value the group sends to notifyCount.
        if (null != llSeat) {
            for (int i = 0; i < llSeat.getChildCount(); i++) {
                View view = llSeat.getChildAt(i);
                if (view instanceof SeatEditView) {
                    totalSize++;
                }
            }
        }
        return totalSize;
    }


    /**
     * @Desc 获取连续选座的值
     */
    public List<EditTicketInfo> getContinousValue() {
        List<EditTicketInfo> listModel = new ArrayList<>();
        if (null != llSeat) {
            for (int i = 0; i < llSeat.getChildCount(); i++) {
                // Unlike getTotalCount this casts every child, relying on llSeat holding only
                // SeatEditView rows.
                SeatEditView seatInputEditView = (SeatEditView) llSeat.getChildAt(i);
                listModel.add(seatInputEditView.getValue());
            }

        }
        return listModel;
    }

    /**
     * @Desc 序号改变监听事件
     */
    public void setOnIncontinuitySeatInputListener(IncontinuitySeatInputListener listener) {
        this.listener = listener;
    }

    /**
     * onClick compares getTotalCount with 10 to decide whether a row may be added.
     */
    public interface IncontinuitySeatInputListener {
        void deleteCurrentItem(IncontinuitySeatInputEditView seatInputEditView);

        void notifyItemCount();

        int getTotalCount();

        void changeTitleCount(SeatEditView view);

        void notifyCount(int count);
    }

    // 非连续选座序号
    public void setGroupId(String groupId) {
        // tvGroupId is bound in initView, which every constructor runs, so this works on any
        // constructed instance.
        tvGroupId.setText(groupId);
        groupText = groupId;
    }

    public String getGroupText() {
        return groupText;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    public int getCount() {
        // Gives the same count as getTotalCount but dereferences llSeat without a null check.
        int size = llSeat.getChildCount();
        int count = 0;
        for (int i = 0; i < size; i++) {
            View view = llSeat.getChildAt(i);
            if (view instanceof SeatEditView) {
                count++;
            }
        }
        return count;
    }
}
