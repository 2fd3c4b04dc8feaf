/*
 * Shows a scrollable list of cash records (amount, type, time) fetched by POSTing a days value to
 * a list endpoint, with pull-to-refresh and separate placeholders for no data and for a failed
 * request. onCreateView builds the views, binds the adapter to the shared list and fires the first
 * request; pull-to-refresh and setDays send it again. Each successful response clears and refills
 * the same list the adapter reads, and every callback then picks which placeholder the list shows
 * when it is empty. resetState closes any running pull-to-refresh with a success or failure
 * message.
 */
package cn.nortedex.broker.modules.finance.fragment.flowfund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.activity.CashDrawDetailsActivity;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawHistory;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class WithDrawFragment extends BrokerBaseFragment {


    private View mView;
    /**
     * Context handed to the list adapter; onAttach sets it before onCreateView runs, so it is
     * ready when initAdapter uses it.
     */
    private Activity activity;
    private ZrcListView zrcListView;
    private View emptyView;
    private View nonetwork;
    /**
     * The adapter holds this one list instance, so responses clear and refill it in place instead
     * of replacing it. The adapter then keeps showing current rows, and the empty checks in the
     * callbacks read the latest data.
     */
    private List<CashDrawHistory.DataEntity> list = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Filter sent as the days parameter. It starts as "1", changes only through setDays, and
     * refresh reuses whatever value it holds.
     */
    private String days = "1";
    private TextView tvDataEmpty;
    private ImageView ivDataEmpty;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    protected void setListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must find the list before initAdapter, setAdapter and getData
        // touch it, and the adapter must exist before the first response calls
        // notifyDataSetChanged.
        mView = inflater.inflate(R.layout.fragment_today, null);
        initView();
        initAdapter();
        zrcListView.setAdapter(adapter);
        getData(days);
        return mView;
    }

    /**
     * Each callback first ends any pull-to-refresh through resetState, then chooses the empty
     * placeholder. A successful result replaces the list contents entirely, while every failure
     * path leaves previously loaded rows in place.
     */
    public void getData(String days) {
        new HttpClient(mContext, "https://api.example:81/broker-api/cash/listWithdraw") {
            @Override
            protected void onSuccess(Response res) {


                resetState(true);
                list.clear();
                final CashDrawHistory model = JSON.parseObject(res.getString(), CashDrawHistory.class);
                list.addAll(model.data);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // With no rows, the no-network view is hidden and the no-data placeholder becomes
                // the list's empty view; with rows, the no-data view is hidden so only the list
                // shows.
                if (zrcListView != null && emptyView != null && nonetwork != null) {
                    if (list.isEmpty()) {
                        nonetwork.setVisibility(View.GONE);
                        zrcListView.setEmptyView(emptyView);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }


            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                resetState(false);
                if (null != zrcListView && emptyView != null) {
                    // On failure an empty list shows the no-network placeholder instead; if
                    // earlier rows exist, the no-data view is hidden and the list is forced
                    // visible so those rows stay on screen.
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        zrcListView.setEmptyView(nonetwork);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        zrcListView.setVisibility(View.VISIBLE);
                    }
                }


            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                resetState(false);
                if (null != zrcListView && emptyView != null) {
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        zrcListView.setEmptyView(nonetwork);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        zrcListView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            protected void onNetworkDown() {
                resetState(false);
                super.onNetworkDown();
                if (null != zrcListView && emptyView != null) {
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        zrcListView.setEmptyView(nonetwork);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        zrcListView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }.addParameter("days", "" + days).post();
    }


    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new ListAdapter<CashDrawHistory.DataEntity>(activity, list, R.layout.layout_flow_fund_item_view) {
            @Override
            protected void setItem(View convertView, final CashDrawHistory.DataEntity data, int position) {

                TextView cashDrawMoney = ViewHolder.get(convertView, R.id.tv_current_money);
                TextView currentStatus = ViewHolder.get(convertView, R.id.tv_current_status);
                TextView currentTime = ViewHolder.get(convertView, R.id.tv_current_time);


                // The amount is divided by 100 before display. A negative value already carries
                // its minus sign and is shown in green, while zero or a positive value gets an
                // explicit plus sign and orange text.
                if (data.money < 0) {
                    cashDrawMoney.setText(data.money / 100 + "元");
                    cashDrawMoney.setTextColor(getResources().getColor(R.color.green_nomal));
                }else {
                    cashDrawMoney.setTextColor(getResources().getColor(R.color.theme_orange));
                    cashDrawMoney.setText("+"+data.money / 100 + "元");
                }
                currentStatus.setText(data.type);
                currentTime.setText(data.operateDate);
                // The listener is rebound on every bind, so a recycled row always opens the
                // details screen for the entry it currently shows, passed under the "title" extra.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CashDrawDetailsActivity.class);

                        intent.putExtra("title", data);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override
    public void initView() {

        zrcListView = ((ZrcListView) mView.findViewById(R.id.all_listview));
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrcListView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrcListView.setFootable(footer);

        // Pulling the list down reloads with the current days value.
        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {

                refresh();

            }
        });

        emptyView = mView.findViewById(R.id.data_size_zero_view);
        tvDataEmpty = (TextView) emptyView.findViewById(R.id.tv_data_size_void);
        tvDataEmpty.setText("暂无流水记录哦");
        ivDataEmpty = (ImageView) emptyView.findViewById(R.id.iv_data_empty);
        ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
        // The no-data placeholder is the initial empty view; only the failure callbacks swap in
        // the no-network view.
        zrcListView.setEmptyView(emptyView);

        nonetwork = mView.findViewById(R.id.layout_no_net_work_view);

    }


    public void refresh() {
        getData(days);
    }

    /**
     * Stores the new filter so later pull-to-refresh calls use it, then reloads at once.
     */
    public void setDays(String days) {
        this.days = days;
        getData(days);
    }


    /**
     * Acts only while a pull-to-refresh is running, so the first load and setDays calls leave the
     * list state alone. Success shows a success message and starts load-more; failure shows a
     * failure message through the same setRefreshSuccess call.
     */
    protected void resetState(boolean isSuccess) {
        if (zrcListView != null && zrcListView.isRefreshing()) {
            if (isSuccess) {
                zrcListView.setRefreshSuccess("加载成功");
                zrcListView.startLoadMore();
            } else {
                zrcListView.setRefreshSuccess("加载失败");
            }

        }


    }
}
