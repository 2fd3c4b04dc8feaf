/*
 * Shows a paged list of orders awaiting a refund decision and lets the user agree to or refuse
 * each refund. Pull-to-refresh and load-more on the ZrcListView call refresh or LoadMore, which
 * post start and pageSize parameters through MyClient; responseListParam parses the reply into the
 * shared lists field that backs the adapter. Each item's two buttons open a PFDialog through
 * MyOnClickListener, and its confirm handler, myOnCustomListener, posts either the agree or the
 * refuse request. A successful agree or refuse refreshes the list. currentPage holds the offset
 * for the next page: refresh resets it to 0, and it grows only when a full page of 20 arrives.
 */
package cn.nortedex.broker.modules.finance.fragment.fefund;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.model.RefundModel;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class WaitRefundFragment extends BrokerBaseFragment {
    /**
     * Set in initView, which runs from onCreateView; onResume calls refresh on it, so the view
     * must already exist by then.
     */
    private ZrcListView zrclistview;
    private ListAdapter adapter;
    /**
     * Kept from onAttach and used as the context for the adapter and as the owner of the confirm
     * dialogs.
     */
    private Activity activity;

    private View dataEmpty;
    private ImageView ivDataEmpty;
    private int start = 0;
    /**
     * Item offset sent as the "start" parameter; it counts items, not pages, so after two full
     * pages it is 40.
     */
    private int currentPage = 0;

    /**
     * Backing list handed to the adapter. A refresh clears it and load-more appends to it, and the
     * adapter is then told to redraw.
     */
    private List<Order> lists = new ArrayList<Order>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes, which also resets the offset to
        // 0.
        zrclistview.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_refund, null);
        initView();
        setListener();
        // Puts the list into load-more mode; responseListParam likewise calls startLoadMore after
        // a full page and stopLoadMore after a short one.
        zrclistview.startLoadMore();
        return mView;
    }

    //请求待退款列表参数
    public void initRequestListParam(int start, int refreshStatus) {
        // Request type "requestListParam" routes the reply in MyClient to responseListParam. A
        // refreshStatus of 0 replaces the list, and any other value appends to it.
        List<Param> list = new ArrayList<Param>();

        Param startParam = new Param();
        startParam.key = "start";
        startParam.value = start + "";
        list.add(startParam);

        Param pageSizeParam = new Param();
        pageSizeParam.key = "pageSize";
        // Page size of 20 must match the >= 20 check in responseListParam that decides whether
        // another page may exist.
        pageSizeParam.value = 20 + "";

        list.add(pageSizeParam);

        requestNetWork("https://api.example:81/broker-api" + "/order/listDrawbackApplyingOrder", list, "requestListParam", refreshStatus);

    }

    @Override
    public void initView() {
        // The empty-state view found here is later shown or hidden by responseListParam, based on
        // the total item count.
        dataEmpty = findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView) dataEmpty.findViewById(R.id.iv_data_empty);
        TextView tvDataVoid = (TextView) dataEmpty.findViewById(R.id.tv_data_size_void);
        ivDataEmpty.setImageResource(R.mipmap.icon_common_order_record_no_data);
        tvDataVoid.setText("没有退款记录");

        zrclistview = (ZrcListView) findViewById(R.id.zrclistview);
        // 设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrclistview.setHeadable(header);

        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrclistview.setFootable(footer);

        // 初始化listview的adapter
        initAdapter();

        // 设置item分割线
        zrclistview.setDividerHeight(0);
        // A zero divider height plus a transparent divider removes visible separators between
        // items.
        zrclistview.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // 设置适配器
        zrclistview.setAdapter(adapter);

    }

    private void initAdapter() {
        // Wraps the same lists instance the responses mutate, so notifyDataSetChanged is enough to
        // show new data.
        adapter = new ListAdapter<Order>(activity, lists, R.layout.forarefund_item_view) {
            @Override
            protected void setItem(View view, final Order data, final int position) {

                // 显示时间
                TextView tvShowTime = ViewHolder.get(view, R.id.tv_show_time);
                tvShowTime.setText(CalendarUtil.getCustomTime(data.requestDatetime));

                ImageView currentStatusIv = ViewHolder.get(view, R.id.iv_current_status);

                // 订单号
                TextView tvOrderId = ViewHolder.get(view, R.id.tv_order_number);
                tvOrderId.setText("订单号码：" + data.code);

                // 12小时内处理
                TextView tvState = ViewHolder.get(view, R.id.tv_state);
                tvState.setText("12小时内处理");

                // 用户信息
                TextView tvUserInfo = ViewHolder.get(view, R.id.tv_user_info);
                // Only an exactly empty receiver hides the line; any other value builds the name,
                // title and phone text.
                if (!"".equals(data.receiver)) {
                    String tel = data.receiverCellphone;
                    String userTel = data.receiver + "  (" + data.receiverTitle + ")  ";
                    SpannableString msp = new SpannableString(userTel + tel);
                    // Colours only the phone part: the span runs from userTel.length() to the full
                    // length. For receiver "AB" and title "CD", userTel is "AB  (CD)  " (10
                    // chars), so an 11-digit phone gets characters 10 to 21.
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)), userTel.length(), (userTel + tel).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvUserInfo.setText(msp);
                    tvUserInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    tvUserInfo.setVisibility(View.VISIBLE);
                } else {
                    tvUserInfo.setVisibility(View.GONE);
                }

                // 用户地址
                TextView tvAddress = ViewHolder.get(view, R.id.tv_address);
                tvAddress.setText(data.receiverAddress);
                // Hides only the address label here; tv_address itself is shown or hidden further
                // down according to tradeType.
                if ("".equals(data.receiverAddress)) {
                    ViewHolder.get(view, R.id.take_address_tv).setVisibility(View.GONE);
                } else {
                    ViewHolder.get(view, R.id.take_address_tv).setVisibility(View.VISIBLE);
                }
                // 设置订单封面
                ImageView ivCover = ViewHolder.get(view, R.id.iv_cover);
                // The cover path from the order is appended to the base URL and loaded with the
                // application's shared loader and options.
                BrokerApplication.getInstance().getImageLoader().displayImage("https://api.example:81/broker-api/" + data.cover, ivCover, BrokerApplication.getInstance().getPiaoOpstions());

                // 设置订单标题
                TextView tvOderTitle = ViewHolder.get(view, R.id.tv_order_title);
                tvOderTitle.setText(data.showName);
                // 设置场次时间
                TextView tvEventTime = ViewHolder.get(view, R.id.tv_event_time);
                tvEventTime.setText("场次：" + CalendarUtil.getFormatTime(data.showSchedule));
                // 设置场馆地址
                TextView tvEventPlace = ViewHolder.get(view, R.id.tv_event_place);
                tvEventPlace.setText("场馆：" + data.venueName);
                // 设置购买价格
                TextView tvOfferPrice = ViewHolder.get(view, R.id.tv_tag_left_two);
                // Amount is divided by 100 before display; discovery-type orders get a different
                // price label.
                tvOfferPrice.setText((data.isDiscoveryType() ? "挂单价:￥" : "出价：￥") + data.bidding / 100 + "");
                // 设置购票数量
                TextView tvTicKetNumber = ViewHolder.get(view, R.id.tv_tag_right_one);
                tvTicKetNumber.setText("数量：" + "× " + data.ticketQuantity);
                // 设置订单总价
                TextView tvTotalPrice = ViewHolder.get(view, R.id.tv_tag_right_two);
                tvTotalPrice.setText("支付金额：￥" + data.totalPrice / 100);
                tvTotalPrice.setTextColor(Color.parseColor("#fe8b00"));

                // 拒绝退款
                TextView tvunAgreed = ViewHolder.get(view, R.id.tv_action_left);
                // Each button gets its own listener holding the order and a status string,
                // "unagree" or "agree", which later picks the request to send.
                tvunAgreed.setOnClickListener(new MyOnClickListener(data, position, "unagree"));

                // 同意退款
                TextView tvAgreed = ViewHolder.get(view, R.id.tv_action_right);
                tvAgreed.setOnClickListener(new MyOnClickListener(data, position, "agree"));

                TextView addressText = ViewHolder.get(view, R.id.tv_address);
                // 设置标记
                if ("FACETOFACE".equals(data.tradeType)) {
                    currentStatusIv.setImageResource(R.mipmap.order_detail_face_tag);
                    addressText.setVisibility(View.GONE);
                } else {
                    currentStatusIv.setImageResource(R.mipmap.order_detail_express_tag);
                    addressText.setVisibility(View.VISIBLE);
                }
            }
        };

    }

    // 拒绝/同意退款按钮监听器，弹出确认对话框
    public class MyOnClickListener implements View.OnClickListener {

        /**
         * A new dialog is created on every click, so each confirm is bound to the order of the
         * button pressed.
         */
        private PFDialog mDialog;
        private final Order data;

        private final int position;
        private final String status;

        public MyOnClickListener(Order data, int position, String status) {
            this.data = data;
            this.position = position;
            this.status = status;
        }

        @Override
        public void onClick(View view) {

            // The view id only picks the dialog wording; the stored status is what chooses the
            // request after confirmation.
            switch (view.getId()) {
                case R.id.tv_action_left://拒绝退款
                    mDialog = new PFDialog(activity, "", "拒绝退款后，若用户发起申诉，可能会影响您的星级评分，请谨慎操作", "继续拒绝");
                    mDialog.setSureListener(new myOnCustomListener(data, status));
                    mDialog.show();
                    break;
                case R.id.tv_action_right: //同意退款
                    // Shows the payable total divided by 100 in the title so the user confirms the
                    // amount being refunded.
                    mDialog = new PFDialog(activity, "确认同意退款￥" + data.totalPrice / 100 + "?", "该笔订单款项不再计入结算", "确认");
                    mDialog.setSureListener(new myOnCustomListener(data, status));
                    mDialog.show();

                    break;
            }

        }
    }

    /**
     * Runs when the dialog's confirm button is pressed. A trimmed status of "unagree" sends the
     * refuse request, and any other value sends the agree request.
     */
    public class myOnCustomListener implements PFDialog.SureListener {
        private final Order data;
        private final String status;

        public myOnCustomListener(Order data, String status) {
            this.status = status;
            this.data = data;
        }

        @Override
        public void onSureClick(View v) {
            if ("unagree".equals(status.trim())) {
                initUnagreeParam(data);
            } else {
                initAgreeParam(data);
            }
        }
    }


    //同意退款
    private void initAgreeParam(Order data) {
        // Uses its own anonymous HttpClient rather than MyClient. Failures therefore take
        // HttpClient's default handling, and MyClient's "agreeBackRemaing" branches are not
        // reached from here.
        new HttpClient(mContext, "https://api.example:81/broker-api" + "/order/agreeDrawback") {
            @Override
            protected void onSuccess(com.litesuits.http.response.Response res) {
                ToastUtil.showToast(mContext, "退款成功");
                zrclistview.refresh();
            }

            @Override
            protected void onFrozen(BaseResult res) {
            }
        }.addParameter("orderSid", data.sid).post();
    }

    //拒绝退款

    private void initUnagreeParam(Order data) {

        // Sends the order sid and an empty reason. Type "unagreeBackRemaing" makes MyClient toast
        // the outcome and refresh the list on success.
        List<Param> list = new ArrayList<Param>();

        Param orderSidParam = new Param();
        orderSidParam.key = "orderSid";
        orderSidParam.value = data.sid + "";
        list.add(orderSidParam);

        Param reasonParam = new Param();
        reasonParam.key = "reason";
        reasonParam.value = "";
        list.add(reasonParam);

        // refreshStatus 3 is passed through but is not read by the refuse branches of MyClient.
        requestNetWork("https://api.example:81/broker-api" + "/order/refuseDrawback", list, "unagreeBackRemaing", 3);
    }

    /**
     * Adds every parameter in list order, then posts. The requestType string decides how MyClient
     * handles the reply.
     */
    public void requestNetWork(String url, List<Param> list, String requestType, int refreshStatus) {
        HttpClient client = new MyClient(mContext, url, requestType, refreshStatus);
        for (Param param : list) {
            client.addParameter(param.key, param.value);
        }
        client.post();
    }

    /**
     * Dispatches every callback on requestType. The strings here must match those passed to
     * requestNetWork, or a reply falls through every branch.
     */
    public class MyClient extends HttpClient {
        private final String requestType;
        private int refreshStatus;

        public MyClient(Context context, String url, String requestType, int refreshStatus) {
            super(context, url);
            this.requestType = requestType;
            this.refreshStatus = refreshStatus;
        }

        @Override
        public void onSuccess(Response res) {
            // Logs the raw response body before any handling.
            LogUtil.log("valuekey", res.getString());

            if ("requestListParam".equals(requestType)) { //请求列表数据
                responseListParam(res, refreshStatus);
            } else if ("agreeBackRemaing".equals(requestType)) { //同意退款
                ToastUtil.showToast(mContext, "退款成功");
                zrclistview.refresh();
            } else if ("unagreeBackRemaing".equals(requestType)) { //拒绝退款
                ToastUtil.showToast(mContext, "拒绝退款成功");
                zrclistview.refresh();
            }
        }

        @Override
        public void onFailed(BaseResult result) {

            // For list requests, ends both the refresh and load-more states so the list's loading
            // indicators are not left running. Refuse failures only show a toast.
            if ("requestListParam".equals(requestType)) {
                super.onFailed(result);
                zrclistview.setRefreshFail("加载失败");
                zrclistview.setLoadMoreSuccess();
            } else if ("agreeBackRemaing".equals(requestType)) {

            } else if ("unagreeBackRemaing".equals(requestType)) {
                ToastUtil.showToast(mContext, "拒绝退款失败");
            }
        }

        @Override
        public void onError(HttpException e) {
            if ("requestListParam".equals(requestType)) {
                // Only list requests react here, with the same failure handling as onFailed.
                super.onError(e);
                zrclistview.setRefreshFail("加载失败");
                zrclistview.setLoadMoreSuccess();
            }
        }

        @Override
        protected void onNetworkDown() {
            // The base handling runs for every request type; the list states are reset only for
            // list loads.
            super.onNetworkDown();
            if ("requestListParam".equals(requestType)) {
                zrclistview.setRefreshFail("加载失败");
                zrclistview.setLoadMoreSuccess();
            }
        }

        @Override
        protected void onFrozen(BaseResult res) {
        }

    }

    public void responseListParam(Response res, int refreshStatus) {
        // A refreshStatus of 0 (refresh) clears the list before appending the new page; load-more
        // (1) keeps earlier items.
        RefundModel refundLists = JSON.parseObject(res.getString(), RefundModel.class);
        if (refreshStatus == 0) {
            lists.clear();
        }
        lists.addAll(refundLists.data);
        // Checks the combined list, so the empty view appears only when nothing has been loaded at
        // all.
        if (lists.size() == 0) {
            dataEmpty.setVisibility(View.VISIBLE);
        } else {
            dataEmpty.setVisibility(View.GONE);
        }
        // A full page means more may exist, so the offset advances by its size. A refresh
        // returning 20 items sets currentPage to 20 and the next LoadMore sends start=20; a page
        // of 7 stops load-more and leaves the offset unchanged.
        if (refundLists.data.size() >= 20) {
            currentPage += refundLists.data.size();
            zrclistview.setRefreshSuccess("加载成功");
            zrclistview.startLoadMore();
        } else {
            zrclistview.setRefreshSuccess("加载成功");
            zrclistview.stopLoadMore();
        }
        Log.i("reportData", "refund list = " + res.getString() + "      currentPage = " + currentPage);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListener() {

        // Pulling down calls refresh, and the footer's load-more calls LoadMore; both end in
        // initRequestListParam.
        zrclistview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        zrclistview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                LoadMore();
            }
        });
    }

    public void refresh() {
        // Resetting to 0 before the request makes the first page start at item 0, and status 0
        // makes the reply replace the list.
        currentPage = 0;
        initRequestListParam(currentPage, 0);
    }

    public void LoadMore() {
        // Uses the offset advanced by the last full page, and status 1 makes the reply append.
        initRequestListParam(currentPage, 1);
    }

    /**
     * Plain key/value pair collected into a list and copied into the HttpClient by requestNetWork.
     */
    public class Param {
        public String key;
        public String value;
    }

    public void setViewStatus(ErrorType errortype) {
        switch (errortype) {

        }
    }
}
