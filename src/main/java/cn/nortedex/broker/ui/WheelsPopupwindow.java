/*
 * Shows a full-screen popup with two wheels, one listing a show's sessions and one listing ticket
 * prices for the chosen session. setInitData turns the schedules into ChooseTicketData entries and
 * fills the session wheel. It also installs a selection callback that filters the show's tickets
 * by the picked session's sid and refills the price wheel. The session array and the filtered
 * price array are kept in fields, so wheel indices can be mapped back to entries. Cancel, sure and
 * backdrop taps all dismiss the popup.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.ui.model.ChooseTicketData;
import cn.nortedex.broker.ui.BasePopupWindow;
import cn.nortedex.common.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

public class WheelsPopupwindow extends BasePopupWindow
{
    private Context context;
    private View convertView, popupView;
    private WheelView wvSession;
    private WheelView wvPrice;
    private TextView tvTitle;
    private String chooseSessionItem;
    private String choosePriceItem;
    private String chooseSidItem;
    private OnPopupWindowCallBackListener onListener;
    /**
     * Sessions in schedule order. Entry i is shown as wheel item i and is reported as index i + 1.
     */
    private ChooseTicketData[] sessions;

    public WheelsPopupwindow(Context context, String title)
    {
        super(context);
        this.context = context;

        convertView = LayoutInflater.from(context).inflate(R.layout.layout_wheels_scroll_view, null);

        popupView = convertView.findViewById(R.id.popup_view);

        setContentView(convertView);
        // Full size, so popupView fills the window and dismisses the popup when tapped.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        popupView.getBackground().setAlpha(98);

        // The same local is reused for the second container, so each wheel goes into its own
        // layout.
        LinearLayout llAddWheelView = (LinearLayout) convertView.findViewById(R.id.ll_session);

        wvSession = new WheelView(context);
        llAddWheelView.addView(wvSession);

        llAddWheelView = (LinearLayout) convertView.findViewById(R.id.ll_price);

        wvPrice = new WheelView(context);
        llAddWheelView.addView(wvPrice);
    }

    /**
     * dataResult must have at least one schedule, since strs.get(0) throws on an empty list. The
     * price wheel is filled only from the session wheel's selection callback.
     */
    public void setInitData(final ShowPostTicketData.DataEntity.ShowEntity dataResult)
    {
        sessions = getSchedules(dataResult.showSchedules);

        List<String> strs = new ArrayList<String>();

        for (ChooseTicketData data : sessions)
        {
            strs.add(data.title);
        }

        wvSession.setOffset(1);
        wvSession.setItems(strs);
        wvSession.setSeletion(0);
        chooseSessionItem = strs.get(0);

        wvSession.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {

            @Override
            public void onSelected(int selectedIndex, String item)
            {
                chooseSessionItem = item;

                // The wheel has an offset of 1, so the first session is reported as 1.
                ChooseTicketData chooseItem = sessions[selectedIndex - 1];
                // The qualifier is needed because the local list declared next shadows this field.
                // For example, picking a session whose sid matches two tickets leaves a two-entry
                // array here.
                WheelsPopupwindow.this.prices = getTicketPirce(chooseItem.sid, dataResult.tickets);

                // Each filtered entry's title is added once, in the same order as the prices
                // field.
                List<String> prices = new ArrayList<String>();
                int i = 2;
                for (ChooseTicketData data : WheelsPopupwindow.this.prices)
                {
                    if (i != 2)
                    {
                        prices.add(data.title);
                    } else
                    {
                        i += 1;
                        prices.add(data.title);
                    }
                }

                // Resetting the offset, items and selection each time replaces the previous
                // session's prices.
                wvPrice.setOffset(1);
                wvPrice.setItems(prices);
                wvPrice.setSeletion(0);
            }
        });

        TextView tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        TextView tvSure = (TextView) convertView.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                dismiss();
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
            }
        });

        popupView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    public void setOnPopupWindowCallBackListener(OnPopupWindowCallBackListener onListener)
    {
        this.onListener = onListener;
    }

    /**
     * Price entries for the most recently selected session; null until a session is selected.
     */
    private ChooseTicketData[] prices;

    /**
     * Keeps, in list order, each ticket whose showScheduleSid equals sid, and returns an empty
     * array when none match.
     */
    private ChooseTicketData[] getTicketPirce(String sid, List<ShowPostTicketData.DataEntity.ShowEntity.TicketsEntity> list)
    {
        List<ChooseTicketData> satisfyList = new ArrayList<>();
        ChooseTicketData[] result;

        for (int i = 0; i < list.size(); i++)
        {
            ShowPostTicketData.DataEntity.ShowEntity.TicketsEntity item = list.get(i);

            // sid is on the left of equals, so a ticket with a null showScheduleSid simply fails
            // the test.
            if (sid.equals(item.showScheduleSid))
            {
                ChooseTicketData data = new ChooseTicketData();
                data.isClicked = false;
                // title and ticketPrice both hold the price divided by 100, as text; content keeps
                // priceText.
                data.title = (item.price / 100) + "";
                data.ticketPrice = (item.price / 100) + "";
                data.content = item.priceText;
                data.showName = item.showName;
                data.showSid = item.showSid;
                data.sid = item.sid;

                satisfyList.add(data);
            }
        }

        result = new ChooseTicketData[satisfyList.size()];

        for (int i = 0; i < satisfyList.size(); i++)
        {
            result[i] = satisfyList.get(i);
        }

        return result;
    }

    /**
     * Builds one entry per schedule, in list order, so sessions[i] lines up with wheel item i.
     * CalendarUtil formats title and content from startDatetime.
     */
    private ChooseTicketData[] getSchedules(List<ShowPostTicketData.DataEntity.ShowEntity.ShowSchedulesEntity> list)
    {
        ChooseTicketData[] result = new ChooseTicketData[list.size()];

        for (int i = 0; i < list.size(); i++)
        {
            ChooseTicketData data = new ChooseTicketData();
            ShowPostTicketData.DataEntity.ShowEntity.ShowSchedulesEntity item = list.get(i);
            data.title = CalendarUtil.getScheduleTitleTime(item.startDatetime);
            data.content = CalendarUtil.getEh(item.startDatetime);
            data.showName = item.showName;
            data.showSid = item.showSid;
            data.sid = item.sid;

            result[i] = data;
        }

        return result;
    }

    public interface OnPopupWindowCallBackListener
    {
        void setChooseItem(ChooseTicketData item);

        void initOtherPopupWindow();
    }
}
