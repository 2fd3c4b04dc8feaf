/*
 * Shows the details of an existing posting, read-only, reusing the posting form layout with its
 * pickers, arrows and count rows hidden. The posting entry comes in as the "data" extra and is
 * kept across recreation. Its sid is used to fetch the full record, and initViewData fills the
 * fields from it, dividing the amounts by 100 to undo the scaling done when posting. isRefresh
 * becomes true after each successful load. When it is true, leaving through the title back button
 * or the system back button sets RESULT_OK.
 */
package cn.nortedex.broker.modules.pendingorder.activity;

import android.content.Intent;
import android.os.Bundle;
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
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.common.util.CalendarUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public class PostTicketDetailsActivity extends BrokerBaseActivity {

    private TextView postTicketTimeTv;
    private TextView postTicketNoTv;
    private TextView postPriceTv;
    private ImageView seatTypeIv;
    private ImageView sellStatusIv;
    private TextView sellCountTv;
    /**
     * Posting entry from the caller; sid selects the record to fetch and showSid opens the
     * show-detail page.
     */
    private PostTicketManager.DataEntity data;
    private LoadingDialog mLoadDialog;
    private RotateView chooseContinuousCount;
    private RotateView chooseDiscontinuousCount;
    private RotateView expressTypeRv;
    private TextView showNameTv;
    private TextView sessionTv;
    private TextView continuousCountTv;
    private View showNameLayout;
    private TextView discontinuousCountTv;
    private TextView expressTypeTv;
    private TextView priceTv;
    private LinearLayout showNamell;
    private BrokerEditText postPriceEt;
    private TextView titleChooseSessionPriceTv;
    /**
     * When true, leaving returns RESULT_OK to the caller.
     */
    private boolean isRefresh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before getData, which reads data.sid.
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ticket_details);
        initView();
        setListener();
        mLoadDialog.show();
        getData("https://api.ticketing.example:81/broker-api/postTicket/viewInfos");
    }

    private void initData(Bundle savedInstanceState) {
        if(savedInstanceState==null) {
            data = (PostTicketManager.DataEntity) getIntent().getSerializableExtra("data");
        }else {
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
        initTitle(TitleStyle.LEFT, "挂单详情");
        setFuncationName("挂单管理");
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        // The editable price block is hidden in favour of a read-only price text and a
        // waiting-to-sell count. The continuous and non-continuous count rows are also hidden,
        // since a single quantity and a seat-type icon are shown instead.
        findViewById(R.id.ll_show_post_ticket_price_clet).setVisibility(View.GONE);
        findViewById(R.id.ll_show_post_price_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_wait_sell_view).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_con_view).setVisibility(View.GONE);
        findViewById(R.id.ll_discon_view).setVisibility(View.GONE);
        showNamell = (LinearLayout) findViewById(R.id.ll_show_name);
        postTicketTimeTv = (TextView) findViewById(R.id.tv_post_ticket_time);
        postTicketNoTv = (TextView) findViewById(R.id.tv_post_ticket_no);
        postPriceTv = (TextView) findViewById(R.id.post_price_tv);
        sellCountTv = (TextView) findViewById(R.id.wait_sell_count_tv);
        mLoadDialog = new LoadingDialog(this);
        seatTypeIv = (ImageView) findViewById(R.id.seat_type_iv);
        showNameTv = (TextView) findViewById(R.id.tv_show_name);
        showNameLayout = findViewById(R.id.show_name_layout);
        sessionTv = (TextView) findViewById(R.id.tv_session);
        priceTv = (TextView) findViewById(R.id.tv_price);
        postPriceEt = (BrokerEditText) findViewById(R.id.post_price_et);
        continuousCountTv = (TextView) findViewById(R.id.continuous_count_tv);
        chooseContinuousCount = (RotateView) findViewById(R.id.rv_choose_continuous_count);
        discontinuousCountTv = (TextView) findViewById(R.id.discontinuous_count_tv);
        chooseDiscontinuousCount = (RotateView) findViewById(R.id.rv_choose_discontinuous_count);
        expressTypeTv = (TextView) findViewById(R.id.express_type_tv);
        expressTypeRv  = (RotateView) findViewById(R.id.express_type_rv);
        // The arrows are hidden because this page only displays values and wires no picker clicks.
        chooseContinuousCount.setVisibility(View.GONE);
        chooseDiscontinuousCount.setVisibility(View.GONE);
        expressTypeRv.setVisibility(View.GONE);
        findViewById(R.id.wait_sell_rv).setVisibility(View.GONE);
        findViewById(R.id.session_rv).setVisibility(View.GONE);
        findViewById(R.id.price_rv).setVisibility(View.GONE);
        titleChooseSessionPriceTv = (TextView) findViewById(R.id.title_choose_session_price_tv);
        titleChooseSessionPriceTv.setText("场次及票面价");
        sellStatusIv = (ImageView) findViewById(R.id.sell_status_iv);
    }

    @Override
    protected void setListener() {
        showNamell.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_show_name:
                Intent intent = new Intent(this, ShowDetailActivity.class);
                ShowPostTicketData result = new ShowPostTicketData();
                // As on the posting page, the show-detail page gets an object with only showSid
                // set.
                result.showSid = data.showSid;
                intent.putExtra("data", result);
                startActivity(intent);
                break;
            case R.id.layout_title_left:
                // RESULT_OK is set before finish so the caller receives it.
                if(isRefresh)setResult(RESULT_OK);
                finish();
                break;
        }

        super.onClick(v);
    }

    /**
     * 获取数据
     */
    private void getData(String url) {
        // onFrozen skips the base handling and replaces the content with a frozen error view
        // showing the server message. The other failure paths only dismiss the dialog after the
        // base handling.
        new HttpClient(mContext,url) {
            @Override
            protected void onSuccess(Response res) {
                LogUtil.log("test_data",res.getString());
                mLoadDialog.dismiss();
                CheckPostDetail model = JSON.parseObject(res.getString(), CheckPostDetail.class);
                initViewData(model);
                // Assigned after initViewData has run, so a successful load always leaves
                // isRefresh true.
                isRefresh = true;
            }

            @Override
            protected void onFrozen(BaseResult res) {
                mLoadDialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.frozen,res.message);
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                mLoadDialog.dismiss();
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                mLoadDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                mLoadDialog.dismiss();
            }
        }.addParameter("postTicketSid",data.sid).post();
    }
    /**
     * 初始化View
     */
    private void initViewData(CheckPostDetail model) {
        // This local shadows the field data for the rest of the method; everything below reads the
        // fetched record.
        CheckPostDetail.DataEntity data = model.data;
        postTicketNoTv.setText("挂单号码："+data.code);
        postTicketTimeTv.setText("挂单时间："+ CalendarUtil.getHm(data.createdDatetime));
        showNameTv.setText(data.showName);
        sessionTv.setText(CalendarUtil.getTimeWithoutSecond(data.showSchedule));
        // Amounts are divided by 100 to reverse the ×100 applied when posting. Example: a
        // standardPrice of 15000 shows as ￥150.
        priceTv.setText("￥"+data.standardPrice/100);
        postPriceTv.setText("￥"+data.postingPrice/100);
        seatTypeIv.setImageResource(data.isSequential?R.mipmap.icon_continuous_seat:R.mipmap.icon_discontinuos_seat);
        sellCountTv.setText(""+data.quantity);
        LogUtil.log("dataResult.deliveryFee",""+data.deliveryFee/100);
        // A fee of 0 shows the free-delivery label, matching how the posting page sends that
        // option as 0; any other fee is divided by 100.
        expressTypeTv.setText("0".equals(""+data.deliveryFee)?"包邮":"￥"+data.deliveryFee/100);
        LogUtil.log("status","status =   "+data.status +"    isSoldOut  = "+data.isSoldOut);
        // Closed is tested before sold out, so a posting that is both shows the closed icon; if
        // neither is set, the icon keeps its layout default.
        if (data.isClosed){
            sellStatusIv.setImageResource(R.mipmap.icon_out_stok);
            isRefresh = false;
        }else if (data.isSoldOut){
            sellStatusIv.setImageResource(R.mipmap.icon_sold_out);
            isRefresh = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK under the same condition as the title back button before closing.
        if(isRefresh)setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
