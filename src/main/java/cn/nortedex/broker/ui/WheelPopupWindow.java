/*
 * Shows a full-screen popup with one WheelView under a title and reports the picked item when the
 * sure button is tapped. The constructor builds the view tree, and one of the two setInitData
 * overloads must then be called to fill the wheel and wire the cancel, sure, backdrop and dismiss
 * handlers. The String overload reports through popupWindowCallBackListener and the
 * ChooseTicketData overload through OnPopupWindowCallBackListener. Calling both leaves the later
 * call's handlers in place, because each setter replaces the previous listener. The current pick
 * is kept in a field that the wheel's selection callback updates.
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
import cn.nortedex.broker.ui.model.ChooseTicketData;
import cn.nortedex.broker.ui.BasePopupWindow;
import cn.nortedex.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WheelPopupWindow extends BasePopupWindow
{
    private Context context;
    private View convertView, popupView;
    private LinearLayout llAddWheelView;
    private WheelView wv;
    private TextView tvTitle;
    private popupWindowCallBackListener listener;
    /**
     * Text of the item under the wheel in the String mode; it starts as the first item.
     */
    private String chooseItem;
    /**
     * Entry matching the wheel selection in the ChooseTicketData mode.
     */
    private ChooseTicketData chooseOItem;
    private OnPopupWindowCallBackListener onListener;

    public WheelPopupWindow(Context context, String title)
    {
        super(context);
        this.context = context;

        convertView = LayoutInflater.from(context).inflate(R.layout.layout_session_scroll_view, null);

        popupView = convertView.findViewById(R.id.popup_view);

        setContentView(convertView);
        // Full size, so the popup covers the whole window and popupView acts as a
        // tappable backdrop.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        // Drawable alpha runs from 0 to 255, so 98 leaves the backdrop partly transparent.
        popupView.getBackground().setAlpha(98);

        llAddWheelView = (LinearLayout) convertView.findViewById(R.id.ll_add_wheel_view);

        wv = new WheelView(context);
        llAddWheelView.addView(wv);
    }

    /**
     * Needs at least one item, since strs.get(0) throws on an empty list. The listener may be set
     * before or after this call, because it is read only when a button is tapped.
     */
    public void setInitData(List<String> strs)
    {
        // With offset 1 the wheel reports the first item as index 1; this overload keeps the item
        // text, so the index is not needed here.
        wv.setOffset(1);
        wv.setItems(strs);
        wv.setSeletion(0);
        chooseItem = strs.get(0);

        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {

            @Override
            public void onSelected(int selectedIndex, String item)
            {
                WheelPopupWindow.this.chooseItem = item;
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
                // The pick is reported before dismiss, so setChooseItem always runs ahead of the
                // dismiss callback below.
                if (listener != null)
                {
                    listener.setChooseItem(chooseItem);
                }

                dismiss();
            }
        });

        // Runs whenever the popup is dismissed, including cancel and backdrop taps, so
        // callBackRotateView fires even when nothing was chosen.
        setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                if (listener != null)
                {
                    listener.callBackRotateView();
                }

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

    public void setPopupWindowListener(popupWindowCallBackListener listener)
    {
        this.listener = listener;
    }

    /**
     * An empty array shows a toast and returns before any button or dismiss handler is set, so
     * none of the handlers below are installed.
     */
    public void setInitData(final ChooseTicketData[] list)
    {
        List<String> strs = new ArrayList();

        for (ChooseTicketData data : list)
        {
            strs.add(data.title);
        }

        wv.setOffset(1);
        wv.setItems(strs);
        wv.setSeletion(0);

        if (list.length == 0)
        {
            ToastUtil.showToast(context, "没有演出价格");
            return;
        }

        chooseOItem = list[0];

        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {

            @Override
            public void onSelected(int selectedIndex, String item)
            {
                // With offset 1 the wheel reports the first title as 1. For example, tapping the
                // third title reports 3, which maps to list[2].
                WheelPopupWindow.this.chooseOItem = list[selectedIndex - 1];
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
                // setChooseItem runs before initOtherPopupWindow, so the listener already holds
                // the pick when the second call arrives.
                if (onListener != null)
                {
                    onListener.setChooseItem(chooseOItem);
                }

                if (onListener != null)
                {

                    onListener.initOtherPopupWindow();
                }

                dismiss();
            }
        });

        // This empty handler replaces any dismiss listener that an earlier String setInitData call
        // installed.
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

    public interface OnPopupWindowCallBackListener
    {
        void setChooseItem(ChooseTicketData item);

        void initOtherPopupWindow();
    }

    /**
     * Callbacks for the String mode; callBackRotateView is called from the dismiss listener.
     */
    public interface popupWindowCallBackListener
    {
        void setChooseItem(String item);

        void callBackRotateView();
    }
}
