/*
 * Shows ticket postings fetched from the server in a pull-to-refresh list, 20 rows per request.
 * The list view's refresh and load-more listeners call refresh() and loadMore(), and both go
 * through getData, whose callbacks fill the shared list, move currentStart forward and pick an
 * empty, error or content state through setViewStatus. Each row's two bottom buttons get listener
 * objects whose action string comes from the row status, or is forced to OUTOFSTOCK for closed
 * postings. Those actions open a detail or edit screen or ask to confirm a delete, and a
 * successful delete refreshes the list.
 */
package cn.nortedex.broker.modules.postticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import cn.nortedex.broker.util.LogUtil;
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

public class PostedFragment extends BrokerBaseFragment {

    /**
     * Offset sent as "start" on the next request. It is reset to 0 by refresh() and by any reply
     * to a start-0 request, and grows by 20 only after a full page arrives.
     */
    private int currentStart = 0;
    private View rootView;
    /**
     * Rows behind the adapter. Only the getData callbacks change it: cleared for a start-0 reply
     * or a frozen account, then appended to.
     */
    private List<PostTicketManager.DataEntity> list = new ArrayList<>();
    private ZrcListView zrclistview;
    private ListAdapter<PostTicketManager.DataEntity> adapter;
    private View statusView;
    private ImageView ivDataEmpty;
    private TextView tvData;
    /**
     * Set in onAttach and used as the context for the adapter, the dialogs and every Intent, so
     * the listeners depend on the fragment being attached.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView finds zrclistview and registers its listeners, the adapter is
        // built and attached next, and only then does refresh() start the first load, so the first
        // page has an adapter to land in.
        rootView = inflater.inflate(
                R.layout.fragment_posted, container, false);
        initView(rootView);
        initAdapter();
        zrclistview.setAdapter(adapter);
        zrclistview.refresh();
        return rootView;
    }

    /**
     * Handles the right-hand row button. The action string is fixed when the row is bound; a
     * status with no case here, and APPROVED, do nothing on click.
     */
    public class ButtomRightListener implements View.OnClickListener {
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomRightListener(PostTicketManager.DataEntity data,String status) {
            currentStatus = status;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            switch (currentStatus) {
                case "APPROVED":
                    break;
                case "CHECK":
                    Intent intentCheck = new Intent(mActivity, PostTicketDetailActivity.class);
                    intentCheck.putExtra("data", data);
                    startActivity(intentCheck);
                    break;
                case "MODIFICATION":
                    // The entity's currentStatus is overwritten before the edit screen gets it:
                    // OUTOFSTOCK for a closed posting, otherwise APPROVED. This changes the same
                    // object that sits in the list.
                    data.currentStatus = data.isClosed ? "OUTOFSTOCK" : "APPROVED";
                    Intent intentModification = new Intent(mActivity,
                            ModificationPostTicketActivity.class);
                    intentModification.putExtra("data", data);
                    startActivity(intentModification);
                    break;
                case "OUTOFSTOCK":
                    Intent intentLook = new Intent(mActivity, PostTicketDetailActivity.class);
                    intentLook.putExtra("data", data);
                    startActivity(intentLook);
                    break;
            }
        }
    }

    /**
     * Handles the left-hand row button. DELETE and OUTOFSTOCK both lead to a confirmed deleteOrder
     * and differ only in the dialog wording; CHECK and any unlisted status do nothing.
     */
    public class ButtomLeftListener implements View.OnClickListener {
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomLeftListener(PostTicketManager.DataEntity data, String status) {
            currentStatus = status;
            // Logs the action string each time a row is bound, which helps to check what
            // PostTicketStatus mapped a status to.
            LogUtil.log("keycurrentStatus", "currentStatus =  " + currentStatus);
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            switch (currentStatus) {
                case "CHECK":
                    break;
                case "DELETE":
                    // The delete request goes out only from the dialog's confirm callback; closing
                    // the dialog any other way sends nothing.
                    PFDialog deleteDialog = new PFDialog(mActivity,
                            "确认删除您的订单信息？", "", "确定", View.VISIBLE);
                    deleteDialog.setSureListener(new PFDialog.SureListener() {

                        @Override
                        public void onSureClick(View view) {
                            deleteOrder(data);
                        }
                    });
                    deleteDialog.show();
                    break;
                case "OUTOFSTOCK":
                    PFDialog deleteDg = new PFDialog(mActivity, "确认删除您的挂单信息", "",
                            "确认", View.VISIBLE);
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

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void initAdapter() {
        // Row binder for the shared list. setItem fills one recycled row view from one entry each
        // time the list asks for it.
        adapter = new ListAdapter<PostTicketManager.DataEntity>(mActivity, list,
                R.layout.layout_post_ticket_status_item_view) {
            @Override
            protected void setItem(View convertView, final PostTicketManager.DataEntity data,
                                   int position) {
                TextView tvPostTicketId = ViewHolder.get(convertView, R.id.tv_post_ticket_id);
                TextView tvPostTicketTime = ViewHolder.get(convertView, R.id.tv_post_ticket_time);
                TextView tvPostTicketStatus = ViewHolder.get(convertView,
                        R.id.tv_post_ticket_status);
                TextView tvShowName = ViewHolder.get(convertView, R.id.tv_show_name);
                TextView tvShowTime = ViewHolder.get(convertView, R.id.tv_show_time);
                TextView tvPostTicketPrice = ViewHolder.get(convertView, R.id.post_ticket_count);
                TextView tvTicketPrice = ViewHolder.get(convertView, R.id.tv_tag_left_one);
                TextView tvSeatStatus = ViewHolder.get(convertView, R.id.tv_seat_status);
                TextView tvTicketCount = ViewHolder.get(convertView, R.id.tv_ticket_count);

                // Builds the count line from three HTML font parts, so only the quantity is
                // orange, e.g. quantity 4 gives the prefix, an orange 4 and the suffix.
                tvTicketCount
                        .setText(changeTextViewColor("共   ", data.quantity + "", "   张"));
                tvTicketCount.setVisibility(View.VISIBLE);
                tvSeatStatus.setText(data.isSequential ? "  连座  " : "非连座");
                TextView tvRight = ViewHolder.get(convertView, R.id.tv_right);
                TextView tvLeft = ViewHolder.get(convertView, R.id.tv_left);

                tvPostTicketId.setText("挂单号码：" + data.code);
                tvPostTicketTime.setText("挂单时间：" + CalendarUtil.getEymd(data.createdDatetime));
                tvPostTicketStatus.setText(PostTicketStatus.getPostTicketStatus(data.status));
                // Closed postings get a grey status label and the others orange, which sets the
                // colour on every bind so a reused view never keeps an earlier row's colour.
                if (data.isClosed){
                    tvPostTicketStatus.setTextColor(Color.parseColor("#989898"));
                }else {
                    tvPostTicketStatus.setTextColor(0xFFFE8B00);
                }
                tvShowName.setText(data.showName);
                tvShowTime.setText("场次：" + CalendarUtil.getEymd(data.showSchedule));
                // Both prices are divided by 100 before display, e.g. a stored 12800 shows as 128.
                tvPostTicketPrice.setText(changeTextViewColor("挂单价：", "￥" + data.postingPrice / 100));
                tvTicketPrice.setText("票面价：￥" + data.standardPrice / 100);
                tvRight.setText(PostTicketStatus.getRightStatus(data.status));
                // New listeners are made on every bind so that a reused row view never fires for
                // the entry it showed before.
                tvRight.setOnClickListener(new ButtomRightListener(data,
                        PostTicketStatus.getRightFuncation(data.status)));
                tvLeft.setText(PostTicketStatus.getLeftStatus(data.status));
                tvLeft.setOnClickListener(new ButtomLeftListener(data,
                        PostTicketStatus.getLeftFuncation(data.status)));
                // Must stay after the status-based setup: for closed postings it replaces both
                // labels and both listeners, whatever PostTicketStatus chose for the status.
                if (data.isClosed) {
                    tvRight.setText("查看");
                    tvRight.setOnClickListener(new ButtomRightListener(data, "OUTOFSTOCK"));
                    tvLeft.setOnClickListener(new ButtomLeftListener(data, "OUTOFSTOCK"));
                    // Enabled on purpose, since the view may be reused from a row that left it
                    // otherwise and a closed posting must stay deletable.
                    tvLeft.setEnabled(true);
                    tvLeft.setText("删除");
                    tvPostTicketStatus.setText("下架商品");
                }
            }
        };
    }

    private void initView(View rootView) {
        zrclistview = (ZrcListView) rootView.findViewById(R.id.zrclistview);
        // The header and footer give the list its pull-to-refresh and load-more indicators, and
        // their start listeners are the only link from those gestures to the network calls.
        zrclistview.setDividerHeight(0);
        final SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xffFE8B00);
        zrclistview.setHeadable(header);
        final SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xffFE8B00);
        zrclistview.setFootable(footer);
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

        // The state panel shared by every setViewStatus code; it lays over the list when there is
        // nothing to show.
        statusView = rootView.findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView) statusView.findViewById(R.id.iv_data_empty);
        tvData = (TextView) statusView.findViewById(R.id.tv_data_size_void);
    }

    /**
     * Starts again from offset 0. The start-0 reply then clears the old rows, so nothing is
     * cleared before the reply comes.
     */
    public void refresh() {
        currentStart = 0;
        getData(currentStart);
    }

    /**
     * Asks for the page at currentStart, which the last full page has already moved forward.
     */
    public void loadMore() {
        getData(currentStart);
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so mActivity is set before any later lifecycle step uses
        // it.
        mActivity = activity;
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
     * Posts start and pageSize=20 and handles every result on the callbacks. A reply to a start-0
     * request replaces the list and any other reply adds to it, so overlapping requests can leave
     * it in either order.
     */
    public void getData(final int start) {

        new HttpClient(BrokerApplication.getInstance(),
                "https://api.ticketbroker.example:81/broker-api/postTicket/listApproved") {

                @Override
                protected void onSuccess(Response res) {
                    // Clearing here rather than in refresh() keeps the old rows on screen until
                    // new data has arrived.
                    if (start == 0) {
                        list.clear();
                        currentStart = 0;
                    }
                    PostTicketManager model = JSON.parseObject(res.getString(),
                            PostTicketManager.class);
                    // a full page means more data may follow
                    if (20 == model.data
                            .size()) {
                        currentStart = currentStart
                                + 20;
                        zrclistview.setRefreshSuccess("");
                        zrclistview.startLoadMore();
                    } else {
                        zrclistview.setRefreshSuccess("");
                        zrclistview.setLoadMoreSuccess();
                        zrclistview.stopLoadMore();
                    }
                    // Rows are appended after the paging decision; the view is told to redraw only
                    // once the list holds the new page.
                    list.addAll(model.data);
                    adapter.notifyDataSetChanged();
                    // After a successful reply the panel hides if any rows exist, earlier pages
                    // included, and shows "no data" only when the list is still empty.
                    if (list.size() != 0) {
                        setViewStatus(3);
                    } else {
                        setViewStatus(0);
                    }

                }

            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen account empties the list and shows the server's message with the locked
                // icon (code 4), whatever the request offset.
                list.clear();
                adapter.notifyDataSetChanged();
                setViewStatus(4,res.message);
            }

            @Override
                protected void onError(HttpException e) {
                    // Errors keep the rows already loaded: the list ends its refresh with an error
                    // text, and the panel covers the list only when there is nothing to show.
                    zrclistview.setRefreshSuccess(mContext.getResources().getString(
                            R.string.service_error));
                    zrclistview.setLoadMoreSuccess();
                    if (list.size() == 0) {
                        setViewStatus(2);
                    } else {
                        setViewStatus(3);
                    }
                }

                @Override
                protected void onFailed(BaseResult result) {
                    zrclistview.setRefreshSuccess(mContext.getResources().getString(
                            R.string.service_error));
                    zrclistview.setLoadMoreSuccess();
                    if (list.size() == 0) {
                        setViewStatus(2);
                    } else {
                        setViewStatus(3);
                    }
                }

                @Override
                protected void onNetworkDown() {
                    zrclistview.setRefreshSuccess(mContext.getResources().getString(
                            R.string.no_network));
                    zrclistview.setLoadMoreSuccess();
                    if (list.size() == 0) {
                        setViewStatus(1);
                    } else {
                        setViewStatus(3);
                    }
                }
            }.addParameter("start", "" + start)
                .addParameter("pageSize", 20 + "")
                .post();

    }

    /**
     * Codes 0 to 3 carry fixed texts, so no message is needed; code 4 then shows an empty text.
     */
    public void setViewStatus(int loadStatus) {
        setViewStatus(loadStatus, null);
    }

    // 0: no data, 1: no network, 2: server error, 3: content, 4: account frozen
    public void setViewStatus(int loadStatus, String errorString) {
        switch (loadStatus) {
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
                tvData.setText(errorString==null?"":errorString);
                break;
        }
    }

    /**
     * Wraps the label grey and the value orange in HTML font tags, and Html.fromHtml turns the
     * joined markup into styled text for one TextView.
     */
    public Spanned changeTextViewColor(String text, String content) {
        text = "<font color=\"#666666\">" + text + "</font>";
        content = "<font color=\"#fe8b00\" font size =\"23\">" + content + "</font>";
        return Html.fromHtml(text + content);
    }

    /**
     * Three-part form: label and ending grey, value orange, used for the ticket count line.
     */
    public Spanned changeTextViewColor(String text, String content, String ending) {
        text = "<font color=\"#333333\">" + text + "</font>";
        content = "<font color=\"#fe8b00\" font size =\"23\">" + content + "</font>";
        ending = "<font color=\"#333333\">" + ending + "</font>";
        return Html.fromHtml(text + content + ending);
    }

    /**
     * Deletes one posting by its sid. Only success is handled, by reloading the list; the frozen
     * case does nothing.
     */
    public void deleteOrder(final PostTicketManager.DataEntity data) {
        new HttpClient(mContext, "https://api.ticketbroker.example:81/broker-api/postTicket/delete") {

            @Override
            protected void onSuccess(Response res) {
                // Starts the list's own refresh, whose start listener from initView calls
                // refresh(), so the deleted row goes when page 0 is fetched again.
                zrclistview.refresh();
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("postTicketSid", data.sid).post();
    }

    /**
     * Reloads through the list view, so the pull-down header shows while page 0 is fetched.
     */
    public void refreshFromOutside() {
        zrclistview.refresh();
    }

    /**
     * Fetches page 0 straight away with no header; the start-0 reply still resets currentStart and
     * the list.
     */
    public void doRefresh() {
        getData(0);
    }

}
