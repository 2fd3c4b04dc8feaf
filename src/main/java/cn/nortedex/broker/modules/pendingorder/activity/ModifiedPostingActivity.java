/*
 * Loads the full details of one posted ticket listing and lets the user edit its price, the
 * quantity still for sale and the delivery fee, then posts the update. onCreate reads the listing
 * from the intent or from saved state, builds the views, shows a loading dialog and calls getData.
 * getData passes the server reply to initViewData, which stores it in dataResult and shows or
 * locks sections by status and by the sold-out, closed and modify flags. Tapping the title's right
 * side runs checkParams, which checks the price and converts yuan to cents before submitData
 * posts. isChange records unsaved edits, so back navigation asks for confirmation first.
 */
package cn.nortedex.broker.modules.pendingorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.postticket.activity.ShowDetailActivity;
import cn.nortedex.broker.modules.postticket.model.CheckPostDetail;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.ui.WheelPopupWindow;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

public class ModifiedPostingActivity extends BrokerBaseActivity {
    private TextView continuousCountTv;
    private RotateView chooseContinuousCount;
    private TextView discontinuousCountTv;
    private RotateView chooseDiscontinuousCount;
    private TextView expressTypeTv;
    private RotateView expressTypeRv;
    private View layoutAll;

    private PFDialog backDialog;
    /**
     * Set by the price watcher and both pickers, and cleared again once initViewData has filled
     * the fields.
     */
    private boolean isChange = false;
    private TextView showNameTv;
    private View showNameLayout;
    private TextView sessionTv;
    private TextView priceTv;
    private LinearLayout showNameLl;

    private View llConView;
    private View llDisconView;
    private View llWaitSelledView;
    private View llWaitSellView;

    private RotateView waitSellRv;
    private TextView waitSellCountTv;
    /**
     * Used only as the loop counter in chooseWaitSellCount; after the loop it holds waitSellCount
     * + 1.
     */
    private int waitCount = 0;
    /**
     * Upper bound of the quantity picker: 10 for FAILED or APPROVED listings, quantity minus
     * soldQuantity for PUBLISHED ones, and 0 for any other status, which leaves the picker empty.
     */
    private int waitSellCount = 0;

    /**
     * Listing passed in under the "data" key; only its sid and showSid are read here.
     */
    private PostTicketManager.DataEntity data;
    /**
     * Server detail for the listing; it stays null until getData succeeds, and checkParams relies
     * on that.
     */
    private CheckPostDetail.DataEntity dataResult;
    private TextView postTicketNoTv;
    private TextView postTicketTimeTv;
    private ImageView seatTypeIv;
    private TextView waitSelledCountTv;

    private TextView titleChooseSessionPriceTv;
    private LinearLayout showPostTicketClet;
    private LoadingDialog mlDialog;
    private LinearLayout llShowPostPriceTv;
    private BrokerEditText postPriceEt;
    private TextView postPriceTv;
    private LinearLayout postPricellBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, taking the listing from the launching intent the first time
        // and from the bundle written by onSaveInstanceState after the activity is recreated.
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modified_posting);
        initView();
        setListener();
        // mlDialog is created inside initView, so it can only be shown after that call; each
        // getData callback that fires dismisses it.
        mlDialog.show();
        getData();
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            data = (PostTicketManager.DataEntity) getIntent().getSerializableExtra("data");
        } else {
            data = (PostTicketManager.DataEntity) savedInstanceState.getSerializable("data");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, "挂单详情", "确认修改");
        setFuncationName("挂单管理");
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        // Confirming this dialog finishes the screen and drops the edits (see setListener).
        backDialog = new PFDialog(this, "您的修改还未保存，确认要放弃这些修改吗？ ", "", "确认");

        mlDialog = new LoadingDialog(this);

        showPostTicketClet = (LinearLayout) findViewById(R.id.ll_show_post_ticket_price_clet);
        llShowPostPriceTv = (LinearLayout) findViewById(R.id.ll_show_post_price_tv);
        postPriceTv = (TextView) findViewById(R.id.post_price_tv);


        findViewById(R.id.perch_view).setVisibility(View.GONE);
        showNameTv = (TextView) findViewById(R.id.tv_show_name);
        showNameLayout = findViewById(R.id.show_name_layout);

        sessionTv = (TextView) findViewById(R.id.tv_session);
        priceTv = (TextView) findViewById(R.id.tv_price);
        showNameLl = (LinearLayout) findViewById(R.id.ll_show_name);
        postPriceEt = (BrokerEditText) findViewById(R.id.post_price_et);
        continuousCountTv = (TextView) findViewById(R.id.continuous_count_tv);
        chooseContinuousCount = (RotateView) findViewById(R.id.rv_choose_continuous_count);
        discontinuousCountTv = (TextView) findViewById(R.id.discontinuous_count_tv);
        chooseDiscontinuousCount = (RotateView) findViewById(R.id.rv_choose_discontinuous_count);
        expressTypeTv = (TextView) findViewById(R.id.express_type_tv);
        expressTypeRv = (RotateView) findViewById(R.id.express_type_rv);

        llConView = findViewById(R.id.ll_con_view);
        llDisconView = findViewById(R.id.ll_discon_view);
        llWaitSelledView = findViewById(R.id.ll_wait_selled_view);
        llWaitSellView = findViewById(R.id.ll_wait_sell_view);

        waitSellRv = (RotateView) findViewById(R.id.wait_sell_rv);
        waitSellCountTv = (TextView) findViewById(R.id.wait_sell_count_tv);
        waitSellRv = (RotateView) findViewById(R.id.wait_sell_rv);
        postTicketTimeTv = (TextView) findViewById(R.id.tv_post_ticket_time);
        postTicketNoTv = (TextView) findViewById(R.id.tv_post_ticket_no);
        seatTypeIv = (ImageView) findViewById(R.id.seat_type_iv);
        waitSelledCountTv = (TextView) findViewById(R.id.wait_selled_count_tv);
        findViewById(R.id.session_rv).setVisibility(View.GONE);
        findViewById(R.id.price_rv).setVisibility(View.GONE);
        titleChooseSessionPriceTv = (TextView) findViewById(R.id.title_choose_session_price_tv);
        postPricellBox = (LinearLayout) findViewById(R.id.post_price_ll_box);
        layoutAll = findViewById(R.id.layout_all);
    }

    @Override
    protected void setListener() {
        layoutAll.setOnClickListener(this);
        waitSellRv.setOnClickListener(this);
        expressTypeRv.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        showNameLl.setOnClickListener(this);
        backDialog.setSureListener(new PFDialog.SureListener() {
            @Override
            public void onSureClick(View view) {
                finish();
            }
        });

        postPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Programmatic setText also lands here, which is why initViewData clears isChange
                // after filling the price.
                isChange = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_all:
                // A tap on the page background only closes the soft keyboard.
                hideKeybord();
                break;
            case R.id.layout_title_left:
                // The early returns skip super.onClick, so the base class never also handles the
                // left title click.
                if (isChange) {
                    backDialog.show();
                    return;
                }
                finish();
                return;
            case R.id.layout_title_right:
                checkParams();
                break;
            case R.id.wait_sell_rv:
                waitSellRv.rotate();
                chooseWaitSellCount();
                break;
            case R.id.express_type_rv:
                expressTypeRv.rotate();
                chooseExpense();
                break;
            case R.id.ll_show_name:
                Intent intent = new Intent(this, ShowDetailActivity.class);
                ShowPostTicketData result = new ShowPostTicketData();
                // ShowDetailActivity receives a fresh ShowPostTicketData that carries only the
                // show's sid.
                result.showSid = data.showSid;
                intent.putExtra("data", result);
                startActivity(intent);
                break;
        }

        super.onClick(v);
    }

    public void checkParams() {

        // Taps before the detail has loaded are ignored.
        if (dataResult == null) return;
        String price = postPriceEt.getText().toString().trim();
        // FAILED or APPROVED listings need a non-empty, non-zero price; PUBLISHED listings need at
        // least 10 (a price of 10 passes); any other status skips price checks.
        if (dataResult.status.equals("FAILED") || dataResult.status.equals("APPROVED")) {
            if ("".equals(price)) {
                PFDialog toast = new PFDialog(this, "请填写挂单价", "", "知道了", View.GONE);
                toast.show();
                return;
            }
            // price is known to be non-empty here, so the ternary's "0" branch is not taken.
            int postPrice = Integer.parseInt("".equals(price) ? "0" : price);
            if (postPrice == 0) {
                PFDialog toast = new PFDialog(this, "\"挂单价\"必须大于 0", "", "知道了", View.GONE);
                toast.show();
                return;
            }
        } else if (dataResult.status.equals("PUBLISHED")) {
            // An empty field becomes 0 here and so fails the minimum-of-10 check.
            int postPrice = Integer.parseInt("".equals(price) ? "0" : price);
            if (postPrice < 10) {
                PFDialog toast = new PFDialog(this, "\"挂单价\"必须大于10元", "", "知道了", View.GONE);
                toast.show();
                return;
            }
        }
        String waitSellCount = waitSellCountTv.getText().toString().trim();
        // Strips the currency sign added by chooseExpense and turns the 包邮 label into 0, so both
        // values parse as whole yuan.
        String expense = expressTypeTv.getText().toString().trim().replace("￥", "");
        expense = "包邮".equals(expense) ? "0" : expense;
        // Yuan become cents before sending: a price "25" with fee "￥12" goes out as "2500" and
        // "1200". The quantity is sent as the text shown.
        submitData(waitSellCount, (Integer.parseInt(price) * 100) + "", (Integer.parseInt(expense) * 100) + "");
    }

    /**
     * Posts the listing's sid and current status with the new values. On success the activity
     * returns RESULT_OK to its caller and closes.
     */
    public void submitData(String count, String price, final String expense) {
        final LoadingDialog submitDialog = new LoadingDialog(this);
        submitDialog.show();
        LogUtil.log("express", "express2  =   " + expense);
        // Each callback dismisses the submit dialog it handles, so it does not stay on screen over
        // the result.
        new HttpClient(mContext, "https://broker.example:81/broker-api/postTicket/updateInfo") {
            @Override
            protected void onSuccess(Response res) {
                submitDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFrozen(BaseResult res) {
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                submitDialog.dismiss();
                // For result code 5015 the server's message is shown, and confirming it closes the
                // screen; other failure codes get only what super.onFailed does.
                if ("5015".equals(result.code)) {
                    PFDialog pfDialog = new PFDialog(ModifiedPostingActivity.this,
                            result.message, "", "知道了", View.VISIBLE);
                    pfDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    pfDialog.show();
                }
            }

            @Override
            protected void onNetworkDown() {
                submitDialog.dismiss();
                finish();
            }

            @Override
            protected void onError(HttpException e) {
                submitDialog.dismiss();
            }
        }.addParameter("postTicketSid", dataResult.sid)
                .addParameter("quantity", count + "")
                .addParameter("postingPrice", price)
                .addParameter("postTicketStatus", dataResult.status)
                .addParameter("expense", expense)
                .post();
    }

    /**
     * Offers the quantities "1" up to waitSellCount. For example, quantity 5 with 2 sold gives the
     * options 1, 2 and 3. A pick updates the count text and marks the form changed, and the
     * callback turns the arrow back after the rotate done in onClick.
     */
    private void chooseWaitSellCount() {
        WheelPopupWindow popup = new WheelPopupWindow(this, "待售数量");
        List<String> list = new ArrayList<>();
        if (dataResult.isSequential) {
        }
        for (waitCount = 1; waitCount <= waitSellCount; waitCount++) {
            list.add(waitCount + "");
        }
        popup.setInitData(list);
        popup.setPopupWindowListener(new WheelPopupWindow.popupWindowCallBackListener() {
            @Override
            public void setChooseItem(String resultValue) {
                waitSellCountTv.setText(resultValue);
                isChange = true;
            }

            @Override
            public void callBackRotateView() {
                waitSellRv.rotate();
            }
        });
        popup.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Offers 包邮 followed by whole-yuan fees from 8 to 30, 24 options in all. A numeric pick is
     * shown with a ￥ prefix, which checkParams strips again.
     */
    private void chooseExpense() {
        WheelPopupWindow popup = new WheelPopupWindow(this, "快递运费");
        List<String> strs = new ArrayList<>();
        strs.add("包邮");
        for (int i = 8; i <= 30; i++) {
            strs.add(i + "");
        }

        popup.setInitData(strs);
        popup.setPopupWindowListener(new WheelPopupWindow.popupWindowCallBackListener() {
            @Override
            public void setChooseItem(String resultValue) {
                // A pick such as "12" is shown as "￥12".
                expressTypeTv.setText("包邮".equals(resultValue) ? "包邮" : "￥" + resultValue);
                isChange = true;
            }

            @Override
            public void callBackRotateView() {
                expressTypeRv.rotate();
            }
        });
        popup.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Requests the detail for the listing's sid. A successful reply is parsed with fastjson into
     * CheckPostDetail and handed to initViewData, and a frozen reply swaps in the frozen error
     * view with the server message.
     */
    private void getData() {

        new HttpClient(this, "https://broker.example:81/broker-api/postTicket/viewInfos") {
            @Override
            protected void onSuccess(Response res) {
                mlDialog.dismiss();
                LogUtil.log("res", res.getString());
                initViewData(JSON.parseObject(res.getString(), CheckPostDetail.class));
            }

            @Override
            protected void onFrozen(BaseResult res) {
                mlDialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                mlDialog.dismiss();

            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                mlDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                mlDialog.dismiss();
            }

        }.addParameter("postTicketSid", data.sid)
                .post();
    }

    private void initViewData(CheckPostDetail detail) {
        // From here on checkParams and the pickers can run, since they all read dataResult.
        dataResult = detail.data;

        // Both statuses show only the quantity picker section, with a fixed cap of 10. PUBLISHED
        // listings also show the sold count and hide the fee picker arrow, and their cap is what
        // remains unsold.
        if ("FAILED".equals(dataResult.status) || "APPROVED".equals(dataResult.status)) {
            llConView.setVisibility(View.GONE);
            llDisconView.setVisibility(View.GONE);
            llWaitSellView.setVisibility(View.VISIBLE);
            waitSellCount = 10;
        } else if ("PUBLISHED".equals(dataResult.status)) {
            llConView.setVisibility(View.GONE);
            llDisconView.setVisibility(View.GONE);
            llWaitSelledView.setVisibility(View.VISIBLE);
            llWaitSellView.setVisibility(View.VISIBLE);
            expressTypeRv.setVisibility(View.GONE);
            waitSellCount = dataResult.quantity - dataResult.soldQuantity;
        }

        // Sold-out or closed listings become read-only: the confirm action is hidden and disabled,
        // the quantity arrow is hidden and the price is shown as plain text. Listings with
        // isModify false show a notice and disable the confirm action in the same way.
        if (dataResult.isSoldOut || dataResult.isClosed) {
            titleRightText.setVisibility(View.GONE);
            titleRightLayout.setEnabled(false);
            waitSellRv.setVisibility(View.GONE);
            postPriceEt.setEnabled(false);

            showPostTicketClet.setVisibility(View.GONE);
            llShowPostPriceTv.setVisibility(View.VISIBLE);
            postPricellBox.setBackgroundResource(R.color.transparent);
            titleChooseSessionPriceTv.setText("场次及票面价");

            isChange = false;
        } else if (!dataResult.isModify) {
            PFDialog toast = new PFDialog(this, "已有用户下单，暂不可修改", "", "知道了", View.GONE);
            toast.show();
            titleRightLayout.setEnabled(false);

            waitSellRv.setVisibility(View.GONE);

            showPostTicketClet.setVisibility(View.GONE);
            llShowPostPriceTv.setVisibility(View.VISIBLE);
            postPricellBox.setBackgroundResource(R.color.transparent);
            titleChooseSessionPriceTv.setText("场次及票面价");

            isChange = false;
        }
        postTicketNoTv.setText("挂单号码：" + dataResult.code);
        postTicketTimeTv.setText("挂单时间：" + CalendarUtil.getHm(dataResult.createdDatetime));

        showNameTv.setText(dataResult.showName);

        // Cents are turned into whole yuan by integer division, so 2550 shows as "25". The cursor
        // is placed at the end, and isChange is reset because setText has just fired the watcher.
        String postingPrice = (dataResult.postingPrice / 100) + "";
        postPriceEt.setText(postingPrice);
        postPriceEt.setSelection(postingPrice.length());
        isChange = false;
        sessionTv.setText(CalendarUtil.getTimeWithoutSecond(dataResult.showSchedule));
        priceTv.setText("￥" + dataResult.standardPrice / 100);
        postPriceTv.setText("￥" + dataResult.postingPrice / 100);
        seatTypeIv.setImageResource(dataResult.isSequential ? R.mipmap.icon_continuous_seat : R.mipmap.icon_discontinuos_seat);

        waitSelledCountTv.setText(dataResult.soldQuantity + "");
        // The editable count starts at what remains unsold, for example 5 minus 2 gives 3.
        waitSellCountTv.setText((dataResult.quantity - dataResult.soldQuantity) + "");

        LogUtil.log("dataResult.deliveryFee", (dataResult.deliveryFee / 100) + "");
        // A fee of 0 shows 包邮; any other fee shows in whole yuan, so 1200 becomes "￥12".
        expressTypeTv.setText("0".equals(dataResult.deliveryFee + "") ? "包邮" : "￥" + detail.data.deliveryFee / 100);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the left title button: with unsaved edits
        // it asks before leaving.
        if (isChange) {
            backDialog.show();
        } else {
            super.onBackPressed();
        }
    }


}
