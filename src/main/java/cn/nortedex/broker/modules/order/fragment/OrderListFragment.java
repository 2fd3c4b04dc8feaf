/*
 * Shows a paged, pull-to-refresh list of broker orders fetched from a configurable URL, draws each
 * order's prices, state and next action, and opens a screen chosen by status when a row is tapped.
 * refresh, loadMore and onResume all go through getOrderList. getOrderList posts start and
 * pageSize, merges the parsed HomePage rows into the shared map through OrderUtil, and then
 * updates currentPage, isLastPage and the empty view. getCurrentPageTotalCount instead reloads
 * every row up to the stored page in one request. isLocked is set before each post, so a fetch
 * called while it is set only runs resetState(), and setUrl must be called before the first fetch.
 */
package cn.nortedex.broker.modules.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.PullToRefreshFragment;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.main.model.HomePage;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.order.activity.ExpressedActivity;
import cn.nortedex.broker.modules.order.activity.ExpressingActivity;
import cn.nortedex.broker.modules.order.activity.FacedActivity;
import cn.nortedex.broker.modules.order.activity.FacingActivity;
import cn.nortedex.broker.modules.order.activity.OrderDetailActivity;
import cn.nortedex.broker.modules.order.activity.RemarkActivity;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.util.OrderUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：基础的列表展示
 */
public class OrderListFragment extends PullToRefreshFragment {
    /**
     * Stays true until the first successful response, so onResume only reloads page 0 once a load
     * has succeeded.
     */
    private boolean isFistLoading = true;
    private List<Order> list = new ArrayList<>();
    /**
     * Insertion-ordered map handed to OrderUtil with every response; the adapter's data comes from
     * it, and its size decides whether the empty view shows.
     */
    private Map<String, Order> map = new LinkedHashMap<>();
    private DisplayImageOptions options;
    private ImageLoader loader;
    /**
     * Endpoint that both fetch methods post to; set through setUrl before any fetch.
     */
    private String url;
    private LoadingDialog mloadingDialog;
    /**
     * Only the value "newOrder" changes rendering: it turns on the unread dot for orders not yet
     * marked.
     */
    private String type;
    private RefreshListener refreshListener;
    /**
     * Unread records matched by sid when a row is clicked; while this is null, clicks skip the
     * unread cleanup and the broadcast.
     */
    private List<Unread> redPointList;
    /**
     * Last page number passed to getOrderList; getCurrentPageTotalCount reads it back to size its
     * reload.
     */
    private int page;

    public OrderListFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so every request callback can dismiss it; the callbacks still null-check
        // it.
        mloadingDialog = new LoadingDialog(getActivity());
    }

    @Override
    public void refresh() {
        //网络请求数据
        isLastPage = false;
        // isLastPage is cleared first, because getOrderList does nothing but resetState() while it
        // is true; exceptions from starting the request are swallowed.
        try {
            getOrderList(0);
        } catch (Exception e) {
        }
    }

    /**
     * Asks for currentPage, which getOrderList advanced after the last full page; once isLastPage
     * is set this only calls resetState().
     */
    @Override
    public void loadMore() {
        //网络请求数据
        getOrderList(currentPage);
    }

    @Override
    public void onResume() {
        // Skipped until the first success; after that, each resume clears isLastPage and reloads
        // from page 0.
        if (!isFistLoading) {
            try {
                isLastPage = false;
                getOrderList(0);
            } catch (Exception e) {
            }
        }
        super.onResume();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void initAdapter() {
        // The image loader and display options come from the application and are used for every
        // cover image.
        loader = BrokerApplication.getInstance().getImageLoader();
        options = BrokerApplication.getInstance()
                .getPiaoOpstions();
        // The adapter starts from the current contents of map; later responses replace its data
        // through adapter.refresh.
        adapter = new ListAdapter<Order>(mContext, OrderUtil.map2List(map),
                R.layout.item_order_in_manager) {
            @Override
            protected void setItem(View contentView, Order data,
                                   final int position) {
                ImageView express_type_iv = ViewHolder.get(contentView,
                        R.id.express_type_iv);
                //订单号码
                TextView tv_order_number = ViewHolder.get(contentView,
                        R.id.tv_order_number);
                //订单时间
                TextView tv_order_time = ViewHolder.get(contentView,
                        R.id.tv_order_time);
                //订单状态
                TextView tv_state = ViewHolder.get(contentView, R.id.tv_state);
                //订单名称
                TextView tv_order_title = ViewHolder.get(contentView,
                        R.id.tv_order_title);
                //事件时间
                TextView tv_event_time = ViewHolder.get(contentView,
                        R.id.tv_event_time);
                //事件地点
                TextView tv_event_place = ViewHolder.get(contentView,
                        R.id.tv_event_place);
                //订单图片
                ImageView iv_cover = ViewHolder.get(contentView, R.id.iv_cover);

                TextView tvTagLeftOne = ViewHolder.get(contentView, R.id.tv_tag_left_one);
                TextView tvTagLeftTwo = ViewHolder.get(contentView, R.id.tv_tag_left_two);
                TextView tvTagRightOne = ViewHolder.get(contentView, R.id.tv_tag_right_one);
                TextView tvFare = ViewHolder.get(contentView, R.id.tv_delivery_fee);
                ImageView ivCurrentType = ViewHolder.get(contentView, R.id.iv_current_ticket_type);

                ImageView ivReadStatus = ViewHolder.get(contentView, R.id.iv_read_status);
                // Hidden first so a reused row does not keep the dot from an earlier order; only
                // the newOrder tab can turn it back on.
                ivReadStatus.setVisibility(View.GONE);
                //底部左侧
                TextView tv_action_left = ViewHolder.get(contentView,
                        R.id.tv_action_left);
                TextView tv_action_right = ViewHolder.get(contentView,
                        R.id.tv_action_right);

                // Per-ticket offer price by integer division, e.g. a total of 1000 over 3 tickets
                // gives 333; it is also compared with fixedTicketPrice further down.
                long price = data.fixedTotalPrice / data.ticketQuantity;
                tv_order_number.setText("订单号码：" + data.code);
                // The order number is filled in, but its view is hidden.
                tv_order_number.setVisibility(View.GONE);

                tv_order_time.setText("订单时间：" + CalendarUtil.getTimeWithoutSecond(data.requestDatetime));
                if ("newOrder".equals(type)) {
                    if (!data.isMarked) {
                        ivReadStatus.setVisibility(View.VISIBLE);
                    } else {
                        ivReadStatus.setVisibility(View.GONE);
                    }
                }

                // Finished states (refunded, cancelled, completed, closed) show in black; any
                // other state text shows in orange.
                if ("已退款".equals(data.stateDesp) || "已取消".equals(data.stateDesp)
                        || "已完成".equals(data.stateDesp) || "已关闭".equals(data.stateDesp)) {
                    tv_state.setTextColor(Color.BLACK);
                } else {
                    tv_state.setTextColor(Color.parseColor("#fe8b00"));
                }

                tv_state.setText(data.stateDesp);
                tv_order_title.setText(data.showName);
                tv_event_time.setText("场次：" + CalendarUtil.getTimeWithoutSecond(data.showSchedule));
                tv_event_place.setText("场馆：" + data.venueName);
                tvTagLeftOne.setText(getResources().getString(R.string.ticket_price) + "：￥" + data.fixedTicketPrice);
                // bidding is an int, so this is integer division.
                // For example, 12345 shows as 123.
                tvTagLeftTwo.setText(data.isDiscoveryType() ? "挂单价：￥" + (data.bidding / 100) : getResources().getString(R.string.offer_price) + "：￥" + price);
                tvTagRightOne.setText("数量：× " + data.ticketQuantity);
                tv_action_left.setText("￥" + data.fixedTotalPrice);
                // The fare row shows only for discovery-type orders not traded face to face, and
                // only when deliveryFee / 100 is nonzero; the shown amount uses the same /100
                // scaling.
                if (!data.isDiscoveryType() || data.isFaceToFace()) {
                    tvFare.setVisibility(View.GONE);
                } else {
                    if (data.deliveryFee / 100 == 0) {
                        tvFare.setVisibility(View.GONE);
                    } else {
                        tvFare.setText("运费：￥" + data.deliveryFee / 100);
                        tvFare.setVisibility(View.VISIBLE);
                    }
                }
                ivCurrentType.setBackgroundResource(data.isDiscoveryType() ? R.mipmap.icon_post_ticket_text : R.mipmap.icon_grab_text);
                ivCurrentType.setVisibility(View.VISIBLE);
                // For TAKING and PAYING the trade-type icon keeps its space but is hidden
                // (INVISIBLE, not GONE).
                if ("TAKING".equals(data.orderStatus) || "PAYING".equals(data.orderStatus)) {
                    express_type_iv.setVisibility(View.INVISIBLE);
                } else {
                    express_type_iv.setVisibility(View.VISIBLE);
                }

                //票面价与出价一致时不显示删除线
                if (data.fixedTicketPrice == price) {
                    // Clearing all flags removes any strike-through left by an earlier order on a
                    // reused row; anti-alias is then set again because flags 0 also cleared it.
                    tvTagLeftOne.getPaint().setFlags(0);
                    tvTagLeftOne.getPaint().setAntiAlias(true);
                } else {
                    tvTagLeftOne.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }

                String actionText;
                // Orange is the default; only the view-details branches switch to black, so every
                // status leaves a defined colour.
                tv_action_right.setTextColor(Color.parseColor("#ff8b00"));
                // Listed finished or pending statuses, and any unknown status, read "查看详情"; PAID
                // asks for information when face to face and for shipping otherwise.
                switch (data.orderStatus) {
                    case "PAYING"://付款中,查看详情
                    case "TAKING"://抢单中,查看详情
                    case "EXPRESS_RECEIVING"://已发货,查看详情

                    case "FACE_DELIVERED"://已面交,查看详情
                    case "CLOSED"://已关闭,查看详情
                    case "DRAWBACKED"://已退款,查看详情
                    case "CANCELED"://已取消,查看详情
                    case "COMPLETE"://已完成,查看详情
                        actionText = "查看详情";
                        tv_action_right.setTextColor(Color.BLACK);
                        break;
                    case "PAID"://已付款
                        actionText = data.isFaceToFace() ? "填写信息" : "立即发货";
                        break;
                    case "EXPRESS_DELIVERING"://发货中,立即发货
                        actionText = "立即发货";
                        break;
                    case "FACE_DELIVERING"://面交中,确认面交
                        actionText = "确认面交";
                        break;
                    case "FACE_REMARKING"://面交备注,填写信息
                        actionText = "填写信息";
                        break;
                    default:
                        actionText = "查看详情";
                        tv_action_right.setTextColor(Color.BLACK);
                        break;
                }
                tv_action_right.setText(actionText);
                // The cover path is appended to a fixed API base.
                loader.displayImage(
                        "https://api.example:81/broker-api/" + data.cover,
                        iv_cover, options);
                express_type_iv.setImageResource("FACETOFACE"
                        .equals(data.tradeType) ? R.mipmap.order_detail_face_tag
                        : R.mipmap.order_detail_express_tag);
                // The button and the whole row both carry the order under the layout id key and
                // share one listener, so a tap on either opens the same screen.
                tv_action_right.setTag(R.layout.item_order_in_manager, data);
                tv_action_right.setOnClickListener(listener);

                contentView.setTag(R.layout.item_order_in_manager, data);
                contentView.setOnClickListener(listener);

            }
        };
    }

    /**
     * Shared click handler for rows and action buttons; it reads the order back from the view tag
     * set in setItem.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Order data = (Order) view
                    .getTag(R.layout.item_order_in_manager);
            // Deletes the matching unread record inside a Realm transaction; the neworder
            // broadcast is sent whenever a red-point list is set, whether or not a record matched.
            if (redPointList != null) {
                Unread unread = getCurrentItemReadStatus(data.sid, redPointList);
                if (unread != null) {
                    ((BrokerApplication) mContext.getApplicationContext()).mRealm.beginTransaction();
                    unread.removeFromRealm();
                    ((BrokerApplication) mContext.getApplicationContext()).mRealm.commitTransaction();
                    Intent intent = new Intent("cn.nortedex.broker.neworder");
                    mContext.sendBroadcast(intent);
                }
                Intent intent = new Intent("cn.nortedex.broker.neworder");
                mContext.sendBroadcast(intent);
           }
            Intent intent;
            // Chooses the screen by status; PAID opens RemarkActivity for face-to-face trades and
            // ExpressingActivity otherwise.
            switch (data.orderStatus) {
                case "PAID"://已付款
                    intent = new Intent(mContext, data.isFaceToFace() ? RemarkActivity.class : ExpressingActivity.class);
                    break;
                case "TAKING"://抢单中
                    intent = new Intent(mContext, OrderDetailActivity.class);
                    break;
                case "EXPRESS_DELIVERING"://发货中
                    intent = new Intent(mContext, ExpressingActivity.class);
                    intent.putExtra("reportData", data);
                    // Started for a result with code 1000 through the hosting activity, then
                    // returns so the plain startActivity below is skipped.
                    activity.startActivityForResult(intent, 1000);
                    return;
                case "EXPRESS_RECEIVING"://已发货
                    intent = new Intent(mContext, ExpressedActivity.class);
                    break;
                case "PAYING"://付款中
                    intent = new Intent(mContext, OrderDetailActivity.class);
                    // PAYING and TAKING both open the detail screen; only PAYING adds the
                    // isFromPaying flag.
                    intent.putExtra("isFromPaying",true);
                    break;
                case "FACE_DELIVERING"://交易中
                    intent = new Intent(mContext, FacingActivity.class);
                    break;
                case "FACE_REMARKING"://面交备注
                    intent = new Intent(activity, RemarkActivity.class);
                    intent.putExtra("reportData", data);
                    // Same early-return pattern as the shipping case, with request code 101.
                    activity.startActivityForResult(intent, 101);
                    return;
                case "CANCELED":
                case "FACE_DELIVERED":
                case "DRAWBACKED":
                case "COMPLETE":
                    // Finished orders, and any status not listed, open the completed screen that
                    // matches the trade type.
                    intent = new Intent(mContext, "FACETOFACE"
                            .equals(data.tradeType) ? FacedActivity.class
                            : ExpressedActivity.class);
                    break;
                default:
                    intent = new Intent(mContext, "FACETOFACE"
                            .equals(data.tradeType) ? FacedActivity.class
                            : ExpressedActivity.class);
                    break;

            }
            if (intent != null) {
                // Every branch that does not return gets the order as reportData before a plain
                // startActivity.
                intent.putExtra("reportData", data);
                startActivity(intent);
            }
        }

    };

    @Override
    public void doAfterInit() {
        // Looks up the empty-state view once, then starts a refresh through the list view.
        if (dataSizeZeroView == null) {
            dataSizeZeroView = mView.findViewById(R.id.layout_void);
        }
        this.doRefresh();
    }

    /**
     * Requests one page of 20 rows starting at page * 20, e.g. page 2 asks for rows 40 to 59; the
     * page is stored for getCurrentPageTotalCount.
     */
    public void getOrderList(final int page) {
        this.page = page;
        int pageSize = 20;
        // A call made while a request is running, or after the last page, only runs resetState().
        if (!isLocked && !isLastPage) {
            isLocked = true;
            new HttpClient(mContext, url) {
                @Override
                public void onSuccess(Response res) {
                    // Cleared on the first success, which enables the reloads in onResume.
                    isFistLoading = false;
                    resetState(true);
                    HomePage result = JSON.parseObject(res.getString(),
                            HomePage.class);
                    result.fixPrice();

                    try {
                        // A parse or merge failure here is swallowed; the paging state below is
                        // still updated from result.data.
                        adapter.refresh(OrderUtil.getNoRepeatList(map,
                                result.data, page));
                    } catch (Exception e) {
                    }
                    // A full page of 20 or more keeps paging open: page 0 sets currentPage to 1
                    // and later pages increment it. A shorter page ends paging, resets currentPage
                    // to 1, stops the load-more footer and shows the empty view only when map is
                    // empty.
                    int compare = result.data.size();
                    if (compare >= 20) {//控制每次走接口默认是有20条数据
                        if (page != 0) {
                            currentPage++;
                        } else {
                            currentPage = 1;
                        }
                        isLastPage = false;
                    } else {
                        currentPage = 1;//页码恢复默认值
                        isLastPage = true;
                        listView.stopLoadMore();

                        if (map.size() == 0) {
                            dataSizeZeroView.setVisibility(View.VISIBLE);
                        } else if (dataSizeZeroView.getVisibility() == View.VISIBLE) {
                            dataSizeZeroView.setVisibility(View.GONE);
                        }
                    }
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                protected void onFrozen(BaseResult res) {
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailed(BaseResult baseResult) {
                    // Failures, errors and a lost network all call resetState(false) and dismiss
                    // the dialog; the data and paging counters stay as they were.
                    resetState(false);
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(HttpException e) {
                    resetState(false);
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                protected void onNetworkDown() {
                    resetState(false);
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }
            }.addParameter("start", String.valueOf(page * pageSize))//每页加载20条数据
                    .addParameter("pageSize", String.valueOf(pageSize))
                    .post();
        } else {
            resetState();
        }
    }

    /**
     * 从头重新拉取到当前页为止的全部数据
     */
    public void getCurrentPageTotalCount() {
        // Reloads from row 0 with a pageSize of (page + 1) * 20 using the stored page, e.g. stored
        // page 2 asks for 60 rows, and merges the result as page 0.
        if (!isLocked && !isLastPage) {
            isLocked = true;
            new HttpClient(mContext, url) {
                @Override
                public void onSuccess(Response res) {
                    isFistLoading = false;
                    resetState(true);
                    HomePage result = JSON.parseObject(res.getString(),
                            HomePage.class);
                    result.fixPrice();

                    try {
                        adapter.refresh(OrderUtil.getNoRepeatList(map,
                                result.data, 0));
                    } catch (Exception e) {
                    }
                    // The reloaded size is divided by the pages reloaded (0 to the stored page) to get
                    // a per-page average. For example, page 2 with 60 rows gives 20, so paging stays
                    // open and the next loadMore asks for page 3. With 45 rows it gives 15 and
                    // paging closes.
                    int compare = result.data.size() / (OrderListFragment.this.page + 1);

                    if (compare >= 20) {//控制每次走接口默认是有20条数据
                        // Paging continues after the stored page, so the next loadMore asks for
                        // page + 1.
                        currentPage = OrderListFragment.this.page + 1;
                        isLastPage = false;
                    } else {
                        currentPage = 1;//页码恢复默认值
                        isLastPage = true;
                        listView.stopLoadMore();

                        if (map.size() == 0) {
                            dataSizeZeroView.setVisibility(View.VISIBLE);
                        } else if (dataSizeZeroView.getVisibility() == View.VISIBLE) {
                            dataSizeZeroView.setVisibility(View.GONE);
                        }
                    }
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                protected void onFrozen(BaseResult res) {
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailed(BaseResult baseResult) {
                    resetState(false);
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(HttpException e) {
                    resetState(false);
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }

                @Override
                protected void onNetworkDown() {
                    resetState(false);
                    if (mloadingDialog != null) {
                        mloadingDialog.dismiss();
                    }
                }
            }.addParameter("start", String.valueOf(0))
                    .addParameter("pageSize", String.valueOf((page + 1) * 20))
                    .post();
        } else {
            resetState();
        }
    }

    /**
     * Triggers the list view's own refresh and does nothing before listView exists.
     */
    public void doRefresh() {
        if (listView != null) {
            listView.refresh();
        }
    }

    public void switchTab() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRedPointList(List<Unread> redPointList) {
        this.redPointList = redPointList;
    }

    /**
     * Linear search that returns the first record whose sid equals the given sid, or null when the
     * list is null or nothing matches; the sid argument must be non-null.
     */
    public Unread getCurrentItemReadStatus(String sid, List<Unread> redPointList) {
        Unread item = null;
        if (redPointList != null) {
            for (Unread unreadpoint : redPointList) {
                if (sid.equals(unreadpoint.getSid())) {
                    item = unreadpoint;
                    break;
                }
            }
            return item;
        } else {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result code and defers to the base class; results from the 1000 and 101
        // requests get no other handling here.
        LogUtil.log("resultCode =" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface RefreshListener {

        void refreshed(boolean loadMore);
    }
}
