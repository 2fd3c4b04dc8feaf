/*
 * Shows one ticket entry as a horizontal row with a seat-number field, a ticket-number field, a
 * clear button for each, and a delete icon, and reports its contents through a single reused
 * EditTicketInfo. setValue fills the row from existing data, then calls setisShowBg, which makes
 * both fields read-only. When the flag is false, setisShowBg also hides the delete icon and
 * recolours the text. The delete icon leaves removal to the owner's listener; each clear button
 * only empties its own field.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.EditTicketInfo;

/**
 * 单个座位号/票号输入项
 */
public class CustomPostTicketItemView extends LinearLayout implements View.OnClickListener, CustomViewListener {

    private View rootView;
    private EditText etSeatNumber;
    private EditText etTicketNumber;
    private ImageView mIvDelete;
    private Button btnDeleteSeat;
    private Button btnDeleteTicket;
    private LinearLayout llTicketNo, llSeatNo;
    private LinearLayout llDelete;
    private EditTicketInfoListener listener;
    private boolean isShowBg = true;
    /**
     * One model per row, created in init; getValue and setValue write into it rather than creating
     * new objects.
     */
    private EditTicketInfo model;

    public CustomPostTicketItemView(Context context) {
        super(context);
        init(context);
    }

    public CustomPostTicketItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomPostTicketItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {

        this.setOrientation(HORIZONTAL);
        model = new EditTicketInfo();
        // Match-parent width and wrap-content height, so the row spans its parent.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_edit_ticket_info_view, null);
        this.addView(rootView);

        mIvDelete = (ImageView) rootView.findViewById(R.id.iv_delete_item);
        llDelete = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        mIvDelete.setOnClickListener(this);
        llTicketNo = (LinearLayout) rootView.findViewById(R.id.ll_ticket_no);
        llSeatNo = (LinearLayout) rootView.findViewById(R.id.ll_seat_no);

        btnDeleteSeat = (Button) rootView.findViewById(R.id.btn_delete_seat_number);
        btnDeleteSeat.setOnClickListener(this);
        btnDeleteTicket = (Button) rootView.findViewById(R.id.btn_delete_ticket_number);
        btnDeleteTicket.setOnClickListener(this);

        etSeatNumber = (EditText) rootView.findViewById(R.id.et_seat_number);
        // Both fields are widened to the screen width in pixels less 25, taken from the display
        // metrics when the row is built.
        etSeatNumber.setWidth(getResources().getDisplayMetrics().widthPixels - 25);
        etTicketNumber = (EditText) rootView.findViewById(R.id.et_ticket_number);
        etTicketNumber.setWidth(getResources().getDisplayMetrics().widthPixels - 25);
        // Labels for both fields are forced visible.
        rootView.findViewById(R.id.tv_seat_no).setVisibility(VISIBLE);
        rootView.findViewById(R.id.tv_ticket_no).setVisibility(VISIBLE);
    }

    /**
     * Trims the seat text, sets isEmpty when nothing is left, and sets isContancs when the text
     * holds a semicolon. Example: " A1;A2 " becomes "A1;A2", so isEmpty is false and isContancs is
     * true. The same model object is returned every time, so an earlier result reflects later
     * calls.
     */
    public EditTicketInfo getValue() {
        model.seatNumber = etSeatNumber.getText().toString().trim();
        model.isEmpty = model.seatNumber.isEmpty();

        model.isContancs = model.seatNumber.contains(";");
        return model;
    }


    /**
     * Returns the inflated layout rather than the window root.
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * sid and status go only into the model; the displayed texts are set before setisShowBg locks
     * the fields.
     */
    public void setValue(String sid, String status, String seatNo, String tickNo, boolean isShowBg) {
        model.sid = sid;
        model.status = status;
        etSeatNumber.setText(seatNo);
        etTicketNumber.setText(tickNo);
        setisShowBg(isShowBg);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Removal is left to the listener; with none set, the tap does nothing.
            case R.id.iv_delete_item:
                if (listener != null) {
                    listener.deleteItem(CustomPostTicketItemView.this);
                }
                break;
            case R.id.btn_delete_seat_number:
                etSeatNumber.setText("");
                break;
            case R.id.btn_delete_ticket_number:
                etTicketNumber.setText("");
                break;
            default:
                break;

        }
    }


    public interface EditTicketInfoListener {
        void deleteItem(CustomPostTicketItemView editTicketInfoView);
    }

    public void setonEditTicketInfoListener(EditTicketInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Required by CustomViewListener; this row ignores the number.
     */
    @Override
    public void setTvSeatNo(int seatNo) {
    }

    /**
     * Only a false flag hides the delete icon, as INVISIBLE so that it keeps its space, disables
     * it, and recolours both fields; in either case both fields end up disabled.
     */
    public void setisShowBg(boolean isShowBg) {
        if (!isShowBg) {
            mIvDelete.setVisibility(View.INVISIBLE);
            mIvDelete.setEnabled(false);
            etSeatNumber.setTextColor(Color.parseColor("#cccccc"));
            etTicketNumber.setTextColor(Color.parseColor("#cccccc"));
        }

        etTicketNumber.setEnabled(false);
        etSeatNumber.setEnabled(false);
    }

    /**
     * Takes a drawable resource id and applies it behind the delete area.
     */
    public void setSellStatusBg(int bg) {
        llDelete.setBackgroundResource(bg);
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setDeleteBtnVisible(int visible) {
        mIvDelete.setVisibility(visible);
    }

    public void setDeleteBtnEnable(boolean val) {
        mIvDelete.setEnabled(val);
    }
}
