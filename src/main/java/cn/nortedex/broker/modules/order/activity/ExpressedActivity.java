/*
 * Shows the detail of a shipped order and links to its tracking page. data must already be set
 * when initView runs, because this class never loads it itself. onCreate then posts the order sid
 * to one of two view endpoints, chosen by whether the order is discovery-type. The response is
 * parsed with fastjson into a PostTicketOrder or a NormalOrder and passed to the matching
 * base-class bind method. Tapping the express row opens a WebViewActivity built from the order's
 * logistics company and tracking number.
 */
package cn.nortedex.broker.modules.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.order.model.NormalOrder;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.modules.setting.activity.WebViewActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.CalendarUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public class ExpressedActivity extends BaseOrderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expressed);
        initView();
        setListener();
        // The endpoint follows the order type, and initViewParam later uses the same test to pick
        // the model class.
        String url = data.isDiscoveryType() ?
                "https://api.example:81/broker-api/order/viewPostTicketOrder" : "https://api.example:81/broker-api/order/view";
        getData(url);
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle(TitleStyle.LEFT, R.string.title_order_detail);
        BrokerApplication.getInstance().getImageLoader().displayImage("https://api.example:81/broker-api/" + data.cover, coverImage,
                BrokerApplication.getInstance().getPiaoOpstions());
        findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
        findViewById(R.id.divider_left).setVisibility(View.GONE);
        findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
        tvTagRightTwo.setVisibility(View.VISIBLE);

        addressTv = (TextView) findViewById(R.id.address_tv);
        // Both operands are integral, so this is integer division: a total of 250 over 3 tickets
        // gives 83. A quantity of zero throws ArithmeticException.
        long offerPrice = (data.fixedTotalPrice / data.ticketQuantity);
        stateTv.setText(data.stateDesp);
        orderNumberText.setText("订单号码：" + data.code);
        orderTimeText.setText("订单时间：" + CalendarUtil.getFormatTime(data.requestDatetime));
        orderTitleText.setText(data.showName);
        eventTimeText.setText("场次：" + CalendarUtil.getFormatTime(data.showSchedule));
        eventPlaceText.setText("场馆：" + data.venueName);
        ticketPriceText.setText(getResources().getString(R.string.ticket_price) + "：￥" + data.fixedTicketPrice);
        ticketPriceText.setText("票面价：￥" + data.fixedTicketPrice);
        tvTagLeftTwo.setText(getResources().getString(R.string.offer_price) + "：￥" + offerPrice);

        tvTagRightOne.setText("数量：" + "\u00D7 " + data.ticketQuantity);
        tvTagRightTwo.setText("支付金额：￥" + data.fixedTotalPrice);

        // Closed, complete and refunded orders each get their own watermark, and closed also hides
        // the user info block when the layout has one. Every other status hides the watermark.
        switch (data.orderStatus) {
            case "CLOSED":
                watermarkImage.setVisibility(View.VISIBLE);
                watermarkImage.setImageResource(R.mipmap.order_watermark_closed);
                View rlUserInfo = findViewById(R.id.rl_user_base_info);
                if (rlUserInfo != null) {
                    rlUserInfo.setVisibility(View.GONE);
                }
                break;
            case "COMPLETE":
                watermarkImage.setVisibility(View.VISIBLE);
                watermarkImage.setImageResource(R.mipmap.order_watermark_finished);
                break;
            case "DRAWBACKED":
                watermarkImage.setVisibility(View.VISIBLE);
                watermarkImage.setImageResource(R.mipmap.order_watermark_refunded);
                break;
            default:
                watermarkImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        findViewById(R.id.layout_express).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_express:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "物流信息");
                // The company and tracking number are put straight into the tracking page query as
                // "type" and "postid".
                intent.putExtra("url", "https://m.kuaidi100.com/index_all.html?type=" + data.logisticsCompany + "&postid=" + data.expressNumber);
                startActivity(intent);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Posts orderSid to the given url. Only success is handled here; failure and error go to
     * HttpClient's own handling.
     */
    protected void getData(String url) {
        new HttpClient(mContext, url) {
            @Override
            protected void onSuccess(Response res) {
                initViewParam(res);
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
            }
        }.addParameter("orderSid", data.sid).post();

    }

    private void initViewParam(Response res) {
        // Discovery orders are parsed into the inherited mPostTicketData field. Normal orders go
        // into a local NormalOrder that only shares that name.
        if (data.isDiscoveryType()) {
            mPostTicketData = JSON.parseObject(res.getString(),
                    PostTicketOrder.class);
            bindDiscoverData(mPostTicketData);
        } else {
            NormalOrder mPostTicketData = JSON.parseObject(res.getString(),
                    NormalOrder.class);
            bindNormalData(mPostTicketData);
        }
    }
}
