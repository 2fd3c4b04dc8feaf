/*
 * Searches posted shows by keyword and lists them page by page. Typing toggles searchDetailsStatus
 * and the clear icon. The search button, a pull-down refresh and a pull-up load-more each call
 * search, which posts the keyword, a start offset and PAGE_SIZE to the listByKeyword endpoint. The
 * list is shared with the adapter: refresh and the button clear it and reset searchStartIndex to
 * 0, while load-more keeps it. Each successful response appends its shows, advances the offset
 * when a full page arrives, and lets changeStatus choose between the list and an empty, no-network
 * or server-error view. Tapping a row either opens WritePostTicketActivity or shows a toast,
 * depending on the row's flag.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.util.ToastUtil;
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
 * Description : 搜索寄售票
 */
public class PostTicketSearchActivity extends BrokerBaseActivity {

    /**
     * Also the paging threshold: a response with fewer shows than this ends load-more.
     */
    private static final int PAGE_SIZE = 20;//每页条数

    /**
     * True while the input is empty, and the search button only fires when it is false. It starts
     * true because the field starts empty.
     */
    private boolean searchDetailsStatus = true;
    private List<PostTicket.DataEntity.ShowsEntity> list;
    private ImageView ivClearEt;//清空EditText
    private LoadingDialog mDialog;//加载框
    private View dataStatusView;//错误状态页
    private ImageView ivDataEmpty;//无数据
    private TextView tvDataEmpty;//无数据页文案
    private ZrcListView zrcListView;//搜索结果列表
    private ListAdapter<PostTicket.DataEntity.ShowsEntity> adapter;
    private EditText etSearchInput;
    /**
     * Offset sent as "start". It is reset to 0 by refresh and the search button and advanced only
     * by the success callback of search.
     */
    private int searchStartIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ticket_search);
        mDialog = new LoadingDialog(this);
        list = new ArrayList<>();
        initView();
        initAdapter();
        setListener();
        //延时弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etSearchInput.requestFocus();
                showKeybord();
            }
        }, 250);
    }

    @Override
    protected void initView() {
        findViewById(R.id.layout_title_left).setOnClickListener(this);
        zrcListView = (ZrcListView) findViewById(R.id.listview);
        initZrc(zrcListView);
        dataStatusView = findViewById(R.id.ll_error_type_view);
        ivDataEmpty = (ImageView) findViewById(R.id.iv_bg_type);
        tvDataEmpty = (TextView) findViewById(R.id.tv_cope_writer_type);
        // The empty-data view is visible from the start, before any search has run.
        dataStatusView.setVisibility(View.VISIBLE);
        ivDataEmpty.setImageResource(R.mipmap.icon_common_order_record_no_data);
        tvDataEmpty.setText("木有数据");

        ivClearEt = (ImageView) findViewById(R.id.iv_clear_et);
        ivClearEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchInput.setText("");
            }
        });
        final TextView btnSearch = (TextView) findViewById(R.id.tv_search_pop);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the field is empty. Otherwise a new search starts from offset 0,
                // and the list is cleared first so results are not appended to the rows of the
                // previous keyword.
                if (!searchDetailsStatus) {
                    searchStartIndex = 0;
                    list.clear();
                    search(etSearchInput.getText().toString().trim(), searchStartIndex);
                }
            }
        });
        etSearchInput = (EditText) findViewById(R.id.et_search_input);
        etSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text empties the list and refreshes the adapter right away but
                // leaves searchStartIndex unchanged. The next button press or refresh resets it.
                if ("".equals("" + s)) {
                    btnSearch.setText("搜索");
                    searchDetailsStatus = true;
                    list.clear();
                    ivClearEt.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    btnSearch.setText("搜索");
                    searchDetailsStatus = false;
                    ivClearEt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initZrc(ZrcListView listView) {
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        listView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        listView.setFootable(footer);
        // Pull-down restarts from offset 0, and pull-up continues from the current
        // searchStartIndex.
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }

    public void refresh() {
        searchStartIndex = 0;
        list.clear();
        search(etSearchInput.getText().toString().trim(),searchStartIndex);
    }


    public void loadMore() {
        search(etSearchInput.getText().toString().trim(), searchStartIndex);
    }

    @Override
    protected void setListener() {

    }

    private void initAdapter() {
        adapter = new ListAdapter<PostTicket.DataEntity.ShowsEntity>(this, list, R.layout.layout_post_ticket_item_view) {
            @Override
            protected void setItem(View convertView, PostTicket.DataEntity.ShowsEntity data, int position) {
                TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
                TextView tvTicketCount = ViewHolder.get(convertView, R.id.tv_ticket_count);
                TextView tvMarketStatus = ViewHolder.get(convertView, R.id.tv_current_market_status);
                tvTitle.setText(data.showName);
                tvTicketCount.setText("" + data.sellingQuantity);
                tvMarketStatus.setText("" + data.selledQuantity);
                // A new listener is bound on every setItem, so a recycled row always carries the
                // flag and the show of its current position.
                convertView.setOnClickListener(new PostTicketListener(data.showaAbleFlag, data));
            }
        };
        zrcListView.setAdapter(adapter);
    }


    public void search(String keyword, final int start) {
        new HttpClient(mContext, "https://tickets.example:81/broker-api/postTicket/listByKeyword") {
            @Override
            protected void onSuccess(Response res) {
                // Paging example: start 0 returning 20 shows moves searchStartIndex to 20 and
                // triggers load-more. A later page of 7 shows stops load-more and leaves the
                // offset at 20. The offset is advanced from the field, not from the start
                // argument.
                PostTicket results = JSON.parseObject(res.getString(), PostTicket.class);
                if (results.data != null) {
                    if (zrcListView != null) {
                        if (results.data.shows.size() < PAGE_SIZE) {
                            zrcListView.stopLoadMore();
                            zrcListView.setRefreshSuccess("");
                            zrcListView.setLoadMoreSuccess();
                        } else {
                            searchStartIndex = searchStartIndex + PAGE_SIZE;
                            zrcListView.setRefreshSuccess("");
                            zrcListView.setLoadMoreSuccess();
                            zrcListView.startLoadMore();
                        }
                    }
                }
                // A null data leaves the list unchanged, so the empty or list status below depends
                // on earlier pages.
                if (results.data != null) {
                    list.addAll(results.data.shows);
                }
                adapter.notifyDataSetChanged();
                if (list.isEmpty()) {
                    // Passing null skips the refresh-success call in changeStatus. On this path
                    // that call was already made above when data was present.
                    changeStatus(cn.nortedex.broker.util.ErrorType.DATAEMPTY, null);
                } else {
                    changeStatus(cn.nortedex.broker.util.ErrorType.GONE, zrcListView);
                }
            }

            @Override
            protected void onFrozen( BaseResult res) {
            }

            @Override
            protected void onFailed(BaseResult result) {
                // Ends both the refresh and the load-more indicators before choosing a status. An
                // empty list shows the no-network view, and a non-empty one keeps the rows
                // visible.
                zrcListView.setRefreshSuccess("");
                zrcListView.setLoadMoreSuccess();
                if (list.isEmpty()) {
                    changeStatus(cn.nortedex.broker.util.ErrorType.NONETWORK, zrcListView);
                } else {
                    changeStatus(cn.nortedex.broker.util.ErrorType.GONE, zrcListView);
                }
                super.onFailed(result);
            }

            @Override
            protected void onNetworkDown() {
                if (list.isEmpty()) {
                    changeStatus(cn.nortedex.broker.util.ErrorType.NONETWORK, zrcListView);
                } else {
                    changeStatus(cn.nortedex.broker.util.ErrorType.GONE, zrcListView);
                }
                super.onNetworkDown();
            }

            @Override
            protected void onError(HttpException e) {
                // An empty list shows the server-error view. Rows already loaded stay visible and
                // the status view is hidden.
                if (list.isEmpty()) {
                    changeStatus(cn.nortedex.broker.util.ErrorType.SERVICERROR, zrcListView);
                } else {
                    changeStatus(cn.nortedex.broker.util.ErrorType.GONE, zrcListView);
                }
                super.onError(e);
            }
        }.addParameter("keyword", keyword).addParameter("start", start + "").addParameter("pageSize", PAGE_SIZE + "").post();
    }

    /**
     * A non-null listView only acts as a switch, and the refresh indicator that gets finished is
     * always that of zrcListView. The dialog is dismissed for every status.
     */
    public void changeStatus(cn.nortedex.broker.util.ErrorType et, ZrcListView listView) {
        if (listView != null) {
            zrcListView.setRefreshSuccess("");
        }
        mDialog.dismiss();
        switch (et) {
            case DATAEMPTY:
                dataStatusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
                tvDataEmpty.setText("木有数据");
                break;
            case NONETWORK:
                dataStatusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_no_net_work);
                tvDataEmpty.setText("木有网络");
                break;
            case SERVICERROR:
                dataStatusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.common_server_error);
                tvDataEmpty.setText("服务器开小差去了，程序员知道吗");
                break;
            case GONE:
                dataStatusView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the back area of the title before passing the click on to the base class.
        switch (v.getId()) {
            //返回
            case R.id.layout_title_left:
                finish();
                break;
        }
        super.onClick(v);
    }

    /**
     * Built once per bound row, with the show's flag captured at bind time.
     */
    public class PostTicketListener implements View.OnClickListener {

        private boolean showaAbleFlag;
        private PostTicket.DataEntity.ShowsEntity data;

        public PostTicketListener(boolean showaAbleFlag, PostTicket.DataEntity.ShowsEntity data) {
            this.data = data;
            this.showaAbleFlag = showaAbleFlag;
        }

        @Override
        public void onClick(View v) {
            // Passes the whole show entity under the extra "title". When the flag is false, no
            // screen opens and the identity_on_approve string is shown as a toast instead.
            if (showaAbleFlag) {
                Intent intent = new Intent(PostTicketSearchActivity.this, WritePostTicketActivity.class);
                intent.putExtra("title", data);
                startActivity(intent);
            } else {
                ToastUtil.showToast(mContext, R.string.identity_on_approve);
            }
        }
    }

}
