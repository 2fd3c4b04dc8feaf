/*
 * Shows the notification list in a ZrcListView, using the same layout, header, footer and flow as
 * the message fragment but a different list endpoint. refresh, reached from pull-to-refresh and
 * from each onResume, requests offset 0 and replaces the rows; loadMore requests from nextStart
 * and appends. Successful responses are parsed into Message, update the list shared with the
 * adapter, toggle the empty view, and advance nextStart when a full page arrives. loadMore sends a
 * request whenever the view fires load-more, and the view's load-more state is what gets started
 * or stopped.
 */
package cn.nortedex.broker.modules.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.message.model.Message;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * @desc通知消息
 */
public class SytemNotifationFragment extends BrokerBaseFragment {

    private ListAdapter<Message.DataEntity> adapter;
    private ZrcListView zrcListView;
    private View rootView;
    private View dataEmpty;
    private ImageView ivDataEmpty;
    /**
     * Running offset of rows loaded since the last refresh; refresh resets it to 0.
     */
    private int nextStart = 0;
    private int start = 0;
    /**
     * Shared with the adapter, so rows are changed in place and then announced with
     * notifyDataSetChanged.
     */
    private List<Message.DataEntity> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_message_custom_view, null);
        zrcListView = (ZrcListView) rootView.findViewById(R.id.zrclistview);
        // 设置下拉刷新箭头
        SimpleHeader header = new SimpleHeader(mContext);

        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrcListView.setHeadable(header);
        //加载更多的尾部
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrcListView.setFootable(footer);
        zrcListView.setDividerHeight(2);
        // 设置刷新监听
        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        //加载更多监听
        zrcListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires the refresh-start listener, so every resume reloads from offset 0.
        zrcListView.refresh();
    }

    public void refresh() {
        nextStart = 0;
        requestNetWork(nextStart, 0);
    }

    public void loadMore() {
        // Issued each time the view starts load-more; onSuccess starts it again only after a full
        // page and stops it after a short one.
        requestNetWork(nextStart, 1);

    }

    @Override
    public void initView() {
        dataEmpty = rootView.findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView) dataEmpty.findViewById(R.id.iv_data_empty);
        TextView textView = (TextView) dataEmpty.findViewById(R.id.tv_data_size_void);
        textView.setText("没有消息记录");

        adapter = new ListAdapter<Message.DataEntity>(getActivity(), list, R.layout.message_item_view) {
            @Override
            protected void setItem(View convertView, Message.DataEntity data, int position) {
                TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tv_title);
                // Content is set as it arrives, with no placeholder for empty text.
                tvTitle.setText(data.content);
                TextView tvtime = (TextView) ViewHolder.get(convertView, R.id.tv_time);
                tvtime.setText(data.sendDatetime);
            }
        };
        zrcListView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {


    }

    public void requestNetWork(int start, final int operationType) {
        new HttpClient(mContext, "https://broker.example:81/broker-api/notification/list") {
            @Override
            protected void onSuccess(Response res) {
                // 0 replaces the rows, and 1 appends to them.
                if (operationType == 0) {
                    list.clear();
                }


                Message mModel = JSON.parseObject(res.getString(), Message.class);
                list.addAll(mModel.data);
                adapter.notifyDataSetChanged();

                if (list.size() == 0) {
                    dataEmpty.setVisibility(View.VISIBLE);
                    ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_no_data);
                } else {
                    dataEmpty.setVisibility(View.GONE);
                }
                // nextStart grows from its own previous value. With a page size of 10, refresh
                // resets it to 0, a full page makes it 10, and another full page makes it 20. A
                // page of 3 leaves it at 20 and stops load-more.
                if (mModel.data.size() >= BrokerApplication.getInstance().DEFAULT_PAGE_SIZE) {
                    nextStart = nextStart + mModel.data.size();
                    zrcListView.setRefreshSuccess("刷新成功");
                    zrcListView.startLoadMore();
                } else {

                    zrcListView.setLoadMoreSuccess();
                    zrcListView.setRefreshSuccess("刷新成功");
                    zrcListView.stopLoadMore();
                }
            }




            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onNetworkDown() {
                // Only the base class's network-down handling runs; the rows and the empty view
                // stay as they were.
                super.onNetworkDown();
            }
        }.addParameter("start", start + "").addParameter("pageSize", BrokerApplication.getInstance().DEFAULT_PAGE_SIZE + "").post();
    }

}
