/*
 * Account flow screen with three pages: today, income and withdrawals, hosted by
 * BrokerViewPagerActivity. Tapping the type layout rotates an arrow and toggles a popup listing
 * four periods. Choosing a period sets the label, sends the day count to all three fragments and
 * closes the popup. The popup's dismiss listener rotates the arrow back.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerViewPagerActivity;
import cn.nortedex.broker.modules.finance.fragment.flowfund.IncomeFragment;
import cn.nortedex.broker.modules.finance.fragment.flowfund.TodayFragment;
import cn.nortedex.broker.modules.finance.fragment.flowfund.WithDrawFragment;
import cn.nortedex.broker.modules.main.fragment.MainNormalFragment;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.common.style.TitleStyle;

public class FlowFundActivity extends BrokerViewPagerActivity implements MainNormalFragment.IMenuListener {
    private RotateView rvRotate;
    private View layoutType;
    private TextView tvType;
    private TodayFragment todayFragment;
    private IncomeFragment incomeFragment;
    private WithDrawFragment withDrawFragment;
    private PopupWindow mpopup;
    /**
     * The labels are index-matched to rb1 through rb4, which map to 1, 7, 30 and 60 days.
     */
    private String[] periodNames = {"今日", "最近7日", "最近30日", "最近60日"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_fund);
        init(true, true);
        initView();
        // initPopup must come after initView, because its listeners use tvType and rvRotate.
        initPopup();
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT, "账户流水");
        titleLeftLayout.setOnClickListener(this);
        layoutType = findViewById(R.id.layout_type);
        layoutType.setOnClickListener(this);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvType.setTextColor(Color.WHITE);
        rvRotate = (RotateView) findViewById(R.id.rv_rotate_type);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void initFragment() {
        // The fragments are added to the base class's list before super.initFragment runs. The
        // order they are added is the page order.
        todayFragment = new TodayFragment();
        list.add(todayFragment);
        incomeFragment = new IncomeFragment();
        list.add(incomeFragment);
        withDrawFragment = new WithDrawFragment();
        list.add(withDrawFragment);
        super.initFragment();
    }

    @Override
    protected void initViewPager(boolean scrollAble) {
        super.initViewPager(scrollAble);
        // With three pages, a limit of 2 keeps every page attached from any position, so switching
        // pages does not rebuild the fragments.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_type:
                // The arrow rotates here when the popup opens. When the popup closes, onDismiss
                // rotates it again, so each open and each close turns it once.
                rvRotate.rotate();
                togglePopup();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    public void initPopup() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup_of_flow_fund_view, null);
        mpopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Setting a background on this focusable popup lets an outside touch or a back press
        // dismiss it, which fires onDismiss.
        mpopup.setBackgroundDrawable(new BitmapDrawable());
        mpopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rvRotate.rotate();
            }
        });
        RadioGroup rg = (RadioGroup) contentView.findViewById(R.id.rg);
        final RadioButton rb1 = (RadioButton) contentView.findViewById(R.id.rb1);
        // rb1 is checked before the listener is attached, so this default selection does not push
        // days to the fragments.
        rb1.setChecked(true);
        final RadioButton rb2 = (RadioButton) contentView.findViewById(R.id.rb2);
        final RadioButton rb3 = (RadioButton) contentView.findViewById(R.id.rb3);
        final RadioButton rb4 = (RadioButton) contentView.findViewById(R.id.rb4);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // days starts at 1, so an unmatched id falls back to one day.
                int days = 1;
                switch (checkedId) {
                    case R.id.rb1:
                        days = 1;
                        rb1.setChecked(true);
                        tvType.setText(periodNames[0]);
                        break;
                    case R.id.rb2:
                        days = 7;
                        rb2.setChecked(true);
                        tvType.setText(periodNames[1]);
                        break;
                    case R.id.rb3:
                        days = 30;
                        rb3.setChecked(true);
                        tvType.setText(periodNames[2]);
                        break;
                    case R.id.rb4:
                        days = 60;
                        rb4.setChecked(true);
                        tvType.setText(periodNames[3]);
                        break;
                    default:
                        break;
                }
                // If any of the three fragments has not been created, none of them is updated.
                if (todayFragment != null && incomeFragment != null && withDrawFragment != null) {
                    // The day count is sent as a string. For example, picking rb3 sends "30" to
                    // each fragment.
                    todayFragment.setDays(days + "");
                    incomeFragment.setDays(days + "");
                    withDrawFragment.setDays(days + "");
                }
                // The popup is showing whenever a radio button is picked, so this call dismisses
                // it.
                togglePopup();
            }
        });
    }


    public void togglePopup() {
        if (mpopup != null) {
            if (mpopup.isShowing()) {
                mpopup.dismiss();
            } else {
                // The popup opens below layoutType with an x offset of 760 pixels.
                mpopup.showAsDropDown(layoutType, 760, 0);
            }
        }

    }
}
