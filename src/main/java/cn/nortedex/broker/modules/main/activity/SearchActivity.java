/*
 * Searches orders by keyword in a paged pull-to-refresh list and lets the user grab one of the
 * results. Tapping the title's right button calls searchList.refresh(). The list's start listener
 * then runs refresh() 300 ms later, which calls doSearch(0). Scrolling to the footer runs
 * loadMore(), which calls doSearch(currentPage). Each successful response replaces or extends the
 * shared orders list that the adapter shows, and updates currentPage and isLastPage. Every outcome
 * ends in one of the resetState overloads so the header or footer spinner stops. Grabbing an order
 * posts a separate request, and the result dialog's confirm button triggers a fresh search through
 * refreshListener.
 */
package cn.nortedex.broker.modules.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import cn.nortedex.broker.modules.main.model.SearchResult;
import cn.nortedex.broker.modules.order.activity.OrderDetailActivity;
import cn.nortedex.broker.modules.order.adapter.OrderAdapter;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.dialog.PFDialog;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class SearchActivity extends BrokerBaseActivity {
    private EditText searchEdit;

    private ZrcListView searchList;
    /**
     * Shared with the adapter and refreshed through adapter.refresh after every change; page 0
     * responses replace it and later pages append to it.
     */
    private List<Order> orders = new ArrayList<>();
    private OrderAdapter adapter;

    private View emptyView;
    private TextView emptyText;
    private ImageView ivDataEmpty;

    private Handler handler;
    private LoadingDialog loadingDialog;

    /**
     * Index of the next page for loadMore: 1 after a full first page, then one more after each
     * further full page.
     */
    private int currentPage = 0; // 当前列表页数
    /**
     * Set when a response returns fewer than PAGE_SIZE orders; doSearch then refuses further
     * requests until refresh() clears it.
     */
    private boolean isLastPage; // 是否为列表最后一页
    private boolean isLocked; // 锁定当前页面（防止多次请求数据）

    /**
     * Attached to both grab-result dialogs so confirming re-runs the search and shows the orders
     * as they now stand.
     */
    private PFDialog.SureListener refreshListener = new PFDialog.SureListener() {
        @Override
        public void onSureClick(View view) {
            if (searchList == null) {
                throw new NullPointerException("搜索中，listView");
            }
            searchList.refresh();
        }
    };

    private ImageView ivClearEtContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        initView();
        initPull();
        setListener();

        // Delayed 250 ms after creation so focus and the keyboard are requested once the layout is
        // in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                showKeybord();
            }
        }, 250);
    }

    @Override
    public void initView() {
        initTitle();

        searchList = (ZrcListView) findViewById(R.id.list_search);
        initAdapter();
        searchList.setAdapter(adapter);

        ivClearEtContent = (ImageView) findViewById(R.id.iv_clear_et_content);

        emptyView = findViewById(R.id.layout_void);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_data_size_void);
        ivDataEmpty = (ImageView) emptyView.findViewById(R.id.iv_data_empty);
        emptyText.setText("请输入关键词进行搜索");
        searchList.setEmptyView(emptyView);
    }

    private void initPull(){
        // Handler used to delay both refresh and load-more by 300 ms after the list starts its
        // animation.
        handler = new Handler();

        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        searchList.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        searchList.setFootable(footer);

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
            public void onStart(){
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
        adapter = new OrderAdapter(this, orders, R.layout.home_page_lv_item_view, false) {
            @Override
            protected void onGrabOrder(Order order) {
                doGrabOrder(order);
            }

            @Override
            protected void onClickItem(Order order) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // putExtra with an object only compiles if Order is Serializable or Parcelable;
                // the detail screen reads it under the key "reportData".
                intent.putExtra("reportData", order);
                startActivity(intent);
            }
        };
    }

    @Override
    public void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        ivClearEtContent.setOnClickListener(this);
        searchEdit.addTextChangedListener(mWatcher);

        // Second watcher, beside the base class's mWatcher, only toggles the clear-text icon.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s + "" turns the CharSequence into a String, so an empty field hides the clear
                // icon and any character shows it.
                if ("".equals(s + "")) {
                    ivClearEtContent.setVisibility(View.GONE);
                } else {
                    ivClearEtContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTitle() {
        titleLeftLayout = (RelativeLayout) findViewById(R.id.layout_title_left);
        titleRightLayout = (RelativeLayout) findViewById(R.id.layout_title_right);
        searchEdit = (EditText) findViewById(R.id.edit_search);
    }

    /**
     * 列表下拉刷新操作
     */
    private void refresh() {
        // A manual or pull refresh starts over from page 0, so the last-page flag must be cleared
        // or doSearch would return at once.
        isLastPage = false;
        hideKeybord();
        doSearch(0);
    }

    /**
     * 列表上拉加载更多操作
     */
    private void loadMore() {
        doSearch(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button does not call doSearch directly; it starts the list's refresh
            // animation, whose listener runs refresh() after the delay.
            case R.id.layout_title_right: // 搜索
                searchList.refresh();
                break;
            case R.id.iv_clear_et_content:
                searchEdit.setText("");
                break;
        }
        // Ids not handled in the switch still reach the base class handler.
        super.onClick(v);
    }

    @Override
    protected void doCheck() {
        super.doCheck();

        // When the keyword is blank, the list is emptied and the empty view shows the "enter a
        // keyword" prompt again.
        if (searchEdit.getText().toString().trim().isEmpty()) {
            emptyText.setText("请输入关键词进行搜索");
            orders.clear();
            adapter.refresh(orders);
        }
    }

    private void doSearch(final int page) {
        // Declines to search past the last page, while a request is locked, or with a blank
        // keyword. It still calls resetState so the spinner that started the call stops.
        if (isLastPage || isLocked || searchEdit.getText().toString().trim().isEmpty()) {
            resetState();
            return;
        }

        // The empty-view text is switched to "no related orders" before the request, so an empty
        // result shows that message instead of the input prompt.
        emptyText.setText("没有搜索到相关订单");
        emptyView.setVisibility(View.GONE);


        // 搜索订单
        new HttpClient(mContext, "https://broker.app.example:81/broker-api/order/listRequesting") {
            @Override
            protected void onSuccess(Response res) {
                // Passing true makes a finished pull refresh also start load-more on the footer.
                resetState(true);

                LogUtil.log("search res = " + res.getString());

                SearchResult result = JSON.parseObject(res.getString(), SearchResult.class);
                result.fixPrice();
                adapter.setAble(result.data.ableFlag);

                // Page 0 comes from refresh(), so earlier results are dropped; any other page is
                // appended.
                if (page == 0) {
                    orders.clear();
                }
                orders.addAll(result.data.orders);
                adapter.refresh(orders);

                // A full page means more may follow. For example, after a full page 0 currentPage
                // becomes 1, and after a full page 1 it becomes 2. A short page marks the end and
                // stops the footer.
                if(result.data.orders.size() >= BrokerApplication.getInstance().PAGE_SIZE) {
                    currentPage = page != 0 ? currentPage + 1 : 1;
                    isLastPage = false;
                } else {
                    // 最后一页
                    currentPage = 1;
                    isLastPage = true;
                    searchList.stopLoadMore();
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            protected void onFailed(BaseResult result) {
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
        }.addParameter("start", (page * BrokerApplication.getInstance().PAGE_SIZE) + "")
                .addParameter("pageSize", BrokerApplication.getInstance().PAGE_SIZE + "")
                .addParameter("keyword", searchEdit.getText().toString().trim())
                .post();
    }

    private void doGrabOrder(Order order) {
        // Created on the first grab and reused for later ones.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在抢单");
        }
        loadingDialog.show();

        new HttpClient(mContext, "https://broker.app.example:81/broker-api/order/take") {
            @Override
            public void onSuccess(Response res) {
                loadingDialog.dismiss();

                LogUtil.log("search order res = " + res.getString());

                PFDialog dialog = new PFDialog(SearchActivity.this, "抢单成功", "新订单可在订单管理中查看", "确定", View.GONE);
                dialog.setSureListener(refreshListener);
                dialog.show();

            }

            @Override
            protected void onFrozen(BaseResult res) {
            }

            @Override
            public void onFailed(BaseResult result) {
                super.onFailed(result);
                loadingDialog.dismiss();
                // A failed grab shows a dialog whose confirm also refreshes, since the order may
                // no longer be available.
                PFDialog dialog = new PFDialog(SearchActivity.this, "抢单失败", "", "确定", View.GONE);
                dialog.setSureListener(refreshListener);
                dialog.show();
            }

            @Override
            public void onError(HttpException e) {
                super.onError(e);
                // Errors and lost connections only close the loading dialog; no result dialog is
                // shown.
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
            }
        }
                .addParameter("orderSid", order.sid)
                .post();
    }

    /**
     * 重置listView底部状态
     */
    protected void resetState(boolean isSuccess) {
        isLocked = false;
        if (searchList.isRefreshing()) {
            if (isSuccess) {
                searchList.setRefreshSuccess("加载成功");
                searchList.startLoadMore();
            } else {
                searchList.setRefreshSuccess("加载失败");
            }
        } else if (searchList.isLoadingMore()) {
            searchList.setLoadMoreSuccess();
        }
    }

    /**
     * 重置listView底部状态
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
