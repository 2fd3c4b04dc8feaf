/*
 * Shows a pull-to-refresh, paged list of ticket postings from the listOutOfStock endpoint, 20 per
 * request, in a list the adapter reads directly. refresh resets the offset to 0 and loadMore
 * reuses currentStart, which grows by 20 after each full page; a response for start 0 replaces the
 * list, and any other response appends to it. Each row gets two button listeners chosen by the
 * posting's status: the right one opens ModificationPostTicketActivity, and the left one offers
 * deletion for OUTOFSTOCK postings, then refreshes the list. Each request outcome picks one of
 * four placeholder states through setViewStatus.
 */
package cn.nortedex.broker.modules.postticket.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.postticket.PostTicketStatus;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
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
 * The layout must provide the zrclistview and layout_data_empty views, because initView looks them
 * up by id and uses them without null checks.
 */
public class SoldOutCommodityActivity extends BrokerBaseActivity {

    private ZrcListView zrclistview;
    private ListAdapter<PostTicketManager.DataEntity> adapter;
    /**
     * Offset sent as the "start" parameter by the next loadMore; refresh sets it to 0 and each
     * full page of 20 adds 20, so after two full pages it is 40.
     */
    private int currentStart = 0;
    /**
     * Backing list handed to the adapter by reference, so getData changes it in place and then
     * calls notifyDataSetChanged instead of building a new adapter.
     */
    private List<PostTicketManager.DataEntity> list = new ArrayList<>();
    /**
     * Placeholder container that setViewStatus shows with an icon and text for empty, no-network
     * and server-error states, and hides when rows exist.
     */
    private View statusView;
    private ImageView ivDataEmpty;
    private TextView tvData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sold_out_commodity);
        // initView must run before the first refresh so that the refresh and load-more listeners
        // and the placeholder views exist when the first response arrives.
        initView();
        initAdapter();
        zrclistview.setAdapter(adapter);
        // Starts the first load; the page itself is fetched by getData when the refresh listener
        // set in initView fires.
        zrclistview.refresh();
    }

    private void initAdapter() {
        adapter = new ListAdapter<PostTicketManager.DataEntity>(this, list, R.layout.layout_post_ticket_status_item_view) {

            // Runs for every visible row and fills the cached subviews from one DataEntity,
            // reading the same status string for the badge text, the gray styling, both button
            // labels and both listeners.
            @Override protected void setItem(View view, final PostTicketManager.DataEntity data, int position) {
                TextView tvPostTicketId = ViewHolder.get(view, R.id.tv_post_ticket_id);
                TextView tvPostTicketTime = ViewHolder.get(view, R.id.tv_post_ticket_time);
                TextView tvPostTicketStatus = ViewHolder.get(view, R.id.tv_post_ticket_status);
                TextView tvShowName = ViewHolder.get(view, R.id.tv_show_name);
                TextView tvShowTime = ViewHolder.get(view, R.id.tv_show_time);
                TextView tvPostTicketPrice = ViewHolder.get(view, R.id.post_ticket_count);
                TextView tvTicketPrice = ViewHolder.get(view, R.id.tv_tag_left_one);
                TextView tvTicketCount = ViewHolder.get(view, R.id.tv_ticket_count);
                TextView tvCurrentMarketStatus = ViewHolder.get(view, R.id.tv_current_market_status);
                Button btnRight = ViewHolder.get(view, R.id.btn_right);
                Button btnLeft = ViewHolder.get(view, R.id.btn_left);
                TextView tvSeatStatus = ViewHolder.get(view, R.id.tv_seat_status);
                tvSeatStatus.setText(data.isSequential ? "连坐" : "不连坐");
                tvPostTicketId.setText("挂单号码：" + data.code);
                tvPostTicketTime.setText("挂单时间：" + CalendarUtil.getHm(data.createdDatetime));
                tvPostTicketStatus.setText(PostTicketStatus.getPostTicketStatus(data.status));
                // Only OUTOFSTOCK postings get the gray badge background and #999999 text; no
                // other status changes the badge style here.
                if ("OUTOFSTOCK".equals(data.status)) {
                    tvPostTicketStatus.setBackgroundResource(R.drawable.shape_center_empty_color_gray);
                    tvPostTicketStatus.setTextColor(Color.parseColor("#999999"));
                }
                tvShowName.setText(data.showName);
                tvShowTime.setText("场次：" + CalendarUtil.getFormatTime(data.showSchedule));
                // Prices are divided by 100 before display, so a postingPrice of 12800 shows as
                // ￥128.
                tvPostTicketPrice.setText(changeTextViewColor("挂单价：", "￥" + data.postingPrice / 100));
                tvTicketPrice.setText("票面价：" + data.standardPrice / 100);
                tvTicketCount.setText(changeTextViewColor("共 ", data.quantity + "  ", " 张"));
                tvTicketCount.setVisibility(View.VISIBLE);
                tvCurrentMarketStatus.setText(changeTextViewColor("已售出 ", data.soldQuantity + " ", "张"));
                tvCurrentMarketStatus.setVisibility(View.VISIBLE);
                // When PostTicketStatus has no left-button label for this status (an empty
                // string), the left button falls back to the fixed label below.
                if (!"".equals(PostTicketStatus.getLeftStatus(data.status))) {
                    btnLeft.setText(PostTicketStatus.getLeftStatus(data.status));
                } else {
                    btnLeft.setText("删除");
                }
                btnRight.setText(PostTicketStatus.getRightStatus(data.status));
                // New listener objects are made for each bind, so a recycled row view always acts
                // on the entity it currently shows.
                btnRight.setOnClickListener(new ButtomRightListener(data, data.status));
                btnLeft.setOnClickListener(new ButtomLeftListener(data, data.status));
            }
        };
    }

    /**
     * Right-button action for a row: only PUBLISHED and OUTOFSTOCK open the modification screen;
     * any other status starts nothing, but the log call still runs.
     */
    public class ButtomRightListener implements View.OnClickListener {
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomRightListener(PostTicketManager.DataEntity data, String currentStatus) {
            this.currentStatus = currentStatus;
            this.data = data;
        }

        @Override public void onClick(View v) {
            switch (currentStatus) {
                case "PUBLISHED":
                    Intent intentModification = new Intent(SoldOutCommodityActivity.this,
                            ModificationPostTicketActivity.class);
                    // The entity is changed before it is sent as the "data" extra, so the row's
                    // object in the list also carries currentStatus "APPLYING" after the click.
                    data.currentStatus = "APPLYING";
                    intentModification.putExtra("data", data);
                    startActivity(intentModification);

                    break;
                case "OUTOFSTOCK":
                    Intent intent = new Intent(SoldOutCommodityActivity.this,
                            ModificationPostTicketActivity.class);
                    data.currentStatus = "OUTOFSTOCK";
                    intent.putExtra("data", data);
                    startActivity(intent);
                    break;
            }
            LogUtil.log("key", "test switch case ");
        }
    }

    /**
     * Left-button action for a row: only OUTOFSTOCK does anything, by asking for confirmation
     * before deleting; PUBLISHED, APPLYING, FAILED and APPROVED fall through with no effect.
     */
    public class ButtomLeftListener implements View.OnClickListener {
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomLeftListener(PostTicketManager.DataEntity data, String currentStatus) {
            this.currentStatus = currentStatus;
            this.data = data;
        }

        @Override public void onClick(View v) {
            switch (currentStatus) {
                case "PUBLISHED":
                    break;
                case "APPLYING":
                    break;
                case "FAILED":
                    break;
                case "APPROVED":
                    break;
                case "OUTOFSTOCK":
                    final PFDialog deleteDialog = new PFDialog(SoldOutCommodityActivity.this,
                            "确认删除您的订单信息？", "", "确定", View.VISIBLE);
                    // deleteOrder runs only from the dialog's confirm callback, so dismissing the
                    // dialog sends no request.
                    deleteDialog.setSureListener(new PFDialog.SureListener() {
                        @Override public void onSureClick(View view) {
                            deleteOrder(data);
                        }
                    });
                    deleteDialog.show();
                    break;
            }
        }
    }

    @Override protected void initView() {
        initTitle(TitleStyle.LEFT, "已下架");
        titleLeftLayout.setOnClickListener(this);

        zrclistview = (ZrcListView) findViewById(R.id.zrclistview);
        zrclistview.setDividerHeight(0);
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrclistview.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrclistview.setFootable(footer);

        // Pull-down refresh always reloads from offset 0 by going through refresh().
        zrclistview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

            @Override public void onStart() {
                refresh();
            }
        });

        // Load-more goes through loadMore(), which requests at the current offset without changing
        // it first.
        zrclistview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override public void onStart() {
                loadMore();
            }
        });

        statusView = findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView) statusView.findViewById(R.id.iv_data_empty);
        tvData = (TextView) statusView.findViewById(R.id.tv_data_size_void);

    }

    @Override protected void setListener() {

    }

    public void refresh() {
        currentStart = 0;
        getData(currentStart);
    }

    public void loadMore() {
        getData(currentStart);
    }

    /**
     * start is captured final so onSuccess can tell a first-page response (start 0, list cleared)
     * from a later page (appended), even if currentStart has changed in the meantime.
     */
    public void getData(final int start) {
        HttpClient client = new HttpClient(mContext, "https://broker.example:81/broker-api/postTicket/listOutOfStock") {
            @Override
            protected void onSuccess(Response res) {
                if (start == 0) {
                    list.clear();
                }
                PostTicketManager model = JSON.parseObject(res.getString(),
                        PostTicketManager.class);
                // a full page (20 items) means more may follow
                if (20 == model.data.size()) {
                    currentStart += 20;
                    zrclistview.setRefreshSuccess("");
                    zrclistview.startLoadMore();
                } else {
                    zrclistview.setRefreshSuccess("");
                    zrclistview.setLoadMoreSuccess();
                    zrclistview.stopLoadMore();
                }
                // Rows are appended after the paging decision, so the empty check below counts
                // this page's rows too.
                list.addAll(model.data);
                adapter.notifyDataSetChanged();
                if (list.size() != 0) {
                    setViewStatus(3);
                } else {
                    setViewStatus(0);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {
                zrclistview.setRefreshSuccess(getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

            @Override
            protected void onError(HttpException e) {
                zrclistview.setRefreshSuccess(getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                // A failure keeps rows that are already loaded visible (state 3) and shows the
                // server-error placeholder (state 2) only when nothing has loaded yet.
                if (list.size() == 0) {
                    setViewStatus(2);
                } else {
                    setViewStatus(3);
                }
            }

            @Override
            protected void onFailed(BaseResult result) {
                zrclistview.setRefreshSuccess(getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                if (list.size() == 0) {
                    setViewStatus(2);
                } else {
                    setViewStatus(3);
                }
            }

            @Override
            protected void onNetworkDown() {
                zrclistview.setRefreshSuccess(getResources().getString(R.string.no_network));
                zrclistview.setLoadMoreSuccess();
                if (list.size() == 0) {
                    setViewStatus(1);
                } else {
                    setViewStatus(3);
                }
            }
        };
        // Both parameters are sent as strings; the page size here must match the 20 that onSuccess
        // uses to decide whether more pages follow.
        client.addParameter("start", start + "");
        client.addParameter("pageSize", 20 + "").post();
    }

    /**
     * Status codes: 0 means no data, 1 means no network, 2 means server error, and 3 hides the
     * placeholder; any other value leaves the view unchanged.
     */
    public void setViewStatus(int status) {
        switch (status) {
            case 0:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
                tvData.setText("没有数据");
                break;

            case 1:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_no_net_work);
                tvData.setText("没有网络");
                break;

            case 2:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.common_server_error);
                tvData.setText("服务器异常");
                break;

            case 3:
                statusView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds one Spanned from three pieces, with gray outer pieces and a red middle value, e.g.
     * ("共 ", "5  ", " 张") renders 5 in red between gray text.
     */
    public Spanned changeTextViewColor(String one, String two, String three) {
        String tagOne = "<font color=\"#666666\">" + one + "</font>";
        String tagTwo = "<font color=\"#E04E44\" font size =\"23\">" + two + "</font>";
        String tagThree = "<font color=\"#666666\">" + three + "</font>";
        return Html.fromHtml(tagOne + tagTwo + tagThree);
    }

    /**
     * Two-piece form used for the posting price: a gray label followed by the value in orange.
     */
    public Spanned changeTextViewColor(String one, String two) {
        String tagOne = "<font color=\"#666666\">" + one + "</font>";
        String tagTwo = "<font color=\"#fe8b00\" font size =\"23\">" + two + "</font>";
        return Html.fromHtml(tagOne + tagTwo);
    }

    /**
     * Posts the posting's sid to the delete endpoint; a successful reply triggers a list refresh,
     * the same call onCreate makes for the first load, so the deleted row disappears after the
     * reload.
     */
    public void deleteOrder(final PostTicketManager.DataEntity data) {
        HttpClient client =
                new HttpClient(mContext, "https://broker.example:81/broker-api/postTicket/delete") {
                    @Override protected void onSuccess(Response res) {
                        zrclistview.refresh();
                    }

                    @Override protected void onFrozen(BaseResult res) {

                    }
                };
        client.addParameter("postTicketSid", data.sid).post();
        // The log runs right after post() is called, so it does not show whether the delete
        // succeeded.
        LogUtil.log("reportData.ticketSid", "reportData.ticketSid = " + data.ticketSid);
    }
}
