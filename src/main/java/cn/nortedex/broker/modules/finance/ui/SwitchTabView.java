/*
 * Two-tab switch between income and withdrawal history. init inflates the layout, finds both tab
 * texts and makes this view their click handler; onClick marks the tapped tab selected, clears the
 * other and reports the tab index to the listener. A tap on the tab already chosen reports it
 * again.
 */
package cn.nortedex.broker.modules.finance.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;

/**
 * 自定义View --我的收益 提现记录 tab切换
 */
public class SwitchTabView extends LinearLayout implements View.OnClickListener{

    private View rootView;
    private TextView inComeTv;
    private TextView withdrawDepositHiostoryTv;
    private onSwitchListener listener;

    public SwitchTabView(Context context) {
        super(context);
        init(context);
    }

    public SwitchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each constructor calls this once, and it must run before onClick, which uses both tab
     * fields.
     */
    public void init(Context context) {
        // With a null parent the layout root's params are ignored, and addView applies this
        // LinearLayout's defaults.
        rootView = LayoutInflater.from(context).inflate(R.layout.switch_btn_view, null);
        addView(rootView);
        inComeTv = (TextView) rootView.findViewById(R.id.tv_income);
        // The start state uses pressed, while onClick switches the selected state instead.
        inComeTv.setPressed(true);
        // This view handles clicks for both tabs and tells them apart by view id.
        inComeTv.setOnClickListener(this);
        withdrawDepositHiostoryTv = (TextView) rootView.findViewById(R.id.tv_withdraw_deposit_history);
        withdrawDepositHiostoryTv.setPressed(false);
        withdrawDepositHiostoryTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab 0 is income and tab 1 is withdrawal history. The chosen tab is selected and the other
        // not; both stay enabled, so either can be tapped again.
        switch (v.getId()) {
            case R.id.tv_income:
                inComeTv.setSelected(true);
                withdrawDepositHiostoryTv.setSelected(false);
                // Without a listener the tabs still change their look; only the callback is
                // skipped.
                if (listener != null) {
                    listener.onSwitch(0);
                }
                break;
            case R.id.tv_withdraw_deposit_history:
                inComeTv.setSelected(false);
                withdrawDepositHiostoryTv.setSelected(true);
                if (listener != null) {
                    listener.onSwitch(1);
                }
                break;
        }
    }

    /**
     * Read on every click, so it may be set after construction.
     */
    public void setOnSwitchListener(onSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Fires on every tab tap, including a repeat tap on the current tab.
     */
    public interface onSwitchListener {
        public void onSwitch(int tab);
    }
}
