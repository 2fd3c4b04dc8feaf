/*
 * Shows the account balance and links to the balance and order bill screens. onCreate binds the
 * views and listeners and shows a loading dialog. It then posts to the balance endpoint. Each of
 * the five response callbacks overridden below closes the dialog. On success, the callback writes
 * model.data.balance into the text view, formatted by StringUtil.fenToYuan and prefixed with a
 * yuan sign.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.finance.model.blance.Finance;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public class FinanceCenterActivity extends BrokerBaseActivity {

    private LinearLayout llAcountBanlance;
    private LinearLayout llOrderAccount;
    private TextView tvAccountBanlance;
    private LoadingDialog mlDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_center);
        initView();
        setListener();
        mlDialog = new LoadingDialog(this);
        // The dialog cannot be cancelled, so the user cannot back out of it. It stays up until one
        // of the request callbacks dismisses it.
        mlDialog.setCancelable(false);
        mlDialog.show();
        // The dialog is shown before the request is posted, so it covers the screen for the whole
        // call.
        getData();
    }

    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT, "财务中心");
        llAcountBanlance = (LinearLayout) findViewById(R.id.ll_account_banlance);
        llOrderAccount = (LinearLayout) findViewById(R.id.ll_order_account);
        tvAccountBanlance = (TextView) findViewById(R.id.tv_account_banlance);
    }

    @Override
    public void setListener() {
        titleLeftLayout.setOnClickListener(this);
        llAcountBanlance.setOnClickListener(this);
        llOrderAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click before the switch, so the title's left layout is handled
        // there.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_account_banlance:
                startActivity(new Intent(this, BalanceActivity.class));
                break;
            case R.id.ll_order_account:
                startActivity(new Intent(this, OrderBillActivity.class));
            default:
                break;
        }
    }


    public void getData() {
        new HttpClient(mContext, "https://api.broker.example:81/broker-api/cash/viewBalance") {
            @Override
            protected void onSuccess(Response res) {
                // Each callback repeats this guard. If the dialog is already gone, the dismiss is
                // skipped.
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
                // The dialog is closed before parsing, so it still goes away if the body cannot be
                // parsed.
                Finance model = JSON.parseObject(res.getString(), Finance.class);
                tvAccountBanlance.setText("￥" + StringUtil.fenToYuan(model.data.balance));
            }

            @Override
            protected void onFrozen(BaseResult result) {
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
                // A frozen result replaces the content with the base activity's frozen error view
                // and shows the server message.
                setErrorContentView(BaseActivity.ErrorType.frozen, result.message);
            }

            @Override
            protected void onNetworkDown() {
                // The default handling runs first, and then the dialog is closed. onError and
                // onFailed below follow the same order.
                super.onNetworkDown();
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                if (mlDialog != null && mlDialog.isShowing()) {
                    mlDialog.dismiss();
                }
            }
        }.post();
    }
}
