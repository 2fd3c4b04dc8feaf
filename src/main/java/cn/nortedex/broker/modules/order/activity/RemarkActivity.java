/*
 * Screen where the user enters seat numbers plus a face-to-face meeting time and place for an
 * order, then confirms delivery. onCreate builds the views and posts the order sid to one of two
 * detail endpoints, chosen by data.isDiscoveryType(). A successful load fills the ticket summary
 * and adds one seat editor per ticket. Submitting (the button, the title's right side, or Done on
 * the place field) gathers the seat numbers into a JSON array and checks that every seat, the time
 * and the place are filled. A confirmation dialog then lists the seats, and confirming posts
 * everything to the delivery endpoint. Small Handler subclasses delay scrolling and the date popup
 * so they run after the keyboard and layout change.
 */
package cn.nortedex.broker.modules.order.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.order.model.Data;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.modules.order.ui.DatePupopWindow;
import cn.nortedex.broker.ui.CustomViewListener;
import cn.nortedex.broker.ui.SeatEditView;
import cn.nortedex.broker.ui.model.EditTicketInfo;
import cn.nortedex.broker.util.ShareUtils;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkActivity extends BaseOrderActivity {

    /**
     * Covers only the initial detail request; created and shown in onCreate before getData, so
     * every getData callback can dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Shown only when the user confirms the submit dialog; each LocalClient callback dismisses it
     * if it is still showing.
     */
    private LoadingDialog mlDialog; // 加载对话框
    private ScrollView contentView;
    private TextView faceTimeEdit;
    private EditText facePlaceEdit;
    private Button remarkButton;

    private TextView currentCountGrab;
    private ImageView ivTypeGrab;
    private LinearLayout llAddSeatView;
    private View layoutAll;
    /**
     * Rebuilt by assemblyParam on every submit attempt; its result string is what gets posted.
     */
    private Data mParam;
    /**
     * Both stay null when ticketQuantity is 0. With a quantity of 1 they refer to the same view.
     */
    private SeatEditView firstChildView;  //第一个座位視圖
    private SeatEditView endChildView;    //最后一个座位視圖
    private View llOrderSeatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the scroll view can still
        // reach the seat editors.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mlDialog = new LoadingDialog(this);
        hideKeyBoard();
        initView();
        setListener();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // The endpoint depends on the order type, but both receive the same orderSid parameter and
        // feed the same initViewData.
        getData(data.isDiscoveryType() ? "https://api.example:81/broker-api/order/viewPostTicketOrder"
                : "https://api.example:81/broker-api/order/view");

    }

    @Override
    protected void initView() {
        super.initView();
        contentView = (ScrollView) findViewById(R.id.activity_remark_content_view);
        // Both title sides are active. The right side is wired in onClick to the same submit path
        // as the button.
        initTitle(TitleStyle.BOTH, "填写面交信息", "确认信息");
        findViewById(R.id.perch_view).setVisibility(View.GONE);
        titleRightLayout.setOnClickListener(this);
        faceTimeEdit = (TextView) findViewById(R.id.tv_face_time);
        faceTimeEdit.setOnClickListener(this);
        facePlaceEdit = (EditText) findViewById(R.id.edit_face_place);
        remarkButton = (Button) findViewById(R.id.btn_remark);
        findViewById(R.id.tv_tag_left_one).setVisibility(View.GONE);
        findViewById(R.id.divider_left).setVisibility(View.GONE);
        findViewById(R.id.divider_right).setVisibility(View.VISIBLE);
        tvTagRightTwo.setVisibility(View.VISIBLE);
        currentCountGrab = (TextView) findViewById(R.id.tv_current_count_grab);
        ivTypeGrab = (ImageView) findViewById(R.id.iv_current_seat_type_grab);
        llAddSeatView = (LinearLayout) findViewById(R.id.ll_add_seat);
        llTicketInfo = (LinearLayout) findViewById(R.id.ll_base_ticket_info);
        llOrderSeatView = findViewById(R.id.ll_order_seat_view);
        layoutAll = findViewById(R.id.layout_all);
        facePlaceEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the place field runs the same validation and confirmation as the submit button.
        // Returning false leaves the event unconsumed.
        facePlaceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        initFaceParam();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void setListener() {
        layoutAll.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the blank layout and on the date field both hide the keyboard first, so the
        // popup is not covered.
        switch (v.getId()) {
            //隐藏键盘
            case R.id.layout_all:
                hideKeybord();
                break;
            case R.id.layout_title_left:
                finish();
                break;
            case R.id.tv_face_time:
                hideKeybord();
                datePupopWindow();
                break;
            // The button and the title's right side fall through to one shared submit path.
            case R.id.btn_remark:
            case R.id.layout_title_right:
                try {
                    initFaceParam();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs after the local switch for every click, so the base class can still handle its own
        // view ids.
        super.onClick(v);
    }

    /**
     * 面交时间的选择对话框
     */
    public void datePupopWindow() {
        DatePupopWindow datePw = new DatePupopWindow(this);
        datePw.setOnDatePopupWindowListener(new DatePupopWindow.OnDatePopupWindowListener() {
            @Override
            public void checkedDate(String checkedDate) {
                // After a date is picked, focus moves on to the place field. The keyboard opens,
                // and 400 ms later SmoothHandler scrolls the content 20 px so the field stays
                // visible.
                faceTimeEdit.setText(checkedDate);
                facePlaceEdit.setFocusable(true);
                showKeybord();
                SmoothHandler mHandler = new SmoothHandler();
                Message msg = mHandler.obtainMessage();
                mHandler.sendMessageDelayed(msg, 400);
            }

            @Override
            public void dismiss() {

            }
        });
        datePw.showAtLocation((View) findViewById(R.id.layout_all), Gravity.BOTTOM, 0, 0);
    }


    /**
     * 面交初始化参数
     *
     * @throws JSONException
     */
    private void initFaceParam() throws JSONException {
        // Checks run in order: seats, then time, then address. Only the first missing item is
        // reported, and the confirm dialog opens only when all three pass.
        mParam = assemblyParam();
        if (!mParam.checkStatus) {
            PFDialog seatNoEmptyDialog = new PFDialog(this, "请完整填写座位号", "", "知道了", View.GONE);
            seatNoEmptyDialog.show();
        } else {
            if (checkTimeAndAddressIsEmpty()) {
                showSubmitOrderDialog(mParam);
            }
        }
    }


    /**
     * 检查日期和面交地址是否为空
     */
    public boolean checkTimeAndAddressIsEmpty() {
        // Returns true only when both trimmed values are non-empty, so a time of "  " counts as
        // missing. The toast names the first field that is missing.
        boolean checkStatus;
        String time = faceTimeEdit.getText().toString().trim();
        if (time.isEmpty()) {
            checkStatus = false;
            ToastUtil.showToast(this, "请选择时间");
        } else {
            String faceAddress = facePlaceEdit.getText().toString().trim();
            if (faceAddress.isEmpty()) {
                checkStatus = false;
                ToastUtil.showToast(this, "请填写面交地址");
            } else {
                checkStatus = true;
            }
        }
        return checkStatus;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach here, and they close the keyboard.
        hideKeybord();
        return super.onTouchEvent(event);
    }

    /**
     * 发送详情请求
     */
    protected void getData(String api) {
        // Every callback except onFrozen dismisses loadingDialog. Success fills the screen, while
        // network, server and failure results replace the content with the matching error view.
        new HttpClient(mContext, api) {
            @Override
            protected void onSuccess(Response res) {
                loadingDialog.dismiss();
                initViewData(res);
                // Stores the boolean flag "isRefresh" as true after each successful detail load.
                ShareUtils.saveBoo("isRefresh", true);
            }

            @Override
            protected void onFrozen(BaseResult res) {
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.service);
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.network);
            }

            @Override
            protected void onFailed(BaseResult result) {
                super.onFailed(result);
                loadingDialog.dismiss();
                setErrorContentView(ErrorType.failed);
            }
        }.
                addParameter("orderSid", data.sid)
                .post();
    }

    /**
     * 显示内容
     */
    private void initViewData(Response res) {
        contentView.setVisibility(View.VISIBLE);
        // Parses the raw response body into PostTicketOrder and keeps it in the inherited
        // mPostTicketData field.
        mPostTicketData = JSON.parseObject(res.getString(), PostTicketOrder.class);
        // Discovery orders hide the base ticket block, show the posting code when that view
        // exists, and pick the seat-type image from isSequential. Other orders hide that image.
        if (data.isDiscoveryType()) {
            llTicketInfo.setVisibility(View.GONE);
            if (tvPostTicketNumber != null) {
                tvPostTicketNumber.setText("挂单号码：" + mPostTicketData.data.postTicketCode);
                tvPostTicketNumber.setVisibility(View.VISIBLE);
            }
            ivTypeGrab.setImageResource(data.isSequential ? R.mipmap.icon_continuous_seat_text : R.mipmap.icon_uncontinuous_seat_text);

        } else {
            ivTypeGrab.setVisibility(View.GONE);
        }

        // For example, a quantity of 3 renders "发货数量 3 张", with the number in red.
        currentCountGrab.setText(changeTextViewColor("发货数量 ", data.ticketQuantity + " ", "张"));
        insertTextView(ticketPriceText, getResources().getString(R.string.ticket_face_price) + "：￥" + data.fixedTicketPrice);
        // bidding is divided by 100 and truncated, so 12345 gives 123.45 and displays as
        // "出价：￥123".
        insertTextView(tvTagLeftTwo, "出价：￥" + (int) (data.bidding / 100.00));
        insertTextView(tvTagRightOne, "数量：× " + data.ticketQuantity);
        insertTextView(tvTagRightTwo, "支付金额：￥" + data.fixedTotalPrice);

        autoAddSeatEditView();
    }


    /**
     * 设置TextView不同的颜色
     */
    private Spanned changeTextViewColor(String title, String content, String end) {
        // Builds one HTML string with font tags so the title and the unit stay dark gray while the
        // content is red. Html.fromHtml turns it into a styled Spanned.
        String titleHtml = "<font color=\"#333333\">" + title + "</font>";
        String contentHtml = "<font color=\"#c30d23\" font size =\"23\">" + content + "</font>";
        String endHtml = "<font color=\"#333333\">" + end + "</font>";
        return Html.fromHtml(titleHtml + contentHtml + endHtml);
    }


    /**
     * 用户填写多少张票就生成多少张票
     */

    private void autoAddSeatEditView() {
        // Adds exactly ticketQuantity editors to llAddSeatView. That fixed count is why each
        // editor's delete button is hidden.
        SeatEditView childView;
        for (int index = 0; index < data.ticketQuantity; index++) {
            childView = new SeatEditView(this);
            if (index == 0) {
                firstChildView = childView;
            }
            // The check is separate from index 0, so a single editor is both first and last.
            if (index == data.ticketQuantity - 1) {
                endChildView = childView;
            }
            childView.setDeleteBtnVisible(View.INVISIBLE);
            llAddSeatView.addView(childView);
        }

        if (null != firstChildView) {
            firstChildView.setFocusable(true);
        }
        //延时后让scrollview向下滚动一点
        SmoothHandler mHandler = new SmoothHandler();
        Message msg = mHandler.obtainMessage();
        mHandler.sendMessageDelayed(msg, 400);

        if (null != endChildView) {
            // Next on the last seat editor closes the keyboard, then opens the date popup 200 ms
            // later. This chains seat entry straight into choosing the time.
            endChildView.getEt().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        hideKeyBoard();
                        // 显示面交日期对话框
                        ShowDatePupopWindowHandler mHandler = new ShowDatePupopWindowHandler();
                        Message msg = mHandler.obtainMessage();
                        mHandler.sendMessageDelayed(msg, 200);
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 组装参数
     */
    public Data assemblyParam() throws JSONException {
        // This local Data hides the inherited data field inside this method, and a fresh instance
        // is returned on every call.
        Data data = new Data();
        JSONArray array = new JSONArray();
        for (int index = 0; index < llAddSeatView.getChildCount(); index++) {
            // Every child must implement CustomViewListener; autoAddSeatEditView adds only
            // SeatEditView instances here.
            CustomViewListener addEdit = (CustomViewListener) llAddSeatView.getChildAt(index);
            EditTicketInfo etObj = addEdit.getValue();
            // Stops at the first empty seat and returns early with checkStatus false and result
            // left unset, so no JSON is built.
            if (etObj.isEmpty) {
                data.checkStatus = false;
                return data;
            }
            JSONObject joSeat = new JSONObject();
            // Each seat becomes one object, so seats A1 and A2 give
            // [{"seatNo":"A1"},{"seatNo":"A2"}]. The number is concatenated with "" so it is sent
            // as a string.
            joSeat.put("seatNo", etObj.seatNumber + "");
            array.put(index, joSeat);
        }
        data.result = array.toString();
        return data;
    }


    /**
     * 面交订单请求接口
     */
    private class LocalClient extends HttpClient {

        /**
         * Bound to the activity's mContext. Success closes the screen, and a frozen result shows
         * the server's message in the error view.
         */
        public LocalClient(String url) {
            super(mContext, url);
        }

        @Override
        public void onSuccess(Response res) {
            if (mlDialog != null && mlDialog.isShowing()) {
                mlDialog.dismiss();
            }
            finish();
        }

        @Override
        protected void onFrozen(BaseResult res) {
            if (mlDialog != null && mlDialog.isShowing()) {
                mlDialog.dismiss();
            }
            setErrorContentView(ErrorType.frozen, res.message);
        }

        @Override
        public void onFailed(BaseResult result) {
            if (mlDialog != null && mlDialog.isShowing()) {
                mlDialog.dismiss();
            }
            setErrorContentView(ErrorType.service);
        }

        @Override
        public void onError(HttpException e) {
            if (mlDialog != null && mlDialog.isShowing()) {
                mlDialog.dismiss();
            }
            setErrorContentView(ErrorType.failed);
        }
    }


    /**
     * Posts the order sid, the seat JSON from assemblyParam, and the trimmed time and address to
     * the delivery confirmation endpoint.
     */
    private void submitFaceData(String postTicketJson) {
        LocalClient mClient = new LocalClient("https://api.example:81/broker-api/order/confirmDeliverying");
        mClient.addParameter("orderSid", data.sid);
        mClient.addParameter("subPostTicketJson", postTicketJson);
        mClient.addParameter("faceTime", faceTimeEdit.getText().toString().trim());
        mClient.addParameter("faceAddress", facePlaceEdit.getText().toString().trim());
        mClient.post();
    }


    /**
     * 填写的座位号
     */
    private StringBuilder getTicketSb(String subPostTicketJson) {
        // Reverses assemblyParam for display: [{"seatNo":"A1"},{"seatNo":"A2"}] becomes
        // "座位号：A1\n座位号：A2\n". A parse error is swallowed, leaving whatever lines were appended
        // before it.
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray joArray = new JSONArray(subPostTicketJson);
            for (int i = 0; i < joArray.length(); i++) {
                JSONObject joData = (JSONObject) joArray.get(i);
                sb.append("座位号：" + joData.getString("seatNo") + "\n");
            }
        } catch (JSONException e) {

        }
        return sb;
    }

    /**
     * 提交订单对话框
     */
    private void showSubmitOrderDialog(final Data mParam) throws JSONException {
        // The dialog body lists every seat. Only the sure button shows mlDialog and submits, so
        // dismissing the dialog sends nothing.
        final PFDialog showSeatDialog = new PFDialog(this, "请确认", getTicketSb(mParam.result).toString(), "确定");
        showSeatDialog.setSureListener(new PFDialog.SureListener() {
            @Override
            public void onSureClick(View view) {
                mlDialog.show();
                submitFaceData(mParam.result);
            }
        });
        showSeatDialog.show();
    }


    /**
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        // The 300 ms delay lets the window finish its current layout pass before the keyboard is
        // hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeybord();
            }
        }, 300);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it; here that is the UI
     * thread, so the popup opens there.
     */
    private class ShowDatePupopWindowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            datePupopWindow();
            super.handleMessage(msg);
        }
    }

    /**
     * Each handled message scrolls the content down a fixed 20 px, whatever the message holds.
     */
    private class SmoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            contentView.scrollBy(0, 20);
            super.handleMessage(msg);
        }
    }


}
