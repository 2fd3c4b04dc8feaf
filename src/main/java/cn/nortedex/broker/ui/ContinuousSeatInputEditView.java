/*
 * Builds one group of seat-number rows: a header with a label and a delete control, above a
 * vertical container that starts with two SeatEditView rows and grows when the add control is
 * tapped. When a row is deleted through its callback, it is removed, notifyItem recomputes every
 * row's delete status from the new size, and the owner's listener is told the new total. Adding
 * first asks the listener for its total, so the cap is whatever count the owner reports, not this
 * container's own size. Values are read back row by row through getContinousValue, in on-screen
 * order.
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

/**
 * 连号的输入框集合视图
 */
public class ContinuousSeatInputEditView extends LinearLayout implements View.OnClickListener {

    private TextView tvContinousId;
    private Context mContext;
    private View rootView;
    private TextView tvDeleteContinous;
    private LinearLayout llSeat;
    /**
     * The two starting rows; both are created with delete turned off.
     */
    private SeatEditView viewOne, viewTwo;
    private TextView vtPlusUncontinous;
    private ContinousSeatInputListener listener;
    /**
     * Holds only the row most recently added through the add control; earlier added rows are
     * reached through the container.
     */
    private SeatEditView otherInputEdit;
    /**
     * Caches the text last passed to setGroupId, so getGroupText can return it without reading the
     * label.
     */
    private String groupText;

    /**
     * Plain int id kept for the owner; it is separate from the label text set by setGroupId.
     */
    private int currentId;

    public ContinuousSeatInputEditView(Context context) {
        super(context);
        init(context);
    }

    public ContinuousSeatInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContinuousSeatInputEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        this.setOrientation(VERTICAL);
        // Inflated without a parent and then added as this view's only child, so every control
        // below is looked up inside rootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_continous_seat_input_view, null);
        this.addView(rootView);
        initView();
    }

    public void initView() {

        tvDeleteContinous = (TextView) rootView.findViewById(R.id.tv_delete_continous);
        tvDeleteContinous.setOnClickListener(this);

        tvContinousId = (TextView) rootView.findViewById(R.id.tv_continous_id);

        llSeat = (LinearLayout) rootView.findViewById(R.id.ll_seat);

        vtPlusUncontinous = (TextView) rootView.findViewById(R.id.tv_plus_uncontinuous);
        vtPlusUncontinous.setOnClickListener(this);

        viewOne = new SeatEditView(mContext);
        viewOne.setDeleteBtnOperationStatus(false);
        // Reports the fixed viewOne reference to the listener; notifyItem runs before the
        // listener, so delete states already match the new row count when the owner reacts.
        viewOne.setOnSeatInputViewListener(new SeatEditView.SeatInputViewListener() {
            @Override
            public void deleteItem(SeatEditView seatEditView) {
                llSeat.removeView(seatEditView);

                notifyItem();

                if (listener != null) {
                    listener.changeTitleCount(viewOne);
                    listener.notifyCount(getTotalCount());
                }
            }
        });
        llSeat.addView(viewOne);

        viewTwo = new SeatEditView(mContext);
        viewTwo.setDeleteBtnOperationStatus(false);
        viewTwo.setOnSeatInputViewListener(new SeatEditView.SeatInputViewListener() {
            @Override
            public void deleteItem(SeatEditView seatEditView) {
                llSeat.removeView(seatEditView);

                notifyItem();

                if (listener != null) {
                    listener.changeTitleCount(viewTwo);
                    listener.notifyCount(getTotalCount());
                }
            }
        });
        llSeat.addView(viewTwo);

        // After both rows exist, input focus starts on the second row.
        viewTwo.setEditTextFocus();
    }

    /**
     * Sets every row's delete status from the container size: more than two rows enables delete on
     * all of them, and two or fewer disables it on all. Example: with three rows, deleting one
     * leaves two, and both are switched off. Each child is cast to SeatEditView, so the container
     * must hold only that type.
     */
    public void notifyItem() {
        int currentDeleteCount = llSeat.getChildCount();
        if (currentDeleteCount > 2) {
            for (int i = 0; i < currentDeleteCount; i++) {
                ((SeatEditView) llSeat.getChildAt(i)).setDeleteBtnOperationStatus(true);
            }
        } else {
            for (int i = 0; i < currentDeleteCount; i++) {
                for (int j = 0; j < currentDeleteCount; j++) {
                    ((SeatEditView) llSeat.getChildAt(i)).setDeleteBtnOperationStatus(false);

                }
            }

        }

    }

    /**
     * Overrides View.getRootView with a narrower return type, so callers get the seat container
     * rather than the inflated header layout or the window root.
     */
    public LinearLayout getRootView() {
        return llSeat;
    }

    /**
     * Counts only SeatEditView children and returns 0 when the container is missing.
     */
    public int getTotalCount() {
        int res = 0;
        if (llSeat != null) {
            for (int i = 0; i < llSeat.getChildCount(); i++) {
                View childView = llSeat.getChildAt(i);
                if (childView instanceof SeatEditView) {
                    res++;
                }
            }
        }
        return res;

    }

    /**
     * Produces one EditTicketInfo per row, in display order; the list is empty only if the
     * container is missing.
     */
    public List<EditTicketInfo> getContinousValue() {
        List<EditTicketInfo> seatNumberLst = new ArrayList<>();
        if (llSeat != null) {
            for (int i = 0; i < llSeat.getChildCount(); i++) {
                SeatEditView childItemView = (SeatEditView) llSeat.getChildAt(i);
                seatNumberLst.add(childItemView.getValue());
            }
        }

        return seatNumberLst;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_continous:
                if (listener != null) {
                    listener.deleteCurrentItem(ContinuousSeatInputEditView.this);
                }
                break;
            case R.id.tv_plus_uncontinuous:
                // When the listener's total is exactly 10, no row is added and notifyItemCount
                // lets the owner react instead; with no listener set, there is no cap.
                if (listener != null && listener.getTotalCount() == 10) {
                    if (listener != null) {
                        listener.notifyItemCount();
                    }
                    return;
                }
                otherInputEdit = new SeatEditView(mContext);
                // The callback acts on the row passed to it rather than on otherInputEdit, so rows
                // added earlier still remove themselves after the field has moved to a newer row.
                otherInputEdit.setOnSeatInputViewListener(new SeatEditView.SeatInputViewListener() {
                    @Override
                    public void deleteItem(SeatEditView seatEditView) {
                        llSeat.removeView(seatEditView);
                        notifyItem();
                        if (listener != null) {
                            listener.changeTitleCount(seatEditView);
                            listener.notifyCount(getTotalCount());
                        }
                    }
                });
                llSeat.addView(otherInputEdit);

                // The listener learns of the new row before notifyItem runs, and notifyCount comes
                // last so that the count it reports includes this row.
                if (listener != null) {
                    listener.changeTitleCount(otherInputEdit);
                }

                notifyItem();
                otherInputEdit.setEditTextFocus();
                if (listener != null) {
                    listener.notifyCount(getTotalCount());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks the owner supplies: remove this whole group, update a title after a row is added
     * or removed, react when the cap is hit, give the overall count used for that cap, and receive
     * the new count after a change.
     */
    public interface ContinousSeatInputListener {
        void deleteCurrentItem(ContinuousSeatInputEditView seatInputView);

        void changeTitleCount(SeatEditView view);

        void notifyItemCount();

        int getTotalCount();

        void notifyCount(int count);
    }

    public void setOncontinousListener(ContinousSeatInputListener listener) {
        this.listener = listener;
    }


    public void setCurrentId(int id) {
        this.currentId = id;
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Shows the id in the header label and keeps it for getGroupText.
     */
    public void setGroupId(String id) {
        tvContinousId.setText(id);
        groupText = id;
    }

    public String getGroupText() {
        return groupText;
    }

    /**
     * Counts SeatEditView children in the container, which initView sets up during construction.
     */
    public int getCount() {
        int res = 0;
        for (int i = 0; i < llSeat.getChildCount(); i++) {
            View childView = llSeat.getChildAt(i);
            if (childView instanceof SeatEditView) {
                res++;
            }
        }
        return res;
    }
}
