/*
 * Shows one order's detail screen, filling the order, price, buyer, express, face-to-face and seat
 * cards from an Order passed under the "reportData" extra or restored from saved state. initData
 * loads that Order into the data field. initView then finds the views and runs insertOrderInfo,
 * insertWaterMarker and insertReceiverInfo, plus the express and face cards for paid orders; these
 * methods read data, so it must be set first. bindNormalData and bindDiscoverData take a
 * NormalOrder or PostTicketOrder, rewrite the price, bid and quantity lines, and add one seat view
 * per seat to llPlusTicketDetailView.
 */
package cn.nortedex.broker.modules.order.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.order.model.NormalOrder;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.ui.ShowTicketInfoView;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;

import java.util.List;

public class BaseOrderActivity extends BrokerBaseActivity {
    //买家信息卡片
    protected LinearLayout llShowUserInfo;
    protected PostTicketOrder mPostTicketData;
    protected TextView remarkText;
    protected View remarkView;
    private ImageView CurrentStatusIv;
    protected TextView orderNumberText;
    protected TextView tvPostTicketNumber;
    protected TextView orderTimeText;

    protected TextView orderTitleText;
    protected TextView eventTimeText;
    protected TextView eventPlaceText;
    protected TextView ticketPriceText;
    protected TextView tvTagLeftTwo; // 出价
    protected TextView tvTagRightOne;// 数量
    protected TextView tvTagRightTwo;// 支付金额
    protected LinearLayout llTicketInfo;
    protected TextView stateTv;
    private View llInfoId;
    protected TextView infoText;
    protected TextView addressText;
    protected TextView expressCompanyText;
    protected TextView expressCodeText;
    protected TextView faceTimeText;
    protected TextView facePlaceText;
    protected TextView addressTv;
    protected ImageView tradeTypeIcon;
    protected ImageView buyerInfoIcon;
    protected ImageView watermarkImage;
    // 订单图片
    protected ImageView coverImage;

    /**
     * Order read by insertOrderInfo, the card methods and both bind methods; initData fills it and
     * onSaveInstanceState stores it back under the same reportData key.
     */
    protected Order data;
    /**
     * When true, insertOrderInfo leaves the express tag icon's visibility as the layout set it.
     */
    protected boolean isFromPaying;
    /**
     * Receives one ShowTicketInfoView per seat; the insertTicketInfo overloads compare its child
     * count with the seat count before each add.
     */
    protected LinearLayout llPlusTicketDetailView;
    protected ImageView currentSeatType;
    /**
     * The seat card, hidden whenever there are no seats to list.
     */
    private View showSeatInfoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs only after super.onCreate returns, so data is still null during the base
        // class's own onCreate work.
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_order_detail);
        setFuncationName("订单");
        remarkText = (TextView) findViewById(R.id.tv_remark_buyer);
        remarkView = findViewById(R.id.layout_remark);
        //备注卡片
        if (data == null || (data != null && data.userLeaveMessage != null && !data.userLeaveMessage.isEmpty())) {
            remarkText.setText(data != null ? data.userLeaveMessage : "");
        } else {
            remarkView.setVisibility(View.GONE);
        }

        CurrentStatusIv = (ImageView) findViewById(R.id.iv_current_status);
        orderNumberText = (TextView) findViewById(R.id.tv_order_number);
        tvPostTicketNumber = (TextView) findViewById(R.id.tv_post_ticket_number);
        orderTimeText = (TextView) findViewById(R.id.tv_order_time);
        orderTitleText = (TextView) findViewById(R.id.tv_order_title);
        eventTimeText = (TextView) findViewById(R.id.tv_event_time);
        eventPlaceText = (TextView) findViewById(R.id.tv_event_place);
        ticketPriceText = (TextView) findViewById(R.id.tv_ticket_price_in_body);
        tvTagLeftTwo = (TextView) findViewById(R.id.tv_tag_left_two);
        tvTagRightOne = (TextView) findViewById(R.id.tv_tag_right_one);
        tvTagRightTwo = (TextView) findViewById(R.id.tv_tag_right_two);
        stateTv = (TextView) findViewById(R.id.tv_state);

        infoText = (TextView) findViewById(R.id.tv_info_buyer);

        addressText = (TextView) findViewById(R.id.tv_address_buyer);
        expressCompanyText = (TextView) findViewById(R.id.tv_express_company);
        expressCodeText = (TextView) findViewById(R.id.tv_express_code);
        faceTimeText = (TextView) findViewById(R.id.tv_face_time);
        facePlaceText = (TextView) findViewById(R.id.tv_face_place);

        llShowUserInfo = (LinearLayout) findViewById(R.id.ll_show_user_info);
        addressTv = (TextView) findViewById(R.id.address_tv);
        tradeTypeIcon = (ImageView) findViewById(R.id.express_type_iv);
        buyerInfoIcon = (ImageView) findViewById(R.id.icon_buyer_info_trade_type);
        watermarkImage = (ImageView) findViewById(R.id.iv_watermark);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        llPlusTicketDetailView = (LinearLayout) findViewById(R.id.ll_plus_ticket_detail_view);
        currentSeatType = (ImageView) findViewById(R.id.iv_current_seat_type);
        showSeatInfoView = findViewById(R.id.ll_ticket_info);
        llInfoId = findViewById(R.id.ll_info_id);
        // Order matters: insertWaterMarker hides the buyer card for PAYING and CLOSED orders, and
        // insertReceiverInfo runs after it and can make that card visible again.
        insertOrderInfo();
        insertWaterMarker();
        insertReceiverInfo();
        // Express and face-to-face details are filled only for paid orders; otherwise those cards
        // keep their layout state.
        if (data.isPaid()) {
            //物流信息卡片---已支付
            insertExpressInfo();
            //面交信息卡片---已支付
            insertFaceInfo();
        }
    }

    @Override
    protected void setListener() {

    }

    protected void initData(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the order comes from the launching intent; after
        // recreation it comes from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            data = (Order) getIntent().getSerializableExtra("reportData");
            isFromPaying = getIntent().getBooleanExtra("isFromPaying", false);
        } else {
            data = (Order) savedInstanceState.getSerializable("reportData");
            isFromPaying = savedInstanceState.getBoolean("isFromPaying");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones initData reads, or a recreated screen loses its order.
        outState.putSerializable("reportData", data);
        outState.putBoolean("isFromPaying", isFromPaying);
        super.onSaveInstanceState(outState);
    }


    /**
     * 插入订单信息
     */
    protected void insertOrderInfo() {
        // Per-ticket offer from the total by integer division: a total of 250 for 3 tickets shows
        // 83, and a zero ticketQuantity throws ArithmeticException before any view is touched.
        long offerPrice = data.fixedTotalPrice / data.ticketQuantity;
        if (CurrentStatusIv != null) {
            if (data.isFaceToFace()) {
                CurrentStatusIv.setVisibility(View.VISIBLE);
                insertImageView(CurrentStatusIv, R.mipmap.order_detail_face_tag);
            } else {
                // For orders that are not face to face and come from the paying flow, the icon
                // keeps the visibility the layout gives it.
                if (!isFromPaying) {
                    CurrentStatusIv.setVisibility(View.VISIBLE);
                    insertImageView(CurrentStatusIv, R.mipmap.order_detail_express_tag);
                }
            }
        }
        // The state text is shown per isShowTextVisible and then forced hidden for the refunded,
        // completed and closed descriptions.
        if (stateTv != null && data != null) {
            stateTv.setVisibility(data.isShowTextVisible() ? View.VISIBLE : View.GONE);
        }
        if (stateTv != null) {
            insertTextView(stateTv, data.stateDesp);
        }
        if ("已退款".equals(data.stateDesp) || "已完成".equals(data.stateDesp) || "已关闭".equals(data.stateDesp)) {
            setVisibility(stateTv, View.GONE);
        }
        insertTextView(orderNumberText, "订单号码：" + data.code);
        insertTextView(orderTimeText, "订单时间：" + CalendarUtil.getTimeWithoutSecond(data.requestDatetime));
        insertTextView(orderTitleText, data.showName);
        insertTextView(eventTimeText, "场次：" + CalendarUtil.getTimeWithoutSecond(data.showSchedule));
        insertTextView(eventPlaceText, "场馆：" + data.venueName);
        // Price line: discovery-type express orders show deliveryFee divided by 100, discovery
        // face-to-face orders show the post ticket price, and all other orders show the ticket
        // price.
        if (data.isDiscoveryType()) {
            if (!data.isFaceToFace()) {
                if (ticketPriceText != null) {
                    insertTextView(ticketPriceText, getResources().getString(R.string.express_price) + "：￥" + data.deliveryFee / 100);
                }
            } else {
                if (ticketPriceText != null) {
                    insertTextView(ticketPriceText, getResources().getString(R.string.post_ticket_price) + "：￥" + data.fixedTicketPrice);
                }
            }
        } else {
            if (ticketPriceText != null) {

                insertTextView(ticketPriceText, getResources().getString(R.string.ticket_price) + "：￥" + data.fixedTicketPrice);
            }
        }

        insertTextView(tvTagLeftTwo, "出价：￥" + offerPrice);
        insertTextView(tvTagRightOne, "数量：× " + data.ticketQuantity);
        // Both labels show fixedTotalPrice; only a PAYING order calls it the order amount instead
        // of the paid amount.
        if ("PAYING".equals(data.orderStatus)) {
            insertTextView(tvTagRightTwo, "订单金额：￥" + data.fixedTotalPrice);
        } else {
            insertTextView(tvTagRightTwo, "支付金额：￥" + data.fixedTotalPrice);
        }
        if (tvTagRightTwo != null) {
            tvTagRightTwo.setVisibility(View.VISIBLE);
        }
        if (coverImage != null) {
            // The cover URL is a fixed server prefix followed by data.cover.
            BrokerApplication.getInstance().getImageLoader().displayImage("https://broker.tickets.example:81/broker-api/" + data.cover, coverImage, BrokerApplication.getInstance().getPiaoOpstions());
        }
    }

    /**
     * Adds one seat view per sub-ticket, checking the list size against the container's child
     * count before each add, so the container fills up to the list size: with 3 sub-tickets and 1
     * existing child, two views are added. A null or empty list hides the seat card.
     */
    protected void insertTicketInfo(NormalOrder mPostTicketData) {
        List<NormalOrder.DataEntity.SubPostTickets> list = mPostTicketData.data.subPostTickets;
        if (list != null) {
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    ShowTicketInfoView ticketInfoView = new ShowTicketInfoView(this);
                    ticketInfoView.setData(list.get(i).seatNo);
                    if (list.size() != llPlusTicketDetailView.getChildCount()) {
                        llPlusTicketDetailView.addView(ticketInfoView);
                    }
                }
            } else {
                if (showSeatInfoView != null) {
                    showSeatInfoView.setVisibility(View.GONE);
                }
            }

        } else {
            if (showSeatInfoView != null) {
                showSeatInfoView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same as the NormalOrder overload, but takes the PostTicketOrder sub-ticket list directly.
     */
    protected void insertTicketInfo(List<PostTicketOrder.DataEntity.SubPostTickets> list) {
        if (list != null) {
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    ShowTicketInfoView ticketInfoView = new ShowTicketInfoView(this);
                    ticketInfoView.setData(list.get(i).seatNo);
                    if (list.size() != llPlusTicketDetailView.getChildCount()) {
                        llPlusTicketDetailView.addView(ticketInfoView);
                    }
                }
            } else {
                if (showSeatInfoView != null) {
                    showSeatInfoView.setVisibility(View.GONE);
                }
            }

        } else {
            if (showSeatInfoView != null) {
                showSeatInfoView.setVisibility(View.GONE);
            }
        }

    }

    protected void insertTicketInfo(String seatNo) {
        if (seatNo != null) {
            // Seats are separated by semicolons; String.split drops trailing empty parts, so
            // "A1;A2;" gives two seats and ";" gives none, which hides the seat card.
            String[] seats = seatNo.split(";");
            if (seats.length != 0) {
                for (int i = 0; i < seats.length; i++) {
                    ShowTicketInfoView ticketInfoView = new ShowTicketInfoView(this);
                    ticketInfoView.setData(seats[i]);
                    // Adds until the child count equals the number of seats, so a repeated call
                    // with the same string adds nothing.
                    if (seats.length != llPlusTicketDetailView.getChildCount()) {
                        llPlusTicketDetailView.addView(ticketInfoView);
                    }
                }
            } else {
                if (showSeatInfoView != null) {
                    showSeatInfoView.setVisibility(View.GONE);
                }
            }

        } else {
            if (showSeatInfoView != null) {
                showSeatInfoView.setVisibility(View.GONE);
            }
        }

    }

    protected void insertExpressInfo() {
        // The express card is hidden only when both company and number are empty; if just one is
        // present, both fields are still written.
        if (data.logisticsCompany.isEmpty() && data.expressNumber.isEmpty()) {
            setVisibility(R.id.layout_express, View.GONE);
        } else {
            insertTextView(expressCompanyText, data.logisticsCompany);
            insertTextView(expressCodeText, data.expressNumber);
        }
    }

    protected void insertFaceInfo() {
        // Same rule for the face-to-face card: hidden only when address and time are both empty.
        if (data.faceAddress.isEmpty() && data.faceTime.isEmpty()) {
            setVisibility(R.id.layout_face, View.GONE);
        } else {
            insertTextView(faceTimeText, data.faceTime);
            insertTextView(facePlaceText, data.faceAddress);
        }
    }

    /**
     * 插入买家信息
     */
    protected void insertReceiverInfo() {
        // When receiver info is visible, an empty tradeType hides the info rows; otherwise the
        // card lists receiver, title and phone, then the address unless the trade is face to face.
        if (data.isReceiverInfoVisible()) {
            llShowUserInfo.setVisibility(View.VISIBLE);
            if (data.tradeType.isEmpty()) {

                setVisibility(R.id.layout_info, View.GONE);
                if (llInfoId != null) {
                    llInfoId.setVisibility(View.GONE);
                }

            } else {
                // Concatenation turns the phone value into text whatever its type.
                final String tel = "" + data.receiverCellphone;
                String userTel = data.receiver + "(" + data.receiverTitle + ")  ";
                if (!"".equals(data.receiver)) {
                    SpannableString msp = null;
                    // Refunded and completed orders omit the phone and get no call handler; other
                    // statuses append it.
                    if (!"DRAWBACKED".equals(data.orderStatus) && !"COMPLETE".equals(data.orderStatus)) {
                        msp = new SpannableString(userTel + tel);
                        // Only the phone part is colored: with an 8-character prefix and an
                        // 11-digit phone, the span runs from 8 to 19.
                        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)), userTel.length(), (userTel + tel).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callTel(tel);
                            }
                        });
                    } else {
                        msp = new SpannableString(userTel);
                        // Start and end are equal here, so this span covers no characters and the
                        // text keeps its default color.
                        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)), userTel.length(), userTel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    infoText.setText(msp);
                    infoText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // An empty receiver name hides the whole buyer card even though tradeType is
                    // set.
                    llShowUserInfo.setVisibility(View.GONE);
                    if (llInfoId != null) {
                        llInfoId.setVisibility(View.GONE);
                    }
                }
                insertImageView(buyerInfoIcon, R.mipmap.order_detail_address_icon);
                // Face-to-face trades have no shipping address, so both the address label and its
                // value are hidden.
                if (data.isFaceToFace()) {
                    setVisibility(addressText, View.GONE);
                    setVisibility(addressTv, View.GONE);
                } else {
                    insertTextView(addressText, data.receiverAddress);
                }
            }

        } else {
            // With receiver info not visible, the info row is hidden, yet its text is still filled
            // when that row exists.
            if (llInfoId != null) {
                llInfoId.setVisibility(View.GONE);
                insertTextView(infoText, data.receiver + "(" + data.receiverTitle + ")  ");
            }

        }

    }

    /**
     * 呼叫电话
     */
    public void callTel(final String tel) {
        // The dialog shows the number; only confirming starts ACTION_DIAL, which opens the dialer
        // with the number filled in rather than placing the call.
        PFDialog callTelDialog = new PFDialog(BaseOrderActivity.this, tel, "", "呼叫", "取消");
        callTelDialog.setSureListener(new PFDialog.SureListener() {
            @Override
            public void onSureClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri uri = Uri.parse("tel:" + tel);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        callTelDialog.show();
    }


    protected void insertWaterMarker() {
        // The watermark is made visible first and hidden again only in the default branch; PAYING
        // keeps it visible without setting an image.
        setVisibility(watermarkImage, View.VISIBLE);
        // orderStatus must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (data.orderStatus) {
            //待付款
            case "PAYING":
                if (llShowUserInfo != null) {
                    llShowUserInfo.setVisibility(View.GONE);
                }
                break;
            //已关闭
            case "CLOSED":
                insertImageView(watermarkImage, R.mipmap.order_watermark_closed);
                if (llShowUserInfo != null) {
                    llShowUserInfo.setVisibility(View.GONE);
                }
                // Closed orders also hide the buyer's base info block when the layout has one.
                View rlUserBaseInfo = findViewById(R.id.rl_user_base_info);
                if(rlUserBaseInfo!=null){
                    rlUserBaseInfo.setVisibility(View.GONE);
                }

                break;
            //买家已退单
            case "DRAWBACKED":
                insertImageView(watermarkImage, R.mipmap.order_watermark_refunded);
                break;
            //已完成
            case "COMPLETE":
                insertImageView(watermarkImage, R.mipmap.order_watermark_finished);
                break;
            default:
                setVisibility(watermarkImage, View.GONE);
                break;
        }
    }

    /**
     * Rewrites the price line with the same rule as insertOrderInfo, replaces the offer line with
     * the listing bid and quantity from the NormalOrder, then lists seats from its seatNo string.
     */
    protected void bindNormalData(NormalOrder mPostTicketData) {

        if (data.isDiscoveryType()) {
            if (!data.isFaceToFace()) {
                if (ticketPriceText != null) {
                    insertTextView(ticketPriceText, getResources().getString(R.string.express_price) + "：￥" + data.deliveryFee / 100);
                }
            } else {
                if (ticketPriceText != null) {
                    insertTextView(ticketPriceText, getResources().getString(R.string.post_ticket_price) + "：￥" + data.fixedTicketPrice);
                }
            }
        } else {
            if (ticketPriceText != null) {

                insertTextView(ticketPriceText, getResources().getString(R.string.ticket_price) + "：￥" + data.fixedTicketPrice);
            }
        }
        // Any exception here, such as a missing nested order, is swallowed, leaving whichever
        // lines were not yet rewritten as insertOrderInfo set them.
        try {

            // Integer division drops the last two digits of the bid: 1999 becomes 19.
            insertTextView(tvTagLeftTwo, "挂单价：￥" + mPostTicketData.data.order.bidding / 100);
            insertTextView(tvTagRightOne, "数量：× " + mPostTicketData.data.order.ticketQuantity);
        } catch (Exception e) {
        }

        // Seats come only from the string here; a null seatNo hides the seat card.
        insertTicketInfo(mPostTicketData.data.seatNo);

    }

    protected void bindDiscoverData(PostTicketOrder mPostTicketData) {
        // The post ticket number row is shown only when postTicketCode is non-empty.
        if (tvPostTicketNumber != null) {
            tvPostTicketNumber.setText(mPostTicketData.data.postTicketCode.isEmpty() ? "" : "挂单号码：" + mPostTicketData.data.postTicketCode);
            tvPostTicketNumber.setVisibility(mPostTicketData.data.postTicketCode.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (data.isDiscoveryType()) {
            if (!data.isFaceToFace()) {
                if (ticketPriceText != null) {
                    insertTextView(ticketPriceText, getResources().getString(R.string.express_price) + "：￥" + data.deliveryFee / 100);
                }
            } else {
                if (ticketPriceText != null) {
                    insertTextView(ticketPriceText, getResources().getString(R.string.post_ticket_price) + "：￥" + data.fixedTicketPrice);
                }
            }
        } else {
            if (ticketPriceText != null) {

                insertTextView(ticketPriceText, getResources().getString(R.string.ticket_price) + "：￥" + data.fixedTicketPrice);
            }
        }

        try {

            insertTextView(tvTagLeftTwo, "挂单价：￥" + mPostTicketData.data.order.bidding / 100);
            insertTextView(tvTagRightOne, "数量：× " + mPostTicketData.data.order.ticketQuantity);
        } catch (Exception e) {
        }
        LogUtil.log("seatNo", mPostTicketData.data.seatNo);
        // A non-empty seatNo string wins; otherwise seats come from the sub-ticket list.
        if (mPostTicketData.data.seatNo != null && !"".equals(mPostTicketData.data.seatNo)) {
            insertTicketInfo(mPostTicketData.data.seatNo);
        } else {
            insertTicketInfo(mPostTicketData.data.subPostTickets);
        }
    }
}
