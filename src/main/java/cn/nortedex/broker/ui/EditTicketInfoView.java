/*
 * One editable row with a seat-number field and a ticket-number field, each paired with a clear
 * button, plus a delete icon for the whole row. Each clear button is visible only while its field
 * holds text and the row is editable, a state kept in isShowBg and changed by setisShowBg or
 * setValue. A tap on the delete icon, or either field gaining focus, is passed to the registered
 * listener; with no listener these events do nothing. getValue reads back only the seat number,
 * with flags for empty input and for a semicolon.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.EditTicketInfo;

public class EditTicketInfoView extends LinearLayout implements View.OnClickListener, CustomViewListener {

    private EditTicketInfoListener listener;
    private Button btnDeleteSeat;
    private Button btnDeleteTicket;
    private EditTicketInfo model;

    private EditText etSeatNumber;
    private EditText etTicketNumber;

    //当前项目的根View
    private View rootView;
    /**
     * Field initializers run before the constructor body, so this is already true when init runs.
     */
    private boolean isShowBg = true;
    private ImageView btnDelete;
    private LinearLayout llTicketNo;
    private LinearLayout llSeatNo;
    private View llDelete;

    public EditTicketInfoView(Context context) {
        super(context);
        init(context);
    }


    public EditTicketInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTicketInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        // The layout is inflated without a parent, so the XML root's layout_ attributes are
        // dropped and addView gives it this LinearLayout's default params.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_edit_ticket_info_view, null);
        addView(rootView);
        btnDelete = ((ImageView) rootView.findViewById(R.id.iv_delete_item));
        btnDelete.setOnClickListener(this);

        llTicketNo = (LinearLayout) rootView.findViewById(R.id.ll_ticket_no);
        llSeatNo = (LinearLayout) rootView.findViewById(R.id.ll_seat_no);
        btnDeleteSeat = (Button) rootView.findViewById(R.id.btn_delete_seat_number);
        btnDeleteSeat.setOnClickListener(this);
        btnDeleteTicket = (Button) rootView.findViewById(R.id.btn_delete_ticket_number);
        btnDeleteTicket.setOnClickListener(this);
        etSeatNumber = (EditText) rootView.findViewById(R.id.et_seat_number);
        llDelete = rootView.findViewById(R.id.ll_delete);
        etSeatNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the seat text is non-empty and editable.
                if ("".equals("" + s) || !isShowBg) {
                    btnDeleteSeat.setVisibility(GONE);
                } else {
                    btnDeleteSeat.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setWidth fixes the field at the screen width minus 25 pixels, e.g. 1055 pixels on a
        // 1080-pixel-wide screen.
        etSeatNumber.setWidth(getResources().getDisplayMetrics().widthPixels-25);
        etTicketNumber = (EditText) rootView.findViewById(R.id.et_ticket_number);
        etTicketNumber.setWidth(getResources().getDisplayMetrics().widthPixels-25);
        etTicketNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This reads the isShowBg field, which setisShowBg keeps.
                if ("".equals("" + s) || !isShowBg) {
                    btnDeleteTicket.setVisibility(GONE);
                } else {
                    btnDeleteTicket.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Because isShowBg is true during init, this branch always applies here; setisShowBg later
        // swaps in its own backgrounds.
        if (isShowBg) {
            llSeatNo.setBackgroundResource(R.drawable.shape_of_edit_ticket_ifno);
            llTicketNo.setBackgroundResource(R.drawable.shape_of_edit_ticket_ifno);
        }
        // Focus reports fire only when a field gains focus. The third argument tells the listener
        // which of the two fields now has it.
        etTicketNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null && hasFocus) {
                    listener.focusChange(etSeatNumber, etTicketNumber, etTicketNumber);
                }
            }
        });

        etSeatNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null && hasFocus) {
                    listener.focusChange(etSeatNumber, etTicketNumber, etSeatNumber);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_item:
                // The row passes itself, which identifies whose delete icon was tapped.
                if (listener != null) {
                    listener.deleteItem(EditTicketInfoView.this);
                }
                break;
            case R.id.btn_delete_seat_number:
                // Clearing the text fires the watcher, which hides this clear button again.
                etSeatNumber.setText("");
                break;
            case R.id.btn_delete_ticket_number:
                etTicketNumber.setText("");
                break;
        }
    }


    public void setonEditTicketInfoListener(EditTicketInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public EditTicketInfo getValue() {
        // A fresh model is built on every call, and the ticket number is not read. Input is
        // trimmed first, so "  A12;B3 " yields seatNumber "A12;B3" with isContancs set and isEmpty
        // untouched, while input of only spaces sets isEmpty.
        model = new EditTicketInfo();
        model.seatNumber = etSeatNumber.getText().toString().trim();
        if (model.seatNumber.isEmpty()) {
            model.isEmpty = true;
        }
        if (model.seatNumber.contains(";")) {
            model.isContancs = true;
        }
        return model;
    }

    @Override
    public void setTvSeatNo(int no) {

    }

    public void setIsDeleteCurrentItem(boolean isDeleteCurrentItem) {
        // A disabled icon ignores taps, so onClick then never reports deleteItem for this row.
        btnDelete.setEnabled(isDeleteCurrentItem);
    }

    /**
     * Overrides View.getRootView, so callers get the inflated row layout rather than the top of
     * the window's view tree.
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * setText fires the watchers above, so the clear buttons update before the enabled state is
     * applied; a read-only row then hides them in setisShowBg.
     */
    public void setValue(String seatNo, String ticketNo,boolean isShowBg) {
        etSeatNumber.setText(seatNo);
        etTicketNumber.setText(ticketNo);
        setisShowBg(isShowBg);
    }

    /**
     * False shows the tv_seat_no and tv_ticket_no views, hides both clear buttons and disables
     * both fields. True sets the shape_center_empty_color_black backgrounds and enables the
     * fields, but leaves those two views' visibility as it is. The clear buttons come back only on
     * the next text change.
     */
    public void setisShowBg(boolean isShowBg) {
        this.isShowBg = isShowBg;
        if (isShowBg) {
            llSeatNo.setBackgroundResource(R.drawable.shape_center_empty_color_black);
            llTicketNo.setBackgroundResource(R.drawable.shape_center_empty_color_black);

        } else {
            rootView.findViewById(R.id.tv_seat_no).setVisibility(VISIBLE);
            rootView.findViewById(R.id.tv_ticket_no).setVisibility(VISIBLE);
            btnDeleteSeat.setVisibility(GONE);
            btnDeleteTicket.setVisibility(GONE);
        }
        etTicketNumber.setEnabled(isShowBg);
        etSeatNumber.setEnabled(isShowBg);
    }


    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it to the
     * whole delete area.
     */
    public void setDeleteBtnStatus(int VisibleStatus){
        llDelete.setVisibility(VisibleStatus);
    }

    /**
     * If the seat field did not already have focus, gaining it here also fires its focus listener,
     * so a registered listener receives focusChange.
     */
    public void setEditTextFocus(){
        etSeatNumber.requestFocus();
    }
    /**
     * 回调接口：删除当前项、输入框获得焦点
     */
    public interface EditTicketInfoListener {

        void deleteItem(EditTicketInfoView currentView);
        void focusChange(EditText etSeatNumber, EditText etTicketNumber, EditText currentEditText);
    }
}
