/*
 * Compound view that inflates a row with a name and a price text and shows one InComeItem in it.
 * setData stores the item and fills both texts; a tap on the row passes the stored item to the
 * listener given through the custom onClickListener interface, so a tap before setData passes
 * null.
 */
package cn.nortedex.broker.modules.finance.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.finance.model.InComeItem;
import cn.nortedex.broker.util.StringUtil;

/**
 * 自定义View--收益显示
 */
public class IncomeView extends LinearLayout {

    private View rootView;
    private TextView showNameTv;
    private TextView showPirceTv;
    private InComeItem itemData;
    private onClickListener listener;

    public IncomeView(Context context) {
        super(context);
        init(context);
    }

    public IncomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IncomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // With a null parent the layout root's own layout params are ignored, and addView applies
        // this LinearLayout's defaults.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_group_view, null);
        addView(rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set does nothing.
                if (listener != null) {
                    listener.onClick(itemData);
                }
            }
        });
        showNameTv = (TextView) rootView.findViewById(R.id.tv_show_name);
        showPirceTv = (TextView) rootView.findViewById(R.id.tv_show_price);
    }


    public void setData(InComeItem itemData) {
        this.itemData = itemData;
        // itemData must be non-null, since its fields are read directly.
        showNameTv.setText(itemData.showName);
        // Money in fen is shown in yuan with its cents, so 1250 shows 12.5; it is set as a String,
        // so it is not read as a resource id.
        showPirceTv.setText(StringUtil.fenToYuan(itemData.money));
    }

    /**
     * An overload of View.setOnClickListener, as the parameter type differs; the row's handler
     * reads this field on each tap, so it can be set or replaced at any time.
     */
    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public interface onClickListener {
        public void onClick(InComeItem item);
    }
}
