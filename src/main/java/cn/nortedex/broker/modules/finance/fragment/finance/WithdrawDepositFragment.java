/*
 * Shows one month of withdrawals as a pull-to-refresh list, one row per withdrawal with its date
 * and signed amount. getNetWorkData stores the year and month, posts them, and on success refills
 * the shared datas list that the adapter reads. changeMonth and pull-to-refresh both go into it,
 * and refresh reuses the stored period. Errors show a full-page state only while no rows are
 * loaded; otherwise the base handler runs and the old rows stay.
 */
package cn.nortedex.broker.modules.finance.fragment.finance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.model.withdrawDeposit;
import cn.nortedex.broker.modules.finance.model.withdrawDepositModel;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class WithdrawDepositFragment extends BrokerBaseFragment {
    private ListAdapter<withdrawDepositModel> adapter;
    private ZrcListView listView;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled, never replaced.
     */
    private List<withdrawDepositModel> datas = new ArrayList<>();
    /**
     * Last requested month and year, reused by refresh.
     */
    private String month;
    private String year;

    public WithdrawDepositFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_withdraw_deposit, null);
        // initView builds the adapter and list before the first request, and initErrorTypeView
        // prepares the error views that the callbacks update.
        initView();
        initErrorTypeView(mView);
        // The first load is for the current year and month.
        changeMonth(CalendarUtil.getYear(new Date()), CalendarUtil.getMonth(new Date()));
        return mView;
    }

    @Override
    protected void initView() {
        listView = (ZrcListView) mView.findViewById(R.id.listview);
        initZrc(listView);
        // initAdapter has to run before setAdapter, or the list would receive null.
        initAdapter();
        listView.setAdapter(adapter);
    }

    public void getNetWorkData(String year, String month) {
        this.year = year;
        this.month = month;
        new HttpClient(activity, "https://api.example:81/broker-api/cash/viewWithdraw") {
            @Override
            protected void onSuccess(Response res) {
                withdrawDeposit data = JSON.parseObject(res.getString(), withdrawDeposit.class);
                // Cleared so a new month replaces the old rows; each withdraw entry becomes one
                // row holding its date and money.
                datas.clear();
                for (withdrawDeposit.DataEntity.WithdrawEntity withdraw : data.data.withdraw) {
                    withdrawDepositModel row = new withdrawDepositModel();
                    row.time = withdraw.date;
                    row.money = withdraw.money;
                    datas.add(row);
                }
                // The adapter is notified in both branches, so stale rows disappear even when the
                // month is empty.
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.DATAEMPTY, listView);
                    adapter.notifyDataSetChanged();

                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onNetworkDown() {
                // Shows the no-network state while the list is empty; otherwise it runs the base
                // handling and hides the error panel.
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.NONETWORK, listView);
                } else {
                    super.onNetworkDown();
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }

            @Override
            protected void onFailed(BaseResult res) {
                // A failed result here shows the server-error state, not the account-locked one.
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.SERVICERROR, listView);
                } else {
                    super.onFailed(res);
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }

            @Override
            protected void onError(HttpException e) {
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.SERVICERROR, listView);
                } else {
                    super.onError(e);
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }
        }
                .addParameter("year", year)
                .addParameter("month", month)
                .post();
    }

    public void changeMonth(String year, String month) {
        getNetWorkData(year, month);
    }

    /**
     * Called with listView itself, so the header, the footer and the refresh listener all land on
     * the same view.
     */
    private void initZrc(ZrcListView zrcListview) {
        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(activity);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        listView.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(activity);
        footer.setCircleColor(0xfffe8b00);
        listView.setFootable(footer);

        //设置列表item之间的间隔
        listView.setDividerHeight(1);

        // 下拉刷新事件回调（可选）
        zrcListview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
    }

    @Override
    protected void setListener() {
    }

    /**
     * Builds the adapter over datas; each row shows the date and the amount.
     */
    public void initAdapter() {
        adapter = new ListAdapter<withdrawDepositModel>(getActivity(), datas, R.layout.layout_withdraw_deposit_item_view) {
            @Override
            protected void setItem(View convertView, withdrawDepositModel data, int position) {
                TextView showTimeTv = ViewHolder.get(convertView, R.id.tv_show_time);
                TextView showPayMoney = ViewHolder.get(convertView, R.id.tv_show_pay_type);
                showTimeTv.setText(data.time);
                // The amount shown is money divided by 100. A negative amount keeps its own minus
                // sign and is shown in theme_orange. Zero or a positive amount gets a leading plus
                // and is shown in green_nomal.
                if (data.money < 0) {
                    showPayMoney.setText("" + data.money / 100);
                    showPayMoney.setTextColor(getResources().getColor(R.color.theme_orange));
                } else {
                    showPayMoney.setText("+" + data.money / 100);
                    showPayMoney.setTextColor(getResources().getColor(R.color.green_nomal));
                }
            }
        };
    }

    /**
     * Reloads the stored year and month.
     */
    private void refresh() {
        getNetWorkData(year, month);
    }

    @Override
    protected void changeViewStatus(ErrorType type, ZrcListView zrc) {
        if (zrc != null) {
            zrc.setRefreshSuccess("");
        }
        changeViewStatus(type);
    }

    @Override
    protected void changeViewStatus(ErrorType type) {
        // Same state mapping as the income screen, except that the empty state shows its own
        // withdrawal message.
        switch (type) {
            case FROZEN:
                mErrorType.setVisibility(View.VISIBLE);
                mIvErrorType.setBackgroundResource(R.mipmap.icon_account_locked);
                mTvErrorType.setText(freeze);
                break;
            case OUTTIME:
                mErrorType.setVisibility(View.VISIBLE);
                mIvErrorType.setBackgroundResource(R.mipmap.icon_request_out_time);
                mTvErrorType.setText(getResources().getString(R.string.request_out_time));
                break;
            case DATAEMPTY:
                mErrorType.setVisibility(View.VISIBLE);
                mIvErrorType.setBackgroundResource(R.mipmap
                        .icon_common_order_record_no_data);
                mTvErrorType.setText("暂无提现记录哦");
                break;
            case NONETWORK:
                mErrorType.setVisibility(View.VISIBLE);
                mIvErrorType.setBackgroundResource(R.mipmap.icon_no_net_work);
                mTvErrorType.setText(getResources().getString(R.string.no_network));
                break;
            case SERVICERROR:
                mErrorType.setVisibility(View.VISIBLE);
                mIvErrorType.setBackgroundResource(R.mipmap.common_server_error);
                mTvErrorType.setText(getResources().getString(R.string.service_error));
                break;
            case GONE:
                mErrorType.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
