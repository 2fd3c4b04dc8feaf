/*
 * Shows one month of income as a pull-to-refresh list, with one row per day that folds open to
 * that day's income items. getNetWorkData stores the requested year and month and posts them. On
 * success it rebuilds the shared datas list from the response's day-keyed map, then notifies the
 * adapter bound to that list. changeMonth and pull-to-refresh both go back into getNetWorkData,
 * and refresh reuses the last stored period. Tapping an item fetches that order's details and
 * opens the screen for its status. Request failures show a full-page state only while no rows are
 * loaded; otherwise the rows stay on screen.
 */
package cn.nortedex.broker.modules.finance.fragment.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.finance.model.InCome;
import cn.nortedex.broker.modules.finance.model.InComeItem;
import cn.nortedex.broker.modules.finance.model.IncomeModel;
import cn.nortedex.broker.modules.finance.ui.IncomeView;
import cn.nortedex.broker.modules.order.activity.ExpressedActivity;
import cn.nortedex.broker.modules.order.activity.ExpressingActivity;
import cn.nortedex.broker.modules.order.activity.FacedActivity;
import cn.nortedex.broker.modules.order.activity.FacingActivity;
import cn.nortedex.broker.modules.order.activity.OrderDetailActivity;
import cn.nortedex.broker.modules.order.activity.RemarkActivity;
import cn.nortedex.broker.modules.order.model.OrderDetails;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class MoneyOfIncomeFragment extends BrokerBaseFragment {
    /**
     * Set in onAttach and used as the context for the loading dialog, the income request and the
     * item views, so it is in place before onCreateView runs.
     */
    private Activity activity;
    private LinearLayout bottomShowIncomLl;
    private TextView showMonthIncomeTv;
    private ZrcListView listView;
    private ListAdapter zrcAdapter;
    /**
     * Backing list handed to zrcAdapter; it is only cleared and refilled in place, so the adapter
     * always reads this same instance.
     */
    private List<IncomeModel> datas = new ArrayList<>();
    /**
     * Last requested month and year, kept so a pull-to-refresh reloads the same period.
     */
    private String month;
    private String year;
    private LoadingDialog mLoadingDialog;
    /**
     * Last parsed income response; onSuccess reads the month total and the per-day map from it.
     */
    private InCome income;
    /**
     * Reused by each order-detail response to hold the screen to open.
     */
    private Intent intent;

    public MoneyOfIncomeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_money_of_income, null);
        // Order matters: initView creates the dialog and the adapter that getNetWorkData uses, and
        // initErrorTypeView sets up the error views that changeViewStatus writes to, before the
        // first request starts.
        initView();
        setListener();
        initErrorTypeView(mView);
        // The first load is for the current year and month, in the string form CalendarUtil
        // returns.
        getNetWorkData(CalendarUtil.getYear(new Date()), CalendarUtil.getMonth(new Date()));
        return mView;
    }

    private void getNetWorkData(String year, String month) {
        // Stored before posting, so refresh repeats this period even when the request fails.
        this.year = year;
        this.month = month;
        // Each callback below dismisses this dialog, whatever the outcome.
        mLoadingDialog.show();
        new HttpClient(activity, "https://api.example:81/broker-api/cash/viewIncome") {
            @Override
            protected void onSuccess(Response res) {
                mLoadingDialog.dismiss();
                LogUtil.log("response", res.getString());
                income = JSON.parseObject(res.getString(), InCome.class);
                // The amount in fen is shown in yuan, with its cents when it has any.
                showMonthIncomeTv.setText("￥" + StringUtil.fenToYuan(income.data.totalIncome));
                // 显示本月内容  每天 每个entity代表一天
                Set<String> set = income.data.income.keySet();
                // Cleared first so a new month replaces the old rows; the loop then adds one
                // IncomeModel per day key, in the map's iteration order, holding that day's item
                // list.
                datas.clear();
                for (String key : set) {
                    IncomeModel data = new IncomeModel();
                    data.time = key;
                    data.list = income.data.income.get(key);
                    datas.add(data);
                }
                // The adapter is notified in both branches, so rows from an earlier month
                // disappear even when the new month is empty.
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.DATAEMPTY, listView);
                    zrcAdapter.notifyDataSetChanged();
                } else {
                    changeViewStatus(ErrorType.GONE);
                    zrcAdapter.notifyDataSetChanged();
                    listView.setRefreshSuccess();
                }
            }

            @Override
            protected void onFailed(BaseResult res) {
                // Uses the account-locked state while nothing is listed; otherwise the rows stay
                // and the base frozen handling runs.
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.FROZEN, listView);
                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                    super.onFrozen(res);
                }
                mLoadingDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                mLoadingDialog.dismiss();
                // Transport errors show the server-error state only when the list is empty.
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.SERVICERROR, listView);
                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                }
            }

            @Override
            protected void onNetworkDown() {
                mLoadingDialog.dismiss();
                if (datas.isEmpty()) {
                    changeViewStatus(ErrorType.NONETWORK, listView);
                } else {
                    changeViewStatus(ErrorType.GONE, listView);
                    super.onNetworkDown();
                }
            }
        }
                .addParameter("year", year)
                .addParameter("month", month)
                .post();
    }

    /**
     * Public entry for switching period; it also records the new year and month through
     * getNetWorkData.
     */
    public void changeMonth(String year, String month) {
        getNetWorkData(year, month);
    }

    @Override
    protected void initView() {
        mLoadingDialog = new LoadingDialog(activity);
        bottomShowIncomLl = (LinearLayout) mView.findViewById(R.id.ll_bottom_show_income);
        showMonthIncomeTv = (TextView) mView.findViewById(R.id.tv_show_month_income);
        listView = (ZrcListView) mView.findViewById(R.id.listview);
        // initZrc creates zrcAdapter, so it has to run before setAdapter or the list would receive
        // null.
        initZrc(listView);
        listView.setAdapter(zrcAdapter);
    }

    @Override
    protected void setListener() {
        listView.setOnScrollStateListener(new ZrcListView.OnScrollStateListener() {
            @Override
            public void onChange(int scrollState) {
                // 滚动停止后延迟显示底部收入栏，滚动时隐藏
                if (scrollState == 0) {
                    // A new Handler posts the show 1000 ms after scrolling stops (state 0); any
                    // other scroll state hides the bar at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomShowIncomLl.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                } else {
                    bottomShowIncomLl.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called with listView itself, so the header, the footer and the refresh listener all land on
     * the same view; it also builds the adapter over datas.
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

        // 下拉刷新事件回调（可选）
        zrcListview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        zrcAdapter = new ListAdapter<IncomeModel>(getActivity(), datas,
                R.layout.layout_income_item_view) {
            @Override
            protected void setItem(View convertView, IncomeModel
                    data, int position) {
                //初始化控件
                final TextView showTimeTv = ViewHolder.get(convertView, R.id.tv_show_time);
                final TextView showMoneyTv = ViewHolder.get(convertView, R.id.tv_show_money);
                final LinearLayout itemViewLl = ViewHolder.get(convertView,
                        R.id.ll_item_view);
                final RotateView rightArrowRv = ViewHolder.get(convertView, R.id.rv_right);
                showTimeTv.setText(data.time);

                // totalMoney adds the items in fen and is shown in yuan, so items of 150 and 150
                // give 3.
                int totalMoney = 0;
                // Recycled row views still hold the previous day's items, so they are removed
                // before this day's items are added.
                itemViewLl.removeAllViews();
                for (InComeItem itemData : data.list) {
                    IncomeView itemView = new IncomeView(activity);
                    itemView.setData(itemData);
                    itemView.setOnClickListener(new IncomeView.onClickListener() {
                        @Override
                        public void onClick(InComeItem itemData) {
                            // A tap on one item loads that order's details by its orderSid.
                            rquestOrderDetail(itemData.orderSid);
                        }
                    });
                    // The container's child count starts at zero after removeAllViews and grows by
                    // one per pass, so each item of the day is added.
                    if (!(data.list.size() == itemViewLl.getChildCount())) {
                        itemViewLl.addView(itemView);
                    }
                    totalMoney += itemData.money;
                }
                showMoneyTv.setText(StringUtil.fenToYuan(totalMoney));

                // A tap on the row toggles the item container between visible and gone and rotates
                // the arrow to match.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemViewLl.getVisibility() == View.GONE) {
                            itemViewLl.setVisibility(View.VISIBLE);
                        } else {
                            itemViewLl.setVisibility(View.GONE);
                        }
                        rightArrowRv.rotate();
                    }
                });
            }
        };
    }

    /**
     * Reloads the stored year and month through changeMonth.
     */
    private void refresh() {
        changeMonth(year, month);
    }

    /**
     * Ends the list's refresh with an empty message before switching the page state, so the
     * pull-to-refresh header does not stay active after a result.
     */
    @Override
    protected void changeViewStatus(ErrorType type, ZrcListView zrc) {
        if (zrc != null) {
            zrc.setRefreshSuccess("");
        }
        changeViewStatus(type);
    }

    @Override
    protected void changeViewStatus(ErrorType type) {
        // Each state shows the error panel with its own icon and text; GONE hides the panel.
        // OUTTIME is never passed by this file's callbacks.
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
                mTvErrorType.setText("暂无收入记录哦");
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

    /**
     * 获取订单详情
     *
     * @param orderSid
     */
    private void rquestOrderDetail(final String orderSid) {
        // Posts the orderSid, parses the details and calls fixPrice on them before choosing a
        // screen, then starts that screen with the details under reportData.
        new HttpClient(mContext, "https://api.example:81/broker-api/order/view") {
            @Override
            protected void onSuccess(Response res) {
                OrderDetails model = JSON.parseObject(res.getString(), OrderDetails.class);
                model.data.fixPrice();
                // PAYING and TAKING open OrderDetailActivity, with PAYING also flagged
                // isFromPaying. Finished statuses and any unknown status choose by trade type, so
                // COMPLETE with a tradeType other than FACETOFACE opens ExpressedActivity.
                switch (model.data.orderStatus) {
                    case "PAYING":
                        intent = new Intent(mContext, OrderDetailActivity.class);
                        intent.putExtra("isFromPaying", true);
                        break;
                    case "TAKING":
                        intent = new Intent(mContext, OrderDetailActivity.class);
                        break;
                    case "EXPRESS_DELIVERING":
                        intent = new Intent(mContext, ExpressingActivity.class);
                        break;
                    case "EXPRESS_RECEIVING":
                        intent = new Intent(mContext, ExpressedActivity.class);
                        break;
                    case "FACE_DELIVERING":
                        intent = new Intent(mContext, FacingActivity.class);
                        break;
                    case "FACE_DELIVERED":
                    case "DRAWBACKED":
                    case "CANCELED":
                    case "COMPLETE":
                        intent = new Intent(mContext, "FACETOFACE".equals(model.data.tradeType) ? FacedActivity.class : ExpressedActivity.class);
                        break;
                    case "FACE_REMARKING":
                        intent = new Intent(mContext, RemarkActivity.class);
                        break;
                    default:
                        intent = new Intent(mContext, "FACETOFACE".equals(model.data.tradeType) ? FacedActivity.class : ExpressedActivity.class);
                        break;
                }
                if (intent != null) {
                    intent.putExtra("reportData", model.data);
                    startActivity(intent);
                }

            }

            // Overridden with an empty body, so the base class's frozen handling does not run for
            // this request.
            @Override
            protected void onFrozen(BaseResult res) {
            }
        }.
                addParameter("orderSid", orderSid)
                .post();
    }
}
