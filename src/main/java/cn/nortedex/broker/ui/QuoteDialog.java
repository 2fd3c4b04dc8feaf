/*
 * Shows a quote request's ticket price, quantity and buyer message in a centred dialog, and lets
 * the user enter a single price and a seat before confirming. onCreate inflates and binds the
 * views and fills them from the PushModel given at construction. It also starts a once-per-second
 * countdown that dismisses the dialog after 60 seconds. The confirm button checks the two inputs
 * in order and reports exactly one outcome to the registered onDialogListener.
 */
package cn.nortedex.broker.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.model.PushModel;
import cn.nortedex.broker.ui.model.LocaleInfo;
import cn.nortedex.broker.util.LogUtil;

import com.badoo.mobile.util.WeakHandler;

public class QuoteDialog extends Dialog implements View.OnClickListener {


    private TextView ticketPriceTv;
    private TextView qualityTv;

    private Context context;
    private PushModel data;
    private TextView remarkTv;

    private TextView cancelTv;

    private TextView sureQouteTv;
    private View rootView;
    private TextView lastTimeTv;

    private WeakHandler mHandler = new WeakHandler();
    /**
     * Seconds left in the countdown. Each tick lowers it by one before showing it.
     */
    private int lastTime = 60;
    private BrokerEditText cleanAbleSingleQoute;
    private BrokerEditText cleanAbleSeat;

    private onDialogListener listener;
    private LinearLayout llRemark;

    public QuoteDialog(Context context, PushModel data) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.data = data;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound from rootView right after inflation, before it becomes the content view,
        // because setValue below needs them.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_write_grab_info_view, null);
        initView();
        setContentView(rootView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
        lp.horizontalMargin = 30.f;
        dialogWindow.setAttributes(lp);
        setValue(data);

        // The runnable reposts itself one second later while time remains. The first tick shows
        // 59, and the sixtieth tick, at 0, dismisses the dialog.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                --lastTime;
                lastTimeTv.setText("请填写（"+lastTime+")");
                if (lastTime > 0) {
                    mHandler.postDelayed(this,1000);
                } else {
                    dismiss();
                }
            }
        },1000);
    }

    public void initView(){
        cancelTv = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);
        sureQouteTv = (TextView) rootView.findViewById(R.id.tv_sure_qoute);
        llRemark = (LinearLayout) rootView.findViewById(R.id.ll_remark);
        sureQouteTv.setOnClickListener(this);
        lastTimeTv = (TextView)rootView.findViewById(R.id.last_time_tv);
        cleanAbleSingleQoute=(BrokerEditText) rootView.findViewById(R.id.clean_able_single_qoute);
        cleanAbleSeat=(BrokerEditText) rootView.findViewById(R.id.clean_able_edit_seat);
        ticketPriceTv = (TextView)rootView.findViewById(R.id.tv_ticket_price);
        qualityTv = (TextView)rootView.findViewById(R.id.tv_quality);
        remarkTv = (TextView)rootView.findViewById(R.id.tv_remark);
    }

    public void setInfo(LocaleInfo data){
        ticketPriceTv.setText("￥"+data.ticketPrice);
        qualityTv.setText(data.quality);
        remarkTv.setText(data.remark);
    }

    public void setValue(PushModel data){
        // Divides the stored price by 100 for display, so 8500 is shown as ￥85.
        ticketPriceTv.setText("￥"+data.ticketPrice/(100));
        qualityTv.setText(data.ticketQuantity+"");
        remarkTv.setText(data.userLeaveMessage);
        // The remark row is hidden only when the message equals the empty string. A null message
        // leaves it visible.
        llRemark.setVisibility("".equals(data.userLeaveMessage)?View.GONE:View.VISIBLE);
    }
    private void setValueEmpty(){
        ticketPriceTv.setText("");
        qualityTv.setText("");
        remarkTv.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                // Clears the shown price, quantity and remark after dismissing.
                setValueEmpty();
                break;
            case R.id.tv_sure_qoute:
                // With no listener set, confirming does nothing. The price field is checked before
                // the seat, so when both are empty only singlePriceEmpty is reported.
                if (listener != null) {
                    if (cleanAbleSingleQoute.getText().toString().trim().isEmpty()) {
                        listener.singlePriceEmpty();
                    } else if (cleanAbleSeat.getText().toString().trim().isEmpty()) {
                        listener.seatEmpty();
                    } else {
                        String singlePrice = cleanAbleSingleQoute.getText().toString().trim();
                        String seat = cleanAbleSeat.getText().toString().trim();
                        // The price must be a whole number. For example, "85" becomes "8500",
                        // while "85.5" is reported like a missing price.
                        int price;
                        try {
                            price = Integer.parseInt(singlePrice) * 100;
                        } catch (NumberFormatException e) {
                            listener.singlePriceEmpty();
                            break;
                        }
                        LogUtil.log("quotePrice",price+"");
                        if (listener != null) {
                            // The price goes out as text together with the trimmed seat, and the
                            // dialog is not dismissed here.
                            listener.checkSingleSuccess(price + "", seat);
                        }
                    }
                }
                break;
        }
    }

    public void setOnDialogListener(onDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the confirm button. Either one of the two empty-field reports fires, or
     * checkSingleSuccess fires with the price in hundredths as text and the trimmed seat.
     */
    public interface onDialogListener {
        void singlePriceEmpty();
        void seatEmpty();
        void checkSingleSuccess(String quotePrice,String seat);
    }
}
