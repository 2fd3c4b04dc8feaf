/*
 * Lists orders with pending refund requests in a pull-to-refresh list and lets the user accept or
 * refuse each request. Pull-down and load-more gestures call refresh() or LoadMore(), which build
 * key/value Params and send them through requestNetWork() to a MyClient that dispatches the reply
 * by its requestType string. List replies land in responseListParam(), which fills the shared
 * lists field and advances currentPage as a row offset before notifying the adapter. Row buttons
 * open a confirmation dialog whose confirm callback sends the accept or refuse request, and either
 * success reloads the list from offset 0.
 */
package cn.nortedex.broker.modules.order.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.finance.model.RefundModel;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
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

public class RefundActivity extends BrokerBaseActivity {


    private ZrcListView zrclistview;
    private View dataEmpty;

    private ListAdapter adapter;
    private int start=0;
    /**
     * Row offset of the next page, sent as the "start" parameter; it grows by the number of rows
     * each full page returns and is reset to 0 by refresh().
     */
    private int currentPage=0;
    /**
     * Backing data shared by the adapter and responseListParam(); it is changed in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<Order>lists=new ArrayList<Order>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initView();
        setListener();
        // Starting a load-more fires the load-more listener, so the first page is requested
        // through LoadMore() with currentPage at 0 and appended rather than replacing the list.
        zrclistview.startLoadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including right after onCreate, and fires the
        // refresh listener so the list is requested again from offset 0 and cleared before the new
        // rows are added.
        zrclistview.refresh();
    }

    /**
     * Plain key/value pair; requestNetWork() copies each one into the HTTP client parameters in
     * list order.
     */
    public class Param {
        public String key;
        public String value;
    }

    /**
     * The currentPage argument is a row offset, not a page index. The page size of 20 must match
     * the threshold in responseListParam() that decides whether more pages exist. refreshRequest
     * is passed through to responseListParam(), where 0 clears the list and any other value
     * appends.
     */
    public void initRequestListParam(int currentPage, int refreshRequest) {

        List<Param> list = new ArrayList<>();
        Param startParam = new Param();
        startParam.key = "start";
        startParam.value = currentPage + "";
        list.add(startParam);

        Param pageSizeParam = new Param();
        pageSizeParam.key = "pageSize";
        pageSizeParam.value = 20 + "";
        list.add(pageSizeParam);

        // Must equal the string MyClient compares against, or onSuccess() takes no branch for the
        // reply.
        String requestType = "requestListParam";

        requestNetWork("https://broker.ticketapp.example:81/broker-api/order/listDrawbackApplyingOrder", list, requestType, refreshRequest);

    }

    private void initAgreeParam(Order data) {

        List<Param> list = new ArrayList<>();
        Param param = new Param();
        param.key = "orderSid";
        param.value = data.sid + "";
        list.add(param);

        // MyClient matches this string to show a toast and reload the list on success.
        String requestType = "agreeBackRemaing";

        requestNetWork("https://broker.ticketapp.example:81/broker-api/order/agreeDrawback", list, requestType, 0);

    }
    /**
     * Sends the refusal with an empty reason value. The refreshStatus passed along is only read
     * for list replies, so it has no effect here.
     */
    private void initUnagreeParam(Order data) {

        List<Param> list = new ArrayList<>();
        Param orderSidParam = new Param();
        orderSidParam.key = "orderSid";
        orderSidParam.value = data.sid + "";
        list.add(orderSidParam);

        Param reasonParam = new Param();
        reasonParam.key = "reason";
        reasonParam.value = "";
        list.add(reasonParam);

        String requestType = "unagreeBackRemaing";

        requestNetWork("https://broker.ticketapp.example:81/broker-api/order/refuseDrawback", list, requestType, 3);
    }

    /**
     * Builds a new client for each call, so every request carries its own requestType and
     * refreshStatus into the callbacks.
     */
    public void requestNetWork(String url, List<Param> list, String requestType, int refreshStatus) {

        HttpClient client = new MyClient(url, requestType, refreshStatus);
        for (Param data : list) {
            client.addParameter(data.key, data.value);
        }
        client.post();

    }

    /**
     * Per-request HTTP client that routes callbacks by requestType. A list success goes to
     * responseListParam(); an accept or refuse success shows a toast and then reloads the list.
     */
    public class MyClient extends HttpClient {

        private final String requestType;
        private  int refreshStatus ;
        public MyClient(String url, String requestType, int refreshStatus) {
            super(mContext, url);
            this.requestType = requestType;
            this.refreshStatus=refreshStatus;
        }

        @Override
        public void onSuccess(Response res) {
            if ("requestListParam".equals(requestType)) {
                responseListParam(res, refreshStatus);
            } else if ("agreeBackRemaing".equals(requestType)) {
                ToastUtil.showToast(mContext, "退款成功");

                // Reloading fires the refresh listener, which resets currentPage and requests
                // again from offset 0, so the list reflects the server state after the action.
                zrclistview.refresh();
            } else if ("unagreeBackRemaing".equals(requestType)) {
                ToastUtil.showToast(mContext, "拒绝退款成功");
                zrclistview.refresh();

            }
        }

        @Override
        protected void onFrozen(BaseResult res) {
            // Frozen replies swap the screen content for the frozen error view, whatever the
            // request type.
            setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
        }

        @Override
        public void onFailed(BaseResult result) {
            // For a refusal a toast replaces the default failure handling; every other type falls
            // through to the base class.
            if ("unagreeBackRemaing".equals(requestType)) {
                ToastUtil.showToast(mContext, "决绝退款失败");

            } else {
                super.onFailed(result);
            }
            // Ends the widget's refresh and load-more indicators so the user can pull again after
            // a failed page request.
            if ("requestListParam".equals(requestType)) {
                zrclistview.setRefreshFail("加载失败");
                zrclistview.setLoadMoreSuccess();
            }
        }

        @Override
        public void onError(HttpException e) {
            super.onError(e);
            // Same indicator reset as in onFailed(), applied after the base class has handled the
            // transport error.
            if ("requestListParam".equals(requestType)) {
                zrclistview.setRefreshFail("加载失败");
                zrclistview.setLoadMoreSuccess();
            }
        }
    }

    /**
     * Parses the whole reply into RefundModel and merges its data rows into lists. Example: with
     * refreshStatus 1 and 20 rows returned, currentPage moves from 0 to 20, so the next LoadMore()
     * asks for start=20. A reply of 7 rows leaves currentPage unchanged and stops further
     * load-more.
     */
    public void responseListParam(Response res, int refreshStatus) {

        RefundModel refundLists= JSON.parseObject(res.getString(),RefundModel.class);

        Log.i("reportData", "      refreshStatus = "+refreshStatus+"          size = "+refundLists.data.size());
        if (refreshStatus==0){
            lists.clear();
        }

        lists.addAll(refundLists.data);

        // The empty view follows the merged list size, not the size of this reply, so an empty
        // extra page keeps the existing rows visible.
        if (lists.size() == 0) {
            dataEmpty.setVisibility(View.VISIBLE);
        } else {
            dataEmpty.setVisibility(View.GONE);
        }


        // A full page means more rows may follow; a short page is taken as the last one.
        if (refundLists.data.size() >= 20){

            currentPage+=refundLists.data.size();
            zrclistview.setRefreshSuccess("加载成功");
        }
        else {
            zrclistview.setRefreshSuccess("加载成功");
            zrclistview.stopLoadMore();
        }
        Log.i("reportData", "refund list = " + res.getString()+"      currentPage = "+currentPage);

        adapter.notifyDataSetChanged();
    }


    @Override
    protected void initView() {

        initTitle(TitleStyle.LEFT, R.string.refund);

        dataEmpty = findViewById(R.id.layout_data_empty);
        ((TextView)dataEmpty.findViewById(R.id.tv_data_size_void)).setText("没有退款记录");
        zrclistview = (ZrcListView) findViewById(R.id.zrclistview);

        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrclistview.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrclistview.setFootable(footer);
        // Binds each Order to a row of forarefund_item_view. Rows may be recycled, so visibility
        // and enabled state are set on both sides of each condition.
        adapter = new ListAdapter<Order>(this, lists, R.layout.forarefund_item_view) {
            @Override
            protected void setItem(View convertView, final Order data, final int position) {

                //show time
                TextView tvShowTime = ViewHolder.get(convertView, R.id.tv_show_time);
                tvShowTime.setText(CalendarUtil.getCustomTime(data.requestDatetime));
                //current status
                ImageView currentStatus = ViewHolder.get(convertView, R.id.iv_current_status);
                // order code
                TextView tvOrderId = ViewHolder.get(convertView, R.id.tv_order_number);
                tvOrderId.setText("订单号码：" + data.code);
                //Order status
                TextView tvState = ViewHolder.get(convertView, R.id.tv_state);
                tvState.setText("12小时内退款");
                tvState.setTextColor(Color.RED);

                //Order info
                TextView tvUserInfo = ViewHolder.get(convertView, R.id.tv_user_info);
                // Only an exact empty string hides the receiver line; any other value, including
                // null, shows it.
                if(!"".equals(data.receiver)){
                    tvUserInfo.setVisibility(View.VISIBLE);
                    tvUserInfo.setText(data.receiver+"  "+"("+data.receiverTitle+")"+"  "+data.receiverCellphone);
                }else{
                    tvUserInfo.setVisibility(View.GONE);
                }
                //Order address
                TextView tvAddress = ViewHolder.get(convertView, R.id.tv_address);
                tvAddress.setText(data.receiverAddress);
                // 得到view中的cover
                ImageView ivCover = ViewHolder.get(convertView, R.id.iv_cover);

                BrokerApplication.getInstance().getImageLoader().displayImage("https://broker.ticketapp.example:81/broker-api/" + data.cover, ivCover, BrokerApplication.getInstance().getPiaoOpstions());

                //tv title
                TextView tvOderTitle = ViewHolder.get(convertView, R.id.tv_order_title);
                tvOderTitle.setText(data.showName);

                //tv_event_time
                TextView tvEventTime = ViewHolder.get(convertView, R.id.tv_event_time);
                tvEventTime.setText("场次：" + CalendarUtil.getFormatTime(data.showSchedule));
                tvEventTime.setTextColor(Color.BLACK);
                //tv_event_place
                TextView tvEventPlace = ViewHolder.get(convertView, R.id.tv_event_place);
                tvEventPlace.setText("场馆：" + data.venueAddress);
                tvEventPlace.setTextColor(Color.BLACK);
                //TICKETPRICE
                TextView tvTicketPriceInBody = ViewHolder.get(convertView, R.id.tv_ticket_price_in_body);
                // Amounts are divided by 100 before display; for example, 12800 becomes 128 before
                // it is appended to the label.
                tvTicketPriceInBody.setText(RefundActivity.this.getResources().getString(R.string.ticket_price) + "：￥" + data.ticketPrice / 100);
                tvTicketPriceInBody.setTextColor(Color.BLACK);
                //biding
                TextView tvOfferPrice = ViewHolder.get(convertView, R.id.tv_tag_left_two);
                tvOfferPrice.setText("竞价：￥" + data.bidding / 100);
                tvOfferPrice.setTextColor(Color.BLACK);
                //ticketNumber
                TextView tvTicKetNumber = ViewHolder.get(convertView, R.id.tv_tag_right_one);
                tvTicKetNumber.setText("数量：× " + data.ticketQuantity);
                tvTicKetNumber.setTextColor(Color.BLACK);
                //totalPrice
                TextView tvTotalPrice = ViewHolder.get(convertView, R.id.tv_tag_right_two);
                tvTotalPrice.setText("支付金额：￥" + data.totalPrice / 100);
                tvTotalPrice.setTextColor(Color.parseColor("#fe8b00"));
                //unagree
                TextView tvunAgreed = ViewHolder.get(convertView, R.id.tv_action_left);
                // Orders in this status get a disabled refuse button; all others get a listener
                // that opens the refusal dialog.
                if ("FACE_REMARKING_DRAWBACK_APPLYING".equals(data.orderStatus)) {
                    tvunAgreed.setEnabled(false);
                } else {
                    tvunAgreed.setEnabled(true);
                    tvunAgreed.setOnClickListener(new MyOnClickListener(data, position, "unagree"));
                }
                //agree
                TextView tvAgreed = ViewHolder.get(convertView, R.id.tv_action_right);
                // The accept button gets a listener for every order status.
                tvAgreed.setOnClickListener(new MyOnClickListener(data, position, "agree"));

                TextView addressText= ViewHolder.get(convertView, R.id.tv_address);
                // Face-to-face trades show the face tag and hide the address; any other tradeType
                // shows the express tag and the address.
                if("FACETOFACE".equals(data.tradeType)){
                    currentStatus.setImageResource(R.mipmap.order_detail_face_tag);
                    addressText.setVisibility(View.GONE);

                }else{
                    currentStatus.setImageResource(R.mipmap.order_detail_express_tag);
                    addressText.setVisibility(View.VISIBLE);
                }
            }
        };
        zrclistview.setDividerHeight(0);
        zrclistview.setDivider(new ColorDrawable(Color.TRANSPARENT));
        zrclistview.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        zrclistview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("refresh", "on start listener   down ");
                refresh();
            }
        });
        zrclistview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("refresh", "on start listener   up ");

                LoadMore();
            }
        });
    }

    /**
     * Resetting the offset and passing refreshStatus 0 make responseListParam() replace the list
     * instead of appending to it.
     */
    public void refresh() {
        currentPage=0;
        initRequestListParam(currentPage,0 );
    }

    /**
     * Uses the offset left by the last full page and refreshStatus 1, so the reply is appended.
     */
    public void LoadMore() {

        initRequestListParam(currentPage,1);
    }

    /**
     * Click handler for the two row actions. The view id chooses which confirmation dialog is
     * shown, and the status string is handed on to that dialog's confirm listener.
     */
    public class MyOnClickListener implements View.OnClickListener {

        /**
         * 每个列表的item view的操作
         * agree or unagree
         */

        private final Order data;
        private final int position;
        private final String status;
        private PFDialog mDialog;

        public MyOnClickListener(Order data, int position, String status) {
            this.data = data;
            this.position = position;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_action_left:
                    mDialog = new PFDialog(RefundActivity.this, "",
                            "拒绝退款后，若用户发起申诉，可能会影响您的星级评分，请谨慎操作", "继续拒绝");
                    mDialog.setSureListener(new myOnCustomListener(data, status));
                    mDialog.show();
                    break;

                case R.id.tv_action_right:
                    // The title shows the order total divided by 100, the same amount the row
                    // shows as the payment.
                    mDialog = new PFDialog(RefundActivity.this, "确认同意退款￥" + (data.totalPrice / 100) + "?",
                            "该笔订单款项不再计入结算", "确认");
                    mDialog.setSureListener(new myOnCustomListener(data, status));
                    mDialog.show();
                    break;
            }
        }
    }

    /**
     * Confirm callback of the dialog. A trimmed status of "unagree" sends the refusal; any other
     * value, including "agree", sends the acceptance.
     */
    public class myOnCustomListener implements PFDialog.SureListener {

        /**
         * agree or unagreed
         * 对应的操作
         *
         */

        private final String status;
        private final Order data;

        public myOnCustomListener(Order data, String status) {

            this.status = status;
            this.data = data;
        }

        @Override
        public void onSureClick(View mDialogOkView) {

            if ("unagree".equals(status.trim())) {
                initUnagreeParam(data);
            } else {

                initAgreeParam(data);

            }

        }
    }

}
