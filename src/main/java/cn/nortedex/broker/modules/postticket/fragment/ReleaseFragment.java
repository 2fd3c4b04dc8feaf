/*
 * Shows the broker's published ticket listings in a pull-to-refresh, paged list, each with two
 * action buttons. Pulling down or loading more calls getData, which posts a start offset and page
 * size and, on success, appends the parsed entries to the list the adapter renders. It also moves
 * the offset forward and turns paging on or off. Request outcomes drive setViewStatus, which shows
 * an empty, no-network or server-error panel only while the list is empty. Closing or deleting a
 * listing posts its sid and then calls zrclistview.refresh(), which returns through the refresh
 * listener to getData(0).
 */
package cn.nortedex.broker.modules.postticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.postticket.PostTicketStatus;
import cn.nortedex.broker.modules.postticket.activity.ModificationPostTicketActivity;
import cn.nortedex.broker.modules.postticket.activity.PostTicketDetailActivity;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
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
 * Fragment holding the list state; currentStart, list and adapter are shared between the paging
 * callbacks and the row renderer.
 */
public class ReleaseFragment extends BrokerBaseFragment {

    private View rootView;
    private ZrcListView zrclistview;

    /**
     * Offset sent as "start" for the next page request; reset to 0 by refresh and advanced by one
     * page size each time a full page arrives.
     */
    private int currentStart = 0;

    /**
     * Same list instance the adapter renders, so every change here must be followed by
     * adapter.notifyDataSetChanged().
     */
    private List<PostTicketManager.DataEntity> list = new ArrayList<>();
    private ListAdapter<PostTicketManager.DataEntity> adapter;

    private Activity mActivity;

    /**
     * Status panel shown over the list for the empty, error and locked states; ivDataEmpty and
     * tvData live inside it.
     */
    private View statusView;

    private ImageView ivDataEmpty;
    private TextView tvData;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are wired only while the fragment is added; initView must run before
        // setAdapter and refresh because it assigns zrclistview.
        rootView = inflater.inflate(R.layout.fragment_posted, container, false);
        if (this.isAdded()) {
            initView(rootView);
            // Built here rather than in onCreate because it passes mActivity, which onAttach sets
            // before onCreateView runs.
            initAdapter();
            zrclistview.setAdapter(adapter);
            // Starts the first load: the list view fires its refresh listener, which calls
            // refresh() and then getData(0).
            zrclistview.refresh();
        }
        return rootView;
    }

    private void initAdapter() {
        // Renders one listing per row; button texts and click handlers are reset on every bind
        // because row views are reused.
        adapter = new ListAdapter<PostTicketManager.DataEntity>(mActivity, list, R.layout.layout_post_ticket_status_item_view) {
            @Override
            protected void setItem(View convertView, PostTicketManager.DataEntity data, int position) {
                //挂单ID, 挂单时间，状态
                TextView tvPostTicketId = ViewHolder.get(convertView, R.id.tv_post_ticket_id);
                TextView tvPostTicketTime = ViewHolder.get(convertView, R.id.tv_post_ticket_time);
                TextView tvPostTicketStatus = ViewHolder.get(convertView, R.id.tv_post_ticket_status);
                //剧目名称，剧目时间
                TextView tvShowName = ViewHolder.get(convertView, R.id.tv_show_name);
                TextView tvShowTime = ViewHolder.get(convertView, R.id.tv_show_time);
                //单张挂单价，票面价，总张数
                TextView tvPostTicketPrice = ViewHolder.get(convertView, R.id.post_ticket_count);
                TextView tvTicketPrice = ViewHolder.get(convertView, R.id.tv_tag_left_one);
                TextView tvTicketCount = ViewHolder.get(convertView, R.id.tv_ticket_count);
                //已售出张数
                TextView tvCurrentMarketStatus = ViewHolder.get(convertView, R.id.tv_current_market_status);
                //左右button
                TextView tvRight = ViewHolder.get(convertView, R.id.tv_right);
                TextView tvLeft = ViewHolder.get(convertView, R.id.tv_left);
                //SEAT 状态
                TextView tvSeatStatus = ViewHolder.get(convertView, R.id.tv_seat_status);
                // Status label first comes from the status code; a closed listing then overrides
                // it with grey "下架商品" text.
                tvPostTicketStatus.setText(PostTicketStatus.getPostTicketStatus(data.status));
                if (data.isClosed) {
                    tvPostTicketStatus.setTextColor(0xFF999999);
                    tvPostTicketStatus.setText("下架商品");
                } else {
                    tvPostTicketStatus.setTextColor(0xFFfe8b00);
                    tvLeft.setEnabled(true);
                }
                // The padded "  连座  " presumably keeps the label near the width of the
                // three-character "非连座"; the flag picks between them.
                tvSeatStatus.setText(data.isSequential ? "  连座  " : "非连座");
                tvPostTicketId.setText("挂单号码：" + data.code);
                tvPostTicketTime.setText("挂单时间：" + CalendarUtil.getEymd(data.createdDatetime));
                tvShowName.setText(data.showName);
                tvShowTime.setText("场次：" + CalendarUtil.getEymd(data.showSchedule));
                // Prices are divided by 100 before display, so a stored 12000 shows as 120 after
                // the ￥ sign.
                tvPostTicketPrice.setText(changeTextViewColor("挂单价：", "￥" + data.postingPrice / 100));
                tvTicketPrice.setText("票面价：￥" + data.standardPrice / 100);

                // Extra spaces in the count strings keep the orange number apart from the grey
                // words, e.g. "共 " + "5  " + " 张".
                tvTicketCount.setText(changeTextViewColor("共 ", data.quantity + "  ", " 张"));
                tvTicketCount.setVisibility(View.VISIBLE);
                tvCurrentMarketStatus.setText(changeTextViewColor("已售出 ", data.soldQuantity + " ", "张"));
                tvCurrentMarketStatus.setVisibility(View.VISIBLE);

                // An empty left label from PostTicketStatus falls back to "下架", so the left button
                // never shows blank text.
                if (!"".equals(PostTicketStatus.getLeftStatus(data.status))) {
                    tvLeft.setText(PostTicketStatus.getLeftStatus(data.status));
                } else {
                    tvLeft.setText("下架");
                }
                tvRight.setText(PostTicketStatus.getRightStatus(data.status));
                // Each listener captures the entity and a status string; onClick acts on that
                // string, not on data.status at click time.
                tvRight.setOnClickListener(new ButtomRightListener(data, data.status));
                tvLeft.setOnClickListener(new ButtomLeftListener(data, data.status));
                // Closed listings replace both handlers with the "OUTOFSTOCK" branch, so the right
                // button opens details and the left one asks to delete. The left button is also
                // disabled and relabelled "删除".
                if (data.isClosed) {
                    tvRight.setText("查看");
                    tvRight.setOnClickListener(new ButtomRightListener(data, "OUTOFSTOCK"));
                    tvLeft.setOnClickListener(new ButtomLeftListener(data, "OUTOFSTOCK"));
                    tvLeft.setEnabled(false);
                    tvLeft.setText("删除");
                } else {
                    tvLeft.setEnabled(true);
                }
                // A sold-out listing only relabels the right button to "查看"; its click handler
                // stays the one chosen above.
                if (data.isSoldOut) {
                    tvRight.setText("查看");
                }

            }
        };
    }

    private void initView(View rootView) {

        // Sets up the pull-down header and load-more footer in the app's orange; both listeners
        // route into refresh() and loadMore().
        zrclistview = (ZrcListView) rootView.findViewById(R.id.zrclistview);
        zrclistview.setDividerHeight(0);
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xFFfe8b00);
        zrclistview.setHeadable(header);

        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xFFfe8b00);
        zrclistview.setFootable(footer);

        // 设置下拉刷新和加载更多的监听
        zrclistview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        zrclistview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
        // Status panel views are looked up once here and reused by setViewStatus.
        statusView = rootView.findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView) statusView.findViewById(R.id.iv_data_empty);
        tvData = (TextView) statusView.findViewById(R.id.tv_data_size_void);

    }

    /**
     * Resets the offset so the next success clears the list before adding the first page.
     */
    public void refresh() {
        currentStart = 0;
        getData(currentStart);
    }

    /**
     * Requests the page at the current offset without resetting anything; the offset only moves
     * after a full page arrives.
     */
    public void loadMore() {
        getData(currentStart);
    }

    @Override
    public void onAttach(Activity activity) {
        this.mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * start is captured by the callbacks, so onSuccess can tell a first-page load (start 0) from a
     * later page. With pageSize 10, a first reply of 10 items sets currentStart to 10 and keeps
     * load-more on. A later reply of 4 items stops load-more and leaves the offset at 10.
     */
    public void getData(int start) {
        // 分页请求已发布的挂单
        new HttpClient(BrokerApplication.getInstance(),
                "https://broker.ticketapp.example:81/broker-api/postTicket/listPublished") {
            @Override
            protected void onSuccess(Response res) {
                // The list is cleared only when the first page succeeds, so a failed refresh keeps
                // the old rows on screen.
                if (start == 0) {
                    list.clear();
                    currentStart = 0;
                }
                PostTicketManager model = JSON.parseObject(res.getString(), PostTicketManager.class);
                //计算下一页的起始位置
                if (BrokerApplication.getInstance().pageSize == model.data.size()) {
                    // Only a completely full page counts as possibly having more data; any shorter
                    // page ends paging in the else branch.
                    currentStart += BrokerApplication.getInstance().pageSize;
                    zrclistview.setRefreshSuccess(""); // 通知加载成功
                    zrclistview.startLoadMore(); // 开启LoadingMore功能
                } else {
                    zrclistview.setRefreshSuccess("");
                    zrclistview.setLoadMoreSuccess();
                    zrclistview.stopLoadMore();
                }
                //加入list;
                list.addAll(model.data);
                // Items are appended after the paging state is updated, then the adapter is told
                // to redraw the whole list.
                adapter.notifyDataSetChanged();
                //设置状态
                if (list.size() != 0) {
                    // Code 3 hides the status panel; code 0 shows the "no data" panel when the
                    // reply left the list empty.
                    setViewStatus(3);
                } else {
                    setViewStatus(0);
                }

            }

            @Override
            protected void onError(HttpException e) {
                // Error and failure both show the service-error message in the header and end the
                // load-more spinner. The server-error panel (code 2) appears only if no rows are
                // already shown.
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                if (list.size() == 0) {
                    setViewStatus(2);
                } else {
                    setViewStatus(3);
                }
            }

            @Override
            protected void onFailed(BaseResult result) {
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                if (list.size() == 0) {
                    setViewStatus(2);
                } else {
                    setViewStatus(3);
                }
            }

            @Override
            protected void onNetworkDown() {
                // A lost network shows the no-network header text; panel code 1 appears only while
                // the list is empty, otherwise existing rows stay visible.
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.no_network));
                zrclistview.setLoadMoreSuccess();
                if (list.size() == 0) {
                    setViewStatus(1);
                } else {
                    setViewStatus(3);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("start", "" + start)
                .addParameter("pageSize", BrokerApplication.getInstance().pageSize + "")

                .post();
    }

    /**
     * @param status 0 无数据状态 1  网络错误 2 服务器错误 3  有数据 4 已被封锁
     */
    public void setViewStatus(int status) {
        // Passes a null tip; only code 4 reads the tip, and it shows an empty string for null.
        setViewStatus(status, null);
    }

    /**
     * 设置当前是无内容还是断网状态
     */
    public void setViewStatus(int status, String tip) {
        // Codes 0, 1, 2 and 4 show the panel with their own icon and text; 3 hides it; any other
        // value leaves the panel as it is.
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
            case 4:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_account_locked);
                tvData.setText(tip == null ? "" : tip);
                break;
            default:
                break;
        }
    }

    /**
     * Builds HTML with grey title and end around orange content and parses it with Html.fromHtml.
     * For ("已售出 ", "3 ", "张") only the 3 is orange.
     */
    public Spanned changeTextViewColor(String title, String content, String end) {
        String before = "<font color=\"#666666\">" + title + "</font>";
        String text = "<font color=\"#fe8b00\" font size =\"23\">" + content + "</font>";
        String after = "<font color=\"#666666\">" + end + "</font>";
        return Html.fromHtml(before + text + after);
    }

    /**
     * Two-part form of the method above, used for the price line where nothing follows the orange
     * value.
     */
    public Spanned changeTextViewColor(String title, String content) {
        String before = "<font color=\"#666666\">" + title + "</font>";
        String text = "<font color=\"#fe8b00\" font size =\"23\">" + content + "</font>";
        return Html.fromHtml(before + text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list through the list view's own refresh when the switch matches
        // Activity.RESULT_OK; every other value does nothing but pass on to super.
        switch (requestCode) {
            case Activity.RESULT_OK:
                //刷新
                zrclistview.refresh();
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Right-button handler: "PUBLISHED" opens the edit screen, "OUTOFSTOCK" opens the detail
     * screen.
     */
    private class ButtomRightListener implements View.OnClickListener {
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomRightListener(PostTicketManager.DataEntity data, String currentStatus) {
            this.currentStatus = currentStatus;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // APPLYING, FAILED and APPROVED are matched but do nothing; any other string also
            // falls through with no action.
            switch (currentStatus) {
                case "APPLYING":
                    break;
                case "FAILED":
                    break;
                case "APPROVED":
                    break;
                case "PUBLISHED":
                    //修正挂单
                    Intent intentModification = new Intent(mActivity, ModificationPostTicketActivity.class);

                    // Marks the entity itself, which is also the object held in the list, before
                    // it is put in the Intent for the edit screen.
                    data.currentStatus = "PUBLISHED";
                    intentModification.putExtra("data", data);
                    startActivity(intentModification);
                    break;
                case "OUTOFSTOCK":
                    //查看详情
                    Intent intentLook = new Intent(mActivity, PostTicketDetailActivity.class);
                    intentLook.putExtra("data", data);
                    startActivity(intentLook);
                    break;
            }
        }
    }

    /**
     * Posts the listing's sid to the close endpoint; on success the list view's refresh reloads
     * from the first page.
     */
    public void soldout(PostTicketManager.DataEntity data) {
        new HttpClient(mContext, "https://broker.ticketapp.example:81/broker-api/postTicket/close") {
            @Override
            protected void onSuccess(Response res) {
                zrclistview.refresh();

            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("postTicketSid", data.sid)
                .post();
    }

    /**
     * Same flow as soldout but posts to the delete endpoint; only onSuccess and onFrozen are
     * overridden here.
     */
    public void deleteOrder(PostTicketManager.DataEntity data) {
        new HttpClient(mContext, "https://broker.ticketapp.example:81/broker-api/postTicket/delete") {
            @Override
            protected void onSuccess(Response res) {
                zrclistview.refresh();

            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("postTicketSid", data.sid)
                .post();
    }

    /**
     * Left-button handler: both acting branches first ask for confirmation in a PFDialog and send
     * the request only from its sure callback.
     */
    private class ButtomLeftListener implements View.OnClickListener {
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomLeftListener(PostTicketManager.DataEntity data, String currentStatus) {
            this.currentStatus = currentStatus;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // As on the right button, only "PUBLISHED" and "OUTOFSTOCK" lead to any action.
            switch (currentStatus) {
                case "APPLYING":
                    break;
                case "FAILED":
                    break;
                case "APPROVED":
                    break;
                case "PUBLISHED":
                    //下架
                    PFDialog downDialog = new PFDialog(mActivity, "确定下架吗？", "", "确认", View.VISIBLE);
                    downDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            soldout(data);
                        }
                    });
                    downDialog.show();
                    break;
                case "OUTOFSTOCK":
                    // Reached for closed listings, whose status is replaced with "OUTOFSTOCK" in
                    // setItem; confirming calls deleteOrder.
                    PFDialog deleteDg = new PFDialog(mActivity, "确认删除您的挂单信息", "", "确认", View.VISIBLE);
                    deleteDg.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            deleteOrder(data);
                        }
                    });
                    deleteDg.show();
                    break;
            }
        }
    }

    /**
     * Refreshes through the list view, which shows the pull-down header and then calls refresh()
     * through its listener.
     */
    public void refreshFromOutside() {
        zrclistview.refresh();
    }

    /**
     * Loads the first page directly without the header; currentStart is reset to 0 in onSuccess
     * because start is 0.
     */
    public void doRefresh() {
        getData(0);
    }
}
