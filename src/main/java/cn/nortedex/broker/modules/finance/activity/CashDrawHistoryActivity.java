/*
 * Lists the broker's withdrawal records and opens the detail screen for a tapped row. onCreate
 * finds the views, builds a ListAdapter over the shared list, attaches it, and posts one request
 * with type "0". On success the parsed records are appended, the adapter is refreshed, and an
 * empty-state layout with its own image and text appears when there are none. Error callbacks
 * switch to the base activity's error views and hide the empty layout. A network-down callback
 * switches between the empty and no-network layouts.
 */
package cn.nortedex.broker.modules.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawHistory;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.ZrcListView;

/**
 * 提现记录
 *
 */
public class CashDrawHistoryActivity extends BrokerBaseActivity {
    private ZrcListView listView;
    /**
     * Backing list shared with the adapter; getData appends to it without clearing it.
     */
    private List<CashDrawHistory.DataEntity> list = new ArrayList<CashDrawHistory.DataEntity>();
    private ListAdapter adapter;

    private TextView tvDataEmpty;
    private ImageView ivDataEmpty;
    private View layoutVoid;
    private View layoutNoWifi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_draw_history);
        // The view lookups happen here rather than in the empty initView override, and they must
        // run before listView is used below.
        intitView();
        adapter = new ListAdapter<CashDrawHistory.DataEntity>(this,list,
                R.layout.cash_draw_history_item_view) {
            @Override
            protected void setItem(View convertView, final CashDrawHistory.DataEntity data, int position) {
                TextView cashDrawMoney = ViewHolder.get(convertView,R.id.tv_cash_draw_money);
                // Negative amounts are shown in green with their own minus sign; others are shown
                // in orange with a "+" prefix. Both are divided by 100.
                if (data.money<0){
                    cashDrawMoney.setText(data.money / 100 + "元");
                    cashDrawMoney.setTextColor(getResources().getColor(R.color.green_nomal));
                }else{
                    cashDrawMoney.setTextColor(getResources().getColor(R.color.theme_orange));
                    cashDrawMoney.setText("+"+data.money/100+"元");
                }

                TextView statusInfo = ViewHolder.get(convertView,R.id.tv_status_info);
                statusInfo.setText(data.type);
                TextView showTime = ViewHolder.get(convertView,R.id.tv_show_time);
                showTime.setText(data.operateDate);
                // The listener is set on every bind because convertView is reused, so each tap
                // carries the record of the row now shown.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CashDrawHistoryActivity.this,CashDrawDetailsActivity.class);
                        // The record goes as a Serializable extra under "title", which
                        // CashDrawDetailsActivity reads back.
                        intent.putExtra("title",data);
                        startActivity(intent);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        getData();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {
    }

    private void intitView() {
        initTitle(TitleStyle.LEFT,"提现记录");
        titleLeftLayout.setOnClickListener(this);
        listView = (ZrcListView) findViewById(R.id.cash_draw_listview);
        listView.setDividerHeight(4);
        layoutVoid = findViewById(R.id.layout_void);
        ivDataEmpty = (ImageView) layoutVoid.findViewById(R.id.iv_data_empty);
        tvDataEmpty = (TextView) layoutVoid.findViewById(R.id.tv_data_size_void);
        layoutNoWifi = findViewById(R.id.layout_no_wifi);
    }

    public void getData() {
        new HttpClient(mContext, "https://api.example:81/broker-api/cash/listWithdraw") {

            @Override
            public void onSuccess(Response res) {
                Log.i("resss", "resss =" + res.getString());
                CashDrawHistory history = JSON.parseObject(res.getString(), CashDrawHistory.class);
                // Appends the parsed records to the list the adapter displays.
                list.addAll(history.data);
                if(list.size() == 0){
                    layoutVoid.setVisibility(View.VISIBLE);
                }else{
                    layoutVoid.setVisibility(View.GONE);
                }
                // Hides a no-network layout left over from an earlier network-down callback.
                if(layoutNoWifi.getVisibility() == View.VISIBLE){
                    layoutNoWifi.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                // A second emptiness check after the refresh also sets the empty-state image and
                // text.
                if(list.isEmpty()){
                    layoutVoid.setVisibility(View.VISIBLE);
                    ivDataEmpty.setImageResource(R.mipmap.icon_common_order_record_no_data);
                    tvDataEmpty.setText("暂无提现记录哦");
                }else{
                    layoutVoid.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {
                setErrorContentView(ErrorType.frozen,res.message);
                // The empty layout is hidden so it does not show together with the error view.
                layoutVoid.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(BaseResult result) {
                setErrorContentView(ErrorType.service, "");
                layoutVoid.setVisibility(View.GONE);
            }

            @Override
            public void onError(HttpException e) {
                setErrorContentView(ErrorType.network, "");
                layoutVoid.setVisibility(View.GONE);
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                // If records are shown, both layouts are hidden. With none, a visible empty layout
                // is hidden; otherwise the no-network layout is shown.
                if (list.size() != 0) {
                    layoutVoid.setVisibility(View.GONE);
                    layoutNoWifi.setVisibility(View.GONE);
                } else {
                    if (layoutVoid.getVisibility() == View.VISIBLE) {
                        layoutVoid.setVisibility(View.GONE);
                    } else {
                        layoutNoWifi.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.addParameter("type", "0").post();
    }

}
