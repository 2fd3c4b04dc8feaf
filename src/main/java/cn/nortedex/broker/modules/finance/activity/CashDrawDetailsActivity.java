/*
 * Shows one withdrawal record that the history list passed in the "title" extra. onCreate reads
 * the record before initView finds the views, then initData fills them. The amount is colored by
 * its sign, the account, bank and code fields are filled, and the refund-time row appears only
 * when restitutionDate is non-empty.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawHistory;
import cn.nortedex.common.style.TitleStyle;

public class CashDrawDetailsActivity extends BrokerBaseActivity {
    private TextView accountName;
    private TextView bankName;
    private TextView bankCode;
    private TextView cashDrawCode;
    private TextView cashDrawTime;
    private TextView returnTime;
    private LinearLayout lllastitem;
    private TextView currentStatus;
    private TextView currentMoney;
    private CashDrawHistory.DataEntity data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra under "title" is the DataEntity put by CashDrawHistoryActivity; initData reads
        // its fields directly.
        data = (CashDrawHistory.DataEntity) getIntent().getSerializableExtra("title");
        setContentView(R.layout.activity_cash_draw_details);
        initView();
        initData();
    }

    private void initData() {
        currentStatus.setText(data.type);
        // Negative amounts are shown in green and all others in orange; the value is divided by
        // 100 before the "元" suffix is added.
        if (data.money<0){
            currentMoney.setTextColor(getResources().getColor(R.color.green_nomal));
            currentMoney.setText(data.money/100+"元");
        }else{
            currentMoney.setText(data.money / 100 + "元");
            currentMoney.setTextColor(getResources().getColor(R.color.theme_orange));
        }

        accountName.setText(data.brokerName);
        bankName.setText(data.bankName);
        // Concatenating with "" makes setText receive text whatever the field's type.
        bankCode.setText(""+data.bankCode);
        cashDrawCode.setText(""+data.code);
        cashDrawTime.setText(data.operateDate);
        // An empty restitutionDate hides the last row; otherwise that row shows the refund time.
        if (data.restitutionDate.equals("")){
            lllastitem.setVisibility(View.GONE);
        }else{
            lllastitem.setVisibility(View.VISIBLE);
            returnTime.setText(data.restitutionDate);
        }

    }

    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT,"提现详情");
        titleLeftLayout.setOnClickListener(this);
        accountName = (TextView) findViewById(R.id.tv_account_name);
        bankName = (TextView) findViewById(R.id.tv_back_name);
        bankCode = (TextView) findViewById(R.id.tv_back_code);
        cashDrawCode = (TextView) findViewById(R.id.tv_cash_draw_code);
        cashDrawTime = (TextView) findViewById(R.id.tv_cash_draw_time);
        returnTime = (TextView) findViewById(R.id.tv_return_time);
        lllastitem = (LinearLayout) findViewById(R.id.ll_last_item);
        currentStatus = (TextView) findViewById(R.id.tv_current_status);
        currentMoney = (TextView) findViewById(R.id.tv_current_money);
    }

    @Override
    protected void setListener() {

    }
}
