/*
 * Drives a grab-order button through waiting, a short read countdown and a timed grab countdown.
 * initGrabBtn resets the button to waiting. A click while waiting starts the pulse and asks the
 * listener to open its service. newOrderNotify starts a three-tick countdown that hands over to a
 * fifteen-tick grab countdown; the inner Handler ticks both once a second and redraws the text.
 * When the grab countdown ends, setAgain returns the button to waiting and the listener is told to
 * close its dialog. The isAgain flag makes the handler drop ticks until the next new-order notice.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.ui.impl.GrabTicketImpl;

public class GrabTicketButton extends LinearLayout implements View.OnClickListener, GrabTicketImpl {
    private View rootView;
    private GrabTicketListener listener;
    private LinearLayout centerllBtn;
    private TextView statusTv;
    private TextView timeTv;
    private PulseView mpulseView;
    private enum GrabTicketBtnStatus {INIT, WAITING_GRAB_ORDER, REPORT, READ_COUNT_DOWN, GRAB_TICKET_COUNT_DOWN, LOOK_ING, STOP_ANNIMATION}

    /**
     * INIT and READ_COUNT_DOWN are set only just before a dealStatus call that replaces them at
     * once. Clicks therefore find WAITING_GRAB_ORDER, LOOK_ING or GRAB_TICKET_COUNT_DOWN.
     */
    private GrabTicketBtnStatus status;
    /**
     * Message codes for the handler: a read tick, a grab tick, and the end of the grab countdown.
     */
    private final int READ_SURPLUS_COUNT_TIME = 0;
    private final int GRAB_SURPLUS_COUNT_TIME = 1;
    private final int AGAIN = 2;

    private GrabTicketHandler mHandler;
    /**
     * Set by setAgain and cleared only by newOrderNotify. While it is true, the handler ignores
     * all messages, including ones already queued.
     */
    private boolean isAgain = false;
    /**
     * True only after the waiting-state click branch has opened the service; the INIT and
     * read-countdown branches clear it.
     */
    private boolean isWaitReadStatus = false;



    public GrabTicketButton(Context context) {
        super(context);
        initView(context);
    }

    public GrabTicketButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GrabTicketButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /***
     * 初始化页面布局及其控件
     *
     * @param context
     */
    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.grab_ticket_btn_view, null);
        addView(rootView);
        // A no-argument Handler binds to the Looper of the thread that builds the view, so the
        // ticks run on that thread.
        mHandler = new GrabTicketHandler();
        centerllBtn = (LinearLayout) rootView.findViewById(R.id.ll_btn_center);
        centerllBtn.setOnClickListener(this);
        statusTv = (TextView) rootView.findViewById(R.id.tv_status);
        timeTv = (TextView) rootView.findViewById(R.id.tv_time);
        mpulseView = (PulseView) rootView.findViewById(R.id.pulse_view);
        initGrabBtn();//初始化
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_btn_center:
                dealStatus();
                break;
        }
    }

    private final int READ_TIME = 3;
    /**
     * Both counters are restored only by setAgain and initGrabBtn; once a countdown has run to 0,
     * its branch in the handler does nothing until then.
     */
    private int SURPLUS_TIME = READ_TIME;
    private final int GRAB_ALL_TIME = 15;
    private int GRAB_TICKET_SURPLUS_TIME = GRAB_ALL_TIME;

    public void setonGrabTicketListener(GrabTicketListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当状态或是倒计时或是抢单中
     *
     * @return
     */
    public boolean getIsGrabingStatus() {
        // READ_COUNT_DOWN is replaced at once, so in practice this is true during LOOK_ING and
        // GRAB_TICKET_COUNT_DOWN.
        return status == GrabTicketBtnStatus.READ_COUNT_DOWN || status == GrabTicketBtnStatus.GRAB_TICKET_COUNT_DOWN || status == GrabTicketBtnStatus.LOOK_ING;
    }

    /**
     * 是否是初始状态（已经上报的状态）
     *
     * @return
     */
    public boolean getIsInitStatus() {
        return isWaitReadStatus;
    }

    /**
     * 停止抢单动画，按钮变成初始化状态
     */
    public void stopAnimation() {
        // Status is left unchanged, so the next click follows whatever state the button was
        // already in.
        mpulseView.stopAnimation();
        statusTv.setText("出摊");
    }

    /**
     * 处理方法
     */
    private void dealStatus() {
        // Reached only through initGrabBtn. It moves straight to waiting and asks the listener to
        // stop its service, which does nothing during construction because no listener is set yet.
        if (status == GrabTicketBtnStatus.INIT) {
            status = GrabTicketBtnStatus.WAITING_GRAB_ORDER;
            mpulseView.stopAnimation();
            statusTv.setText("出摊");
            timeTv.setVisibility(View.GONE);
            isWaitReadStatus = false;
            if (listener != null) {
                listener.stopService();
            }
        } else if (status == GrabTicketBtnStatus.WAITING_GRAB_ORDER) {
            // Status stays WAITING_GRAB_ORDER, so each further click runs this branch again and
            // calls openService again.
            timeTv.setVisibility(View.GONE);
            mpulseView.startAnimation();
            statusTv.setText("抢单中");
            statusTv.setTextSize(22);
            isWaitReadStatus = true;
            centerllBtn.setBackgroundResource(R.mipmap.icon_grab_enable_true);
            if (listener!=null) {
                listener.openService();
            }
        } else if (status == GrabTicketBtnStatus.READ_COUNT_DOWN) {
            isWaitReadStatus = false;
            status = GrabTicketBtnStatus.LOOK_ING;
            mpulseView.stopAnimation();
            // Sent without delay so that the first count, 3, shows immediately.
            Message msg = new Message();
            msg.what = READ_SURPLUS_COUNT_TIME;
            mHandler.sendMessage(msg);
        } else if (status == GrabTicketBtnStatus.GRAB_TICKET_COUNT_DOWN) {
            // A grab does not change status, so the grab countdown keeps running after it.
            if (listener != null) {
                listener.grabTicket();
            }
        }
    }
    @Override
    public void setAgain() {
        SURPLUS_TIME = READ_TIME;
        GRAB_TICKET_SURPLUS_TIME = GRAB_ALL_TIME;

        // Raising isAgain before dealStatus makes the handler drop any countdown messages still
        // queued.
        isAgain = true;
        status = GrabTicketBtnStatus.WAITING_GRAB_ORDER;

        dealStatus();

    }

    @Override
    public void stopGrabTicket() {
        initGrabBtn();
    }

    @Override
    public void newOrderNotify() {
        isAgain = false;
        status = GrabTicketBtnStatus.READ_COUNT_DOWN;
        dealStatus();
    }

    @Override
    public void initGrabBtn() {
        // A countdown stopped midway leaves neither its counters nor its queued ticks behind.
        SURPLUS_TIME = READ_TIME;
        GRAB_TICKET_SURPLUS_TIME = GRAB_ALL_TIME;
        mHandler.removeCallbacksAndMessages(null);
        status = GrabTicketBtnStatus.INIT;
        dealStatus();
    }


    public class GrabTicketHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isAgain) {
                return;
            }
            switch (msg.what) {
                case READ_SURPLUS_COUNT_TIME:
                    // Starting from 3, the ticks show 3, 2 and 1 a second apart. After 1 the
                    // counter reaches 0, and the grab countdown is scheduled one second later.
                    if (SURPLUS_TIME <= READ_TIME && SURPLUS_TIME > 0) {
                        centerllBtn.setBackgroundResource(R.mipmap.icon_grab_disable);
                        statusTv.setText("" + SURPLUS_TIME);
                        statusTv.setTextSize(36);
                        SURPLUS_TIME--;
                        Message msg1 = new Message();

                        if (SURPLUS_TIME == 0) {
                            msg1.what = GRAB_SURPLUS_COUNT_TIME;
                            // The grab countdown starts only if the button was not put back to
                            // waiting in the meantime.
                            if (status != GrabTicketBtnStatus.WAITING_GRAB_ORDER && !isAgain) {
                                status = GrabTicketBtnStatus.GRAB_TICKET_COUNT_DOWN;
                                sendMessageDelayed(msg1, 1000);
                            }
                        } else {
                            msg1.what = READ_SURPLUS_COUNT_TIME;
                        }
                        // After the switch to GRAB_TICKET_COUNT_DOWN this test fails, so only one
                        // message is queued for the handover.
                        if (status ==
                                GrabTicketBtnStatus.LOOK_ING && !isAgain) {
                            sendMessageDelayed(msg1, 1000);
                        }
                    }
                    break;
                case GRAB_SURPLUS_COUNT_TIME:
                    centerllBtn.setBackgroundResource(R.mipmap.icon_grab_enable_true);
                    if (GRAB_TICKET_SURPLUS_TIME <= GRAB_ALL_TIME && GRAB_TICKET_SURPLUS_TIME > 0) {
                        statusTv.setTextSize(24);
                        statusTv.setText("抢单");
                        timeTv.setTextSize(18);
                        timeTv.setVisibility(View.VISIBLE);
                        // Shows 15 s down to 1 s; the tick that shows 1 s schedules AGAIN one
                        // second later.
                        timeTv.setText(GRAB_TICKET_SURPLUS_TIME + " s");
                        GRAB_TICKET_SURPLUS_TIME--;
                        Message msg1 = new Message();
                        if (GRAB_TICKET_SURPLUS_TIME == 0) {
                            msg1.what = AGAIN;
                        } else {
                            msg1.what = GRAB_SURPLUS_COUNT_TIME;
                        }
                        // Ticks continue only while the grab countdown is the current state and no
                        // reset is pending.
                        if (status == GrabTicketBtnStatus.GRAB_TICKET_COUNT_DOWN && !isAgain) {
                            sendMessageDelayed(msg1, 1000);
                        }
                    }
                    break;
                case AGAIN:
                    // setAgain puts the button back into waiting, restarting the pulse and calling
                    // openService, before the listener closes its dialog.
                    setAgain();
                    if(listener!=null){
                        listener.shutDownDialog();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
    /**
     * 回调
     */
    public interface GrabTicketListener {
        /***
         * 开始抢单
         */
        void grabTicket();

        /***
         * 结束抢单
         */
        void stopService();
        void openService();
        void shutDownDialog();
    }
}
