/*
 * Lists fund flow entries from the listAll endpoint for a days value, with pull-to-refresh, signed
 * and colored amounts, empty-state handling and tap routing to cash or order detail screens.
 * onCreateView builds the views and the adapter, creates a LoadingDialog and calls getData(days)
 * directly. A pull on the list goes through refresh() to getData, and each success refills list,
 * the adapter's backing list. A tapped row with an orderSid triggers a second request whose status
 * decides which screen opens.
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
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.finance.activity.CashDrawDetailsActivity;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawHistory;
import cn.nortedex.broker.modules.order.activity.ExpressedActivity;
import cn.nortedex.broker.modules.order.activity.ExpressingActivity;
import cn.nortedex.broker.modules.order.activity.FacedActivity;
import cn.nortedex.broker.modules.order.activity.FacingActivity;
import cn.nortedex.broker.modules.order.activity.OrderDetailActivity;
import cn.nortedex.broker.modules.order.activity.RemarkActivity;
import cn.nortedex.broker.modules.order.model.OrderDetails;
import cn.nortedex.broker.util.StringUtil;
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

/**
 * Description : 今日
 */

public class TodayFragment extends BrokerBaseFragment{
    private ZrcListView zrcListView ;
    private Activity activity ;
    private ListAdapter adapter;
    /**
     * Created in onCreateView once activity has been set by onAttach.
     */
    private LoadingDialog mlDialog ;
    private View mView;
    private View dataEmpty;
    private ImageView ivDataEmpty;
    private View nonetwork;
    /**
     * Shared with the adapter; getData's success callback clears and refills this same instance.
     */
    private List<CashDrawHistory.DataEntity> list = new ArrayList<>();
    private String days="1";//只查询刚开始没有筛选的而且状态是1
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_today, null);
        // initView needs the inflated mView, and setAdapter needs the adapter from initAdapter.
        // The first fetch runs last, after both views and adapter exist.
        initView();
        initAdapter();
        zrcListView.setAdapter(adapter);
        mlDialog = new LoadingDialog(activity);
        // The first load calls getData directly rather than through the list's refresh.
        getData(days);
        return mView;
    }

    /**
     * Posts days to the listAll endpoint. resetState runs first in each handled outcome except
     * onFrozen, closing any running pull header before the views change.
     */
    public void getData(final String days) {
        new HttpClient(mContext, "https://api.sample.example:81/broker-api/cash/listAll") {
            @Override
            protected void onSuccess(Response res) {
                resetState(true);
                // Replace, not append: old rows are removed before the parsed data is added.
                list.clear();
                CashDrawHistory model = JSON.parseObject(res.getString(), CashDrawHistory.class);
                list.addAll(model.data);
                adapter.notifyDataSetChanged();
                // With no rows, dataEmpty becomes the list's empty view again and nonetwork is
                // hidden; with rows, dataEmpty is hidden.
                if(list.isEmpty()){
                    nonetwork.setVisibility(View.GONE);
                    zrcListView.setEmptyView(dataEmpty);
                }else{
                    dataEmpty.setVisibility(View.GONE);
                }

            }

            // Left empty; a frozen result leaves the current rows and views unchanged.
            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                resetState(false);
                // dataEmpty is hidden in both branches; a list that still holds rows is made
                // visible, and the empty view stays as it was.
                if(list.isEmpty()){
                    dataEmpty.setVisibility(View.GONE);
                }else{
                    dataEmpty.setVisibility(View.GONE);
                    zrcListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                resetState(false);
                // No rows: nonetwork becomes the empty view. Rows: the last successful data stays
                // visible.
                if(list.isEmpty()){
                    dataEmpty.setVisibility(View.GONE);
                    zrcListView.setEmptyView(nonetwork);
                }else{
                    dataEmpty.setVisibility(View.GONE);
                    zrcListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                resetState(false);
                // Same steps as onError.
                if(list.isEmpty()){
                    dataEmpty.setVisibility(View.GONE);
                    zrcListView.setEmptyView(nonetwork);
                }else{
                    dataEmpty.setVisibility(View.GONE);
                    zrcListView.setVisibility(View.VISIBLE);
                }
            }
        }.addParameter("days",days).post();
    }


    private void initAdapter() {
        // Row binding for layout_flow_fund_item_view: amount, type text and operate date.
        adapter = new ListAdapter<CashDrawHistory.DataEntity>(activity, list, R.layout.layout_flow_fund_item_view) {
            @Override
            protected void setItem(View convertView, final CashDrawHistory.DataEntity data, int position) {
                TextView cashDrawMoney = ViewHolder.get(convertView,R.id.tv_current_money);
                TextView currentStatus = ViewHolder.get(convertView,R.id.tv_current_status);
                TextView currentTime = ViewHolder.get(convertView,R.id.tv_current_time);
                // A negative amount such as -80 shows with no added prefix in green; 0 and
                // positive amounts such as 80 get a "+" prefix and the orange theme color.
                if(data.money<0){
                    cashDrawMoney.setText(StringUtil.fenToYuan(data.money)+"元");
                    cashDrawMoney.setTextColor(getResources().getColor(R.color.green_nomal));
                }else {
                    cashDrawMoney.setTextColor(getResources().getColor(R.color.theme_orange));
                    cashDrawMoney.setText("+"+StringUtil.fenToYuan(data.money)+"元");
                }
                currentStatus.setText(data.type);
                currentTime.setText(data.operateDate);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "".equals also handles a null orderSid, which fails the test and goes to
                        // the order request; only the empty string opens CashDrawDetailsActivity
                        // with the entry as "title".
                        if("".equals(data.orderSid)){
                            Intent intent = new Intent(getActivity(), CashDrawDetailsActivity.class);
                            intent.putExtra("title",data);
                            startActivity(intent);
                        }else{
                                rquestOrderDetail(data.orderSid);
                        }
                    }
                });
            }
        };
    }

    private Intent intent;// 公用字段，多次调用时要注意
    /**
     * Fetches one order by orderSid and opens the screen that matches its status, with the parsed
     * order data as "reportData".
     */
    private void rquestOrderDetail(String orderSid){
        new HttpClient(mContext, "https://api.sample.example:81/broker-api/order/view") {
            @Override
            protected void onSuccess(Response res) {
                OrderDetails model = JSON.parseObject(res.getString(), OrderDetails.class);
                // Applied to the parsed order before it goes into the intent extra.
                model.data.fixPrice();
                // "PAYING" and "TAKING" both open OrderDetailActivity, but only "PAYING" sets
                // isFromPaying. Finished and unlisted statuses choose by tradeType: "FACETOFACE"
                // opens FacedActivity, anything else ExpressedActivity.
                switch (model.data.orderStatus){
                    case "PAYING":
                        intent = new Intent(mContext, OrderDetailActivity.class);
                        intent.putExtra("isFromPaying",true);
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
                    case "FACE_REMARKING":
                        intent = new Intent(mContext, RemarkActivity.class);
                        break;
                    case "CANCELED":
                    case "FACE_DELIVERED":
                    case "DRAWBACKED":
                    case "COMPLETE":
                        intent = new Intent(mContext, "FACETOFACE".equals(model.data.tradeType)?FacedActivity.class:ExpressedActivity.class);
                        break;
                    default:
                        intent = new Intent(mContext, "FACETOFACE".equals(model.data.tradeType)?FacedActivity.class:ExpressedActivity.class);
                        break;
                }
                if(intent!=null) {
                    intent.putExtra("reportData", model.data);
                    startActivity(intent);
                }
            }

            // Left empty, so nothing opens on a frozen result.
            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("orderSid",orderSid).post();
    }

    @Override
    public void initView() {
        zrcListView = (ZrcListView) mView.findViewById(R.id.all_listview);

        // Header handles pull-to-refresh and footer handles load-more; both use the same circle
        // color.
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrcListView.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrcListView.setFootable(footer);

        // A pull on the list calls refresh(), re-fetching with the stored days.
        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        dataEmpty = mView.findViewById(R.id.data_size_zero_view);
        TextView textView = (TextView) dataEmpty.findViewById(R.id.tv_data_size_void);
        textView.setText("暂无流水记录哦");
        ivDataEmpty = (ImageView) dataEmpty.findViewById(R.id.iv_data_empty);
        ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
        // dataEmpty is the empty view until a getData callback switches to nonetwork.
        zrcListView.setEmptyView(dataEmpty);

        nonetwork =   mView.findViewById(R.id.layout_no_net_work_view);
    }

    @Override
    protected void setListener() {

    }

    /**
     * Private here; the pull listener is the only caller shown.
     */
    private void refresh(){
        getData(days);
    }

    /**
     * Saves the value so later pulls use it, then fetches with it immediately.
     */
    public void setDays(String days) {
        this.days = days;
        getData(days);

    }
    /**
     * Does nothing unless the list reports a refresh in progress. Success closes the header with
     * "加载成功" and calls startLoadMore; failure closes it with "加载失败".
     */
    protected void resetState(boolean isSuccess) {
        if(zrcListView.isRefreshing()){
            if(isSuccess){
                zrcListView.setRefreshSuccess("加载成功");
                zrcListView.startLoadMore();
            }else{
                zrcListView.setRefreshSuccess("加载失败");
            }
        }
    }

}
