/*
 * Shows a paged list of the broker's pending ticket postings, loaded from the server with
 * pull-to-refresh and load-more, and lets the user modify, view or delete each posting. refresh
 * and loadMore both go through getData. getData posts a start offset and a page size of 20, and
 * its onSuccess parses the reply into PostTicketManager, appends the rows to the list the adapter
 * shares and updates the empty or error panel through setViewStatus. The field currentStart holds
 * the next page offset between calls. Each row's two buttons get listeners keyed by a function
 * string from PostTicketStatus. A confirmed delete reloads the list, and a modify screen that
 * returns RESULT_OK reloads from the first page.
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
import cn.nortedex.broker.util.ErrorType;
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

public class PostingFragment extends BrokerBaseFragment {

    private View rootView;

    private ZrcListView zrclistview;

    private View statusView;

    private ImageView ivDataEmpty;

    private TextView tvData;


    /**
     * Offset of the next page to request. It is reset to 0 by refresh and by a first-page success,
     * and it grows by 20 only after a full page arrives.
     */
    private int currentStart = 0;
    private Activity mActivity;

    /**
     * Backing rows shared with the adapter. A first-page success or a frozen reply clears it, and
     * each success appends the page just received.
     */
    private List<PostTicketManager.DataEntity> list = new ArrayList<PostTicketManager.DataEntity>();

    private ListAdapter<PostTicketManager.DataEntity> adapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before the adapter is attached and the refresh started, because it is
        // what assigns zrclistview.
        rootView = inflater.inflate(R.layout.fragment_posting, container, false);
        initView(rootView);
        initAdapter();

        zrclistview.setAdapter(adapter);
        zrclistview.refresh();
        return rootView;
    }

    private void initAdapter() {

        // Uses mActivity as the context. onAttach sets it, and onAttach runs before onCreateView
        // in the fragment lifecycle, so it is set by the time this runs.
        adapter = new ListAdapter<PostTicketManager.DataEntity>(mActivity, list, R.layout.layout_post_ticket_status_item_view) {
            @Override
            protected void setItem(View convertView, final PostTicketManager.DataEntity data, int position) {
                final TextView tvPostTicketId = ViewHolder.get(convertView, R.id.tv_post_ticket_id);
                final TextView tvPostTicketTime = ViewHolder.get(convertView, R.id.tv_post_ticket_time);
                final TextView tvPostTicketStatus = ViewHolder.get(convertView, R.id.tv_post_ticket_status);

                final TextView tvShowName = ViewHolder.get(convertView, R.id.tv_show_name);
                final TextView tvPostTicketCount = ViewHolder.get(convertView, R.id.post_ticket_count);
                final TextView tvTicketPrice= ViewHolder.get(convertView,R.id.ticket_price_tv);
                final TextView showTimeTv= ViewHolder.get(convertView,R.id.show_time_tv);

                final ImageView seatStatusIv= ViewHolder.get(convertView,R.id.seat_status_iv);
                final TextView postingPriceTv= ViewHolder.get(convertView,R.id.tv_tag_left_one);
                // Rows still APPLYING hide the status row. Every other status shows its mapped
                // text, though the FAILED check further down replaces that text.
                if(data.status.equals("APPLYING")){
                    ViewHolder.get(convertView, R.id.ll_status).setVisibility(View.GONE);
                }else {
                    tvPostTicketStatus.setText(PostTicketStatus.getPostTicketStatus(data.status));
                    ViewHolder.get(convertView, R.id.ll_status).setVisibility(View.VISIBLE);

                }

                final TextView tvRight = ViewHolder.get(convertView, R.id.tv_right);
                final TextView tvLeft = ViewHolder.get(convertView, R.id.tv_left);

                /**每一项的部分*/


                tvPostTicketId.setText("挂单号码：" + data.code);
                tvPostTicketTime.setText("挂单时间：" + CalendarUtil.getEymd(data.createdDatetime));
                //show_name
                tvShowName.setText(data.showName);

                showTimeTv.setText("场次："+CalendarUtil.getEymd(data.showSchedule));


                //standard_price
                tvTicketPrice.setText("票面价：￥"+data.standardPrice/100);
                //posting_price
                postingPriceTv.setText("挂单价：￥"+data.postingPrice/100);
                //quantity
                tvPostTicketCount.setText("数量："+data.quantity+" 张" );

                seatStatusIv.setImageResource(data.isSequential?R.mipmap.icon_continuous_seat:R.mipmap.icon_discontinuos_seat);
                /**每个按钮*/
                tvRight.setText(PostTicketStatus.getRightStatus(data.status));

                // A new listener is built on every bind, so a recycled row view always acts on the
                // data and status of the item it now shows.
                tvRight.setOnClickListener(new ButtomRightListener(data,PostTicketStatus.getRightFuncation(data.status)));
                tvLeft.setText(PostTicketStatus.getLeftStatus(data.status));
                tvLeft.setOnClickListener(new ButtomLeftListener(data,PostTicketStatus.getLeftFuncation(data.status)));
                tvLeft.setTextColor("DELETE".equals(PostTicketStatus.getLeftFuncation(data.status)) ?
                        getResources().getColor(R.color.wanpiao_black) :
                        getResources().getColor(R.color.wanpiao_black));
                // FAILED rows get a fixed failure label. Every other status has its label cleared,
                // which overrides the text set from PostTicketStatus above.
                if (data.status.equals("FAILED")){
                    tvPostTicketStatus.setText("审核失败");
                }else {
                    tvPostTicketStatus.setText("");

                }

            }


        };
    }



    private void initView(View rootView) {
        zrclistview = (ZrcListView)rootView.findViewById(R.id.zrclistview);

        zrclistview.setDividerHeight(0);

        final SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        zrclistview.setHeadable(header);

        final SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        zrclistview.setFootable(footer);

        // 下拉刷新事件回调
        zrclistview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
                return;
            }
        });

        // 加载更多事件回调
        zrclistview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });

        statusView = rootView.findViewById(R.id.layout_data_empty);
        ivDataEmpty = (ImageView)statusView.findViewById(R.id.iv_data_empty);
        tvData = (TextView)statusView.findViewById(R.id.tv_data_size_void);
    }


    //刷新
    public void refresh(){
        // Setting the offset to 0 is what makes onSuccess clear the old rows before it adds new
        // ones.
        this.currentStart=0;
        getData(this.currentStart);
    }

    //加载更多
    public void loadMore(){
        getData(this.currentStart);
    }



    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }


    /**
     * Requests one page of 20 starting at start. Example: start 0 returns 20 rows, so currentStart
     * becomes 20 and load-more is started; start 20 then returns 7 rows, so load-more is stopped
     * and the list holds 27.
     */
    public void getData(final int start){
        // 每页 20 条
        new HttpClient(BrokerApplication.getInstance(), "https://tickets.example:81/broker-api/postTicket/listApplying") {
            @Override
            protected void onSuccess(Response res) {
                // Only a first-page reply clears the rows, so later pages are appended after the
                // rows already shown.
                if (start == 0) {
                    list.clear();
                    currentStart = 0;
                }
                PostTicketManager model = JSON.parseObject(res.getString(), PostTicketManager.class);
                // Exactly 20 rows is taken to mean more may follow. A shorter page ends paging and
                // leaves currentStart as it was.
                if (20 == model.data.size()){
                    currentStart = currentStart+20;
                    zrclistview.setRefreshSuccess("");
                    zrclistview.startLoadMore(); // 开始自动加载
                } else {
                    zrclistview.setRefreshSuccess("");
                    zrclistview.setLoadMoreSuccess();
                    zrclistview.stopLoadMore();
                }
                list.addAll(model.data);
                adapter.notifyDataSetChanged();
                // Checked after appending, so the empty panel appears only when the total list,
                // not just this page, has no rows.
                if(list.size() == 0){
                    setViewStatus(ErrorType.DATAEMPTY);
                }else{
                    setViewStatus(ErrorType.GONE);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen account drops every row and shows the server's message in the status
                // panel.
                list.clear();
                adapter.notifyDataSetChanged();
                setViewStatus(ErrorType.FROZEN,res.message);
            }

            @Override
            protected void onError(HttpException e) {
                // Failures keep rows already loaded. The error panel appears only when there is
                // nothing to show, otherwise it stays hidden.
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();

                if(list.size() == 0){
                    setViewStatus(ErrorType.SERVICERROR);
                }else{
                    setViewStatus(ErrorType.GONE);
                }
            }

            @Override
            protected void onFailed(BaseResult result) {
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.service_error));
                zrclistview.setLoadMoreSuccess();
                if(list.size()==0){
                    setViewStatus(ErrorType.SERVICERROR);
                }else {
                    setViewStatus(ErrorType.GONE);
                }
            }

            @Override
            protected void onNetworkDown() {
                zrclistview.setRefreshSuccess(mContext.getResources().getString(R.string.no_network));
                zrclistview.setLoadMoreSuccess();

                if(list.size()==0){
                    setViewStatus(ErrorType.NONETWORK);
                }else {
                    setViewStatus(ErrorType.GONE);
                }
            }
        }.addParameter("start", start + "")
                .addParameter("pageSize", 20+"")
                .post();
    }

    /**对状态的控制*/
    public void setViewStatus(final ErrorType status) {
        if(zrclistview!=null) {
            zrclistview.setRefreshSuccess("");
        }
        setViewStatus(status, null);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only RESULT_OK triggers a reload from the first page. The request code is not checked.
        switch (resultCode) {
            case Activity.RESULT_OK:
                getData(0);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    public void setViewStatus(final ErrorType status,String errorStr) {
        // Each error or empty case shows the panel and stops load-more, so the footer does not
        // keep asking for pages. GONE only hides the panel.
        switch (status) {

            case DATAEMPTY:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_common_order_record_no_data);
                tvData.setText("没有数据");
                if(zrclistview!=null) {
                    zrclistview.stopLoadMore();
                }
                break;
            case NONETWORK:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_no_net_work);
                tvData.setText("没有网络");
                if(zrclistview!=null) {
                    zrclistview.stopLoadMore();
                }
                break;
            case SERVICERROR:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.common_server_error);
                tvData.setText("服务器异常");
                if(zrclistview!=null) {
                    zrclistview.stopLoadMore();
                }
                break;
            case GONE:
                statusView.setVisibility(View.GONE);
                break;
            case FROZEN:
                statusView.setVisibility(View.VISIBLE);
                ivDataEmpty.setBackgroundResource(R.mipmap.icon_account_locked);
                tvData.setText(errorStr == null?"":errorStr);

                if(zrclistview!=null) {
                    zrclistview.stopLoadMore();
                }
            default:
                break;
        }
    }

    /**刪除單子*/
    public void deleteOrder(PostTicketManager.DataEntity data){
        // Sends the posting's sid. On success it restarts the list refresh so the deleted posting
        // drops out of the list.
        new HttpClient(mContext, "https://tickets.example:81/broker-api/postTicket/delete") {
            @Override
            protected void onSuccess(Response res) {
                zrclistview.refresh();
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }
        }.addParameter("postTicketSid",data.sid)
                .post();

    }

    /**刷新列表*/
    public void refreshFromOutside() {
        // Goes through the list view's refresh, whereas doRefresh below calls getData(0) directly.
        zrclistview.refresh();
    }

    public void doRefresh() {
        getData(0);

    }

    /**
     * Handles the right button. Its function string is fixed when the row is bound. MODIFICATION
     * marks the item APPLYING and opens the edit screen for a result, CHECK and OUTOFSTOCK open
     * the details screen, and any other value does nothing.
     */
    public class ButtomRightListener implements View.OnClickListener{
        private String currentStatus;
        private PostTicketManager.DataEntity data;
        public ButtomRightListener(PostTicketManager.DataEntity data,String currentStatus){
            this.currentStatus = currentStatus;
            this.data = data;
        }
        @Override
        public void onClick(View v) {
            switch (currentStatus) {
                case "MODIFICATION"://修改
                    Intent intentModification = new Intent(mActivity, ModifiedPostingActivity.class);
                    // This changes the shared list item itself before it is passed in the intent.
                    data.currentStatus = "APPLYING";
                    intentModification.putExtra("data", data);
                    // Started for a result so that onActivityResult can reload the list when the
                    // edit returns RESULT_OK.
                    startActivityForResult(intentModification, 0);
                    break;
                case "CHECK"://查看
                    Intent intentCheck = new Intent(mActivity, PostTicketDetailsActivity.class);
                    intentCheck.putExtra("data", data);
                    startActivity(intentCheck);
                    break;
                case "OUTOFSTOCK"://查看
                    Intent intentLook = new Intent(mActivity, PostTicketDetailsActivity.class);
                    intentLook.putExtra("data", data);
                    startActivity(intentLook);
                    break;
                case "APPROVED"://  已审核
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Handles the left button. DELETE and OUTOFSTOCK both ask for confirmation and then call
     * deleteOrder. The other listed values do nothing.
     */
    public class ButtomLeftListener implements View.OnClickListener{
        private String currentStatus;
        private PostTicketManager.DataEntity data;
        public ButtomLeftListener(PostTicketManager.DataEntity data,String currentStatus){
            this.currentStatus = currentStatus;
            this.data = data;
        }
        @Override
        public void onClick(View v) {
            switch (currentStatus) {
                case "DELETE"://删除
                    // The delete runs only from the dialog's confirm callback. Dismissing the
                    // dialog sends no request.
                    PFDialog deleteDialog = new PFDialog(mActivity, "确认删除您的挂单信息", "", "确认", View.VISIBLE);
                    deleteDialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            deleteOrder(data);
                        }
                    });
                    deleteDialog.show();
                    break;
                case "CHECK": //审核
                    break;
                case "PUBLISHED": //已发布
                    break;
                case "MODIFICATION": // 修改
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
                default:
                break;
            }

        }
    }

}
