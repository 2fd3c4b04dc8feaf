/*
 * Shows one posted ticket listing so the seller can edit it, then sends the changes to the server.
 * onCreate takes the listing from the launch intent or the restored bundle, builds the screen, and
 * posts its sid to fetch the detail. When the detail arrives, initViewData fills the price,
 * quantity and info rows, then adds one seat row per sub-ticket, using addBaseInfo or
 * addReleaseInfo depending on the listing's status. The isModification flag, the title confirm
 * button and the children of llTicketInfo are shared by every edit path: the number of seat rows
 * is the quantity shown and submitted. Confirming reads every row into a JSON array, checks the
 * price, asks for confirmation, and then calls submitData.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.app.Activity;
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
import cn.nortedex.broker.ui.CustomViewListener;
import cn.nortedex.broker.ui.ManagerPostTicketView;
import cn.nortedex.broker.ui.PostTicketItemView;
import cn.nortedex.broker.ui.SeatEditView;
import cn.nortedex.broker.ui.model.EditTicketInfo;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModificationPostTicketActivity extends BrokerBaseActivity {
    private TextView tvShowName;// 演出名称tv
    private TextView tvTicketBeweenPrice;// 票面价格
    private TextView tvShowTicketPirce;//标准票价
    private TextView tvMarketStatus;// 在售状态
    private LinearLayout llBaseInfo;//基础信息模块
    private LinearLayout llTicketInfo;//票组

    private LinearLayout llPlusSeatBtn;
    private LinearLayout llPlusSeatView;//添加座位
    private TextView tvShowChooseSession;//演出场次
    /**
     * Created only when the detail arrives in initViewData. Before that it is null, and onClick
     * reads it when building the price to submit.
     */
    public PostTicketItemView postTicketPriceView;
    private PostTicketItemView quantityView;// 查看数量

    /**
     * The listing passed in by the caller. Its sid keys both requests, and its currentStatus
     * decides which controls and seat rows are shown. It is saved in onSaveInstanceState so a
     * recreated activity keeps it.
     */
    private PostTicketManager.DataEntity data;
    /**
     * Set in initViewData from the server reply. The add-seat click and submitData read
     * model.data, so both depend on the detail having loaded first.
     */
    private CheckPostDetail model;//查看详情
    private LoadingDialog mlDialog;

    /**
     * Set when the price changes, a seat row is deleted or a seat is added. Back navigation then
     * asks before discarding the edits.
     */
    private boolean isModification = false;
    private LinearLayout llAllView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initCurrentType and getData, since both read data.currentStatus and
        // data.sid.
        initData(savedInstanceState);
        setContentView(R.layout.activity_modification_post_ticket);
        // This dialog covers the fetch only. Each getData callback dismisses it, and submitData
        // uses its own dialog.
        mlDialog = new LoadingDialog(this);
        mlDialog.setText("加载数据中");
        initView();
        setListener();
        initCurrentType();
        mlDialog.show();
        getData();
    }

    /**
     * 初始化当前类型
     */
    public void initCurrentType() {
        // Only PUBLISHED and OUTOFSTOCK change anything here. Other statuses keep the add-seat
        // button hidden, as initView left it, until getData decides.
        switch (data.currentStatus) {
            case "PUBLISHED":
                llPlusSeatBtn.setVisibility(View.GONE);
                break;
            case "OUTOFSTOCK":
                // INVISIBLE rather than GONE, so the confirm text disappears but keeps its space
                // in the title bar.
                titleRightText.setVisibility(View.INVISIBLE);
                llPlusSeatBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void initData(Bundle savedInstanceState) {
        // A fresh start reads the intent extra. After recreation, the copy saved in
        // onSaveInstanceState is used.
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
        initTitle(TitleStyle.BOTH, getResources().getString(R.string.post_tiket_detail), "确认修改");
        // The confirm text starts grey. The edit paths later switch it to the red selector and
        // enable the layout.
        titleRightText.setTextColor(Color.parseColor("#cccccc"));
        llAllView = (LinearLayout) findViewById(R.id.ll_all);
        // The whole content stays hidden until getData succeeds and makes it visible.
        llAllView.setVisibility(View.GONE);//影藏根View
        // Nothing can be submitted until an edit enables this button.
        titleRightLayout.setEnabled(false);//默认屏蔽确认按钮
        findViewById(R.id.perch_view).setVisibility(View.GONE);//影藏占位View
        tvShowName = (TextView) findViewById(R.id.tv_show_name);
        tvTicketBeweenPrice = (TextView) findViewById(R.id.tv_ticket_between_price);

        tvMarketStatus = (TextView) findViewById(R.id.tv_market_status);
        llBaseInfo = (LinearLayout) findViewById(R.id.ll_base_info);
        llTicketInfo = (LinearLayout) findViewById(R.id.ll_ticket_info);
        llPlusSeatBtn = (LinearLayout) findViewById(R.id.ll_plus_seat_btn);
        llPlusSeatView = (LinearLayout) findViewById(R.id.ll_add_seat_view);


        tvShowChooseSession = (TextView) findViewById(R.id.tv_show_choose_sessioin_result);
        tvShowTicketPirce = (TextView) findViewById(R.id.tv_show_ticket_price_result);

        tvShowChooseSession.setTextColor(Color.parseColor("#989898"));//设置颜色
        tvShowTicketPirce.setTextColor(Color.parseColor("#989898"));//设置颜色
        findViewById(R.id.iv_choose_ticket_price_status).setVisibility(View.GONE);//隐藏
        findViewById(R.id.iv_choose_session_status).setVisibility(View.GONE);//隐藏
        llPlusSeatBtn.setVisibility(View.GONE);
        // The click goes to onClick, which handles this id as the add-seat action.
        llPlusSeatBtn.setOnClickListener(this);
    }


    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

    }

    private void getData() {
        // Posts only postTicketSid. The reply body is parsed straight into CheckPostDetail.
        new HttpClient(mContext, "https://broker.example:81/broker-api/postTicket/viewInfo") {
            @Override
            protected void onSuccess(Response res) {
                mlDialog.dismiss();
                llAllView.setVisibility(View.VISIBLE);


                CheckPostDetail model = JSON.parseObject(res.getString(), CheckPostDetail.class);

                initViewData(model);


                // The plus-seat button is decided after rendering. PUBLISHED always hides it; any
                // other status shows it only when the server says the listing is modifiable, which
                // can override what initCurrentType set.
                if ("PUBLISHED".equals(data.currentStatus)) {

                    llPlusSeatBtn.setVisibility(View.GONE);
                } else {
                    llPlusSeatBtn.setVisibility(model.data.isModify ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            protected void onFrozen(BaseResult res) {
                mlDialog.dismiss();
                // On a frozen account, the whole content is replaced by an error view carrying the
                // server's message.
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);//app冻结
            }

            @Override
            protected void onError(HttpException e) {
                // The base handling runs first, then the loading dialog is closed.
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
        }
                .addParameter("postTicketSid", data.sid)
                .post();


    }

    /**
     * Money fields are in hundredths of a yuan. They are divided by 100 for display, and onClick
     * multiplies the edited price back by 100 before sending.
     */
    private void initViewData(CheckPostDetail model) {
        this.model = model;

        final CheckPostDetail.DataEntity itemData = model.data;
        // 各种赋值
        tvShowName.setText(itemData.showName);//演出名称
        // Only showStatus "1" counts as on sale; any other value, including null, reads as ended.
        tvMarketStatus.setText("1".equals(itemData.showStatus) ? "售票中" : "已结束"); //显示状态
        tvShowChooseSession.setText(CalendarUtil.getFormatTime(itemData.showSchedule));//演出场次
        tvShowTicketPirce.setText("￥" + itemData.standardPrice / 100);//标准票价
        postTicketPriceView = new PostTicketItemView(this);
        postTicketPriceView.setEditable(true);
        postTicketPriceView.setValueColorYellow();
        // Gives the editable price the standard price and 10 as its two bounds, in whole yuan.
        postTicketPriceView.setMaxValueAndMinValue(itemData.standardPrice / 100, 10);
        postTicketPriceView.setEtValue("￥" + itemData.postingPrice / 100);
        // Any change to the posting price marks the screen as modified and turns the confirm
        // button red and enabled.
        postTicketPriceView.setCustomListener(new PostTicketItemView.customListener() {
            @Override
            public void notifyDataChange() {
                isModification = true;
                titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_text_red));
                titleRightLayout.setEnabled(true);
            }
        });

        // init runs after the listener is attached and shows the current posting price as the
        // value.
        postTicketPriceView.init("挂单单价", "￥" + itemData.postingPrice / 100);//挂单单价
        llBaseInfo.addView(postTicketPriceView);

        quantityView = new PostTicketItemView(this);
        quantityView.setValueColorYellow();
        // Starts from the server's quantity. Later the seat-row count overwrites it whenever a row
        // is added or deleted.
        quantityView.init("数量", itemData.quantity + "");//数量
        llBaseInfo.addView(quantityView);

        PostTicketItemView carriageView = new PostTicketItemView(this);
        // Shows free delivery when the fee divided by 100 is zero; otherwise it shows the fee with
        // a ￥ prefix.
        carriageView.init("快递运费", itemData.deliveryFee / 100 == 0 ? "包邮" : "￥" + itemData.deliveryFee / 100);//快递
        llBaseInfo.addView(carriageView);


        PostTicketItemView isHaveTicketView = new PostTicketItemView(this);
        isHaveTicketView.init("是否为现票", itemData.isSpot ? "现票" : "非现票");//是否是现票
        llBaseInfo.addView(isHaveTicketView);

        PostTicketItemView seatStatusView = new PostTicketItemView(this);
        seatStatusView.init("座位类型", itemData.isSequential ? "连座" : "不连座");//是否是连座
        llBaseInfo.addView(seatStatusView);


        // Seat rows and the add-seat area are shown only for spot tickets.
        llTicketInfo.setVisibility(itemData.isSpot ? View.VISIBLE : View.GONE);
        llPlusSeatView.setVisibility(itemData.isSpot ? View.VISIBLE : View.GONE);


        // A listing that is neither sold out nor modifiable has an order placed against it, so the
        // user is told editing is blocked. The rows are still built below.
        if (!model.data.isSoldOut && !model.data.isModify) {
            PFDialog currentStatusDialog = new PFDialog(this, "已有用户下单，暂不可修改", "", "知道了", View.GONE);

            currentStatusDialog.show();
        }
        // APPLYING and APPROVED share the same row builder. PUBLISHED uses the stricter one, and
        // OUTOFSTOCK or any other status adds no seat rows at all.
        if ("APPLYING".equals(data.currentStatus)) { // 申请中
            addBaseInfo(model);
        } else if ("APPROVED".equals(data.currentStatus)) {//审核通过
            addBaseInfo(model);
        } else if ("PUBLISHED".equals(data.currentStatus)) {// 已发布
            llPlusSeatBtn.setVisibility(View.GONE);//已挂单的,不能添加,默认不可见
            addReleaseInfo(model);
        } else if ("OUTOFSTOCK".equals(data.currentStatus)) {  //已下架

        }

    }


    /**
     * 批量添加票组基本信息(申请中、审核通过)
     */
    public void addBaseInfo(CheckPostDetail model) {
        // Adds one row per sub-ticket, numbered from 1. Only SELLING rows get a delete listener;
        // all other rows are marked sold and lose their delete button.
        for (int i = 0; i < model.data.subPostTickets.size(); i++) {
            CheckPostDetail.DataEntity.SubPostTickets childData = model.data.subPostTickets.get(i);
            ManagerPostTicketView childView = new ManagerPostTicketView(this);
            childView.setTvSeatNo(i + 1);
            childView.setVisibility(View.VISIBLE);
            if ("SELLING".equals(childData.status)) { // 在售的才可删除
                childView.setonEditTicketInfoListener(new ManagerPostTicketView.EditTicketInfoListener() { //监听
                    @Override
                    public void deleteItem(ManagerPostTicketView itemView) {
                        // The row leaves the list immediately and is therefore left out of the
                        // next submission, which reads only the remaining children.
                        llTicketInfo.removeView(itemView);
                        llTicketInfo.requestLayout();
                        isModification = true;
                        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_text_red));
                        titleRightLayout.setEnabled(true);
                        // The quantity follows the row count, so deleting one of three rows shows
                        // 2. The remaining rows keep the numbers they were given.
                        quantityView.init("数量", llTicketInfo.getChildCount() + ""); //在改变座位号的时候,将数量刷新一下
                    }
                });
            } else {
                childView.setSellStatusBg(R.mipmap.icon_selled);
                childView.setDeleteBtnVisible(View.GONE);
            }

            // The last argument is true only when the listing is modifiable and this seat is
            // SELLING. In every other case it is false.
            childView.setValue(childData.sid, childData.status, childData.seatNo, model.data.isModify ? "SELLING".equals(childData.status) : false);
            llTicketInfo.addView(childView);
        }
    }

    /**
     * 批量添加票组基本信息(已发布)
     */
    public void addReleaseInfo(CheckPostDetail model) {
        // Same layout as addBaseInfo, but the rules depend on isModify. If it is true, SELLING
        // rows are deletable as before; if false, SELLING rows show a delete button whose enabled
        // state is isModify, and the price field is locked.
        for (int i = 0; i < model.data.subPostTickets.size(); i++) {
            CheckPostDetail.DataEntity.SubPostTickets childData = model.data.subPostTickets.get(i);
            ManagerPostTicketView childView = new ManagerPostTicketView(this);
            childView.setTvSeatNo(i + 1);
            childView.setVisibility(View.VISIBLE);
            // Editable only when the listing is modifiable and this seat is still selling.
            childView.setValue(childData.sid, childData.status, childData.seatNo, model.data.isModify ? "SELLING".equals(childData.status) : false);  // 可修改且在售的才可以编辑

            if (model.data.isModify) {
                if ("SELLING".equals(childData.status)) { // 在售的才可删除
                    childView.setonEditTicketInfoListener(new ManagerPostTicketView.EditTicketInfoListener() { //监听
                        @Override
                        public void deleteItem(ManagerPostTicketView itemView) {
                            llTicketInfo.removeView(itemView);
                            llTicketInfo.requestLayout();
                            isModification = true;
                            titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_text_red));
                            titleRightLayout.setEnabled(true);
                            quantityView.init("数量", llTicketInfo.getChildCount() + ""); //在改变座位号的时候,将数量刷新一下
                        }
                    });
                } else {
                    childView.setSellStatusBg(R.mipmap.icon_selled);
                    childView.setDeleteBtnVisible(View.GONE);
                }

            } else {
                if ("SELLING".equals(childData.status)) {
                    childView.setDeleteBtnEnable(model.data.isModify);// 是否可以删除
                    childView.setDeleteBtnVisible(View.VISIBLE);
                    childView.setDeleteBtnEnable(model.data.isModify);
                } else {
                    childView.setSellStatusBg(R.mipmap.icon_selled); //座位被买后,张数的背景
                    childView.setDeleteBtnVisible(View.GONE);
                }
                // The price lock runs inside the loop, so it takes effect only when there is at
                // least one sub-ticket row.
                postTicketPriceView.setEtBackgroud(false);//挂单的背景
                postTicketPriceView.setEditTextEnable(false);      // 不可编辑
            }
            // A closed listing hides the delete button on every row and the add-seat area,
            // whatever the other flags say.
            if (data.isClosed) {
                childView.setDeleteBtnVisible(View.GONE);// 隐藏删除按钮
                llPlusSeatView.setVisibility(View.GONE); // 添加按钮
            }
            llTicketInfo.addView(childView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_left://返回键
                // Leaving with unsaved edits asks first and finishes only on confirm. Without
                // edits it finishes at once.
                if (isModification) {
                    PFDialog pfDialog = new PFDialog(this, "您的修改还未保存，确认要放弃这些修改吗？", "", "确认", View.VISIBLE);
                    pfDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    pfDialog.show();
                } else {
                    finish();
                }
                break;
            case R.id.layout_title_right:
                // Each child of llTicketInfo is read through CustomViewListener.getValue. The
                // position of each entry in the array matches the row order.
                JSONArray jArray = new JSONArray();
                try {
                    for (int i = 0; i < llTicketInfo.getChildCount(); i++) {
                        CustomViewListener item = ((CustomViewListener) llTicketInfo.getChildAt(i));
                        EditTicketInfo data = item.getValue();
                        JSONObject jObject = new JSONObject();
                        // An empty seat number or one containing ";" stops the whole submit at the
                        // first bad row and shows a dialog.
                        if (data.isEmpty) { //电子票编号判空
                            PFDialog pfDialog = new PFDialog(this, "请输入座位号", "", "知道了", View.GONE);
                            pfDialog.show();
                            return;
                        } else if (data.isContancs) { // 是否包含分号
                            PFDialog pfDialog = new PFDialog(this, "请不要在座位号中输入\";\"", "", "知道了", View.GONE);
                            pfDialog.show();
                            return;
                        } else {

                            // Rows with a non-empty sid came from the server and send sid and
                            // status with the seat number. Rows added on this screen send only
                            // seatNo.
                            if (!"".equals(data.sid)) {  //老数据
                                jObject.put("seatNo", data.seatNumber + "");
                                jObject.put("sid", data.sid);
                                jObject.put("status", data.status);
                            } else {  //新增数据
                                jObject.put("seatNo", data.seatNumber + "");
                            }
                            jArray.put(i, jObject);
                        }
                    }
                } catch (Exception e) {
                }

                // The shown price loses its ￥ sign and becomes hundredths, so "￥15" becomes 1500.
                // Text that is not a whole number makes parseInt throw here.
                int price = Integer.parseInt(postTicketPriceView.getPostTicketPrice().replace("￥", "")) * 100;
                // this.data is needed because the loop's local data hides the field. A price below
                // 1000 hundredths, meaning 10 yuan, is rejected only when the listing's status
                // field is PUBLISHED.
                if ("PUBLISHED".equals(this.data.status) && price < 1000) {
                    PFDialog pfDialog = new PFDialog(this, "请填写大于10元的价格", "", "知道了", View.GONE);
                    pfDialog.show();
                } else {
                    PFDialog pfDialog = new PFDialog(this, "确认修改您的挂单信息？", "", "确定", View.VISIBLE);
                    pfDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            // Quantity is the current row count at the time of confirming,
                            // alongside the price in hundredths and the seat array.
                            submitData(llTicketInfo.getChildCount(), price + "", jArray.toString());
                        }
                    });
                    pfDialog.show();
                }
                break;
            case R.id.ll_plus_seat_btn: //添加电子编号
                // The confirm text turns red only when the listing is modifiable or not sold out,
                // but the button is enabled and the edit flag set in every case.
                if (model.data.isModify || !model.data.isSoldOut) {
                    titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_text_red));
                }
                titleRightLayout.setEnabled(true);
                isModification = true;
                // The list holds at most 10 rows, counting both existing and newly added ones.
                if (llTicketInfo.getChildCount() == 10) {
                    PFDialog pfDialog = new PFDialog(this, "最多添加10张票", "", "知道了", View.GONE);
                    pfDialog.show();
                } else {
                    final SeatEditView childView = new SeatEditView(this);
                    childView.setOnSeatInputViewListener(new SeatEditView.SeatInputViewListener() {
                        @Override
                        public void deleteItem(SeatEditView itemView) {
                            // A new row's delete refreshes the quantity and the confirm button,
                            // but does not set isModification.
                            llTicketInfo.removeView(itemView);
                            llTicketInfo.requestLayout();
                            titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_text_red)); //一旦有做了编辑,确认  变成红色
                            titleRightLayout.setEnabled(true);
                            quantityView.init("数量", llTicketInfo.getChildCount() + ""); //在改变座位号的时候,将数量刷新一下
                        }
                    });
                    llTicketInfo.addView(childView);
                    quantityView.init("数量", llTicketInfo.getChildCount() + ""); //在改变座位号的时候,将数量刷新一下
                    // Numbered after insertion, so with 4 rows the new row becomes 5 and the
                    // quantity shows 5.
                    childView.setTvSeatNo(llTicketInfo.getChildCount()); //当前添加座位号
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the sid, quantity, price in hundredths, the server status from the loaded detail, and
     * the seat JSON. It therefore needs model to be loaded.
     */
    public void submitData(final int count, final String price, String json) {
        final LoadingDialog mlDialg = new LoadingDialog(this);
        mlDialg.show();
        LogUtil.log("keyvalue", "res = " + json);
        new HttpClient(mContext, "https://broker.example:81/broker-api/postTicket/update") {

            @Override
            protected void onSuccess(Response res) {
                mlDialg.dismiss();
                // RESULT_OK lets the caller know the listing changed before this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }


            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                mlDialg.dismiss();
                LogUtil.log("keyvaluekeyvalue", "res = " + result.toString());
                // Codes 5015 and 5016 show the server's message and close the screen once the user
                // confirms. Every other failure returns RESULT_OK and closes right away.
                if ("5015".equals(result.code)) {
                    PFDialog pfDialog = new PFDialog(ModificationPostTicketActivity.this, result.message, "", "知道了", View.VISIBLE);
                    pfDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    pfDialog.show();
                } else if ("5016".equals(result.code)) {
                    PFDialog pfDialog = new PFDialog(ModificationPostTicketActivity.this, result.message, "", "知道了", View.VISIBLE);
                    pfDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    pfDialog.show();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            protected void onNetworkDown() {
                // When the network is down, the screen closes without setting a result.
                mlDialg.dismiss();
                finish();
            }

            @Override
            protected void onError(HttpException e) {
                // Other errors only close the dialog and log, leaving the user on the screen with
                // their edits.
                mlDialg.dismiss();
                LogUtil.log("keyvaluekeyvalue", "res = " + e.toString());
            }
        }
                .addParameter("postTicketSid", data.sid)
                .addParameter("quantity", count + "")
                .addParameter("postingPrice", price)
                .addParameter("postTicketStatus", model.data.status)
                .addParameter("ticketJson", json)
                .post();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the title back button and asks before
        // discarding edits.
        if (isModification) { //是否有修改
            PFDialog pfDialog = new PFDialog(this, "您的修改还未保存，确认要放弃这些修改吗？", "", "确认", View.VISIBLE);
            pfDialog.setSureListener(new PFDialog.SureListener() {
                @Override
                public void onSureClick(View view) {
                    finish();
                }
            });
            pfDialog.show();
        } else {
            super.onBackPressed();
        }
    }
}
