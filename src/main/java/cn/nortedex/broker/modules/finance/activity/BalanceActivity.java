/*
 * Shows the broker's withdrawable balance from the server and links to the withdrawal, fund-flow
 * and withdrawal-history screens. onCreate looks up the views, shows a loading dialog the user
 * cannot cancel, and starts the request. onResume requests again, and the requesting flag allows
 * only one request in flight at a time. On success the balance text is filled, the withdrawal row
 * is enabled from the server's flag, and the balance is kept for the withdrawal screen. Every
 * callback dismisses the dialog and clears the flag.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.finance.model.blance.Finance;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * 可提现余额
 *
 */
public class BalanceActivity extends BrokerBaseActivity {
    private Button btnDrawCash;
    private LinearLayout llCashDrawHistory;
    private LinearLayout llAccountBanlance;
    private TextView tvAccountBanlance;
    private TextView tvRunningWater;
    private TextView showToastInfo;
    /**
     * Guards getData against overlapping requests. It is set before posting and cleared in each
     * callback, so on first launch the onResume call is skipped while the onCreate request is
     * still pending.
     */
    private boolean requesting = false;
    /**
     * Last balance value from the server, stored unconverted (the same value fenToYuan receives),
     * and forwarded as text to the withdrawal screen.
     */
    private double blance;
    private LoadingDialog mlDialog;//加载对话框
    private TextView tvShwoNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_remaining);
        initView();
        //创建并打开加载对话框
        mlDialog = new LoadingDialog(this);
        mlDialog.setCancelable(false);
        mlDialog.show();
        getData();
        setListener();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance when the user returns from a screen opened here, such as after a
        // withdrawal.
        getData();
    }
    @Override
    public void initView() {
        initTitle(TitleStyle.LEFT, R.string.remaining);
        showToastInfo = (TextView) findViewById(R.id.tv_show_toast_info);
        llAccountBanlance = (LinearLayout) findViewById(R.id.ll_account_banlance);
        llCashDrawHistory = (LinearLayout) findViewById(R.id.ll_cash_draw_history);
        tvAccountBanlance = (TextView) findViewById(R.id.tv_account_banlance);
        tvRunningWater = (TextView) findViewById(R.id.tv_running_water);
    }
    @Override
    public void setListener() {
        // Starts disabled so the withdrawal row cannot open anything until a successful response
        // sets it from withdrawFlag.
        llAccountBanlance.setEnabled(false);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        llAccountBanlance.setOnClickListener(this);
        llCashDrawHistory.setOnClickListener(this);
        tvRunningWater.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_account_banlance://可提现余额提现申请
                Intent intent = new Intent(BalanceActivity.this, WriteUserInfoActivity.class);
                // Sends the stored number as a string, so a balance of 1234.0 arrives as "1234.0".
                // It is 0.0 until a response arrives, but the row is disabled until then.
                intent.putExtra("reportData",blance+"");
                startActivity(intent);
                break;
            case R.id.tv_running_water://查看流水
                startActivity(new Intent(BalanceActivity.this, FlowFundActivity.class));
                break;
            case R.id.ll_cash_draw_history://提现记录
                startActivity(new Intent(BalanceActivity.this, CashDrawHistoryActivity.class));
                break;
        }
    }
    public void getData() {
        if (requesting==false){
            requesting=true;
            new HttpClient(mContext, "https://api.example:81/broker-api/cash/viewBalance") {

                @Override
                protected void onSuccess(Response res) {
                    // isShowing keeps repeated refreshes from dismissing a dialog that is already
                    // closed.
                    if(mlDialog!= null && mlDialog.isShowing())
                        mlDialog.dismiss();
                    // The flag is cleared before parsing, so a later refresh can still run even if
                    // parsing this response fails.
                    requesting=false;
                    Finance model = JSON.parseObject(res.getString(), Finance.class);
                    tvAccountBanlance.setText("￥"+StringUtil.fenToYuan(model.data.balance));
                    // withdrawFlag decides whether tapping the balance row opens the withdrawal
                    // screen.
                    llAccountBanlance.setEnabled(model.data.withdrawFlag);
                    blance=model.data.balance;
                    tvAccountBanlance.setText("￥"+StringUtil.fenToYuan(model.data.balance));
                    // An empty server message clears any notice left from an earlier refresh.
                    if (model.data.message.length()==0){
                            showToastInfo.setText("");
                    }else {
                            showToastInfo.setText(model.data.message);
                    }
                }

                @Override
                protected void onFrozen(BaseResult res) {
                    if(mlDialog!= null && mlDialog.isShowing())
                        mlDialog.dismiss();
                    requesting=false;
                    // A frozen account replaces the content with the base activity's error view,
                    // showing the server's message.
                    setErrorContentView(ErrorType.frozen,res.message);
                }

                @Override
                protected void onNetworkDown() {
                    super.onNetworkDown();
                    if(mlDialog!= null && mlDialog.isShowing())
                        mlDialog.dismiss();
                    requesting=false;
                    setErrorContentView(ErrorType.network, null);

                }

                @Override
                protected void onError(HttpException e) {
                    super.onError(e);
                    if(mlDialog!= null && mlDialog.isShowing())
                        mlDialog.dismiss();
                    // Error and failure only close the dialog and free the flag; the last shown
                    // balance stays on screen.
                    requesting=false;
                }

                @Override
                protected void onFailed(BaseResult result) {
                    super.onFailed(result);
                    if(mlDialog!= null && mlDialog.isShowing())
                        mlDialog.dismiss();
                    requesting=false;
                }
            }.post();
        }
    }
}
