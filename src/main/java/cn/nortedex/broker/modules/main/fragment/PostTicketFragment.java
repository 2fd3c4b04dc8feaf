/*
 * Shows a paged, searchable list of shows that tickets can be posted for, loaded from the
 * listByKeyword endpoint with a pull-to-refresh list view. refresh resets the paging offset and
 * loadMore continues from it, and both go through getData, whose callbacks append results, advance
 * the offset and switch an overlay between empty, no-network, server-error and hidden states
 * through changeStatus. A search bar swaps the title for an input field, and pressing the
 * keyboard's search action re-runs refresh with the trimmed text as the keyword. Tapping a row
 * opens PostTicketActivity for that show when its flag allows it, otherwise a toast is shown; the
 * title's right button opens ManagerActivity.
 */
package cn.nortedex.broker.modules.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseFragment;
import cn.nortedex.broker.dialog.FistOpenDialog;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.pendingorder.activity.ManagerActivity;
import cn.nortedex.broker.modules.pendingorder.activity.PostTicketActivity;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.util.ErrorType;
import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.ViewHolder;

import com.alibaba.fastjson.JSON;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 主页-挂单
 */
public class PostTicketFragment extends BrokerBaseFragment {

    /**
     * Set in onAttach before super, so it is available when onCreateView builds the dialog and
     * adapter.
     */
    private Context context;
    private ZrcListView zrcListView;
    private ListAdapter<PostTicket.DataEntity.ShowsEntity> adapter;
    /**
     * Backing list shared by the adapter and every getData callback; it is cleared only when a
     * request with start 0 succeeds.
     */
    private List<PostTicket.DataEntity.ShowsEntity> list;
    //错误界面View
    private View dataStatusView;
    // 默认错误
    private ImageView ivDataEmpty;
    //错误信息
    private TextView tvDataEmpty;
    private LoadingDialog mDialog;
    private View noNetwork;
    private LinearLayout llPostTicketView;
    private RelativeLayout layoutTitleAll;
    /**
     * Offset of the next page to request; reset by refresh and advanced only after a full page
     * arrives.
     */
    private int startIndex = 0;
    private BrokerEditText searchEt;
    private ListAdapter<PostTicket.DataEntity.ShowsEntity> searchAdapter;
    private List<PostTicket.DataEntity.ShowsEntity> searchList;

    @Override
    public void onAttach(Activity activity) {
        // Kept for the whole attachment; the dialog, adapter and ManagerActivity launch all use
        // it.
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    protected void initView() {
        // 搜索框
        searchEt = (BrokerEditText) findViewById(R.id.et_search_input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are looked up first, then setListener needs searchEt, initAdapter
        // needs zrcListView and list, and only then can the first load start.
        mView = inflater.inflate(R.layout.fragment_post_ticket, null);
        initView(mView);
        initErrorTypeView(mView);
        mDialog = new LoadingDialog(context);
        list = new ArrayList<>();
        searchList = new ArrayList<>();
        setListener();
        initAdapter();
        // Starts the list's pull-to-refresh, whose start listener set in initZrc calls refresh()
        // to fetch the first page.
        zrcListView.refresh();
        return mView;
    }

    private void initAdapter() {
        adapter = new ListAdapter<PostTicket.DataEntity.ShowsEntity>(context, list, R.layout.layout_post_ticket_item_view) {
            @Override
            protected void setItem(View convertView, PostTicket.DataEntity.ShowsEntity data, int position) {
                TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
                TextView tvTicketCount = ViewHolder.get(convertView, R.id.tv_ticket_count);
                TextView tvMarketStatus = ViewHolder.get(convertView, R.id.tv_current_market_status);
                tvTitle.setText(data.showName);
                // Selling quantity goes into the ticket-count field and sold quantity into the
                // market-status field, each converted to text by string concatenation.
                tvTicketCount.setText("" + data.sellingQuantity);
                tvMarketStatus.setText(data.selledQuantity + "");
                // A new listener per bind captures the row's own data and flag, so recycled views
                // never keep the previous row's target.
                convertView.setOnClickListener(new PostTicketListener(data.showaAbleFlag, data));
            }

        };
        zrcListView.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        //挂单
        titleRightLayout.setOnClickListener(this);
        //搜索
        mView.findViewById(R.id.layout_search).setOnClickListener(this);
        // Only the search action triggers a reload; returning false lets the input field keep its
        // default handling of the key.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh();
                }
                return false;
            }
        });
        //取消按钮
        findViewById(R.id.tv_cancel_search).setOnClickListener(this);
    }

    private void initView(View rootView) {

        // The right title text is the entry to ManagerActivity, handled under layout_title_right
        // in onClick.
        initTitle(TitleStyle.RIGHT, "挂单", "", "我的挂单");
        titleLeftLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.perch_view).setVisibility(View.GONE);
        zrcListView = (ZrcListView) findViewById(R.id.listview);
        // Must run before initAdapter, which sets the adapter on this list view.
        initZrc(zrcListView);
        llPostTicketView = (LinearLayout) findViewById(R.id.ll_post_ticket_view);
        dataStatusView = findViewById(R.id.layout_void);
        ivDataEmpty = (ImageView) findViewById(R.id.iv_data_empty);
        tvDataEmpty = (TextView) findViewById(R.id.tv_data_size_void);
        noNetwork = findViewById(R.id.layout_no_net_wifi);
        layoutTitleAll = (RelativeLayout) findViewById(R.id.layout_title_all);
        initView();
    }


    private void initZrc(ZrcListView listView) {
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xfffe8b00);
        listView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0xfffe8b00);
        listView.setFootable(footer);
        // Pull-down always reloads from offset 0, while pull-up continues from the current
        // startIndex.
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
        startIndex = 0;
        getData(startIndex);
    }

    /**
     * Reuses startIndex as left by the last full page. Example with PAGE_SIZE 10: first page
     * returns 10 rows, startIndex becomes 10, so loadMore requests start=10.
     */
    public void loadMore() {
        getData(startIndex);
    }


    public void getData(final int start) {
        HttpClient client = new HttpClient(mContext, "https://broker-host.example:81/broker-api/postTicket/listByKeyword") {
            @Override
            protected void onSuccess(Response res) {
                PostTicket results = JSON.parseObject(res.getString(), PostTicket.class);

                if (results.data != null) {
                    if (zrcListView != null) {
                        // A page at least PAGE_SIZE long is taken to mean more data may exist: the
                        // offset advances and load-more is re-armed; a shorter page stops
                        // load-more and keeps the offset.
                        if (results.data.shows.size() >= BrokerApplication.getInstance().PAGE_SIZE) {
                            startIndex += BrokerApplication.getInstance().PAGE_SIZE;
                            zrcListView.setRefreshSuccess("");
                            zrcListView.setLoadMoreSuccess();
                            zrcListView.startLoadMore();
                        } else {
                            zrcListView.stopLoadMore();
                            zrcListView.setRefreshSuccess("");
                            zrcListView.setLoadMoreSuccess();
                        }
                    }
                }

                // A first-page load replaces the list; later pages append, keeping earlier rows.
                if (start == 0) {
                    list.clear();
                }

                if (results.data != null) {
                    list.addAll(results.data.shows);
                }
                adapter.notifyDataSetChanged();

                // The overlay depends on the whole accumulated list, so an empty later page still
                // leaves earlier rows showing.
                if (list.isEmpty()) {
                    changeStatus(ErrorType.DATAEMPTY, null);
                } else {
                    changeStatus(ErrorType.GONE, zrcListView);
                }
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onFailed(BaseResult result) {
                // Closes both the refresh and load-more indicators so the list is not left
                // spinning after a failed call.
                zrcListView.setRefreshSuccess("");
                zrcListView.setLoadMoreSuccess();
                // An error overlay is shown only when nothing is on screen yet; otherwise existing
                // rows stay visible and the overlay is hidden.
                if (list.isEmpty()) {
                    changeStatus(ErrorType.NONETWORK, zrcListView);
                } else {
                    changeStatus(ErrorType.GONE, zrcListView);
                }
                super.onFailed(result);
            }

            @Override
            protected void onNetworkDown() {
                if (list.isEmpty()) {
                    changeStatus(ErrorType.NONETWORK, zrcListView);
                } else {
                    changeStatus(ErrorType.GONE, zrcListView);
                }
                super.onNetworkDown();
            }

            @Override
            protected void onError(HttpException e) {
                if (list.isEmpty()) {
                    // Same rule as the other error callbacks, but with the server-error overlay.
                    changeStatus(ErrorType.SERVICERROR, zrcListView);
                } else {
                    changeStatus(ErrorType.GONE, zrcListView);
                }
                super.onError(e);
            }
        }.addParameter("keyword", getSearchString()).addParameter("start", start + "");
        client.addParameter("pageSize", BrokerApplication.getInstance().PAGE_SIZE + "").post();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaving search restores the normal title and search bar, clears the text and reloads
            // the list without a keyword from offset 0.
            case R.id.tv_cancel_search:
                findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_search_title).setVisibility(View.GONE);
                hideKeyboard();
                setSearchString("");
                refresh();
                break;
            case R.id.layout_search:
                findViewById(R.id.layout_title).setVisibility(View.GONE);
                findViewById(R.id.layout_search).setVisibility(View.GONE);
                findViewById(R.id.layout_search_title).setVisibility(View.VISIBLE);
                // Focus and the soft keyboard are requested 250 ms after the layout swap rather
                // than right away.
                new WeakHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchEt.requestEditorFocus();
                        doShowKeybord(activity, searchEt.getEditText());
                    }
                }, 250);
                break;
            case R.id.layout_title_right:
                Intent intent = new Intent(context, ManagerActivity.class);
                context.startActivity(intent);
                break;
        }
        // Runs for every click, after the cases above.
        super.onClick(view);
    }

    /**
     * 修改页面内容
     */
    public void changeStatus(ErrorType type, ZrcListView listView) {
        if (listView != null) {
            zrcListView.setRefreshSuccess("");
        }
        mDialog.dismiss();
        switch (type) {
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
            // Hides the overlay and leaves the list visible.
            case GONE:
                dataStatusView.setVisibility(View.GONE);
                break;
        }
    }


    private FistOpenDialog dialog;

    /**
     * Guards against repeats: the first call flips it, so the dialog is considered at most once
     * per fragment instance.
     */
    private boolean isFirstOpen = false;

    public void isFirstOpen() {
        if (!isFirstOpen) {
            isFirstOpen = true;
            if (mContext != null) {
                final UserInfo info = new UserInfo(mContext);
                // The stored flag is cleared only through the dialog's sure callback, so until it
                // is confirmed the dialog can appear again in a new fragment instance.
                if (info.getIsFirstOpen("IS_FIRST_OPEN_POST_TICKET")) {
                    dialog = new FistOpenDialog(activity);
                    // Not cancelable, so the user must leave it through its own button.
                    dialog.setCancelable(false);
                    dialog.setOnCustomListener(new FistOpenDialog.CustomListener() {
                        @Override
                        public void sure() {
                            info.saveBooleanValue("IS_FIRST_OPEN_POST_TICKET", false);
                        }
                    });
                    // Shown only while the fragment is attached, which stops a show call on a
                    // detached activity.
                    if (!dialog.isShowing() && isAdded()) {
                        dialog.show();
                    }
                }
            }
        }
    }

    public void hideKeyboard() {
        // Hides the keyboard 200 ms later instead of right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyBord(activity);
            }
        }, 200);
    }

    private String getSearchString() {
        // Returns an empty keyword while the field is not yet bound, and strips surrounding spaces
        // from typed text.
        return searchEt == null ? "" : searchEt.getText().toString().trim();
    }

    private void setSearchString(String searchString) {
        if (searchEt != null) {
            searchEt.setText(searchString);
        }
    }

    public class PostTicketListener implements View.OnClickListener {

        private PostTicket.DataEntity.ShowsEntity data;
        private boolean showaAbleFlag;

        public PostTicketListener(boolean showaAbleFlag, PostTicket.DataEntity.ShowsEntity data) {
            this.data = data;
            this.showaAbleFlag = showaAbleFlag;
        }

        @Override
        public void onClick(View v) {
            // The flag comes from the item's showaAbleFlag at bind time; when false the click
            // shows the identity_on_approve string as a toast instead of navigating.
            if (showaAbleFlag) {
                Intent intent = new Intent(getActivity(), PostTicketActivity.class);
                // The whole row object is passed under the "title" extra for PostTicketActivity to
                // read.
                intent.putExtra("title", data);
                startActivity(intent);
            } else {
                ToastUtil.showToast(mContext, R.string.identity_on_approve);
            }
        }
    }
}
