/*
 * Shows a pull-to-refresh list of orders fetched by POST and lets the user take an order from it.
 * refresh and loadMore both go through requestNetWork with the offset in currPage. Its success
 * callback merges the returned orders into the sid-keyed map, hands a list rebuilt from the map to
 * the attached adapter, and re-arms or stops load-more depending on the page size. doGrabOrder
 * shows the loading dialog and posts the order's sid and price. On success it broadcasts a refresh
 * action, and each result dialog's confirm button reloads the list.
 */
package cn.nortedex.broker.modules.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.PullToRefreshFragment;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.GrapTicketDetailActivity;
import cn.nortedex.broker.modules.main.model.HomePageChange;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.order.adapter.OrderAdapter;
import cn.nortedex.broker.util.CheckVersionUtils;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.ui.dialog.PFDialog;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zrc.widget.ZrcListView;

public class MainNormalFragment extends PullToRefreshFragment {

    private List<Order> dataEntities;
    private Activity activity;
    /**
     * Orders keyed by sid in first-insertion order. A repeated sid replaces the value but keeps
     * its original position, so overlapping pages never add a second row for one order.
     */
    private Map<String, Order> map = new LinkedHashMap<>();
    private IMenuListener menuListener;
    private MainFragment mainFragment;
    private UserInfo muInfo;
    private LoadingDialog loadingDialog;
    /**
     * Offset sent as start. It is set to 0 on refresh and only advances after a full page, by that
     * page's size.
     */
    private int currPage = 0;
    private LinearLayout llErrorTypeView;

    /**
     * onSuccess calls setMsgStatus on this fragment for every list response.
     */
    public void setMainFragmentInstance(MainFragment fragment) {
        mainFragment = fragment;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void doAfterInit() {
        mView.findViewById(R.id.layout_title).setVisibility(View.GONE);
        llErrorTypeView = (LinearLayout) findViewById(R.id.ll_error_type_view);
        initErrorTypeView(llErrorTypeView);
        // Placeholders start hidden; each response then picks a state through changeViewStatus.
        dataSizeZeroView.setVisibility(View.GONE);
        ivDataEmpty.setVisibility(View.GONE);
        noWifiView.setVisibility(View.GONE);
        setListener();
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setText("正在抢单");
        // Uses the activity stored in onAttach.
        CheckVersionUtils checkVersion = new CheckVersionUtils(activity);
        checkVersion.checkVersion();
    }

    public interface ChangeLabelListener {
        void changeLabel(int index, int dataSize);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Throws ClassCastException if the hosting activity does not implement IMenuListener.
        this.menuListener = (IMenuListener) activity;
        muInfo = new UserInfo(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list every time the fragment resumes.
        listView.refresh();
    }

    @Override
    public void refresh() {
        try {
            // Resetting the offset and passing methodType 0 makes the response replace the list
            // rather than extend it.
            currPage = 0;
            requestNetWork(currPage, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore() {
        // methodType 1 keeps the current orders and asks for the page after the last full one.
        requestNetWork(currPage, 1);
    }

    public interface IMenuListener {
        /**
         * 点击左边按钮回调
         */
        void onLeftClick();

        /**
         * 点击右边按钮回调
         */
        void onRightClick();

    }

    @Override
    public void initAdapter() {
        // Arrays.asList returns a fixed-size list backed by the array; onSuccess builds a new one
        // for every response instead of changing this one.
        Order[] entities = map.values().toArray(new Order[0]);
        dataEntities = Arrays.asList(entities);
        // The isAble flag is read once here and again via setAble on every list response.
        adapter = new OrderAdapter(getActivity(), dataEntities, R.layout.home_page_lv_item_view, new UserInfo(getActivity()).isAble()) {
            @Override
            protected void onGrabOrder(Order order) {
                doGrabOrder(order);
            }

            @Override
            protected void onClickItem(Order order) {
                Intent intent = new Intent(mContext, GrapTicketDetailActivity.class);
                // The whole Order goes to the detail screen as the extra named reportData.
                intent.putExtra("reportData", order);
                startActivity(intent);

            }
        };
    }

    /**
     * methodType 0 replaces the current list, any other value appends to it.
     */
    public void requestNetWork(final int start, final int methodType) {
        HttpClient client = new HttpClient(mContext, "https://api.ticket-service.example:81/broker-api/order/listRequesting") {
            @Override
            public void onSuccess(Response response) {
                HomePageChange mHPmodel;
                Log.i("rreseress", response.getString());
                try {
                    mHPmodel = JSON.parseObject(response.getString(), HomePageChange.class);
                    mHPmodel.fixPrice();
                    // Message status is passed as true when messagesNum is zero.
                    mainFragment.setMsgStatus(mHPmodel.data.messagesNum == 0);
                    // methodType 0 drops the old orders first; any other value merges the new page
                    // into the existing ones.
                    if (methodType == 0)
                        map.clear();
                    for (Order order : mHPmodel.data.orders) {
                        map.put(order.sid, order);
                    }
                    Order[] entities = map.values().toArray(new Order[0]);
                    List<Order> dataEntities = Arrays.asList(entities);
                    // Updates the adapter attached to the list, which must be an OrderAdapter for
                    // this cast.
                    OrderAdapter mAdapter = (OrderAdapter) listView.getAdapter();
                    mAdapter.setAble(new UserInfo(activity).isAble());
                    mAdapter.refresh(dataEntities);
                    // A page of at least PAGE_SIZE means more may follow. With PAGE_SIZE 20, 20
                    // orders move currPage from 0 to 20 and keep load-more on. 12 orders stop
                    // load-more and leave currPage unchanged.
                    if (BrokerApplication.getInstance().PAGE_SIZE <= mHPmodel.data.orders.size()) {
                        currPage = currPage+ mHPmodel.data.orders.size();
                        listView.startLoadMore();
                    } else {
                        listView.stopLoadMore();
                        listView.setLoadMoreSuccess();
                    }
                    listView.setRefreshSuccess("");
                    // The empty state is judged on the merged map, so an empty extra page under a
                    // filled list still shows the list.
                    if (map.isEmpty()) {
                        changeViewStatus(ErrorType.DATAEMPTY, listView);
                    } else {
                        changeViewStatus(ErrorType.GONE, listView);
                    }
                } catch (Exception e) {
                }

            }

            @Override
            protected void onFrozen(BaseResult response) {
                // Clears the orders and shows the frozen state, keeping the server message in
                // freeze.
                map.clear();
                adapter.notifyDataSetChanged();
                freeze = response.message;
                changeViewStatus(ErrorType.FROZEN, listView);
            }

            @Override
            public void onFailed(BaseResult result) {

                // The error view appears only when nothing is loaded; otherwise the existing list
                // stays visible.
                if (map.isEmpty()) {
                    changeViewStatus(ErrorType.SERVICERROR, listView);
                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }

            @Override
            public void onError(HttpException e) {

                if (map.isEmpty()) {
                    changeViewStatus(ErrorType.SERVICERROR, listView);
                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }

            @Override
            protected void onNetworkDown() {

                // A lost connection shows the no-network view only when the list is empty.
                if (map.isEmpty()) {
                    changeViewStatus(ErrorType.NONETWORK, listView);
                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }
        };
        // Sends the offset, the page size and the latest refresh time stored in UserInfo.
        client.addParameter("start", start + "")
                .addParameter("pageSize", BrokerApplication.getInstance().PAGE_SIZE + "")
                .addParameter("refreshDateTime", new UserInfo(BrokerApplication.getInstance()).getLatestRefreshTime())
                .post();
    }

    private void doGrabOrder(final Order order) {
        // Reuses the dialog made in doAfterInit and creates one only if it is missing.
        loadingDialog = loadingDialog == null ? new LoadingDialog(getActivity(), "正在抢单") : loadingDialog;
        loadingDialog.show();
        HttpClient client = new HttpClient(mContext, "https://api.ticket-service.example:81/broker-api/order/take") {
            @Override
            public void onSuccess(Response response) {
                loadingDialog.dismiss();
                PFDialog pfdialog = new PFDialog(activity, "抢单成功", "新订单可在订单中查看",
                        "确定", View.GONE);
                // Broadcasts the order refresh action so receivers can reload orders; it is sent
                // only when mContext is non-null.
                Intent intent = new Intent("cn.nortedex.broker.refresh.order");
                if (MainNormalFragment.this.mContext != null) {
                    MainNormalFragment.this.mContext.sendBroadcast(intent);
                }
                // Confirming the success dialog reloads this list through CustomListener.
                pfdialog.setSureListener(new CustomListener());
                pfdialog.show();

            }

            @Override
            protected void onFrozen(BaseResult response) {

            }


            @Override
            public void onFailed(BaseResult result) {
                // Runs the base failure handling first, then dismisses the loading dialog and
                // shows the failure dialog.
                super.onFailed(result);
                loadingDialog.dismiss();
                PFDialog pfdialog = new PFDialog(activity, "抢单失败", "",
                        "确定", View.GONE);
                pfdialog.setSureListener(new CustomListener());
                pfdialog.show();
            }

            @Override
            public void onError(HttpException e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
            }
        };
        // The order's totalPrice is sent as the acceptable price, converted to a string by
        // concatenation.
        client.addParameter("orderSid", order.sid)
                .addParameter("acceptablePrice", order.totalPrice + "")
                .post();
    }

    @Override
    protected void changeViewStatus(ErrorType flag, ZrcListView listView) {
        super.changeViewStatus(flag, listView);
        // Only DATAEMPTY replaces the message text, with the no-order string; other states keep
        // whatever the base method set.
        switch (flag) {
            case DATAEMPTY:
                mTvErrorType.setText(getResources().getString(R.string.now_no_order));
                break;
        }
    }

    public class CustomListener implements PFDialog.SureListener {
        @Override
        public void onSureClick(View v) {
            // Skips the reload when listView is null.
            if (listView != null)
                listView.refresh();
        }
    }

}
