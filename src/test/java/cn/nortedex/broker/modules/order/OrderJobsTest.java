/*
 * Exercises the order screens end to end through the harness's admin endpoints. A test signs in
 * and opens the main screen's orders tab, or opens a screen directly, then finds rows by order
 * sid. It taps a row to get the Intent the app would start, opens that screen with the same
 * Intent, fills seats and fields, and presses dialog buttons by their text. Stored results are
 * checked through admin/order/view. Reflection reaches the tab's three page fragments and their
 * list views. Every wait polls with waitUntil because loads and sends finish asynchronously.
 * openOrders must run before tab() or row lookups, since it sets the orders and orderFragment
 * fields those helpers read.
 */
package cn.nortedex.broker.modules.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zrc.widget.ZrcListView;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.order.activity.ExpressActivity;
import cn.nortedex.broker.modules.order.activity.ExpressedActivity;
import cn.nortedex.broker.modules.order.activity.ExpressingActivity;
import cn.nortedex.broker.modules.order.activity.FacedActivity;
import cn.nortedex.broker.modules.order.activity.FacingActivity;
import cn.nortedex.broker.modules.order.activity.OrderDetailActivity;
import cn.nortedex.broker.modules.order.activity.RefundActivity;
import cn.nortedex.broker.modules.order.activity.RefundManagerActivity;
import cn.nortedex.broker.modules.order.activity.RemarkActivity;
import cn.nortedex.broker.modules.order.activity.SearchOrderActivity;
import cn.nortedex.broker.modules.order.fragment.OrderListFragment;
import cn.nortedex.broker.modules.order.model.PostTicketOrder;
import cn.nortedex.broker.modules.pendingorder.model.Pickers;
import cn.nortedex.broker.modules.setting.activity.WebViewActivity;
import cn.nortedex.broker.ui.SeatEditView;

/** The orders tab, the order screens and refunds, against the stand-in server. */
public class OrderJobsTest extends AppHarness {

    /**
     * The orders tab's root view, set by openOrders and null until then.
     */
    private View orders;
    /**
     * The orders tab fragment, held as Object and read by reflection because the tests reach into
     * its private page fragments.
     */
    private Object orderFragment;

    // ---- order lists
    @Test
    public void listsRedDotsRoutingAndPaging() throws Exception {
        // Waits on one known order per page, so each page's first load has finished before its
        // rows are inspected. The processed page is selected first so that its list loads.
        openOrders();
        waitRow(tab(0), "O1004");
        waitRow(tab(1), "O1012");
        orders.findViewById(R.id.radioButtonThree).performClick();
        waitRow(tab(2), "O1013");
        // the red dot marks unread new orders only
        assertEquals(View.VISIBLE, row(tab(0), "O1001").findViewById(R.id.iv_read_status).getVisibility());
        assertEquals(View.GONE, row(tab(0), "O1003").findViewById(R.id.iv_read_status).getVisibility());
        assertEquals("立即发货", text(row(tab(0), "O1001"), R.id.tv_action_right));
        assertEquals("填写信息", text(row(tab(0), "O1002"), R.id.tv_action_right));
        assertEquals("确认面交", text(row(tab(1), "O1008"), R.id.tv_action_right));
        assertEquals("查看详情", text(row(tab(2), "O1009"), R.id.tv_action_right));
        // each status opens its screen
        Object[][] routes = {{0, "O1001", ExpressingActivity.class}, {0, "O1002", RemarkActivity.class},
                {0, "O1003", ExpressingActivity.class}, {0, "O1004", RemarkActivity.class},
                {1, "O1005", OrderDetailActivity.class}, {1, "O1006", OrderDetailActivity.class},
                {1, "O1007", ExpressedActivity.class}, {1, "O1008", FacingActivity.class},
                {1, "O1011", ExpressedActivity.class}, {1, "O1012", FacedActivity.class},
                {2, "O1009", ExpressedActivity.class}, {2, "O1010", FacedActivity.class},
                {2, "O1013", ExpressedActivity.class}};
        // Each route is page index, order sid and expected screen class. Only O1005, the order
        // awaiting payment, gets isFromPaying set to true.
        for (Object[] route : routes) {
            Intent intent = tap(tab((Integer) route[0]), (String) route[1]);
            assertEquals(route[1].toString(), ((Class<?>) route[2]).getName(), intent.getComponent().getClassName());
            assertEquals("O1005".equals(route[1]), intent.getBooleanExtra("isFromPaying", false));
        }
        // 21 more orders waiting for payment: a pull gives the first 20, scrolling down the rest
        int before = tab(1).getAdapter().getCount();
        // The 21 unpaid orders land on the processing page, so after a pull-to-refresh that page
        // shows exactly one page of 20.
        for (int i = 0; i < 21; i++) buyerOrder("EXPRESS", 38000, false);
        tab(1).refresh();
        waitRows(tab(1), 20);
        // reloading all rows up to the page shown (page 0) gives its 20 rows again
        final Object processing = field(orderFragment, "processingOrderFragment");
        ((OrderListFragment) processing).getCurrentPageTotalCount();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !(Boolean) field(processing, "isLocked");
            }
        });
        assertEquals(20, tab(1).getAdapter().getCount());
        // Selecting row 19, the last one loaded, triggers the next page. The count becomes before
        // + 21, and the seeded O1012 ends up last, at index before + 20, because the 21 new orders
        // come first.
        tab(1).setSelection(19);
        waitRows(tab(1), before + 21);
        assertEquals("O1012", sid(tab(1), before + 20));
        // a viewed order loses its dot
        open(ExpressingActivity.class, tap(tab(0), "O1001"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return stored("O1001").getBooleanValue("isMarked");
            }
        });
        tab(0).refresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return row(tab(0), "O1001").findViewById(R.id.iv_read_status).getVisibility() == View.GONE;
            }
        });
    }

    // ---- detail of TAKING and PAYING orders
    @Test
    public void detailTakingAndPaying() throws Exception {
        openOrders();
        waitRow(tab(1), "O1012");
        // The detail screens fill in asynchronously, so each waits on its price text before the
        // state and grab-button asserts.
        OrderDetailActivity taking = open(OrderDetailActivity.class, tap(tab(1), "O1006"));
        waitText(taking, R.id.tv_tag_left_two, "挂单价：￥260");
        assertEquals("等待抢单", text(taking, R.id.tv_state));
        assertEquals(View.VISIBLE, taking.findViewById(R.id.btn_grab).getVisibility());
        OrderDetailActivity paying = open(OrderDetailActivity.class, tap(tab(1), "O1005"));
        waitText(paying, R.id.tv_tag_left_two, "挂单价：￥190");
        assertEquals("待支付", text(paying, R.id.tv_state));
        assertEquals("订单金额：￥190", text(paying, R.id.tv_tag_right_two));
        assertEquals(View.GONE, paying.findViewById(R.id.btn_grab).getVisibility());
    }

    // ---- ship by express
    @Test
    public void shipByExpress() throws Exception {
        openOrders();
        waitRow(tab(0), "O1004");
        // The checks run in a fixed order: incomplete seats, then an empty express number, then a
        // confirm dialog that lists the seats. Each step is reached only after the previous one
        // passes.
        ExpressingActivity a = open(ExpressingActivity.class, tap(tab(0), "O1001"));
        LinearLayout seats = waitSeats(a, 2);
        a.findViewById(R.id.layout_title_right).performClick();
        assertDialog("请完整填写座位号");
        seat(seats, 0, "A1");
        seat(seats, 1, "A2");
        a.findViewById(R.id.layout_title_right).performClick();
        assertDialog("快递单号不能为空");
        ((EditText) a.findViewById(R.id.edit_express_code)).setText("SF123");
        a.findViewById(R.id.layout_title_right).performClick();
        assertDialog("座位号：A1\n座位号：A2");
        sure("确定");
        waitFinished(a);
        JSONObject o = stored("O1001");
        assertEquals("EXPRESS_RECEIVING", o.getString("orderStatus"));
        // The seats are stored joined with ';', so two seats A1 and A2 become "A1;A2".
        assertEquals("A1;A2", o.getString("seatNo"));
        assertEquals("SF123", o.getString("expressNumber"));
        // a post-ticket order, by the IME's Done on the express number
        ExpressingActivity b = open(ExpressingActivity.class, tap(tab(0), "O1003"));
        seat(waitSeats(b, 1), 0, "B7");
        EditText express = (EditText) b.findViewById(R.id.edit_express_code);
        express.setText("SF456");
        // The IME's Done action on the express number submits just as the title button does, and
        // still goes through the confirm dialog.
        express.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        sure("确定");
        waitFinished(b);
        assertEquals("EXPRESS_RECEIVING", stored("O1003").getString("orderStatus"));
        // a buyer's order (admin/request, chosen, paid) shows its buyer and bid; the 确认发货 button ships it
        String sid = buyerOrder("EXPRESS", 38000, true);
        // A newly paid order only appears after the new-orders list is refreshed.
        tab(0).refresh();
        waitRow(tab(0), sid);
        ExpressingActivity c = open(ExpressingActivity.class, tap(tab(0), sid));
        seat(waitSeats(c, 1), 0, "C9");
        assertEquals("买家(先生)  13900000000", text(c, R.id.tv_info_buyer));
        assertEquals("上海市长乐路 1 号", text(c, R.id.tv_address_buyer));
        // The bid of 38000 fen is shown as ￥380, which is the stored amount divided by 100.
        assertEquals("出价：￥380", text(c, R.id.tv_tag_left_two));
        ((EditText) c.findViewById(R.id.edit_express_code)).setText("SF789");
        c.findViewById(R.id.btn_express).performClick();
        sure("确定");
        waitFinished(c);
        assertEquals("EXPRESS_RECEIVING", stored(sid).getString("orderStatus"));
    }

    @Test
    public void shippingRefusedByTheServerLeavesNoSpinner() throws Exception {
        openOrders();
        waitRow(tab(0), "O1004");
        ExpressingActivity a = open(ExpressingActivity.class, tap(tab(0), "O1001"));
        LinearLayout seats = waitSeats(a, 2);
        seat(seats, 0, "A1");
        seat(seats, 1, "A2");
        ((EditText) a.findViewById(R.id.edit_express_code)).setText("SF123");
        // Requesting a refund before the send makes the server refuse the shipment. The screen
        // must still close without leaving its loading dialog showing, and the order keeps its
        // refund-applying status.
        call("admin/order/applyDrawback", "orderSid", "O1001");
        a.findViewById(R.id.layout_title_right).performClick();
        sure("确定");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll ends once the screen no longer resolves its express field.
                return a.findViewById(R.id.edit_express_code) == null;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("PAID_DRAWBACK_APPLYING", stored("O1001").getString("orderStatus"));
    }

    // ---- legacy express screen, started by an Intent with the order
    @Test
    public void legacyExpressActivity() throws Exception {
        openOrders();
        waitRow(tab(0), "O1004");
        ExpressActivity a = open(ExpressActivity.class, tap(tab(0), "O1001"));
        LinearLayout seats = (LinearLayout) a.findViewById(R.id.ll_add_seat);
        // A seat containing ';' is rejected, since ';' is the separator used when the seats are
        // joined for storing.
        seat(seats, 0, "A1;A2");
        seat(seats, 1, "A3");
        a.findViewById(R.id.btn_express).performClick();
        assertDialog("请不要在座位号中输入\";\"");
        seat(seats, 0, "A1");
        a.findViewById(R.id.btn_express).performClick();
        assertDialog("快递单号不能为空");
        ((EditText) a.findViewById(R.id.edit_express_code)).setText("SF789");
        a.findViewById(R.id.btn_express).performClick();
        assertDialog("座位号：A1\n座位号：A3");
        sure("确定");
        waitFinished(a);
        JSONObject o = stored("O1001");
        assertEquals("EXPRESS_RECEIVING", o.getString("orderStatus"));
        assertEquals("A1;A3", o.getString("seatNo"));
        // an order bought from a posting with sequential seats: confirming the seats ships them
        String sid = call("admin/postTicket/buy", "postTicketSid", "PT003", "tradeType", "EXPRESS")
                .getJSONObject("data").getString("sid");
        tab(0).refresh();
        waitRow(tab(0), sid);
        // The legacy screen expects a PostTicketOrder, so one is built around the order taken from
        // the tapped row's Intent. The inner DataEntity needs an enclosing instance, hence
        // posted.new.
        PostTicketOrder posted = new PostTicketOrder();
        posted.data = posted.new DataEntity();
        posted.data.order = (Order) tap(tab(0), sid).getSerializableExtra("reportData");
        ExpressActivity b = open(ExpressActivity.class, new Intent().putExtra("reportData", posted));
        seat((LinearLayout) b.findViewById(R.id.ll_add_seat), 0, "3排7座");
        ((EditText) b.findViewById(R.id.edit_express_code)).setText("SF790");
        b.findViewById(R.id.btn_express).performClick();
        // No showing dialog may complain about the purchase quantity; only the sequential-seat
        // confirmation is expected.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse("no quantity mismatch", shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("购买数量"));
        assertDialog("请确认您选择的座位号是否连座");
        sure("确认");
        waitFinished(b);
        assertEquals("EXPRESS_RECEIVING", stored(sid).getString("orderStatus"));
        assertEquals("3排7座", stored(sid).getString("seatNo"));
    }

    // ---- network errors while loading or sending leave no spinner over the screen
    @Test
    public void networkErrorsLeaveNoSpinner() throws Exception {
        openOrders();
        waitRow(tab(0), "O1004");
        Intent express = tap(tab(0), "O1001");
        Intent face = tap(tab(0), "O1002");
        // Network access is cut before opening the screen, so the detail load fails and the
        // loading dialog must still go away.
        closedProxy();
        open(ExpressingActivity.class, express); // its details can't load
        waitNoSpinner();
        reconnect();
        RemarkActivity r = open(RemarkActivity.class, face);
        seat(waitSeats(r, 1), 0, "C3");
        pickTime(r);
        ((EditText) r.findViewById(R.id.edit_face_place)).setText("南门");
        r.findViewById(R.id.layout_title_right).performClick();
        // Network access is cut after the form is filled but before confirming, so only the send
        // fails.
        closedProxy();
        sure("确定"); // the details can't be sent
        waitNoSpinner();
        ExpressActivity e = open(ExpressActivity.class, express);
        seat((LinearLayout) e.findViewById(R.id.ll_add_seat), 0, "A1");
        seat((LinearLayout) e.findViewById(R.id.ll_add_seat), 1, "A2");
        ((EditText) e.findViewById(R.id.edit_express_code)).setText("SF789");
        e.findViewById(R.id.btn_express).performClick();
        sure("确定"); // the shipping can't be sent
        waitNoSpinner();
        reconnect();
        // Both sends failed, so O1001 is still PAID on the server.
        assertEquals("PAID", stored("O1001").getString("orderStatus"));
    }

    // ---- the refund screen of the orders: failures are told and stop the list's loading
    @Test
    public void refundScreenReportsFailures() throws Exception {
        signIn();
        // The refund screen is opened directly and needs no orders tab.
        RefundActivity r = open(RefundActivity.class, new Intent());
        final ZrcListView list = (ZrcListView) r.findViewById(R.id.zrclistview);
        waitRows(list, 2);
        View express = list.getAdapter().getView(0, null, list);
        express.findViewById(R.id.tv_action_right).performClick();
        sure("确认");
        waitRows(list, 1);
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        // The row view built before the refund is reused. Its order no longer has a refund
        // request, so the server refuses and a toast reports it.
        express.findViewById(R.id.tv_action_right).performClick(); // the refunded order's stale row
        sure("确认");
        settle(800);
        assertEquals("该订单没有退款申请", ShadowToast.getTextOfLatestToast());
        // With the network cut, the refresh must still end its refreshing state instead of
        // spinning forever.
        closedProxy();
        list.refresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
    }

    // ---- face-to-face details, handover, then the buyer receives
    @Test
    public void faceToFaceRemarkHandoverComplete() throws Exception {
        openOrders();
        waitRow(tab(0), "O1004");
        RemarkActivity a = open(RemarkActivity.class, tap(tab(0), "O1002"));
        LinearLayout seats = waitSeats(a, 1);
        // The face-to-face form checks seats in a dialog first, then the time and the address by
        // toasts, in that order.
        a.findViewById(R.id.layout_title_right).performClick();
        assertDialog("请完整填写座位号");
        seat(seats, 0, "C3");
        a.findViewById(R.id.layout_title_right).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        String time = pickTime(a);
        a.findViewById(R.id.layout_title_right).performClick();
        assertEquals("请填写面交地址", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_face_place)).setText("南门");
        a.findViewById(R.id.layout_title_right).performClick();
        assertDialog("座位号：C3");
        sure("确定");
        waitFinished(a);
        JSONObject o = stored("O1002");
        assertEquals("FACE_DELIVERING", o.getString("orderStatus"));
        assertEquals(time, o.getString("faceTime"));
        assertEquals("南门", o.getString("faceAddress"));
        // an order whose buyer asked to change the details
        RemarkActivity b = open(RemarkActivity.class, tap(tab(0), "O1004"));
        seats = waitSeats(b, 2);
        seat(seats, 0, "D1");
        seat(seats, 1, "D2");
        pickTime(b);
        ((EditText) b.findViewById(R.id.edit_face_place)).setText("北门");
        // Both buttons must produce the same confirm dialog and the same send.
        b.findViewById(R.id.btn_remark).performClick(); // the 确认信息 button below does what the title's does
        sure("确定");
        waitFinished(b);
        assertEquals("FACE_DELIVERING", stored("O1004").getString("orderStatus"));
        // the handover, from the processing tab
        tab(1).refresh();
        waitRow(tab(1), "O1002");
        FacingActivity f = open(FacingActivity.class, tap(tab(1), "O1002"));
        // The handover button starts enabled. Once the seat field is typed in, it stays disabled
        // until the ticket-number field is filled too.
        View button = f.findViewById(R.id.btn_face);
        assertTrue(button.isEnabled());
        // the seat and ticket-number fields: the button follows them once typed in
        ((EditText) f.findViewById(R.id.edit_tikect_seat)).setText("C3");
        assertFalse(button.isEnabled());
        ((EditText) f.findViewById(R.id.edit_ticket_code)).setText("T0003");
        assertTrue(button.isEnabled());
        button.performClick();
        assertDialog("请完整的填写全部座位号");
        seat((LinearLayout) f.findViewById(R.id.ll_add_seat), 0, "C3");
        button.performClick();
        assertDialog("座位号：C3");
        sure("确定");
        waitFinished(f);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("FACE_DELIVERED", stored("O1002").getString("orderStatus"));
        // the buyer receives: finished, with the income booked
        call("admin/order/receive", "orderSid", "O1002");
        assertEquals("COMPLETE", stored("O1002").getString("orderStatus"));
        orders.findViewById(R.id.radioButtonThree).performClick();
        tab(2).refresh();
        waitRow(tab(2), "O1002");
        assertEquals("已完成", text(row(tab(2), "O1002"), R.id.tv_state));
    }

    // ---- face-to-face details and handover for an order bought from a posting (POST_TICKET)
    @Test
    public void postTicketOrderIsHandedOverFaceToFace() throws Exception {
        String face = call("admin/postTicket/buy", "postTicketSid", "PT003", "tradeType", "FACETOFACE")
                .getJSONObject("data").getString("sid");
        // Buying from a posting queues a push whose extras carry the new order's sid. Here it is
        // the first one returned by admin/pushes.
        assertEquals(face, JSON.parseObject(call("admin/pushes").getJSONArray("data").getJSONObject(0)
                .getString("extras")).getString("orderSid"));
        openOrders();
        waitRow(tab(0), face);
        // face to face: the details, then the handover of the seats (sequential: the app asks to confirm)
        RemarkActivity r = open(RemarkActivity.class, tap(tab(0), face));
        seat(waitSeats(r, 1), 0, "3排7座");
        pickTime(r);
        ((EditText) r.findViewById(R.id.edit_face_place)).setText("东门");
        r.findViewById(R.id.layout_title_right).performClick();
        sure("确定");
        waitFinished(r);
        assertEquals("FACE_DELIVERING", stored(face).getString("orderStatus"));
        tab(1).refresh();
        waitRow(tab(1), face);
        FacingActivity f = open(FacingActivity.class, tap(tab(1), face));
        waitText(f, R.id.tv_post_ticket_number, "挂单号码：GDPT003");
        // the seat and ticket-number fields are hidden: the button stays enabled
        assertEquals(View.GONE, f.findViewById(R.id.ll_base_ticket_info).getVisibility());
        assertTrue(f.findViewById(R.id.btn_face).isEnabled());
        f.findViewById(R.id.btn_face).performClick();
        assertDialog("请完整的填写全部座位号");
        seat((LinearLayout) f.findViewById(R.id.ll_add_seat), 0, "3排7座");
        f.findViewById(R.id.btn_face).performClick();
        assertDialog("请确认您选择面交的座位号是否连座");
        sure("确定");
        waitFinished(f);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("FACE_DELIVERED", stored(face).getString("orderStatus"));
    }

    // ---- shipped, finished and closed orders
    @Test
    public void viewFinishedOrders() throws Exception {
        openOrders();
        waitRow(tab(1), "O1012");
        final ExpressedActivity shipped = open(ExpressedActivity.class, tap(tab(1), "O1007"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ticket detail view is filled asynchronously, so the test waits for its
                // single child before reading the express fields.
                return ((ViewGroup) shipped.findViewById(R.id.ll_plus_ticket_detail_view)).getChildCount() == 1;
            }
        });
        assertEquals("顺丰速运", text(shipped, R.id.tv_express_company));
        assertEquals("SF1001", text(shipped, R.id.tv_express_code));
        // Tapping the express row opens a web view whose url ends with the express company and
        // number as query parameters.
        shipped.findViewById(R.id.layout_express).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("type=顺丰速运&postid=SF1001"));
        orders.findViewById(R.id.radioButtonThree).performClick();
        waitRow(tab(2), "O1013");
        ExpressedActivity done = open(ExpressedActivity.class, tap(tab(2), "O1009"));
        // Finished and closed orders both show a watermark. The closed face-to-face order also
        // hides the buyer's info block.
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_watermark).getVisibility());
        FacedActivity closed = open(FacedActivity.class, tap(tab(2), "O1010"));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.iv_watermark).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.rl_user_base_info).getVisibility());
    }

    // ---- search
    @Test
    public void searchOrders() throws Exception {
        openOrders();
        orders.findViewById(R.id.iv_title_right).performClick();
        final SearchOrderActivity s = open(SearchOrderActivity.class, nextStarted());
        ListView list = (ListView) s.findViewById(R.id.list_search);
        EditText edit = (EditText) s.findViewById(R.id.edit_search);
        // An empty keyword gives no rows and shows the prompt to enter a keyword.
        s.findViewById(R.id.layout_title_right).performClick();
        settle(800);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("请输入关键词进行搜索", text(s, R.id.tv_data_size_void));
        // Each pair is a keyword and its expected row count. The keywords search by show name,
        // phone, buyer name, order number, and one that matches nothing. That last one leaves the
        // no-result message showing.
        String[][] searches = {{"演唱会A", "5"}, {"13900000008", "1"}, {"张三", "1"}, {"2016100988", "1"}, {"不存在", "0"}};
        for (String[] search : searches) {
            edit.setText(search[0]);
            s.findViewById(R.id.layout_title_right).performClick();
            settle(800);
            assertEquals(search[0], Integer.parseInt(search[1]), list.getAdapter().getCount());
        }
        assertEquals("没有搜索到相关订单", text(s, R.id.tv_data_size_void));
        edit.setText("郑十");
        s.findViewById(R.id.layout_title_right).performClick();
        waitRows(list, 1);
        assertEquals(FacingActivity.class.getName(), tap(list, "O1008").getComponent().getClassName());
        // Clearing the box empties the list at once, with no search press and no settling.
        edit.setText("");
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---- refunds: agree, refuse (the order goes back), history, a refusal that no longer applies
    @Test
    public void refunds() throws Exception {
        openOrders();
        orders.findViewById(R.id.tv_title_left).performClick();
        RefundManagerActivity r = open(RefundManagerActivity.class, nextStarted());
        // The waiting and history lists belong to the screen's two fragments, reached by
        // reflection on their zrclistview fields.
        ListView waiting = (ListView) field(field(r, "waitRefundFragment"), "zrclistview");
        ZrcListView history = (ZrcListView) field(field(r, "refundHistoryFragment"), "zrclistview");
        waitRows(waiting, 2);
        waitRows(history, 1);
        // Listing an order in the waiting page marks its refund as seen on the server.
        assertTrue(stored("O1012").getBooleanValue("drawbackMarked")); // listed: the refund dot goes
        View express = waiting.getAdapter().getView(0, null, waiting);
        assertEquals("订单号码：2016101188", text(express, R.id.tv_order_number));
        express.findViewById(R.id.tv_action_right).performClick();
        // Agreeing shows the amount in the confirm dialog. The order becomes DRAWBACKED and leaves
        // the waiting list.
        assertDialog("确认同意退款￥800?");
        sure("确认");
        waitRows(waiting, 1);
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("DRAWBACKED", stored("O1011").getString("orderStatus"));
        View face = waiting.getAdapter().getView(0, null, waiting);
        face.findViewById(R.id.tv_action_left).performClick();
        // Refusing takes a warning dialog and a second press. The order goes back to
        // FACE_DELIVERING, and the empty view shows once no rows remain.
        assertDialog("拒绝退款后");
        sure("继续拒绝");
        waitRows(waiting, 0);
        assertEquals("拒绝退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("FACE_DELIVERING", stored("O1012").getString("orderStatus"));
        assertEquals(View.VISIBLE, waiting.getRootView().findViewById(R.id.layout_data_empty).getVisibility());
        history.refresh();
        waitRows(history, 2);
        // the stale row of the refunded order: refusing it now fails
        express.findViewById(R.id.tv_action_left).performClick();
        sure("继续拒绝");
        settle(800);
        assertEquals("拒绝退款失败", ShadowToast.getTextOfLatestToast());
        // 47 refund requests on buyers' orders (admin/request, chosen, paid): scrolling down loads them all,
        // 20 at a time; one refunded shows its buyer in the history
        for (int i = 0; i < 47; i++) call("admin/order/applyDrawback", "orderSid", buyerOrder("EXPRESS", 38000, true));
        RefundManagerActivity again = open(RefundManagerActivity.class, new Intent());
        ListView more = (ListView) field(field(again, "waitRefundFragment"), "zrclistview");
        ZrcListView done = (ZrcListView) field(field(again, "refundHistoryFragment"), "zrclistview");
        for (int rows : new int[]{20, 40}) {
            waitRows(more, rows);
            more.setSelection(rows - 1);
        }
        waitRows(more, 47);
        // Scrolling back to the top first keeps the reloaded first page from immediately loading
        // the next one.
        more.setSelection(0); // back at the top, so the reloaded first page does not load more at once
        more.getAdapter().getView(0, null, more).findViewById(R.id.tv_action_right).performClick();
        sure("确认");
        // After one is agreed, the list reloads only its first page: 20 of the 46 still waiting.
        waitRows(more, 20);
        done.refresh();
        // The history gains the third refunded order, and its top row shows the buyer.
        waitRows(done, 3);
        assertEquals("买家", text(done.getAdapter().getView(0, null, done), R.id.tv_user_info));
    }

    @Test
    public void datePickerOffersTheCurrentYear() throws Exception {
        openOrders();
        waitRow(tab(0), "O1004");
        RemarkActivity a = open(RemarkActivity.class, tap(tab(0), "O1004"));
        a.findViewById(R.id.tv_face_time).performClick();
        // The year picker's data list is read by reflection. Its first entry must be the current
        // year, so no past year is offered first.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        List<?> years = (List<?>) field(popup.getContentView().findViewById(R.id.year_psv), "mDataList");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year + "年", ((Pickers) years.get(0)).getShowConetnt());
        popup.getContentView().findViewById(R.id.tv_sure).performClick();
        assertTrue(text(a, R.id.tv_face_time).startsWith(year + "-"));
        // January, its 31st, then February: the day becomes February's last
        a.findViewById(R.id.tv_face_time).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        // With rows 100 px high, a drag of +5000 runs the month to its first entry and -5000 runs
        // the day to its last (31 in January). A drag of -100 then moves the month one row, to
        // February, where the day must clamp to February's last day, 28 or 29 depending on the
        // year.
        drag(picker.findViewById(R.id.month_psv), 5000);
        drag(picker.findViewById(R.id.day_psv), -5000);
        drag(picker.findViewById(R.id.month_psv), -100);
        picker.findViewById(R.id.tv_sure).performClick();
        int last = new GregorianCalendar(Integer.parseInt(year), Calendar.FEBRUARY, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        assertTrue(text(a, R.id.tv_face_time), text(a, R.id.tv_face_time).startsWith(year + "-02-" + last + " "));
    }

    /** Drags a picker (laid out with rows 100 px high) by dy and lets go. */
    private static void drag(View picker, float dy) {
        // The picker is laid out 100x500 so that touches at x 50 and y 250 fall inside it. The
        // move and the release both sit dy below the press.
        picker.layout(0, 0, 100, 500);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 250, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 250 + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 250 + dy, 0));
    }

    // ---- helpers

    /** Signs in and opens the main screen's orders tab. */
    private void openOrders() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        // The radio bar is the third child of the view pager's parent. Clicking radioButtonThree
        // there opens the orders tab.
        ViewGroup shell = (ViewGroup) main.findViewById(R.id.viewpager).getParent();
        shell.getChildAt(2).findViewById(R.id.radioButtonThree).performClick();
        // The fragment fields are read after the tab is selected, so its view exists for the
        // orders field.
        orderFragment = field(main, "orderFragment");
        orders = ((android.support.v4.app.Fragment) orderFragment).getView();
    }

    /** The list of the orders tab's page: 0 new, 1 processing, 2 processed. */
    private ZrcListView tab(int page) throws Exception {
        // Only pages 0 to 2 exist; any other index throws ArrayIndexOutOfBoundsException.
        String[] names = {"newOrderFragment", "processingOrderFragment", "processedOrderFragment"};
        return (ZrcListView) field(field(orderFragment, names[page]), "listView");
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain because a field may be declared in a superclass. Private fields
        // are opened with setAccessible. If no class declares the name, NoSuchFieldException is
        // thrown.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private void waitRows(final ListView list, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may not be set yet, so a null adapter counts as not ready. Only an
                // exact count of n ends the wait.
                return list.getAdapter() != null && list.getAdapter().getCount() == n;
            }
        });
    }

    private void waitRow(final ListView list, final String sid) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every row the adapter holds and is false while the adapter is absent.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
                    if (sid.equals(sid(list, i))) return true;
                return false;
            }
        });
    }

    private static String sid(ListView list, int i) {
        // Each order row keeps its Order as a tag keyed by its layout id. The row is built fresh
        // by getView.
        return ((Order) list.getAdapter().getView(i, null, list).getTag(R.layout.item_order_in_manager)).sid;
    }

    private static View row(ListView list, String sid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (sid.equals(((Order) row.getTag(R.layout.item_order_in_manager)).sid)) return row;
        }
        // Fails the test rather than returning null when no row has that sid.
        throw new AssertionError("no row " + sid);
    }

    /** Taps the order's row: the screen the app starts. */
    private Intent tap(ListView list, String sid) {
        // The started Intent must exist and carry the tapped order under reportData, so a tap that
        // routes the wrong order fails here.
        row(list, sid).performClick();
        Intent intent = nextStarted();
        assertNotNull(sid, intent);
        assertEquals(sid, ((Order) intent.getSerializableExtra("reportData")).sid);
        return intent;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitText(final Activity a, final int id, final String expected) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    private void waitFinished(final Activity a) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * Seat editors are added after the order loads, one per ticket, so the test waits until there
     * are exactly n.
     */
    private LinearLayout waitSeats(Activity a, final int n) throws Exception {
        final LinearLayout seats = (LinearLayout) a.findViewById(R.id.ll_add_seat);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return seats.getChildCount() == n;
            }
        });
        return seats;
    }

    private static void seat(LinearLayout seats, int i, String seat) {
        ((SeatEditView) seats.getChildAt(i)).getEt().setText(seat);
    }

    /** Opens the date popup from the time field and confirms the time it offers. */
    private String pickTime(Activity a) {
        a.findViewById(R.id.tv_face_time).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure).performClick();
        String time = text(a, R.id.tv_face_time);
        // The offered time must look like year-month-day hour:minute, with the minutes a multiple
        // of ten.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d0"));
        return time;
    }

    /** The latest dialog (a loading one here) goes. */
    private void waitNoSpinner() throws Exception {
        // Relies on the loading dialog being the latest one shown.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private JSONObject stored(String sid) throws Exception {
        return call("admin/order/view", "orderSid", sid).getJSONObject("data");
    }

    /** The latest dialog is showing and holds the text. */
    private static void assertDialog(String part) {
        // Info dialogs that carry a 知道了 button are dismissed after the check, so the next step's
        // dialog becomes the latest.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String all = texts(d.getWindow().getDecorView());
        assertTrue(all, all.contains(part));
        if (all.contains("知道了")) d.dismiss();
    }

    private static String texts(View v) {
        // Collects every TextView's text depth-first, each followed by "|", so one contains check
        // covers the whole dialog.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    /** Presses the latest dialog's button with this text. */
    private static void sure(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Fails the test when the latest dialog has no view with that exact text.
        if (!press(d.getWindow().getDecorView(), label)) fail("no button " + label);
    }

    private static boolean press(View v, String label) {
        // Returns the result of clicking the first TextView, depth-first, whose text equals the
        // label exactly. contentEquals compares against any CharSequence the view holds.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (press(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }
}
