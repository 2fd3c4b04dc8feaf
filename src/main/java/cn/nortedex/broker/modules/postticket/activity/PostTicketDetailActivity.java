/*
 * Shows one posted ticket read-only. onCreate takes the ticket entity from the launching intent,
 * or from the saved bundle after recreation. It reuses a ticket layout with its editing controls
 * hidden, then posts the entity's sid to the viewInfo endpoint behind a loading dialog. A
 * successful response is parsed with fastjson into CheckPostDetail, and initViewData copies its
 * fields into the text views and appends one seat row per sub-ticket. The data field is the only
 * state kept across recreation, and it must be set before getData runs because the request reads
 * data.sid.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.postticket.model.CheckPostDetail;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.ui.ChooseCountView;
import cn.nortedex.broker.ui.ShowSeatInfoView;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.CalendarUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

/**
 * Description : 查看发票详情
 */
public class PostTicketDetailActivity extends BrokerBaseActivity {

    private TextView tvShowName;//演出标题
    private LinearLayout llAddSeatBtn;//座位信息区域
    private TextView tvSession;//演出时间
    private TextView tvTicketPrice;//票面价
    private TextView tvPostTicketPrice;//发票价格
    private ChooseCountView ccv;//发票数量
    private TextView tvTicketCount;//发票数量
    private TextView tvCarriagePrice;//邮费
    private TextView tvIsHaveTicket;//现票&非现票
    private TextView tvSeatStatus;//连座&非连座
    private LinearLayout llAddSeatView;//加座信息的父视图
    private LinearLayout llPlusSeat;//加座
    private LoadingDialog mldialog;//加载框

    private PostTicketManager.DataEntity data;
    private LinearLayout llTicketInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getData below, which dereferences data. On recreation the bundle written
        // by onSaveInstanceState is used instead of the intent, and both store the entity under
        // the key "data".
        initData(savedInstanceState);
        setContentView(R.layout.activity_check_post_ticket_detail);
        mldialog = new LoadingDialog(this);
        initView();
        // The loading dialog stays up until a callback closes it. Success, frozen, error, failure
        // and network-down each dismiss it.
        mldialog.show();
        getData();
    }

    private void initData(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            data = (PostTicketManager.DataEntity)getIntent().getSerializableExtra("data");
        } else {
            data = (PostTicketManager.DataEntity) savedInstanceState.getSerializable("data");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key initData reads, so the detail request after recreation sends
        // the same sid.
        outState.putSerializable("data", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, getResources().getString(R.string.post_tiket_detail));
        titleLeftLayout.setOnClickListener(this);
        tvShowName = (TextView) findViewById(R.id.tv_show_name);
        (findViewById(R.id.right_arrow)).setVisibility(View.GONE);
        llAddSeatBtn = (LinearLayout) findViewById(R.id.ll_add_seat_view);
        tvSession = (TextView) findViewById(R.id.tv_show_choose_sessioin_result);
        tvSession.setTextColor(Color.parseColor("#989898"));
        tvTicketPrice = (TextView) findViewById(R.id.tv_show_ticket_price_result);
        tvTicketPrice.setTextColor(Color.parseColor("#989898"));
        findViewById(R.id.iv_choose_session_status).setVisibility(View.GONE);
        findViewById(R.id.iv_choose_ticket_price_status).setVisibility(View.GONE);
        tvPostTicketPrice = (TextView) findViewById(R.id.tv_post_ticket_price);
        tvPostTicketPrice.setTextColor(Color.parseColor("#fe8b00"));
        ccv = (ChooseCountView) findViewById(R.id.ccv);
        ccv.setVisibility(View.GONE);
        tvTicketCount = (TextView) findViewById(R.id.tv_ticket_count);
        tvTicketCount.setTextColor(Color.parseColor("#fe8b00"));
        tvCarriagePrice = (TextView) findViewById(R.id.tv_carriage_price);
        tvIsHaveTicket = (TextView) findViewById(R.id.tv_is_have_ticket);
        tvSeatStatus = (TextView) findViewById(R.id.tv_seat_status);
        llAddSeatView = (LinearLayout) findViewById(R.id.add_seat_view);
        llPlusSeat = (LinearLayout)findViewById(R.id.ll_plus_seat_btn);
        llPlusSeat.setVisibility(View.GONE);
        llPlusSeat.setOnClickListener(this);
        llTicketInfo = (LinearLayout)findViewById(R.id.ll_ticket_info);
    }

    @Override
    protected void setListener() {

    }

    private void getData() {
        // Error, failure and network-down callbacks let the base HttpClient handling run before
        // closing the dialog. Only a frozen result swaps in an error content view carrying
        // res.message.
        new HttpClient(mContext, "https://tickets.example:81/broker-api/postTicket/viewInfo") {
            @Override
            protected void onSuccess(Response res) {
                LogUtil.log("test_data", res.getString());
                mldialog.dismiss();
                // The raw body is logged and then parsed, and initViewData assumes model.data and
                // its subPostTickets list are present.
                CheckPostDetail model = JSON.parseObject(res.getString(), CheckPostDetail.class);
                initViewData(model);
            }

            @Override
            protected void onFrozen(BaseResult res) {
                mldialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                mldialog.dismiss();
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                mldialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                mldialog.dismiss();
            }
        }.addParameter("postTicketSid", data.sid).post();
    }

    /**
     * Description :赋值
     */
    private void initViewData(CheckPostDetail model) {
        // This local data is the response entity and shadows the field of the same name that holds
        // the launching ticket.
        CheckPostDetail.DataEntity data = model.data;
        tvShowName.setText(data.showName);
        tvSession.setText(CalendarUtil.getFormatTime(data.showSchedule));
        // Prices are divided by 100 before display, so a stored 12800 shows as 128 after the ￥
        // sign.
        tvTicketPrice.setText("￥" + (data.standardPrice) / 100);
        tvPostTicketPrice.setText("￥" + (data.postingPrice) / 100);
        tvTicketCount.setText("" + data.quantity);
        // The fee is compared by its string form. Exactly "0" shows the 包邮 label, and anything
        // else is divided by 100 like the prices, so 1000 shows as ￥10.
        tvCarriagePrice.setText("0".equals("" + data.deliveryFee) ? "包邮" : "￥" + (data.deliveryFee / 100));
        tvIsHaveTicket.setText(data.isSpot ? "现票" : "非现票");
        tvSeatStatus.setText(data.isSequential ? "连座" : "非连座");
        // The seat-detail section appears only for spot tickets, while the seat-list area appears
        // only when at least one sub-ticket exists.
        llAddSeatView.setVisibility(data.isSpot ? View.VISIBLE : View.GONE);
        llAddSeatBtn.setVisibility(model.data.subPostTickets.size() != 0?View.VISIBLE:View.GONE);
        // Rows are appended to llTicketInfo without clearing it first, which holds because this
        // runs once per successful load. Seat numbers start at 1, so the third sub-ticket is
        // labelled 3.
        for (int index = 0; index < model.data.subPostTickets.size(); index++) {
            CheckPostDetail.DataEntity.SubPostTickets childData = model.data.subPostTickets.get(index);
            ShowSeatInfoView childview = new ShowSeatInfoView(PostTicketDetailActivity.this);
            childview.setTvSeatNo(index + 1);
            childview.setData(childData);
            llTicketInfo.addView(childview);
        }
    }

}
