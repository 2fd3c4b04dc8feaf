/*
 * One editable seat-number row with a text field, a clear button, an index label and a delete
 * control. init inflates the row layout and wires up the clicks and a text watcher. The owning
 * screen reads the entry through getValue as an EditTicketInfo and learns about delete taps
 * through SeatInputViewListener. setValue and setisShowBg switch the row between editable and
 * read-only display.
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
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.EditTicketInfo;

public class SeatEditView extends LinearLayout implements View.OnClickListener,CustomViewListener {
    private Button btnCleanText;
    private View llDelete;
    /**
     * Still true when init runs, so every new row starts with the edit background.
     */
    private boolean isShowBg = true;
    private EditText cleanEditText;
    private LinearLayout llSeatNo;
    private EditTicketInfo model;
    private TextView tvSeatNo;

    public SeatEditView(Context context) {
        super(context);
        init(context);
    }

    public SeatEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeatEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View rootView;
    private ImageView btnDelete;
    private SeatInputViewListener listener;
    public void init(Context context){
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_ticket_input_edit_view, null);
        addView(rootView);
        tvSeatNo = (TextView) rootView.findViewById(R.id.tv_seat_no);
        btnDelete = (ImageView) rootView.findViewById(R.id.iv_delete_item);
        btnDelete.setOnClickListener(this);
        llSeatNo = (LinearLayout) rootView.findViewById(R.id.ll_seat_no);
        cleanEditText = (EditText) rootView.findViewById(R.id.clean_edit_seat_number);
        btnCleanText = (Button) rootView.findViewById(R.id.btn_clean_text);
        btnCleanText.setOnClickListener(this);
        llDelete = rootView.findViewById(R.id.ll_delete);
        if (isShowBg) {
            llSeatNo.setBackgroundResource(R.drawable.shape_of_edit_ticket_ifno);
        }
         /*添加输入是内容改变监听*/
        cleanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows the clear button only while the field has text, including text set from code.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(s + "")) {
                    btnCleanText.setVisibility(GONE);
                } else {
                    btnCleanText.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
       switch(v.getId()){
           case R.id.iv_delete_item:
               if(listener!=null){
                   // Passes this row so the listener knows which one was tapped. Nothing happens
                   // when no listener is set.
                   listener.deleteItem(this);
               }
               break;
           case R.id.btn_clean_text:
               // Emptying the field also hides the clear button through the text watcher.
               cleanEditText.setText("");
               break;
       }
    }

    public void setOnSeatInputViewListener(SeatInputViewListener listener){
       this.listener=listener;
    }

    @Override
    public EditTicketInfo getValue() {
        // Builds a new model on each call from the trimmed text. Blank input sets isEmpty, and a
        // semicolon, as in "A1;A2", sets isContancs.
        model = new EditTicketInfo();
        model.seatNumber = cleanEditText.getText().toString().trim();
        if ((model.seatNumber).isEmpty()) {
            model.isEmpty = true;
        }
        if ((model.seatNumber.contains(";"))) {
            model.isContancs = true;
        }

        return model;
    }

    public EditText getEt() {
        return cleanEditText;
    }

    @Override
    public void setFocusable(boolean focusable) {
        if(cleanEditText!=null){
            cleanEditText.requestFocus();
        }
    }

    public void setDeleteBtnOperationStatus(boolean status) {
        btnDelete.setEnabled(status);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public void setValue(String seatNo, boolean isShowBg) {

        // The text is set before the display mode. In read-only mode this means the clear button
        // the watcher just showed is hidden again.
        cleanEditText.setText(seatNo);
        setisShowBg(isShowBg);
    }
    /**
     * true gives the black empty background and enables editing. false shows the ticket-no label,
     * keeps the current background, hides the clear button and disables editing.
     */
    public void setisShowBg(boolean isShowBg){
        if(isShowBg){
            llSeatNo.setBackgroundResource(R.drawable.shape_center_empty_color_black);
            }else{
            rootView.findViewById(R.id.tv_ticket_no).setVisibility(VISIBLE);
            btnCleanText.setVisibility(GONE);
        }
        cleanEditText.setEnabled(isShowBg);
    }

    /**
     * Takes a visibility constant such as View.VISIBLE or View.GONE and applies it to the whole
     * delete area.
     */
    public void setDeleteBtnVisible(int VisibleStatus) {
        this.llDelete.setVisibility(VisibleStatus);
    }

    /**
     * Takes a drawable resource id and applies it to the delete area.
     */
    public void setSellStatusBg(int id) {
        llDelete.setBackgroundResource(id);
    }

    public void setEditTextFocus() {
        cleanEditText.requestFocus();
    }

    @Override
    public void setTvSeatNo(int no) {
        // Shows the row's index with a hash, so 3 becomes "#3".
        tvSeatNo.setText("#"+no);
        tvSeatNo.setVisibility(VISIBLE);
    }

    /**
     * Receives the row whose delete control was tapped.
     */
    public interface SeatInputViewListener {
        public void deleteItem(SeatEditView seatEditView);
    }
}
