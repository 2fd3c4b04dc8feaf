/*
 * Shows a full-screen two-wheel picker: the left wheel lists a show's schedules, and the right
 * wheel lists the tickets of the schedule currently selected. setData fills the schedule wheel,
 * preselects its middle entry and posts a message whose handler fills the ticket wheel. After
 * that, scrolling either wheel updates the three chosen fields. Confirming passes those fields to
 * the registered listener and dismisses, while cancelling or tapping the backdrop only dismisses.
 */
package cn.nortedex.broker.modules.pendingorder.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.pendingorder.model.Pickers;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.ui.BasePopupWindow;
import cn.nortedex.common.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

public class WheelsPopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener {

    private PickerScrollView sessionWV;
    private PickerScrollView priceWV;
    private View popupView;
    private TextView cancelTv;
    private TextView sureTv;
    private TextView tvTitle;
    private OnChooseResultListener listener;
    private Context context;
    private View convertView;
    /**
     * Set by setData and read by both select listeners and the handler, so setData must run before
     * either wheel is scrolled.
     */
    private ShowPostTicketData.DataEntity.ShowEntity dataSource;
    /**
     * The current selection is held as schedule display text, ticket price text and ticket sid,
     * and the confirm button reports exactly these three values.
     */
    private String choosedSchedules;
    private String choosedTicket;
    private String choosedSid;

    public interface OnChooseResultListener {
        /**
         * Called from onDismiss on every dismissal, including right after result when the user
         * confirms.
         */
        void OnDismiss();

        void result(String time, String price, String sid);
    }

    public WheelsPopupWindow(Context context, String title) {
        super(context);
        this.context = context;
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_picker_view, null);
        setContentView(convertView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOnDismissListener(this);
        initWidget();
        setListener();
        tvTitle.setText(title);
        // An alpha of 98 out of 255 leaves the backdrop partly transparent; this relies on the
        // layout giving popup_view a background.
        popupView.getBackground().setAlpha(98);
    }


    private void initWidget() {
        popupView = convertView.findViewById(R.id.popup_view);
        cancelTv = (TextView) convertView.findViewById(R.id.tv_cancel);
        sureTv = (TextView) convertView.findViewById(R.id.tv_sure);
        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        sessionWV = (PickerScrollView) convertView.findViewById(R.id.session_psv);
        priceWV = (PickerScrollView) convertView.findViewById(R.id.price_psv);
    }

    private void setListener() {
        popupView.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        sessionWV.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                // Choosing a schedule replaces the whole ticket list with the tickets whose
                // schedule sid matches the chosen row.
                List<Pickers> list = getTicketPrice(pickers.getSid(), dataSource.tickets);
                // A schedule without tickets still gets one blank row, so the wheel is never empty
                // and the chosen ticket and sid become empty strings.
                if (list.isEmpty()) list.add(new Pickers("", ""));
                choosedSchedules = pickers.getShowConetnt();
                // After a schedule change, the last ticket becomes the choice and is selected on
                // the wheel; with three tickets that is index 2.
                Pickers result = list.get(list.size() - 1);
                choosedTicket = result.getShowConetnt();
                choosedSid = result.getSid();
                priceWV.setData(list);
                priceWV.setSelected(list.size() - 1);
            }
        });
        priceWV.setOnSelectListener(new PickerScrollView.onSelectListener() {
            @Override
            public void onSelect(Pickers pickers) {
                // Scrolling the ticket wheel changes only the ticket and sid, and the schedule
                // text keeps its last value.
                choosedTicket = pickers.getShowConetnt();
                choosedSid = pickers.getSid();
                LogUtil.log("idse", " init result = choosedTicket = " + choosedTicket + "      choosedSid" + choosedSid);
            }
        });
    }


    public void setData(ShowPostTicketData.DataEntity.ShowEntity dataSource) {
        this.dataSource = dataSource;
        // At least one schedule is needed, because with an empty list the middle index is 0 and
        // get(0) throws.
        List<Pickers> schedules = getSchedules(dataSource.showSchedules);
        sessionWV.setData(schedules);
        // The middle schedule is preselected: with 5 schedules size/2 is 2, the third row, and
        // with 4 it is also index 2.
        Pickers temp = schedules.get(schedules.size() / 2);
        LogUtil.log("base info = ", "   time " + temp.getShowConetnt() + "   price = " + temp.getSid());
        choosedSchedules = temp.getShowConetnt();
        Message msg = new Message();
        msg.obj = temp;
        // The Handler binds to the calling thread's Looper, so the ticket wheel is filled when
        // that queue next runs, after setData has returned; the caller's thread therefore needs a
        // Looper.
        new UpdateData().sendMessage(msg);
    }

    private class UpdateData extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Pickers temp = (Pickers) msg.obj;
            List<Pickers> tickets = getTicketPrice(temp.getSid(), dataSource.tickets);
            if (tickets.isEmpty()) tickets.add(new Pickers("", ""));
            priceWV.setData(tickets);
            // Unlike the schedule listener, the initial ticket choice is the middle entry; with 3
            // tickets that is index 1.
            Pickers result = tickets.get(tickets.size() / 2);
            choosedTicket = result.getShowConetnt();
            choosedSid = result.getSid();
            super.handleMessage(msg);
        }
    }

    /**
     * Collects, in the order of data, every ticket whose showScheduleSid equals sid, and the
     * result may be empty; sid must be non-null for the equals call.
     */
    private List<Pickers> getTicketPrice(String sid, List<ShowPostTicketData.DataEntity.ShowEntity.TicketsEntity> data) {
        List<Pickers> ticketsData = new ArrayList<>();
        LogUtil.log("idse", " init sid = " + sid);
        for (int i = 0; i < data.size(); i++) {
            ShowPostTicketData.DataEntity.ShowEntity.TicketsEntity temp = data.get(i);
            if (sid.equals(temp.showScheduleSid)) {
                Pickers ticket = new Pickers();
                // The displayed price is the stored price divided by 100, turned into text.
                ticket.setShowConetnt(String.valueOf(temp.price / 100));
                ticket.setShowSid(temp.showSid);
                ticket.setSid(temp.sid);
                ticketsData.add(ticket);
                LogUtil.log("idse", " init price = " + String.valueOf(temp.price / 100));
            }

        }
        return ticketsData;
    }

    /**
     * Builds one picker row per schedule in input order, using CalendarUtil's formatted start time
     * as both the title and the displayed text.
     */
    private List<Pickers> getSchedules(List<ShowPostTicketData.DataEntity.ShowEntity.ShowSchedulesEntity> data) {
        List<Pickers> schedulesData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Pickers schedule = new Pickers();
            ShowPostTicketData.DataEntity.ShowEntity.ShowSchedulesEntity temp = data.get(i);
            schedule.setTitle(CalendarUtil.getScheduleTitleTime(temp.startDatetime));
            schedule.setContent(CalendarUtil.getEh(temp.startDatetime));
            schedule.setShowConetnt(CalendarUtil.getScheduleTitleTime(temp.startDatetime));
            schedule.setShowSid(temp.showSid);
            schedule.setSid(temp.sid);
            schedulesData.add(schedule);
            LogUtil.log("idse", "init startDatetime = " + CalendarUtil.getScheduleTitleTime(temp.startDatetime));
        }
        LogUtil.log("idse", "init sechdulesData = " + schedulesData.size());
        return schedulesData;
    }

    @Override
    public void onDismiss() {
        // Forwards every dismissal, whether from a button or the backdrop, to the listener when
        // one is set.
        if (listener != null) listener.OnDismiss();
    }

    public void setOnChooseResultListener(OnChooseResultListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_view:
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Confirm reports the current choice before dismissing, so the listener receives
                // result first and then OnDismiss.
                if (listener != null) listener.result(choosedSchedules, choosedTicket, choosedSid);
                dismiss();
                break;
        }
        super.onClick(v);
    }
}
