/*
 * Read-only row that inflates layout_show_ticket_info_view and shows a seat number beside an index
 * label.
 */
package cn.nortedex.broker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.postticket.model.CheckPostDetail;

public class ShowTicketInfoView extends LinearLayout {
    private View rootView;
    private TextView tvSeatNumber;
    private TextView tvSeatNo;
    public ShowTicketInfoView(Context context) {
        super(context);
        init(context);
    }

    public ShowTicketInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShowTicketInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
     // Inflated with no parent, so the XML root's own layout_width and layout_height are dropped.
     // addView then applies default parameters.
     rootView = LayoutInflater.from(context).inflate(R.layout.layout_show_ticket_info_view,null);
     tvSeatNumber = (TextView) rootView.findViewById(R.id.tv_seat_number);
     tvSeatNo = (TextView) rootView.findViewById(R.id.tv_seat_no);
     this.addView(rootView);
    }

    /**
     * Reads only seatNo from the sub ticket. The "#n" label is filled separately by setTvSeatNo.
     */
    public void setData(CheckPostDetail.DataEntity.SubPostTickets data){
        tvSeatNumber.setText(data.seatNo);
    }

    public void setData(String seatNo){
        tvSeatNumber.setText(seatNo);
    }

    public void setTvSeatNo(int no) {
        // Prefixes the index with a hash, so 5 is shown as "#5".
        tvSeatNo.setText("#"+no);
    }
}
