/*
 * A single seat-number row, laid out horizontally: a "#n" label, an EditText for the seat number,
 * a clear button and a delete icon. A tap on the delete icon is passed to an
 * EditTicketInfoListener so the owner can remove the row, while the clear button only empties the
 * text. getValue copies the trimmed text into one EditTicketInfo owned by the view. setValue and
 * setShowBg load existing data and lock the field.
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
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.model.EditTicketInfo;

public class ManagerPostTicketView extends LinearLayout implements View.OnClickListener , CustomViewListener{

    // 展示数据的关键项布局
    private LinearLayout llSeatNo, llDelete;
    private Button btnDeleteSeat;
    private ImageView mIvDelete;
    private TextView tvSeatNo;
    private EditText etSeatNumber;
    private View rootView;
    /**
     * Created once in init and reused: every getValue call refills and returns this same object,
     * so a caller keeping an earlier result sees later changes.
     */
    private EditTicketInfo model;

    private boolean isShowBg = true;


    /**
     * 自定义view的事件监听
     */
    private EditTicketInfoListener listener;

    public interface EditTicketInfoListener {
        void deleteItem(ManagerPostTicketView view);
    }

    /**
     * 自定义View的构造方法
     *
     * @param context
     */
    public ManagerPostTicketView(Context context) {
        super(context);
        init(context);
    }

    public ManagerPostTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ManagerPostTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化方法
     *
     * @param context
     */
    public void init(Context context) {
        setOrientation(HORIZONTAL);

        model = new EditTicketInfo();

        // 设置父容器的宽高
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // With these MATCH_PARENT by WRAP_CONTENT params already set, a parent that adds this view
        // with addView(view) and no params uses these sizes.
        setLayoutParams(layoutParams);

        // 初始化一个view
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_manager_post_ticket_, null);
        addView(rootView);
        // 删除按钮
        mIvDelete = (ImageView) rootView.findViewById(R.id.iv_delete_item);
        llDelete = (LinearLayout) rootView.findViewById(R.id.ll_delete);
        mIvDelete.setOnClickListener(this);

        // 座位号布局
        llSeatNo = (LinearLayout) rootView.findViewById(R.id.ll_seat_no);

        // 清空座位号按钮
        btnDeleteSeat = (Button) rootView.findViewById(R.id.btn_delete_seat_number);
        btnDeleteSeat.setOnClickListener(this);

        // 座位号
        etSeatNumber = (EditText) rootView.findViewById(R.id.et_seat_number);
        // The width is the screen width in pixels minus 25; on a 1080-pixel-wide display that is
        // 1055.
        etSeatNumber.setWidth(getResources().getDisplayMetrics().widthPixels - 25);

        tvSeatNo = (TextView) rootView.findViewById(R.id.tv_seat_no);
        tvSeatNo.setVisibility(VISIBLE);
    }


    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_item:
                if (null != listener) {
                    // The row does not remove itself; the listener receives this view and decides.
                    listener.deleteItem(this);
                }
                break;
            case R.id.btn_delete_seat_number:
                // Clears only the visible text; model changes only at the next getValue call.
                etSeatNumber.setText("");
                break;
        }
    }

    /**
     * 添加事件监听
     *
     * @param listener
     */
    public void setonEditTicketInfoListener(EditTicketInfoListener listener) {
        this.listener = listener;
    }

    /**
     * 获取属性model
     *
     * @return
     */
    public EditTicketInfo getValue() {
        model.seatNumber = etSeatNumber.getText().toString().trim();
        // isEmpty is true for blank or whitespace-only input after trimming. isContancs checks for
        // a semicolon, so "3;4" gives isEmpty false and isContancs true.
        model.isEmpty = model.seatNumber.isEmpty();
        model.isContancs = model.seatNumber.contains(";");
        return model;
    }

    @Override
    public View getRootView() {
        // Returns the inflated layout rather than the window root that View.getRootView gives.
        return rootView;
    }

    @Override
    public void setTvSeatNo(int count) {
        // A count of 3 shows "#3".
        tvSeatNo.setText("#" + count);
    }

    /**
     * 给EditText 设置文本值
     *
     * @param sid
     * @param operationStatus
     * @param text
     */
    public void setValue(String sid, String operationStatus, String text, boolean isSelling) {
        model.sid = sid;
        model.status = operationStatus;
        etSeatNumber.setText(text);
        // The text is loaded before setShowBg, which then leaves the field disabled.
        setShowBg(isSelling);
    }

    /**
     * @Desc 根据是否在售来显示删除按钮和文字的颜色
     */
    public void setShowBg(boolean isSelling) {
        // Only a non-selling row hides and disables the delete icon and switches both texts to a
        // fixed colour.
        if (!isSelling) {
            mIvDelete.setVisibility(View.INVISIBLE);
            mIvDelete.setEnabled(false);
            etSeatNumber.setTextColor(Color.parseColor("#cccccc"));
            tvSeatNo.setTextColor(Color.parseColor("#cccccc"));
        }
        // Runs for both selling and non-selling rows, so after setValue the seat number cannot be
        // edited in either case.
        etSeatNumber.setEnabled(false);
    }

    public void setSellStatusBg(int resourceId) {
        // The background goes on the delete container llDelete, not on the whole row.
        llDelete.setBackgroundResource(resourceId);
    }

    /**
     * 设置删除按钮是否可见
     * @param visible
     */
    public void setDeleteBtnVisible(int visible){
        mIvDelete.setVisibility(visible);
    }

    /**
     * 设置删除按钮是否可用
     * @param enable
     */
    public void setDeleteBtnEnable(boolean enable){
        mIvDelete.setEnabled(enable);
    }
}
