/*
 * Searches broker orders by keyword and shows the results, page by page, in a pull-to-refresh
 * list. Pulling down, or tapping the title's right button, runs refresh, which asks for page 0;
 * pulling up at the end of the list runs loadMore with currentPage. Both go through doSearch,
 * which posts the keyword, a start offset and a page size of 20. On success it replaces or extends
 * orders, the list the adapter draws. The fields currentPage, isLastPage and isLocked decide
 * whether a request is sent, and resetState ends the list's refresh or load-more animation on
 * every outcome. Tapping a row or its action button opens a screen chosen by the order's status
 * and trade type.
 */
package cn.nortedex.broker.modules.order.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.order.model.SearchResult;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class SearchOrderActivity extends BrokerBaseActivity {
    private ZrcListView searchList;
    private EditText searchEdit;
    private ListAdapter adapter;
    private Handler handler;

    private View emptyView;
    private TextView emptyText;

    /**
     * Backing list that the adapter is built on and refreshed with. Page 0 results replace its
     * contents; later pages are appended.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Once set, doSearch sends no request until refresh clears the flag.
     */
    private boolean isLastPage;
    /**
     * Index of the next page loadMore asks for. doSearch sets it only after a successful response.
     */
    private int currentPage = 0;
    /**
     * While true, doSearch skips the request and only calls resetState.
     */
    private boolean isLocked;
    private ImageLoader loader;
    private DisplayImageOptions options;

    private LoadingDialog loadingDialog;

    /**
     * Re-runs the pull-to-refresh flow, the same path the title's right button takes.
     */
    private PFDialog.SureListener refreshListener = new PFDialog.SureListener() {
        @Override
        public void onSureClick(View view) {
            searchList.refresh();
        }
    };

    /**
     * Shared by every row and its action button. Each view carries its Order under the item layout
     * id as tag key, so a recycled view always opens the order it currently shows.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // PAYING and TAKING both open OrderDetailActivity; only PAYING adds the isFromPaying
            // flag. Finished states and any unlisted status pick the faced or expressed screen by
            // trade type.
            Order data = (Order) v.getTag(R.layout.item_order_in_manager);
            Intent intent;
            switch (data.orderStatus) {
                case "PAYING":
                    intent = new Intent(mContext, OrderDetailActivity.class);
                    intent.putExtra("isFromPaying", true);
                    break;
                case "CANCELED":
                case "FACE_DELIVERED":
                case "DRAWBACKED":
                case "COMPLETE":
                    if ("FACETOFACE".equals(data.tradeType)) {
                        intent = new Intent(mContext, FacedActivity.class);
                    } else {
                        intent = new Intent(mContext, ExpressedActivity.class);
                    }
                    break;
                case "TAKING":
                    intent = new Intent(mContext, OrderDetailActivity.class);
                    break;
                case "FACE_DELIVERING":
                    intent = new Intent(mContext, FacingActivity.class);
                    break;
                case "FACE_REMARKING":
                    intent = new Intent(mContext, RemarkActivity.class);
                    break;
                case "EXPRESS_DELIVERING":
                    intent = new Intent(mContext, ExpressingActivity.class);
                    break;
                case "EXPRESS_RECEIVING":
                    intent = new Intent(mContext, ExpressedActivity.class);
                    break;
                default:
                    if ("FACETOFACE".equals(data.tradeType)) {
                        intent = new Intent(mContext, FacedActivity.class);
                    } else {
                        intent = new Intent(mContext, ExpressedActivity.class);
                    }
                    break;
            }
            if (intent != null) {
                // The whole Order goes along as the "reportData" extra, so the target screen can
                // draw it without another fetch.
                intent.putExtra("reportData", data);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        loader = BrokerApplication.getInstance().getImageLoader();
        options = BrokerApplication.getInstance().getPiaoOpstions();
        initView();
        initPull();
        setListener();
        // Focuses the field and shows the keyboard 250 ms after creation instead of at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                showKeybord();
            }
        }, 250);
    }

    @Override
    protected void initView() {
        initTitle();
        searchList = (ZrcListView) findViewById(R.id.list_search);
        initAdapter();
        searchList.setAdapter(adapter);
        emptyView = findViewById(R.id.layout_void);
        // Starts with the enter-a-keyword prompt. doSearch swaps it for the no-results text once a
        // search actually runs.
        emptyText = ((TextView) emptyView.findViewById(R.id.tv_data_size_void));
        emptyText.setText("请输入关键词进行搜索");
        searchList.setEmptyView(emptyView);
    }

    private void initPull() {
        handler = new Handler();
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        searchList.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        searchList.setFootable(footer);
        // The 300 ms delays let the list's header or footer animation start before the request is
        // made. Both paths end in doSearch.
        searchList.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 300);
            }
        });
        searchList.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 300);
            }
        });
    }


    private void initAdapter() {
        // Rows are bound from the shared orders list. ViewHolder.get is used for each child view
        // lookup.
        adapter = new ListAdapter<Order>(mContext, orders, R.layout.item_order_in_manager) {

            @Override
            protected void setItem(View convertView, Order data, int position) {
                final ImageView typeIV = ViewHolder.get(convertView, R.id.express_type_iv);
                final TextView orderNumberTV = ViewHolder.get(convertView, R.id.tv_order_number);
                final TextView createDateTV = ViewHolder.get(convertView, R.id.tv_order_time);
                final TextView stateTV = ViewHolder.get(convertView, R.id.tv_state);
                final TextView titleTV = ViewHolder.get(convertView, R.id.tv_order_title);
                final TextView timeTV = ViewHolder.get(convertView, R.id.tv_event_time);
                final TextView placeTV = ViewHolder.get(convertView, R.id.tv_event_place);
                final ImageView coverIV = ViewHolder.get(convertView, R.id.iv_cover);
                final TextView originalPriceTV = ViewHolder.get(convertView, R.id.tv_tag_left_one);
                final TextView priceTV = ViewHolder.get(convertView, R.id.tv_tag_left_two);
                final TextView counterTV = ViewHolder.get(convertView, R.id.tv_tag_right_one);
                final TextView processTV = ViewHolder.get(convertView, R.id.tv_tag_right_two);
                final TextView totalPriceTV = ViewHolder.get(convertView, R.id.tv_action_left);
                final TextView goDetailTV = ViewHolder.get(convertView, R.id.tv_action_right);


                // Bid price per ticket, in whole units by integer division. It needs
                // ticketQuantity to be non-zero. Example: total 1000 for 3 tickets gives 333.
                long unitPrice = data.fixedTotalPrice / data.ticketQuantity;

                orderNumberTV.setText("订单号码：" + data.code);
                createDateTV.setText("订单时间：" + data.requestDatetime);
                stateTV.setText(data.stateDesp);
                titleTV.setText(data.showName);
                timeTV.setText("场次：" + CalendarUtil.getFormatTime(data.showSchedule));
                placeTV.setText("场馆：" + data.venueName);
                originalPriceTV.setText(getResources().getString(R.string.ticket_price) + "：￥" + data.fixedTicketPrice);
                priceTV.setText("竞价：￥" + unitPrice);
                counterTV.setText("数量：× " + data.ticketQuantity);
                totalPriceTV.setText("￥" + data.fixedTotalPrice);
                // No trade-type badge while the order is TAKING or PAYING; every other status
                // shows the face-to-face or express badge set below.
                if ("TAKING".equals(data.orderStatus) || "PAYING".equals(data.orderStatus)) {
                    typeIV.setVisibility(View.GONE);
                } else {
                    typeIV.setVisibility(View.VISIBLE);
                }
                // Strikes through the face value when the bid unit price differs from it. Setting
                // the flags back to 0 is needed because recycled rows may still carry the strike
                // from an earlier order.
                if (data.fixedTicketPrice == unitPrice) {
                    originalPriceTV.getPaint().setFlags(0);
                } else {
                    originalPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                String buttonText;
                // Only FACE_DELIVERING, FACE_REMARKING and EXPRESS_DELIVERING get an action label.
                // Every other status, including unknown ones, shows the view-details text.
                switch (data.orderStatus) {
                    case "COMPLETE":
                    case "CLOSED":
                    case "CANCELED":
                    case "DRAWBACKED":
                    case "PAYING":
                    case "TAKING":
                    case "FACE_DELIVERED":
                    case "EXPRESS_RECEIVING":
                        buttonText = "查看详情";
                        break;
                    case "FACE_DELIVERING":
                        buttonText = "确认面交";
                        break;
                    case "FACE_REMARKING":
                        buttonText = "填写备注";
                        break;
                    case "EXPRESS_DELIVERING":
                        buttonText = "立即发货";
                        break;
                    default:
                        buttonText = "查看详情";
                        break;
                }
                goDetailTV.setText(buttonText);
                // The cover field is a path joined onto the API base address.
                loader.displayImage("https://api.example:81/broker-api/" + data.cover, coverIV, options);
                int typeRes = "FACETOFACE".equals(data.tradeType) ? R.mipmap.order_detail_face_tag : R.mipmap.order_detail_express_tag;
                typeIV.setImageResource(typeRes);

                goDetailTV.setTag(R.layout.item_order_in_manager, data);
                goDetailTV.setOnClickListener(listener);

                convertView.setTag(R.layout.item_order_in_manager, data);
                convertView.setOnClickListener(listener);
            }
        };
    }

    @Override
    protected void setListener() {
        // titleLeftLayout is wired here too, but this class's onClick only handles the right
        // button; the left click goes to super.onClick.
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // mWatcher comes from the base class. doCheck below clears the results once the keyword
        // becomes blank.
        searchEdit.addTextChangedListener(mWatcher);
    }

    private void initTitle() {

        titleLeftLayout = (RelativeLayout) findViewById(R.id.layout_title_left);
        titleRightLayout = (RelativeLayout) findViewById(R.id.layout_title_right);

        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.setHint("搜索姓名、手机号、演出名、订单号");
    }

    private void refresh() {
        // Cleared first, because doSearch refuses to run while isLastPage is set. Without this, a
        // new search could never start after the last page of an earlier one.
        isLastPage = false;
        hideKeybord();
        doSearch(0);
    }

    private void loadMore() {
        // currentPage is the next page to ask for. Example: after a full first page it is 1, so
        // the request starts at offset 20.
        doSearch(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_right:
                // Starts the list's refresh animation; its start listener then calls refresh,
                // which runs doSearch(0).
                searchList.refresh();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void doCheck() {
        super.doCheck();
        // Only a blank or whitespace-only keyword clears the results and brings back the prompt
        // text. Non-blank edits leave the current results until the next refresh.
        if (searchEdit.getText().toString().trim().isEmpty()) {
            emptyText.setText("请输入关键词进行搜索");
            orders.clear();
            adapter.refresh(orders);
        }
    }

    private void doSearch(final int page) {
        // Three conditions must hold: a non-blank trimmed keyword, no last page reached, and not
        // locked. If any fails, the else branch still stops the list's animation.
        if (!isLastPage && !isLocked && !searchEdit.getText().toString().trim().isEmpty()) {
            // Set before the request so the empty view shows the no-results text if the response
            // holds no orders.
            emptyText.setText("没有搜索到相关订单");
            emptyView.setVisibility(View.GONE);
            //fetch data
            HttpClient client = new HttpClient(mContext, "https://api.example:81/broker-api/order/listByKeyword") {

                @Override
                protected void onSuccess(Response response) {
                    // Passing true lets a finished refresh go straight on into load-more.
                    resetState(true);
                    LogUtil.log("search researchs = " + response.getString());
                    SearchResult result = JSON.parseObject(response.getString(), SearchResult.class);
                    // Called on the parsed result before any order is added to the list.
                    result.fixPrice();
                    if (page == 0) {
                        orders.clear();
                    }
                    orders.addAll(result.data);
                    adapter.refresh(orders);
                    // A full page of 20 means more may follow. Example: page 0 returns 20, so
                    // currentPage becomes 1. Page 1 returns 20, so it becomes 2. Page 2 returns 5,
                    // so isLastPage is set, currentPage goes back to 1 and load-more stops.
                    if (20 <= result.data.size()) {
                        currentPage = (page == 0 ?  1 : currentPage + 1);
                        isLastPage = false;
                    } else {
                        currentPage = 1;
                        isLastPage = true;
                        searchList.stopLoadMore();
                    }
                }

                @Override
                protected void onFrozen(BaseResult result) {
                    // A frozen account replaces the screen with the error content view; resetState
                    // is not called on this path.
                    setErrorContentView(BaseActivity.ErrorType.frozen, result.message);
                }

                @Override
                protected void onFailed(BaseResult result) {
                    // Failure, error and network-down paths each keep the base handling and then
                    // end the list's animation, without touching orders or paging state.
                    super.onFailed(result);
                    resetState();
                }

                @Override
                protected void onError(HttpException e) {
                    super.onError(e);
                    resetState();
                }

                @Override
                protected void onNetworkDown() {
                    super.onNetworkDown();
                    resetState();
                }
            }
                    .addParameter("start", "" + page * 20)
                    .addParameter("pageSize", "" + 20 + "")
                    .addParameter("keyword", searchEdit.getText().toString().trim());
            // The paging parameters are start = page × 20 and pageSize = 20; page 2 starts at
            // offset 40.
            client.post();

        } else {
            resetState();
        }
    }


    /**
     * Used after a successful search. If a pull-down refresh was running, it is ended and a
     * load-more is started at once; that load-more runs doSearch with the currentPage just set and
     * does nothing once isLastPage is true.
     */
    protected void resetState(boolean isSuccess) {
        isLocked = false;
        if (searchList.isRefreshing()) {
            if (isSuccess) {
                searchList.setRefreshSuccess("");
                searchList.startLoadMore();
            } else {
                searchList.setRefreshSuccess("");
            }
        } else if (searchList.isLoadingMore()) {
            searchList.setLoadMoreSuccess();
        }
    }

    /**
     * Used after failures and skipped searches. It ends whichever animation is running and never
     * chains into load-more.
     */
    protected void resetState() {
        isLocked = false;
        if (searchList.isRefreshing()) {
            searchList.setRefreshSuccess();
        } else if (searchList.isLoadingMore()) {
            searchList.setLoadMoreSuccess();
        }
    }
}
