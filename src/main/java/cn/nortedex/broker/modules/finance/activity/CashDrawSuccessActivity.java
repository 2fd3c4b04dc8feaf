/*
 * Shows the details of a finished cash withdrawal. onCreate reads a CashDrawData from the
 * "reportData" intent extra and fills the name and amount views from it. It then posts that
 * object's cahsSid to the cash view endpoint and shows the returned code in the number view. The
 * finish button closes the screen.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawData;
import cn.nortedex.broker.modules.finance.model.cashdraw.CashDrawDetailModel;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.response.Response;

public class CashDrawSuccessActivity extends BrokerBaseActivity
{
    private TextView tvAccountName;
    private TextView tvCashMoney;
    private TextView tvCashDrawAccount;
    private TextView cashDrawNumber;
    private Button btnCashDrawFinish;
    private CashDrawData cdModel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_draw_success);
        initView();
        // The extra must be a CashDrawData. If it is missing, getSerializableExtra returns null
        // and the next line throws.
        cdModel = (CashDrawData) getIntent().getSerializableExtra("reportData");
        tvAccountName.setText(cdModel.accountName);
        tvCashDrawAccount.setText(cdModel.cashDrawAmount);
        tvCashMoney.setText("￥"+cdModel.cashDrawAcount);
        // getData reads cdModel.cahsSid, so it must run after cdModel is assigned above.
        getData();
    }


    @Override
    protected void initView()
    {
        initTitle(TitleStyle.LEFT, "提现详情");
        tvAccountName = (TextView) findViewById(R.id.tv_cash_draw_account_name);
        tvCashMoney = (TextView) findViewById(R.id.tv_cash_draw_money);
        tvCashDrawAccount = (TextView) findViewById(R.id.tv_cash_draw_account);
        btnCashDrawFinish = (Button) findViewById(R.id.btn_cash_draw_finish);
        cashDrawNumber = (TextView) findViewById(R.id.tv_cash_draw_number);
        // Listeners are registered here because onCreate never calls setListener, which is empty.
        btnCashDrawFinish.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);

    }

    @Override
    protected void setListener()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cash_draw_finish:
                finish();
                break;
            default:
                break;
        }
        // Every click also goes on to the base class after the switch, including the one from the
        // title's left layout.
        super.onClick(v);
    }

    public void getData(){
        new HttpClient(mContext,"https://api.broker.example:81/broker-api/cash/view"){
            @Override
            protected void onSuccess(Response res) {
                CashDrawDetailModel model = JSON.parseObject(res.getString(), CashDrawDetailModel.class);
                // The body is parsed as a CashDrawDetailModel, and only data.code is shown.
                cashDrawNumber.setText(model.data.code);
            }

            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen result replaces the screen content with the base activity's frozen
                // error view and shows the server message.
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }
        }.addParameter("cashSid",cdModel.cahsSid)
                .post();
    }
}
