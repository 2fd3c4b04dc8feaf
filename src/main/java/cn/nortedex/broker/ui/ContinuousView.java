/*
 * Builds one group of ticket rows: a header with a label, a delete control and an add control,
 * above a vertical container that starts with two EditTicketInfoView rows. Every row forwards two
 * kinds of event through the owner's ContinuousListener. Focus changes on its seat, ticket and
 * price fields pass straight through. Deletion removes the row, refreshes delete states with
 * notifyItem, then asks the owner to update its title. The add control checks the owner's overall
 * total before creating a row, and unlike the seat-only group, no count is sent back after a
 * change.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.EditTicketInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 连号的输入框集合视图
 */
public class ContinuousView extends LinearLayout implements View.OnClickListener {

    private TextView tvContinousId;
    private Context mContext;
    private View rootView;
    private TextView tvDeleteContinous;
    private LinearLayout llSeat;
    /**
     * The two starting rows, created with delete turned off.
     */
    private EditTicketInfoView viewOne, viewTwo;
    private ContinuousListener listener;
    /**
     * Only the row most recently added through the add control; earlier rows live only in the
     * container.
     */
    private EditTicketInfoView view;

    /**
     * Numeric id for the owner; setCurrentId(String) does not touch it.
     */
    private int currentId;

    public ContinuousView(Context context) {
        super(context);
        init(context);
    }

    public ContinuousView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContinuousView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        this.setOrientation(VERTICAL);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_continous_item_view, null);
        this.addView(rootView);
        initView();
    }

    public void initView() {

        tvDeleteContinous = (TextView) rootView.findViewById(R.id.tv_delete_continous);
        tvDeleteContinous.setOnClickListener(this);

        tvContinousId = (TextView) rootView.findViewById(R.id.tv_continous_id);

        // Kept as a plain View because the add area is used only as a click target.
        View vtPlusUncontinous = rootView.findViewById(R.id.ll_plus_uncontinuous);
        vtPlusUncontinous.setOnClickListener(this);

        llSeat = (LinearLayout) rootView.findViewById(R.id.ll_seat);

        viewOne = new EditTicketInfoView(mContext);
        viewOne.setIsDeleteCurrentItem(false);
        // Delete reports the fixed viewOne reference to the listener after the row is gone and
        // delete states are refreshed; focus events are forwarded with all three fields unchanged.
        viewOne.setonEditTicketInfoListener(new EditTicketInfoView.EditTicketInfoListener() {
            @Override
            public void deleteItem(EditTicketInfoView seatEditView) {
                llSeat.removeView(seatEditView);

                notifyItem();

                if (listener != null) {
                    listener.changeTitleCount(viewOne);
                }
            }

            @Override
            public void focusChange(EditText seatEditText, EditText ticketTextView, EditText priceEditText) {
                if (listener != null) {
                    listener.focusChange(seatEditText, ticketTextView, priceEditText);
                }
            }
        });
        llSeat.addView(viewOne);

        viewTwo = new EditTicketInfoView(mContext);
        viewTwo.setIsDeleteCurrentItem(false);
        viewTwo.setonEditTicketInfoListener(new EditTicketInfoView.EditTicketInfoListener() {
            @Override
            public void deleteItem(EditTicketInfoView seatEditView) {
                llSeat.removeView(seatEditView);

                notifyItem();

                if (listener != null) {
                    listener.changeTitleCount(viewTwo);
                }
            }

            @Override
            public void focusChange(EditText seatEditText, EditText ticketTextView, EditText priceEditText) {
                if (listener != null) {
                    listener.focusChange(seatEditText, ticketTextView, priceEditText);
                }
            }
        });
        llSeat.addView(viewTwo);
    }

    /**
     * More than two rows enables delete on every row; two or fewer disables it on every row.
     * Example: adding a third row switches delete on for all three, including the starting pair.
     * The cast requires every child to be an EditTicketInfoView.
     */
    public void notifyItem() {
        int currentDeleteCount = llSeat.getChildCount();
        if (currentDeleteCount > 2) {
            for (int i = 0; i < currentDeleteCount; i++) {
                ((EditTicketInfoView) llSeat.getChildAt(i)).setIsDeleteCurrentItem(true);
            }
        } else {
            for (int i = 0; i < currentDeleteCount; i++) {
                for (int j = 0; j < currentDeleteCount; j++) {
                    ((EditTicketInfoView) llSeat.getChildAt(i)).setIsDeleteCurrentItem(false);

                }
            }

        }

    }

    /**
     * Overrides View.getRootView with a narrower type and returns the row container, not the
     * inflated layout.
     */
    public LinearLayout getRootView() {
        return llSeat;
    }

    /**
     * Produces one EditTicketInfo per row, in display order; rows are cast, so only
     * EditTicketInfoView children may be in the container.
     */
    public List<EditTicketInfo> getContinousValue() {
        List<EditTicketInfo> seatNumberLst = new ArrayList<>();
        if (llSeat != null) {
            for (int i = 0; i < llSeat.getChildCount(); i++) {
                EditTicketInfoView childItemView = (EditTicketInfoView) llSeat.getChildAt(i);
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
                    listener.deleteCurrentItem(ContinuousView.this);
                }
                break;

            case R.id.ll_plus_uncontinuous:
                // A reported total of exactly 10 stops the add and hands control to
                // notifyItemCount; with no listener set, there is no cap.
                if (listener != null && listener.getTotalCount() == 10) {
                    if (listener != null) {
                        listener.notifyItemCount();
                    }
                    return;
                }
                view = new EditTicketInfoView(mContext);
                // Deletion acts on the row passed in, so rows added earlier still work after the
                // view field moves to a newer row.
                view.setonEditTicketInfoListener(new EditTicketInfoView.EditTicketInfoListener() {
                    @Override
                    public void deleteItem(EditTicketInfoView seatEditView) {
                        llSeat.removeView(seatEditView);
                        notifyItem();
                        if (listener != null) {
                            listener.changeTitleCount(seatEditView);
                        }
                    }

                    @Override
                    public void focusChange(EditText seatEditText, EditText ticketTextView, EditText priceEditText) {
                        if (listener != null) {
                            listener.focusChange(seatEditText, ticketTextView, priceEditText);
                        }
                    }
                });
                llSeat.addView(view);

                // The title update comes before notifyItem, and focus moves to the new row last,
                // once every row's delete state is set.
                if (listener != null) {
                    listener.changeTitleCount(view);
                }

                notifyItem();

                view.setEditTextFocus();
                break;
            default:
                break;
        }
    }


    /**
     * Owner callbacks: remove this group, refresh a title after a row change, react to the cap,
     * give the total used for the cap, and receive focus changes from any row's three fields.
     */
    public interface ContinuousListener {
        void deleteCurrentItem(ContinuousView seatInputView);

        void changeTitleCount(EditTicketInfoView view);

        void notifyItemCount();

        int getTotalCount();

        void focusChange(EditText seatEditText, EditText ticketTextView, EditText priceEditText);
    }

    public void setOncontinuousListener(ContinuousListener listener) {
        this.listener = listener;
    }


    /**
     * Sets only the header label text; the numeric id from setCurrentId(int) is kept separately.
     */
    public void setCurrentId(String id) {
        tvContinousId.setText(id);
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCurrentId(int id) {
        this.currentId = id;
    }

    /**
     * Moves focus to the first starting row.
     */
    public void setEditTextFocus() {
        if (viewOne != null) {
            viewOne.setEditTextFocus();
        }
    }
}
