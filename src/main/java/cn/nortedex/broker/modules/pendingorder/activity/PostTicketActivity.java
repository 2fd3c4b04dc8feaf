/*
 * Lets a broker fill in and submit a new ticket posting for one show. The show entry comes in as a
 * serializable extra and is kept across recreation. getData then loads the show's detail, which
 * fills the show name and supplies the schedules for the session/price picker. Wheel popups write
 * the seat counts and delivery fee into text views, and the session/price picker also stores the
 * chosen sid. submit() reads all of these back, validates them, converts the amounts to hundredths
 * and posts them. Any popup selection sets isChange, which decides whether leaving asks for
 * confirmation.
 */
package cn.nortedex.broker.modules.pendingorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.base.BrokerBaseActivity;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.pendingorder.ui.WheelsPopupWindow;
import cn.nortedex.broker.modules.postticket.activity.ShowDetailActivity;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.ui.WheelPopupWindow;
import cn.nortedex.broker.util.LogUtil;
import cn.nortedex.broker.util.StringUtil;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.broker.ui.RotateView;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

public class PostTicketActivity extends BrokerBaseActivity {

    /**
     * Show entry passed in under the "title" key; its sid drives both the detail request and the
     * show-detail page, so it must be set before getData runs.
     */
    private PostTicket.DataEntity.ShowsEntity data;
    private RotateView chooseContinuousCount;
    private RotateView chooseDiscontinuousCount;
    private RotateView expressTypeRv;
    private TextView showNameTv;
    private TextView sessionTv;
    private TextView continuousCountTv;
    private View showNameLayout;
    private TextView discontinuousCountTv;
    private TextView expressTypeTv;
    private RotateView sessionRv;
    private RotateView priceRv;
    private TextView priceTv;
    private LinearLayout showNamell;
    /**
     * Null until getData succeeds; showSessionPrice opens nothing while it is null.
     */
    private ShowPostTicketData showData;
    private BrokerEditText postPriceEt;
    private LinearLayout postTicketLlBox;
    private View layoutAll;
    private LinearLayout chooseConCountLl;
    private LinearLayout chooseDisConCountLl;
    private LinearLayout expressTypeLl;
    private LinearLayout sessionLl;
    private LinearLayout priceLl;
    /**
     * Ticket sid from the session/price popup; submit refuses to post while it is still null or
     * empty.
     */
    private String sid ;
    private RotateView priceSessionRv;
    private LinearLayout priceSessionLl;
    private LoadingDialog mLoadDialog;
    private PFDialog backDialog;
    /**
     * Set to true by every popup selection and never reset, so once anything is picked, both the
     * title back button and the system back button ask before leaving.
     */
    private boolean isChange = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // data is restored here, before anything else in onCreate, because getData at the end
        // dereferences data.sid.
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_ticket);
        initView();
        setListener();
        // mLoadDialog only exists after initView; each getData callback dismisses it.
        mLoadDialog.show();
        getData();
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            data = (PostTicket.DataEntity.ShowsEntity) getIntent().getSerializableExtra("title");
        } else {
            // Same key that onSaveInstanceState writes, so a recreated activity keeps the same
            // show.
            data = (PostTicket.DataEntity.ShowsEntity) savedInstanceState.getSerializable("title");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("title", data);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, "填写挂单信息", "提交");
        setFuncationName("挂单管理");
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // Shown instead of finishing when isChange is set; its confirm button finishes the
        // activity (listener wired in setListener).
        backDialog = new PFDialog(this,"信息未提交，是否继续返回 ","","确认");
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        mLoadDialog = new LoadingDialog(this);
        showNameTv = (TextView) findViewById(R.id.tv_show_name);
        showNameLayout = findViewById(R.id.show_name_layout);
        sessionTv = (TextView) findViewById(R.id.tv_session);
        priceTv = (TextView) findViewById(R.id.tv_price);
        postPriceEt = (BrokerEditText) findViewById(R.id.post_price_et);
        continuousCountTv = (TextView) findViewById(R.id.continuous_count_tv);
        chooseContinuousCount = (RotateView) findViewById(R.id.rv_choose_continuous_count);
        discontinuousCountTv = (TextView) findViewById(R.id.discontinuous_count_tv);
        chooseDiscontinuousCount = (RotateView) findViewById(R.id.rv_choose_discontinuous_count);
        expressTypeTv = (TextView) findViewById(R.id.express_type_tv);
        expressTypeRv = (RotateView) findViewById(R.id.express_type_rv);
        sessionRv = (RotateView) findViewById(R.id.session_rv);
        // The separate session and price arrows stay hidden; both values are picked together
        // through priceSessionLl, made visible below.
        sessionRv.setVisibility(View.GONE);
        priceRv = (RotateView) findViewById(R.id.price_rv);
        priceRv.setVisibility(View.GONE);
        showNamell = (LinearLayout) findViewById(R.id.ll_show_name);
        postTicketLlBox = (LinearLayout) findViewById(R.id.post_price_ll_box);
        postTicketLlBox.setBackgroundResource(R.color.transparent);
        layoutAll = findViewById(R.id.layout_all);
        chooseConCountLl = (LinearLayout) findViewById(R.id.ll_choose_continuous_count);
        chooseDisConCountLl = (LinearLayout) findViewById(R.id.ll_choose_discontinuous_count);
        expressTypeLl = (LinearLayout) findViewById(R.id.ll_express_type);
        sessionLl = (LinearLayout) findViewById(R.id.ll_session);
        priceLl = (LinearLayout) findViewById(R.id.ll_price);
        priceSessionRv = (RotateView) findViewById(R.id.price_session_rv);
        priceSessionLl = (LinearLayout) findViewById(R.id.price_session_ll);
        priceSessionLl.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListener() {
        priceSessionLl.setOnClickListener(this);
        layoutAll.setOnClickListener(this);
        showNameLayout.setOnClickListener(this);
        showNamell.setOnClickListener(this);
        chooseConCountLl.setOnClickListener(this);
        chooseDisConCountLl.setOnClickListener(this);
        expressTypeLl.setOnClickListener(this);
        backDialog.setSureListener(new PFDialog.SureListener() {
            @Override
            public void onSureClick(View view) {
                finish();
            }
        });
        sessionLl.setOnClickListener(this);
        priceLl.setOnClickListener(this);
    }

    /**
     * Most cases fall through to super.onClick after their own handling; the title back case
     * returns early, so the base class never sees that click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_continuous_count:
                chooseContinuousCount();
                // The arrow is rotated here when the popup opens and rotated again by
                // callBackRotateView when it closes, returning it to its rest position.
                chooseContinuousCount.rotate();
                break;
            case R.id.ll_choose_discontinuous_count:
                chooseDiscontinuousCount();
                chooseDiscontinuousCount.rotate();
                break;
            case R.id.ll_express_type:
                chooseExpress();
                expressTypeRv.rotate();
                break;
            case R.id.layout_all:
                hideKeybord();
                break;
            case R.id.price_session_ll:
                showSessionPrice();
                break;
            case R.id.ll_show_name:
                // The detail page receives a fresh ShowPostTicketData carrying only showSid.
                Intent intent = new Intent(this,ShowDetailActivity.class);
                ShowPostTicketData result = new ShowPostTicketData();
                result.showSid = data.sid;
                intent.putExtra("data",result);
                startActivity(intent);
                break;
            case R.id.layout_title_left:
                if (isChange) backDialog.show();
                else finish();
                return;
            case R.id.layout_title_right:
                submit();
                break;
        }
        super.onClick(v);
    }

    /**
     * Offers "0" and then 2 through 10, so a continuous count of 1 cannot be chosen; the selected
     * string goes straight into continuousCountTv for submit to parse.
     */
    public void chooseContinuousCount() {
        WheelPopupWindow popup = new WheelPopupWindow(this, "连座票数量");
        List<String> list = new ArrayList<>();
        list.add("0");
        for (int i = 2; i <= 10; i++) {
            list.add("" + i);
        }
        popup.setInitData(list);
        popup.setPopupWindowListener(new WheelPopupWindow.popupWindowCallBackListener() {
            @Override
            public void setChooseItem(String resultValue) {
                continuousCountTv.setText(resultValue);
                isChange = true;
            }

            @Override
            public void callBackRotateView() {
                chooseContinuousCount.rotate();
            }
        });

        popup.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Offers 0 through 10 inclusive, eleven options in all.
     */
    public void chooseDiscontinuousCount() {
        WheelPopupWindow popup = new WheelPopupWindow(this, "非连座票数量");
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= 10; i++) {
            list.add("" + i);
        }
        popup.setInitData(list);
        popup.setPopupWindowListener(new WheelPopupWindow.popupWindowCallBackListener() {
            @Override
            public void setChooseItem(String resultValue) {
                discontinuousCountTv.setText(resultValue);
                isChange = true;
            }

            @Override
            public void callBackRotateView() {
                chooseDiscontinuousCount.rotate();
            }
        });

        popup.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The first option is the free-delivery label; the rest are 8 through 30. submit maps the
     * label to 0 before converting.
     */
    public void chooseExpress() {
        WheelPopupWindow popup = new WheelPopupWindow(this, "快递费");
        List<String> list = new ArrayList<>();
        list.add("包邮");
        for (int i = 8; i <= 30; i++) {
            list.add("" + i);
        }
        popup.setInitData(list);
        popup.setPopupWindowListener(new WheelPopupWindow.popupWindowCallBackListener() {
            @Override
            public void setChooseItem(String resultValue) {
                expressTypeTv.setText(resultValue);
                isChange = true;
            }

            @Override
            public void callBackRotateView() {
                expressTypeRv.rotate();
            }
        });

        popup.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
    }

    /**
     *  获取数据
     */
    public void getData() {
        // Posts showSid and, on success, parses the body into ShowPostTicketData for initValue.
        // Each failure callback runs the base handling first and then dismisses the loading
        // dialog.
        new HttpClient(mContext, "https://api.ticketing.example:81/broker-api/show/view") {
            @Override
            protected void onSuccess(Response res) {
                mLoadDialog.dismiss();
                initValue(JSON.parseObject(res.getString(), ShowPostTicketData.class));
                // Called after the view is filled so the keyboard is not left open over the loaded
                // form.
                hideKeybord();
            }

            @Override
            protected void onFrozen(BaseResult res) {
                super.onFrozen(res);
                mLoadDialog.dismiss();
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                mLoadDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                mLoadDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                mLoadDialog.dismiss();
            }
        }.addParameter("showSid", data.sid).post();
    }

    /**
     * 初始化数据
     */
    private void initValue(ShowPostTicketData showData) {
        // Kept for showSessionPrice, which hands showData.data.show to the two-wheel popup.
        this.showData = showData;
        showNameTv.setText(showData.data.show.name);

    }

    public void showSessionPrice() {
        // Opens only after the detail has loaded and the show has at least one schedule; otherwise
        // a tap does nothing and the arrow does not turn.
        if(showData != null && !showData.data.show.showSchedules.isEmpty()) {
            priceSessionRv.rotate();
            WheelsPopupWindow pwWheel = new WheelsPopupWindow(this,"");
            pwWheel.setData(showData.data.show);
            pwWheel.setOnChooseResultListener(new WheelsPopupWindow.OnChooseResultListener() {
                @Override
                public void result(String choosedSchedules, String choosedTicket,String choosedSid) {
                    // This sid is what submitBaseInfo later sends as ticketSid.
                    sid = choosedSid;
                    sessionTv.setText(choosedSchedules);
                    sessionTv.setTextColor(getResources().getColor(R.color.theme_orange));
                    priceTv.setText("￥"+choosedTicket);
                    priceTv.setTextColor(getResources().getColor(R.color.theme_orange));
                    isChange = true;
                }

                @Override
                public void OnDismiss() {
                    priceSessionRv.rotate();
                }
            });
            pwWheel.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 获取填写的数据
     */
    public void submit(){
        // Checks run in a fixed order: session chosen, then price non-zero, then total seats
        // non-zero. Each failing check shows one toast and stops.
        String postingPrice = postPriceEt.getText().toString().trim();
        String continuousCount = continuousCountTv.getText().toString().trim();
        String discontinuousCount = discontinuousCountTv.getText().toString().trim();
        String expense = expressTypeTv.getText().toString().trim();
        if(StringUtil.isNull(sid)){
            ToastUtil.showToast(this,"请选择演出场次");
        }else{
            // An empty price field is treated as "0" so it fails the non-zero check instead of
            // reaching parseInt as an empty string.
            String priceText = "".equals(postingPrice)?"0":postingPrice;
            int price = Integer.parseInt(priceText);
            if (price == 0) {
                ToastUtil.showToast(this, "请填写挂单价");
            } else if(price == 0) {
                ToastUtil.showToast(this, "请填写挂单价");
            } else {
                int continuous = Integer.parseInt(continuousCount);
                int discontinuous = Integer.parseInt(discontinuousCount);
                // Example: continuous "0" and non-continuous "0" give total 0 and a toast; "2" and
                // "0" give 2 and go on to submit.
                int total = continuous+discontinuous;
                if (total == 0) {
                    ToastUtil.showToast(this, "请选择挂单张数");
                }else {
                    LogUtil.log("expense",expense);
                    // The free-delivery label is turned into "0" so the fee can be parsed as an
                    // integer.
                    expense = "包邮".equals(expense)?"0":expense;
                    // Price and fee are multiplied by 100 before sending. Example: price "150",
                    // counts "2" and "0", free delivery give submitBaseInfo("15000", "2", "0",
                    // "0").
                    submitBaseInfo(""+Integer.parseInt(postingPrice)*100,continuousCount,discontinuousCount
                            ,""+Integer.parseInt(expense)*100);
                }
            }
        }

    }

    /**
     * 提交基础信息
     */
    private void submitBaseInfo(String price,String sequentialQuantity,String nonSequentialQuantity,
                                String expense) {
        // On success it toasts the server message and closes the page. On failure, network loss or
        // error it only toasts, so the activity and the user's inputs stay in place. onFrozen is
        // overridden empty, so that case shows nothing.
        new HttpClient(mContext,"https://api.ticketing.example:81/broker-api/postTicket/create") {
            @Override
            protected void onSuccess(Response res) {
                BaseResult baseResult = JSON.parseObject(res.getString(), BaseResult.class);
                ToastUtil.showToast(PostTicketActivity.this, baseResult.message);
                finish();
            }

            @Override
            protected void onFrozen(BaseResult res) {

            }

            @Override
            protected void onFailed(BaseResult result) {
                ToastUtil.showToast(PostTicketActivity.this,result.message);
            }

            @Override
            protected void onNetworkDown() {
                ToastUtil.showToast(PostTicketActivity.this,"没有网络");
            }

            @Override
            protected void onError(HttpException e) {
                ToastUtil.showToast(PostTicketActivity.this,"服务器开小差去了");
            }
        }.addParameter("ticketSid",sid)
                .addParameter("postingPrice",price)
                .addParameter("sequentialQuantity",""+sequentialQuantity)
                .addParameter("nonSequentialQuantity",""+nonSequentialQuantity)
                .addParameter("expense",expense).post();
    }
    
    @Override
    public void onBackPressed() {
        // Mirrors the title back button: confirm only when something has been picked.
        if (isChange) backDialog.show();
        else super.onBackPressed();
    }
}
