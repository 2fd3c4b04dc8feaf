/*
 * Shows a paged list of user evaluations under a summary header of average stars and per-star
 * counts. onCreate builds the header and the pull-to-refresh list, then calls the list's refresh,
 * which fires the refresh listener set in initZrc. Both refresh and load-more go through getData,
 * which posts start and pageSize. On success it fills the header from the response summary,
 * appends the comments to the shared list and notifies the adapter. startIndex carries the offset
 * for the next load-more request between calls.
 */
package cn.nortedex.broker.modules.setting.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.modules.setting.model.Evaluate;
import cn.nortedex.broker.ui.FlowLayout;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 用户评价列表
 */
public class ShowEvaluateActivity extends BrokerBaseActivity{

    // 每页条数
    private static final int PAGE_SIZE = 20;

    private ZrcListView zrcListView;
    private View headerView;

    private TextView tvStarts;  // 平均星级
    private TextView tvEvalute; // 多少人评价了
    private RatingBar userRatingBar; // 用户打分情况

    private ProgressBar fiveStars;
    private ProgressBar fourStars;
    private ProgressBar threeStars;
    private ProgressBar twoStars;
    private ProgressBar oneStars;

    private TextView fiveTv;
    private TextView fourTv;
    private TextView threeTv;
    private TextView twoTv;
    private TextView oneTv;
    private ZrcBaseAdapter adapter;
    /**
     * The adapter holds this same list reference, so the code changes its contents instead of
     * replacing the object; otherwise the adapter would stop seeing the loaded comments.
     */
    private List<Evaluate.DataEntity.OrderCommentsEntity> list = new ArrayList<Evaluate.DataEntity.OrderCommentsEntity>();
    /**
     * Offset sent with the next request: 0 after a refresh or after a short last page, and grown
     * by PAGE_SIZE after each full page.
     */
    private int startIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_evaluate);
        initView();
        setListener();
        initAdapter();
        zrcListView.setAdapter(adapter);
        // Starts the first load through the refresh listener, so the adapter has to be attached
        // first for the success handler to notify it.
        zrcListView.refresh();
    }

    /**
     * 初始化 adapter
     */
    private void initAdapter() {
        adapter = new ZrcBaseAdapter(list);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "用户评价");

        titleRightLayout.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.VISIBLE);

        findViewById(R.id.perch_view).setVisibility(View.GONE);
        zrcListView = (ZrcListView)findViewById(R.id.zrclistview);
        initZrc(zrcListView);
        // 添加一个自定的头
        headerView = LayoutInflater.from(this).inflate(R.layout.include_header_of_evaluate_view,null);
        initHeaderView(headerView);
        // Added as a list header so the summary scrolls with the comments; its views stay empty
        // until initHeaderData runs.
        zrcListView.addHeaderView(headerView);
    }

    /**
     * 初始化头部 view
     * @param headerView
     */
    private void initHeaderView(View headerView) {
        tvStarts = (TextView)headerView.findViewById(R.id.tv_stars_count);
        tvEvalute = (TextView)headerView.findViewById(R.id.tv_evaluate_count);
        userRatingBar = (RatingBar)headerView.findViewById(R.id.ratingbar);

        fiveStars = (ProgressBar) headerView.findViewById(R.id.pb_five_bar);
        fourStars = (ProgressBar) headerView.findViewById(R.id.pb_four_bar);
        threeStars = (ProgressBar) headerView.findViewById(R.id.pb_three_bar);
        twoStars = (ProgressBar) headerView.findViewById(R.id.pb_two_bar);
        oneStars = (ProgressBar) headerView.findViewById(R.id.pb_one_bar);


        fiveTv = (TextView) headerView.findViewById(R.id.tv_five_count);
        fourTv = (TextView) headerView.findViewById(R.id.tv_four_count);
        threeTv = (TextView) headerView.findViewById(R.id.tv_three_count);
        twoTv = (TextView) headerView.findViewById(R.id.tv_two_count);
        oneTv = (TextView) headerView.findViewById(R.id.tv_one_count);
    }

    /**
     * 设置下拉刷新、加载更多的样式和监听
     * @param listview
     */
    private void initZrc(ZrcListView listview) {
        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        listview.setHeadable(header);
        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        listview.setFootable(footer);
        // Pull-down goes to refresh and reaching the list end goes to loadMore; both end up in
        // getData.
        listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
    }

    public void refresh() {
        // Resetting to 0 makes getData clear the list before adding the first page.
        startIndex=0;
        getData(this.startIndex);
    }

    public void loadMore() {
        // Reuses the offset that the previous full page advanced, so it asks for the next page.
        getData(this.startIndex);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
    }

    /**
     * 插入评价标签
     */
    private void insertEvaluateKeys(FlowLayout layoutFlow, List<String> keys){
        LayoutInflater inflater = LayoutInflater.from(this);
        // Existing tag views are removed first, so calling this again on the same layout does not
        // stack old tags under the new ones.
        layoutFlow.removeAllViews();
        for (String key:keys) {
            View view = inflater.inflate(R.layout.user_evaluate, null);
            TextView keyText = (TextView) view.findViewById(R.id.tv_hot);
            keyText.setText(key);
            layoutFlow.addView(view);
        }
        layoutFlow.invalidate();
    }
    public void getData(final int start){
        new HttpClient(this.mContext, "https://api.example:81/broker-api/orderComments/listByBroker" ){
            @Override
            protected void onSuccess(Response res) {
                Evaluate model = JSON.parseObject(res.getString(), Evaluate.class);

                // Only a first-page load clears the list; later pages are appended after the rows
                // already shown.
                if(start==0)
                    list.clear();

                // A page shorter than PAGE_SIZE is treated as the last one. For example, pages of
                // 20 then 7 give offsets 0, then 20, then back to 0, and load-more stops after the
                // second page.
                if(PAGE_SIZE>model.data.orderComments.size()){
                    startIndex = 0;
                    zrcListView.setRefreshSuccess("");
                    zrcListView.stopLoadMore();

                }else {
                    startIndex+=PAGE_SIZE;
                    zrcListView.setRefreshSuccess("");
                    zrcListView.startLoadMore();
                }

                // The header is refreshed from every page's summary, not only the first.
                initHeaderData(model.data);
                list.addAll(model.data.orderComments);
                // A later page that returns nothing leaves the list unchanged, so the adapter is
                // not notified in that case.
                if(start == 0 || model.data.orderComments.size() != 0){
                    try {
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){

                    }
                }

            }
            @Override
            protected void onFrozen(BaseResult res) {
                // A frozen result replaces the screen content with an error view that shows the
                // server's message.
                setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
            }

        }.addParameter("start", start+"").addParameter("pageSize",PAGE_SIZE +"").post();
    }

    /**
     * 初始化头部数据
     * @param data
     */
    private void initHeaderData(Evaluate.DataEntity data) {
        tvStarts.setText(""+data.averageStars);
        tvEvalute.setText((int)data.evaluateNum + "人评价");
        // The average is turned into a string and parsed back into the float that the RatingBar
        // needs.
        userRatingBar.setRating(Float.parseFloat(""+data.averageStars));


        // The total is a float so each share divides fractionally. For example, counts 3,1,0,0,0
        // give a total of 4 and progress values 75,25,0,0,0. If every count is 0, then 0/0 is NaN,
        // which casts to 0, so all bars show 0.
        float ratingCount = data.fiveStarsNum + data.fourStarsNum + data.threeStarsNum + data.twoStarsNum + data.oneStarsNum;
        fiveStars.setProgress((int)(data.fiveStarsNum/ratingCount*100));
        fourStars.setProgress((int)(data.fourStarsNum/ratingCount*100));
        threeStars.setProgress((int)(data.threeStarsNum/ratingCount*100));
        twoStars.setProgress((int)(data.twoStarsNum/ratingCount*100));
        oneStars.setProgress((int)(data.oneStarsNum/ratingCount*100));

        // The counts are cast to int before display, so any fraction is dropped.
        fiveTv.setText(""+(int)data.fiveStarsNum);
        fourTv.setText(""+(int)data.fourStarsNum);
        threeTv.setText(""+(int)data.threeStarsNum);
        twoTv.setText(""+(int)data.twoStarsNum);
        oneTv.setText(""+(int)data.oneStarsNum);



    }

    /**
     *  自定义 adapter
     */
    public class ZrcBaseAdapter extends BaseAdapter{

        /**
         * Same list object the activity fills in getData.
         */
        private List<Evaluate.DataEntity.OrderCommentsEntity> list;

        public ZrcBaseAdapter(List<Evaluate.DataEntity.OrderCommentsEntity> list) {
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Evaluate.DataEntity.OrderCommentsEntity getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the entities expose no id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Evaluate.DataEntity.OrderCommentsEntity data = getItem(position);

            View rootView =  getLayoutInflater().inflate(R.layout.layout_of_evaluate_item_view,null);
            RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingbar_of_item);
            TextView tvCount = (TextView) rootView.findViewById(R.id.tv_count_of_item);
            TextView showTime = (TextView) rootView.findViewById(R.id.tv_show_time_of_item);
            TextView evaluateContent = (TextView) rootView.findViewById(R.id.tv_eveluate_content_of_item);
            TextView showEvaluateName = (TextView) rootView.findViewById(R.id.tv_show_evaluate_name_of_item);
            FlowLayout layoutFlow = (FlowLayout) rootView.findViewById(R.id.layout_flow);

            // The per-comment star value goes to the rating bar and is also shown as plain text.
            ratingBar.setRating(Float.parseFloat(""+data.stars));
            tvCount.setText(""+data.stars);
            showTime.setText(data.createdDatetime);
            evaluateContent.setText(data.content);
            // Names longer than one character keep only their first character plus "***": for
            // example, "Wang" becomes "W***". One-character or empty names are shown unchanged.
            if(data.userName.length()>1){
                showEvaluateName.setText(data.userName.substring(0,1)+"***");
            }else{
                showEvaluateName.setText(data.userName);
            }

            // The tag row is filled and shown only when the comment has tags; otherwise it is
            // cleared and hidden so it takes no space.
            if(data.tagsArray.size()!=0){
                layoutFlow.setVisibility(View.VISIBLE);
                insertEvaluateKeys(layoutFlow, data.tagsArray);
            }else{
                layoutFlow.removeAllViews();
                layoutFlow.setVisibility(View.GONE);
            }

            return rootView;
        }
    }
}
