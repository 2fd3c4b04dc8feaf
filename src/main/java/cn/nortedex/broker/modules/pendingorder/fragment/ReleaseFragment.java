/*
 * Shows the broker's published pending ticket orders in a pull-to-refresh list that pages through
 * the listPublished endpoint twenty rows at a time. getData posts start and pageSize and appends
 * the parsed rows to the list that the adapter renders. It advances currentStart only after a full
 * page, and it shows or hides an empty/error status panel depending on the result. Each row gets
 * left and right buttons whose listeners act on the row's status: they take a posting down or
 * delete it after a confirm dialog, or they open the edit or details screen. A take-down, a delete
 * and a RESULT_OK return from the edit screen all end by reloading the list from the first page.
 */
package cn.nortedex.broker.modules.pendingorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.modules.pendingorder.activity.ModifiedPostingActivity;
import cn.nortedex.broker.modules.pendingorder.activity.PostTicketDetailsActivity;
import cn.nortedex.broker.modules.postticket.PostTicketStatus;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager.DataEntity;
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

public class ReleaseFragment extends BrokerBaseFragment {

    /**
     * statusView is the empty/error panel from layout_data_empty; setViewStatus toggles its
     * visibility and fills ivDataEmpty and tvData.
     */
    private View rootView, statusView;
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter, the dialogs and the intents
     * built later get a non-null activity.
     */
    private Activity mActivity;
    private ImageView ivDataEmpty;
    private TextView tvData;
    /**
     * Renders the same list object that getData clears and appends to, so every change to the list
     * must be followed by notifyDataSetChanged.
     */
    private ListAdapter<DataEntity> adapter;
    /** 记录当前加载的起始位置 */
    private int currentStart = 0;
    /** 存储当前查询的所有数据 */
    private List<DataEntity> list = new ArrayList<PostTicketManager.DataEntity>();

    /**
     * Its refresh and load-more start listeners are the path from the user's pull gestures to
     * getData.
     */
    private ZrcListView zrclistview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_posted, container, false);
        // Views are wired only when the fragment is attached; otherwise the bare inflated layout
        // is returned and zrclistview stays null.
        if (isAdded()) {
            initView(rootView);
            initAdapter();
            zrclistview.setAdapter(adapter);
            // Starts the list's pull-to-refresh, whose start listener set in initView calls
            // refresh() and so loads the first page.
            zrclistview.refresh();
        }
        return rootView;
    }

    private void initAdapter() {
        adapter = new ListAdapter<PostTicketManager.DataEntity>(mActivity, list, R.layout.layout_post_ticket_status_item_view) {
            @Override
            protected void setItem(View itemView, DataEntity dataEntity, int position) {
                TextView tvPostTicketId = ViewHolder.get(itemView, R.id.tv_post_ticket_id);
                TextView tvPostTicketTime = ViewHolder.get(itemView, R.id.tv_post_ticket_time);
                TextView tvPostTicketStatus = ViewHolder.get(itemView, R.id.tv_post_ticket_status);
                TextView tvShowName = ViewHolder.get(itemView, R.id.tv_show_name);
                TextView showTimeTv = ViewHolder.get(itemView, R.id.show_time_tv);
                TextView tvPostTicketCount = ViewHolder.get(itemView, R.id.post_ticket_count);
                TextView postingPriceTv = ViewHolder.get(itemView, R.id.tv_tag_left_one);
                TextView ticketPriceTv = ViewHolder.get(itemView, R.id.ticket_price_tv);
                TextView tvRight = ViewHolder.get(itemView, R.id.tv_right);
                TextView tvLeft = ViewHolder.get(itemView, R.id.tv_left);
                ImageView seatStatusIv = ViewHolder.get(itemView, R.id.seat_status_iv);
                seatStatusIv.setImageResource(dataEntity.isSequential ? R.mipmap.icon_continuous_seat : R.mipmap.icon_discontinuos_seat);
                tvPostTicketId.setText("挂单号码：" + dataEntity.code);
                tvPostTicketTime.setText("挂单时间：" + CalendarUtil.getEymd(dataEntity.createdDatetime));
                tvShowName.setText(dataEntity.showName);
                showTimeTv.setText("场次：" + CalendarUtil.getEymd(dataEntity.showSchedule));
                // Prices are divided by 100 before display, so a postingPrice of 1500 shows as
                // ￥15.
                postingPriceTv.setText("挂单价：￥" + dataEntity.postingPrice / 100);
                ticketPriceTv.setText("票面价：￥" + dataEntity.standardPrice / 100);
                tvPostTicketCount.setText("数量：" + dataEntity.quantity + " 张");

                // The status text from PostTicketStatus is used when it is non-empty, otherwise a
                // taken-down label; the isClosed branch below overwrites tvLeft's text in either
                // case.
                if (!"".equals(PostTicketStatus.getLeftStatus(dataEntity.status))) {
                    tvLeft.setText(PostTicketStatus.getLeftStatus(dataEntity.status));
                } else {
                    tvLeft.setText("已下架");
                }
                tvRight.setText(PostTicketStatus.getRightStatus(dataEntity.status));

                // These listeners carry the row's raw status; for closed rows they are replaced
                // below.
                tvRight.setOnClickListener(new ButtomRightListener(dataEntity, dataEntity.status));
                tvLeft.setOnClickListener(new ButtomLeftListener(dataEntity, dataEntity.status));

                // A closed row is forced into the OUTOFSTOCK case whatever its stored status, so
                // its left button deletes and its right button opens the details screen.
                if (dataEntity.isClosed) {
                    tvPostTicketStatus.setText("已下架");
                    tvRight.setOnClickListener(new ButtomRightListener(dataEntity, "OUTOFSTOCK"));
                    tvLeft.setOnClickListener(new ButtomLeftListener(dataEntity, "OUTOFSTOCK"));
                    tvLeft.setEnabled(true);
                    tvLeft.setText("删除");
                    tvRight.setText("查看");
                } else {
                    // An open row keeps the listeners built from its own status above; only the
                    // labels differ between sold-out and still selling.
                    tvLeft.setEnabled(true);
                    tvLeft.setText("下架");
                    if (dataEntity.isSoldOut) {
                        tvPostTicketStatus.setText("售罄");
                        tvRight.setText("查看");
                    } else {
                        tvPostTicketStatus.setText("");
                        tvRight.setText("修改");
                    }
                }
            }
        };
    }

    private void initView(View rootView) {
        zrclistview = (ZrcListView) rootView.findViewById(R.id.zrclistview);
        //设置listview分割线的大小
        zrclistview.setDividerHeight(0);
        //设置 下拉刷新的样式和加载的样式
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrclistview.setHeadable(header);

        //设置底部加载样式
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrclistview.setFootable(footer);

        //下拉刷新事件回调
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

        // The status panel and its two children must be found here, before any getData callback
        // calls setViewStatus.
        statusView = rootView.findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView) statusView.findViewById(R.id.iv_data_empty);
        tvData = (TextView) statusView.findViewById(R.id.tv_data_size_void);

    }

    /**
     * 刷新
     */
    public void refresh() {
        // refresh data
        currentStart = 0;
        // Resetting currentStart first means the next full page advances from 0; onSuccess resets
        // it again for first-page answers.
        getData(currentStart);
    }

    /**
     * 加载下一页
     */
    public void loadMore() {
        // currentStart is advanced only after a full page succeeds, so a failed load-more asks for
        // the same offset again.
        getData(currentStart);
    }

    @Override
    public void onAttach(Activity activity) {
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
     * 获取已发布的挂单信息
     *
     * @param start
     *         起始位置
     */
    public void getData(final int start) {
        // The pageSize sent here must stay equal to the 20 checked in onSuccess and added to
        // currentStart, or the end of the data is detected wrongly.
        new HttpClient(BrokerApplication.getInstance(), "https://api.example:81/broker-api/postTicket/listPublished") {

            @Override
            protected void onSuccess(Response res) {
                // start is the value captured when the request was made, so only a first-page
                // answer clears the list, while a load-more answer appends.
                if (start == 0) {
                    list.clear();
                    currentStart = 0;
                }
                PostTicketManager model = JSON.parseObject(res.getString(), PostTicketManager.class);
                // 返回满一页时继续加载下一页
                if (20 == model.data.size()) {
                    // Example: a first page of 20 rows makes currentStart 20 and starts load-more,
                    // which asks for start=20; if that returns 7 rows, currentStart stays 20,
                    // load-more stops and the list holds 27 rows.
                    currentStart = currentStart + 20;
                    zrclistview.setRefreshSuccess("");
                    // Begins loading more, which goes through the load-more start listener and
                    // getData(currentStart), so full pages keep chaining until a short page
                    // arrives.
                    zrclistview.startLoadMore();
                } else {
                    zrclistview.setRefreshSuccess("");
                    // A short page, including an empty one, ends paging.
                    zrclistview.setLoadMoreSuccess();
                    zrclistview.stopLoadMore();
                }
                // On a first page the list was cleared above, so this replaces the content;
                // otherwise it extends it.
                list.addAll(model.data);
                adapter.notifyDataSetChanged();
                // The status panel is hidden whenever any rows exist and shows the no-data state
                // only when the combined list is empty.
                if (list.size() != 0) {
                    setViewStatus(3);
                } else {
                    setViewStatus(0);
                }

            }

            @Override
            protected void onFrozen(BaseResult result) {

            }

            @Override
            protected void onError(HttpException e) {
                // Errors keep the rows already shown; the status panel appears only when there is
                // nothing to show, with 2 meaning server error.
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                if (0 == list.size()) {
                    setViewStatus(2);
                } else {
                    setViewStatus(3);
                }

            }

            @Override
            protected void onFailed(BaseResult result) {

                // Handled exactly like onError.
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                if (0 == list.size()) {
                    setViewStatus(2);
                } else {
                    setViewStatus(3);
                }

            }

            @Override
            protected void onNetworkDown() {

                // A network outage uses status 1 and the no-network message, again only when the
                // list is empty.
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.no_network));
                zrclistview.setLoadMoreSuccess();
                if (0 == list.size()) {
                    setViewStatus(1);
                } else {
                    setViewStatus(3);
                }
            }
        }.addParameter("start", start + "")
                .addParameter("pageSize", 20 + "").post();

    }

    /** 设置页面状态 */
    public void setViewStatus(int type) {
        // Delegates with no tip; only case 4 reads the tip.
        setViewStatus(type, null);
    }

    /**
     * 设置页面状态
     *
     * @param tip
     *         需要提示的信息
     */
    public void setViewStatus(int type, String tip) {
        // Codes: 0 no data, 1 no network, 2 server error, 3 hide the panel, 4 account locked with
        // the caller's tip; any other value leaves the panel as it is.
        switch (type) {
            case 3: // 隐藏状态页
                statusView.setVisibility(View.GONE);
                break;
            case 0: // 没有数据
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
                tvData.setText("没有数据");
                break;
            case 2: // 服务器异常
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.common_server_error);
                tvData.setText("服务器异常");
                break;
            case 1: // 没有网络
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_no_net_work);
                tvData.setText("没有网络");
                break;
            case 4: // 账户锁定
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_account_locked);
                // A null tip shows empty text.
                tvData.setText(tip == null ? "" : tip);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any screen started for a result from here that returns
        // RESULT_OK reloads the list.
        switch (resultCode) {
            case Activity.RESULT_OK:
                zrclistview.refresh();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下架
     */
    public void soldout(DataEntity dataEntity) {

        // Takes the posting down by its sid; on success the list is reloaded from the first page
        // so the row is redrawn from the server's data.
        new HttpClient(mContext, "https://api.example:81/broker-api/postTicket/close") {

            @Override
            protected void onSuccess(Response result) {
                zrclistview.refresh();
            }

            @Override
            protected void onFrozen(BaseResult result) {

            }
        }.addParameter("postTicketSid", dataEntity.sid)
                .post();
    }

    /**
     * 删除订单
     */
    public void deleteOrder(DataEntity dataEntity) {
        // Deletes the posting by its sid and, on success, reloads the list from the first page.
        new HttpClient(mContext, "https://api.example:81/broker-api/postTicket/delete") {

            @Override
            protected void onSuccess(Response result) {
                zrclistview.refresh();
            }

            @Override
            protected void onFrozen(BaseResult result) {

            }
        }.addParameter("postTicketSid", dataEntity.sid)
                .post();

    }

    private class ButtomRightListener implements View.OnClickListener {

        /**
         * Chosen in setItem: the row's own status, or OUTOFSTOCK for closed rows.
         */
        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomRightListener(DataEntity data, String currentStatus) {
            this.currentStatus = currentStatus;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            Intent intentModification;
            // A string switch throws NullPointerException on null, so currentStatus must not be
            // null; APPROVED, APPLYING, FAILED and unknown statuses do nothing.
            switch (this.currentStatus) {

                case "PUBLISHED":

                    intentModification = new Intent(mActivity, ModifiedPostingActivity.class);
                    // Marks the entity before it goes into the intent, so the edit screen receives
                    // currentStatus PUBLISHED; this changes the same object held in the list.
                    this.data.currentStatus = "PUBLISHED";
                    intentModification.putExtra("data", this.data);
                    // Started for a result so that a RESULT_OK return reloads the list in
                    // onActivityResult.
                    startActivityForResult(intentModification, 0);
                    break;
                case "OUTOFSTOCK":
                    Intent intentLook = new Intent(mActivity, PostTicketDetailsActivity.class);
                    intentLook.putExtra("data", this.data);
                    // Started without a result, so returning from the details screen does not
                    // reload.
                    startActivity(intentLook);
                    break;
                case "APPROVED":
                    break;
                case "APPLYING":
                    break;
                case "FAILED":
                    break;

            }

        }
    }

    private class ButtomLeftListener implements View.OnClickListener {

        private String currentStatus;
        private PostTicketManager.DataEntity data;

        public ButtomLeftListener(DataEntity data, String currentStatus) {
            this.currentStatus = currentStatus;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // The same non-null rule applies; PUBLISHED asks to take the posting down and
            // OUTOFSTOCK asks to delete it, and nothing is sent until the user confirms.
            switch (this.currentStatus) {
                case "PUBLISHED":
                    PFDialog downDialog = new PFDialog(mActivity, "确认下架您的挂单信息？", "", "确认", View.VISIBLE);
                    downDialog.setSureListener(new PFDialog.SureListener() {

                        @Override
                        public void onSureClick(View view) {
                            soldout(data);
                        }
                    });

                    downDialog.show();

                    break;
                case "OUTOFSTOCK":
                    PFDialog deleteDg = new PFDialog(mActivity, "确认删除您的挂单信息", "", "确认", View.VISIBLE);
                    deleteDg.setSureListener(new PFDialog.SureListener() {

                        @Override
                        public void onSureClick(View view) {
                            deleteOrder(data);
                        }
                    });

                    deleteDg.show();

                    break;
                case "APPROVED":
                    break;
                case "APPLYING":
                    break;
                case "FAILED":
                    break;
            }

        }
    }

    /**
     * Lets other components reload the list through the same pull-to-refresh path, with its header
     * indicator.
     */
    public void refreshFromOutside(){
        zrclistview.refresh();
    }

    /**
     * Unlike refreshFromOutside, this calls getData directly, bypassing the list's refresh start
     * listener, so currentStart keeps its old value until the answer arrives.
     */
    public void doRefresh() {
        // Requests the first page; its answer resets currentStart.
        getData(0);
    }
}
