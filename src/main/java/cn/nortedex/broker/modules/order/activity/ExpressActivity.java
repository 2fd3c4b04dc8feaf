/*
 * Lets the seller enter one seat number per ticket, a ticket code and a tracking number, then
 * posts a shipping confirmation for the order. The order comes in as either an Order or a
 * PostTicketOrder under "reportData", and initData must run before initView because the views read
 * data.ticketQuantity and, for discovery-type orders, postTicketOrder. A tap on the express button
 * creates a LoadingDialog. submitDiscovery or submitOrder then checks the rows through
 * assemblyParam, may ask for confirmation, and calls doExpress. doExpress posts through
 * LocalClient, whose callbacks dismiss the dialog and usually finish the activity. The field
 * mParam carries the assembled seats from submitDiscovery into doExpress.
 */
package cn.nortedex.broker.modules.order.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.broker.R;
import cn.nortedex.broker.dialog.LoadingDialog;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.order.model.Data;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.ui.CustomViewListener;
import cn.nortedex.broker.ui.SeatEditView;
import cn.nortedex.broker.ui.model.EditTicketInfo;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressActivity extends BaseOrderActivity {

    private EditText seatEdit;
    private EditText ticketEdit;
    private EditText expressEdit;
    private Button expressButton;
    private TextView tvCurentCountPostTicket;
    private TextView tvCurentCountGrab;
    /**
     * Set only when the incoming extra is a PostTicketOrder; it stays null for a plain Order.
     */
    private PostTicketOrder postTicketOrder;
    private LinearLayout llAddSeatView;
    /**
     * Replaced on every express tap; doExpress shows it and LocalClient dismisses it, so doExpress
     * depends on a tap having created it first.
     */
    private LoadingDialog mlDialog;
    /**
     * Written by submitDiscovery and by the non-discovery branch of doExpress; doExpress reads
     * seatNo and result from it when building the request.
     */
    Data mParam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and initView so data and postTicketOrder are already set when
        // the views are filled.
        initData(savedInstanceState);
        setContentView(R.layout.activity_express);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle(TitleStyle.LEFT, R.string.title_express);
        llTicketInfo = (LinearLayout) findViewById(R.id.ll_base_ticket_info);
        seatEdit = (EditText) findViewById(R.id.edit_tikect_seat);
        ticketEdit = (EditText) findViewById(R.id.edit_ticket_code);
        expressEdit = (EditText) findViewById(R.id.edit_express_code);
        expressButton = (Button) findViewById(R.id.btn_express);
        llAddSeatView = (LinearLayout) findViewById(R.id.ll_add_seat);
        tvCurentCountPostTicket = (TextView) findViewById(R.id.tv_current_count_post_ticket);
        tvCurentCountGrab = (TextView) findViewById(R.id.tv_current_count_grab);

        if (data.isDiscoveryType()) {
            llTicketInfo.setVisibility(View.GONE);
            // Requires postTicketOrder, which is set only when the extra was a PostTicketOrder.
            currentSeatType.setImageResource(postTicketOrder.data.order.isSequential
                    ? R.mipmap.icon_continuous_seat_text : R.mipmap.icon_uncontinuous_seat_text);
        }
        expressButton.setEnabled(true);
        // Both counters show the same quantity; for 3 tickets the label and unit come out grey and
        // the 3 red.
        tvCurentCountGrab.setText(changeTextViewColor("发货数量 ", data.ticketQuantity + "", " 张"));
        tvCurentCountPostTicket.setText(changeTextViewColor("发货数量 ", data.ticketQuantity + "", " 张"));
        addWriteTicketInfoView();
    }

    /**
     * 添加书写快递单票号的view
     */
    public void addWriteTicketInfoView() {
        // Adds one SeatEditView per ticket, so 2 tickets give two rows. assemblyParam reads these
        // children in the same order.
        for (int i = 0; i < data.ticketQuantity; i++) {
            SeatEditView editView = new SeatEditView(this);
            editView.setDeleteBtnVisible(View.INVISIBLE);
            llAddSeatView.addView(editView);
        }

    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        expressButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On a fresh start the order comes from the launching intent, and after recreation from
        // the saved bundle under the same key. Any other type leaves data as it was.
        if (savedInstanceState == null) {
            Serializable result = getIntent().getSerializableExtra("reportData");
            if (result instanceof Order) {
                data = (Order) result;
            } else if (result instanceof PostTicketOrder) {
                postTicketOrder = (PostTicketOrder) result;
                data = postTicketOrder.data.order;
            }
        } else {
            Serializable result = savedInstanceState.getSerializable("reportData");
            if (result instanceof Order) {
                data = (Order) result;
            } else if (result instanceof PostTicketOrder) {
                postTicketOrder = (PostTicketOrder) result;
                data = postTicketOrder.data.order;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_express://点击快递按钮
                mlDialog = new LoadingDialog(this);
                if (data.isDiscoveryType()) {
                    submitDiscovery();
                } else {
                    submitOrder();
                }
                break;
            default:
                break;
        }
        // Every click is passed on to the base class, including the title-left click registered in
        // setListener.
        super.onClick(v);
    }

    private void submitDiscovery() {
        mParam = assemblyParam(); // the seats doExpress sends
        // A null means assemblyParam has already shown its error dialog.
        if (mParam == null) return;
        PFDialog dataEmptyDialog = new PFDialog(this, "您发货的数量和买家购买数量不符", "", "知道了", View.GONE);
        // Counts seats by splitting on ';', so "A1;A2" gives 2, which must equal the ticket
        // quantity.
        if (mParam.seatNo.split(";").length != data.ticketQuantity) {
            dataEmptyDialog.show();
            return;
        }
        // Sequential orders need the seller to confirm the seats are adjacent before the request
        // is sent; other orders send at once.
        if (data.isSequential) {
            PFDialog isContinuosSeatDialog = new PFDialog(this, "请确认您选择的座位号是否连座", "", "确认", View.VISIBLE);
            isContinuosSeatDialog.setSureListener(new PFDialog.SureListener() {
                @Override
                public void onSureClick(View v) {
                    doExpress(); // shows mlDialog once the request goes out
                }
            });
            isContinuosSeatDialog.show();
        } else {
            doExpress();
        }
    }

    private void submitOrder() {
        // This local copy only feeds the confirmation text; doExpress assembles the parameters
        // again from the rows.
        Data mParam = assemblyParam();
        if (mParam != null) {
            if ("".equals(expressEdit.getText().toString().trim())) {
                PFDialog dataEmptyDialog = new PFDialog(this, "快递单号不能为空", "", "知道了", View.GONE);
                dataEmptyDialog.show();

            } else {
                // Puts each seat on its own line in the confirmation dialog, so "A1;A2" becomes
                // two lines.
                String[] strs = mParam.seatNo.split(";");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < strs.length; i++) {
                    sb.append("座位号：" + strs[i] + "\n");
                }
                PFDialog dialog = new PFDialog(this, "请确认", sb.toString(), "确定");
                dialog.setSureListener(new PFDialog.SureListener() {
                    @Override
                    public void onSureClick(View v) {
                        doExpress();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * 点击确认后执行具体的快递操作
     */
    private void doExpress() {
        // Every path sends the order sid; the other parameters depend on the order type.
        LocalClient mClient = new LocalClient("https://api.example:81/broker-api/order/confirmShipping");
        mClient.addParameter("orderSid", data.sid);
        if (data.isDiscoveryType()) {
            try {
                // submitDiscovery does not check the tracking number, so it is checked here;
                // returning early leaves mlDialog unshown.
                if ("".equals(expressEdit.getText().toString().trim())) {
                    PFDialog dataEmptyDialog = new PFDialog(this,
                            "快递单号不能为空", "", "知道了", View.GONE);
                    dataEmptyDialog.show();
                    return;
                }
                mClient.addParameter("seatNo", mParam.seatNo);
                mClient.addParameter("subPostTicketJson", mParam.result);
            } catch (Exception e) {
                e.printStackTrace();
                mlDialog.dismiss();
            }
        } else {
            // Reads the rows again, so the request carries the field values at confirmation time.
            mParam = assemblyParam();
            if (mParam == null) {
                mlDialog.dismiss();
                return;
            } else if ("".equals(expressEdit.getText().toString().trim())) {
                PFDialog dataEmptyDialog = new PFDialog(this,
                        "快递单号不能为空", "", "知道了", View.GONE);
                dataEmptyDialog.show();
                return;
            }
            mClient.addParameter("ticketNo", mParam.ticketNo);
            mClient.addParameter("seatNo", mParam.seatNo);
        }
        // The logistics company is a fixed string; only the tracking number comes from input.
        mClient.addParameter("logisticsCompany", "顺丰速运");
        mClient.addParameter("expressNumber", expressEdit.getText().toString().trim());
        // The dialog is shown only after every check has passed, just before the post.
        mlDialog.show();
        mClient.post();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the keyboard.
        hideKeybord();
        return super.onTouchEvent(event);
    }

    /**
     * For each chosen sub-ticket it appends "seat;" to seatNo and cuts the final ';' once, so
     * seats A1 and A2 end as "…A1;A2". sidJson ends as the JSON array of the items' sids. With an
     * empty list the new Data is returned as constructed.
     */
    public Data assemblyParam(List<PostTicketOrder.DataEntity.SubPostTickets> chooseResults) throws JSONException {
        JSONArray jarray = new JSONArray();
        Data mParam = new Data();
        if (chooseResults.size() != 0) {
            for (int i = 0; i < chooseResults.size(); i++) {
                PostTicketOrder.DataEntity.SubPostTickets item = chooseResults.get(i);
                mParam.seatNo = mParam.seatNo + item.seatNo + ";";//组装座位号集合
                mParam.sidJson = mParam.sidJson + item.sid + ";";
                jarray.put(i, item.sid);
            }
            mParam.seatNo = mParam.seatNo.substring(0, mParam.seatNo.length() - 1);
            mParam.sidJson = jarray.toString();
        }
        return mParam;
    }

    /**
     * Reads the rows in order and stops at the first row that is empty or contains ';' (the
     * separator), showing a dialog and returning null. Otherwise it appends each seat with ';' and
     * cuts the last one, so rows A1 and A2 give "…A1;A2".
     */
    public Data assemblyParam() {
        Data mParam = new Data();
        for (int i = 0; i < llAddSeatView.getChildCount(); i++) {
            EditTicketInfo data = ((CustomViewListener) llAddSeatView.getChildAt(i)).getValue();
            if (data.isEmpty) {
                PFDialog dataEmptyDialog = new PFDialog(this,
                        "请完整的填写全部座位号", "", "知道了", View.GONE);
                dataEmptyDialog.show();
                mParam = null;
                return mParam;
            }
            if (data.isContancs) {
                PFDialog dataEmptyDialog = new PFDialog(this,
                        "请不要在座位号中输入\";\"", "", "知道了", View.GONE);
                dataEmptyDialog.show();
                mParam = null;
                return mParam;
            }
            mParam.seatNo = mParam.seatNo + data.seatNumber + ";";
        }
        mParam.seatNo = mParam.seatNo.substring(0, mParam.seatNo.length() - 1);
        // The ticket number comes from the single ticket-code field, not from the rows.
        mParam.ticketNo = ticketEdit.getText().toString().trim();
        return mParam;
    }


    /**
     * Wraps title and end in grey font tags and the content in red, then parses the joined HTML
     * with Html.fromHtml.
     */
    public Spanned changeTextViewColor(String title, String content, String end) {

        String titleHtml = "<font color=\"#333333\">" + title + "</font>";
        String contentHtml = "<font color=\"#c30d23\" font size =\"23\">" + content + "</font>";
        String endHtml = "<font color=\"#333333\">" + end + "</font>";
        return Html.fromHtml(titleHtml + contentHtml + endHtml);
    }

    /**
     * Callbacks act on this activity. Success dismisses the dialog, returns RESULT_OK and
     * finishes. A business failure shows a toast and finishes. A network error dismisses the
     * dialog and shows a toast, but the activity stays open.
     */
    public class LocalClient extends HttpClient {
        public LocalClient(String url) {
            // mContext comes from the enclosing activity's base class.
            super(mContext, url);
        }

        @Override
        public void onSuccess(Response res) {
            if (mlDialog != null && mlDialog.isShowing()) {
                mlDialog.dismiss();
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onFrozen(BaseResult res) {
            // A frozen result replaces the content with the frozen error view and its message.
            setErrorContentView(BaseActivity.ErrorType.frozen, res.message);
        }

        @Override
        public void onFailed(BaseResult result) {
            ToastUtil.showToast(ExpressActivity.this, result.message);
            finish();
        }

        @Override
        public void onError(HttpException e) {
            mlDialog.dismiss();
            ToastUtil.showToast(ExpressActivity.this, e.toString());
        }
    }

}
