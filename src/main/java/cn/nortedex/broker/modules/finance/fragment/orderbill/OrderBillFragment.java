/*
 * Shows a list of per-day billing entries fetched from a caller-supplied URL, with
 * pull-to-refresh, expandable rows and placeholders for no data or no network. setUrl must be
 * called before the view is created, because onCreateView builds the views, wires pull-to-refresh
 * and sends the first request. Responses are sorted and pushed into the adapter through refresh,
 * and each failure callback picks a placeholder with setEmptyView. Each row carries its own open
 * flag, which a tap flips before the list is redrawn.
 */
package cn.nortedex.broker.modules.finance.fragment.orderbill;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.model.OrderBillResult;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;

import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 对账
 */
public class OrderBillFragment extends BrokerBaseFragment {

    private ViewGroup emptyLayout;
    private ViewGroup noNetLayout;
    private TextView emptyText;
    private ImageView ivDataEmpty;
    private ZrcListView listView;
    private Handler handler;
    /**
     * Endpoint for doGetBills. It has no default, so setUrl must supply it before onCreateView
     * sends the first request.
     */
    private String url;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView has to run first, because initPull and the request callbacks all use listView
        // and the placeholders it looks up.
        mView = inflater.inflate(R.layout.fragment_order_bill,null);
        initView();
        setListener();
        initPull();
        doGetBills();
        return mView;
    }

    @Override
    public void initView() {
        listView = (ZrcListView) findViewById(R.id.listview);
        emptyLayout = (ViewGroup) findViewById(R.id.layout_void);
        noNetLayout = (ViewGroup) findViewById(R.id.layout_no_net_wifi);
        emptyText = (TextView) findViewById(R.id.tv_data_size_void);
        ivDataEmpty = (ImageView) findViewById(R.id.iv_data_empty);

        emptyText.setText("暂无对账记录哦");
        ivDataEmpty.setImageResource(R.mipmap.icon_common_order_record_no_data);

        listView.setEmptyView(emptyLayout);
        // The adapter starts with a new empty list; rows arrive only through refresh in the
        // success callback.
        listView.setAdapter(new ListAdapter<OrderBillResult.DayBill>(mContext,new ArrayList<OrderBillResult.DayBill>(),R.layout.item_order_bill) {
            @Override
            protected void setItem(View convertView, OrderBillResult.DayBill data, int position) {
                TextView dateText = ViewHolder.get(convertView,R.id.tv_date);
                TextView totalPriceText = ViewHolder.get(convertView,R.id.tv_tag_right_two);
                TextView expressNumberText = ViewHolder.get(convertView,R.id.tv_express_number);
                TextView expressPriceText = ViewHolder.get(convertView,R.id.tv_express_price);
                TextView faceNumberText = ViewHolder.get(convertView,R.id.tv_face_number);
                TextView facePriceText = ViewHolder.get(convertView,R.id.tv_face_price);
                ViewGroup detailLayout = ViewHolder.get(convertView,R.id.layout_bill_detail);

                dateText.setText(data.date);
                // The total is summed in fen before conversion. For example, express 1200 plus
                // face 350 passes 1550 to fenToYuan.
                totalPriceText.setText("￥"+StringUtil.fenToYuan(data.expressPrice + data.facePrice));
                expressNumberText.setText(data.expressNumber+"单");
                expressPriceText.setText("￥"+StringUtil.fenToYuan(data.expressPrice));
                faceNumberText.setText(data.faceNumber+"单");
                facePriceText.setText("￥"+StringUtil.fenToYuan(data.facePrice));

                // Detail visibility follows the bill's isOpen flag, so a row's expanded state
                // survives view recycling as long as the same bill objects stay in the adapter.
                detailLayout.setVisibility(data.isOpen?View.VISIBLE:View.GONE);
                // The bill is stored on the row under a layout-id key, so the click listener reads
                // whichever bill the recycled row currently holds.
                convertView.setTag(R.layout.item_order_bill,data);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RotateView rotateView  = ViewHolder.get(view,R.id.iv_turn);
                        // Turns the arrow indicator and flips the bill's flag, then redraws all
                        // rows so setItem applies the new detail visibility.
                        rotateView.rotate();
                        OrderBillResult.DayBill data = (OrderBillResult.DayBill) view.getTag(R.layout.item_order_bill);
                        data.isOpen = !data.isOpen;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void setListener() {

    }
    private void doGetBills() {
        new HttpClient(mContext,url) {
            @Override
            protected void onSuccess(Response res) {
                resetState(true);
                // Success always selects the no-data placeholder, which only appears while the
                // adapter has no rows.
                setEmptyView(0);
                LogUtil.log("order bill res = " + res.getString());
                OrderBillResult result = JSON.parseObject(res.getString(), OrderBillResult.class);
                // The bills are sorted here, and the adapter's refresh receives them in that
                // order.
                result.sort();
                ((ListAdapter<OrderBillResult.DayBill>)listView.getAdapter()).refresh(result.bills);
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                resetState(false);
                // A failed result is treated like empty data, while transport errors and network
                // loss below show the no-network placeholder.
                setEmptyView(0);
            }



            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                resetState(false);
                setEmptyView(1);
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                resetState(false);
                setEmptyView(1);
            }

        }.post();
    }

    private void initPull() {
        // The no-argument Handler binds to the looper of the thread running onCreateView, so the
        // delayed reload runs on that same thread.
        handler = new Handler();
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        listView.setHeadable(header);
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

            @Override
            public void onStart() {
                // The reload starts 300 ms after the pull begins rather than immediately.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doGetBills();
                    }
                }, 300);
            }
        });
    }

    /**
     * 设置空布局
     *
     * @param flag 0.空白数据，1.默认其他的
     */
    private void setEmptyView(int flag) {

        // Each branch hides the other placeholder before swapping the list's empty view, so at
        // most one of them is shown.
        if (flag == 0) {
            noNetLayout.setVisibility(View.GONE);
            listView.setEmptyView(emptyLayout);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setEmptyView(noNetLayout);
        }
    }

    /**
     * 重置状态
     *
     * @param isSuccess 是否成功
     */
    protected void resetState(boolean isSuccess) {
        // There is no null check here, so this must only run after initView has set listView. Only
        // a running pull-to-refresh is closed; the first load leaves the list state untouched.
        if (listView.isRefreshing()) {
            if (isSuccess) {
                listView.setRefreshSuccess("加载成功");
                listView.startLoadMore();
            } else {
                listView.setRefreshSuccess("加载失败");
            }
        }
    }

    /**
     * The new URL takes effect on the next doGetBills call. For the first load it must be set
     * before the view is created.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
