package cn.nortedex.broker.modules.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.response.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.finance.activity.BalanceActivity;
import cn.nortedex.broker.modules.finance.activity.BusinessStatisticActivity;
import cn.nortedex.broker.modules.finance.activity.CashDrawDetailsActivity;
import cn.nortedex.broker.modules.finance.activity.CashDrawHistoryActivity;
import cn.nortedex.broker.modules.finance.activity.CashDrawSuccessActivity;
import cn.nortedex.broker.modules.finance.activity.FinanceCenterActivity;
import cn.nortedex.broker.modules.finance.activity.FinanceManagerActivity;
import cn.nortedex.broker.modules.finance.activity.FlowFundActivity;
import cn.nortedex.broker.modules.finance.activity.OrderBillActivity;
import cn.nortedex.broker.modules.finance.activity.WriteUserInfoActivity;
import cn.nortedex.common.client.HttpClient;

/** J34-J38: finance home, withdrawing, its history, statistics, and the screens started by an Intent. */
public class FinanceJobsTest extends AppHarness {

    @Test
    public void j34FinanceHomeShowsBalanceAndMonthsThroughThePicker() throws Exception {
        signIn();
        FinanceManagerActivity a = open(FinanceManagerActivity.class, new Intent());
        waitText(a, R.id.tv_show_balance, "￥800");
        waitUntil(visibleText(a, "暂无收入记录哦"));
        // The picker starts on the current year and month.
        a.findViewById(R.id.ll_choose_month_year).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), wheels.get(0).getValue());
        wheels.get(0).setValue(2026);
        wheels.get(1).setValue(11);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(a, R.id.tv_year, "2026年");
        assertEquals("11", text(a, R.id.tv_month));
        waitText(a, R.id.tv_show_month_income, "￥800");
        waitUntil(visibleText(a, "2026-11-25"));
        assertTrue(visibleText(a, "2026-11-20").call());
        row(withText(a.getWindow().getDecorView(), "2026-11-25")).performClick();
        assertTrue(visibleText(a, "话剧《茶馆》").call());
        // An income opens its order.
        ((View) withText(a.getWindow().getDecorView(), "话剧《茶馆》").getParent()).performClick();
        final Intent[] order = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (order[0] = nextStarted()) != null;
            }
        });
        assertEquals("cn.nortedex.broker.modules.order.activity.FacedActivity", order[0].getComponent().getClassName());
        assertEquals("O9002", ((cn.nortedex.broker.modules.main.model.Order) order[0].getSerializableExtra("reportData")).sid);
        // The withdrawal page of the same month has none.
        ((ViewGroup) a.findViewById(R.id.segment_view)).getChildAt(1).performClick();
        waitUntil(visibleText(a, "暂无提现记录哦"));
    }

    @Test
    public void j35WithdrawLowersTheBalanceByTheAmount() throws Exception {
        signIn();
        FinanceManagerActivity home = open(FinanceManagerActivity.class, new Intent());
        waitText(home, R.id.tv_show_balance, "￥800");
        home.findViewById(R.id.tv_withdraw_deposit).performClick();
        Intent next = nextStarted();
        assertEquals("80000", next.getStringExtra("reportData"));
        WriteUserInfoActivity w = open(WriteUserInfoActivity.class, next);
        assertEquals("最多可提现￥800", ((EditText) w.findViewById(R.id.et_draw_cash_money)).getHint().toString());
        assertEquals("测试经纪人", text(w, R.id.et_user_name));
        assertFalse(w.findViewById(R.id.btn_draw_cash).isEnabled());
        // the amount is whole yuan: the field takes no decimal point
        EditText amount = (EditText) w.findViewById(R.id.et_draw_cash_money);
        assertEquals(0, amount.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("100.5".toCharArray()))
            amount.dispatchKeyEvent(key);
        assertEquals("1005", amount.getText().toString());
        fill(w, "6222000011112222", "招商银行", "300", "");
        assertFalse(w.findViewById(R.id.btn_draw_cash).isEnabled());
        fill(w, "6222000011112222", "招商银行", "300", PASSWORD);
        assertTrue(w.findViewById(R.id.btn_draw_cash).isEnabled());
        w.findViewById(R.id.btn_draw_cash).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("300", text(confirm.getWindow().getDecorView(), R.id.tv_cash_draw));
        assertEquals("6222000011112222", text(confirm.getWindow().getDecorView(), R.id.tv_cash_draw_account));
        confirm.findViewById(R.id.btn_sure).performClick();
        final Intent[] success = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (success[0] = nextStarted()) != null;
            }
        });
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        CashDrawSuccessActivity s = open(CashDrawSuccessActivity.class, success[0]);
        assertEquals("￥300.0", text(s, R.id.tv_cash_draw_money));
        JSONObject rec = JSON.parseObject(appCall("cash/listWithdraw", "type", "0")).getJSONArray("data").getJSONObject(0);
        waitText(s, R.id.tv_cash_draw_number, rec.getString("code"));
        assertEquals(-30000, rec.getIntValue("money"));
        assertEquals("招商银行", rec.getString("bankName"));
        waitText(open(FinanceManagerActivity.class, new Intent()), R.id.tv_show_balance, "￥500");
    }

    @Test
    public void withdrawChecksTheBankNameTheBalanceAndThePassword() throws Exception {
        signIn();
        WriteUserInfoActivity w = open(WriteUserInfoActivity.class, new Intent().putExtra("reportData", "80000"));
        fill(w, "6222000011112222", "招商银行1", "300", PASSWORD);
        w.findViewById(R.id.btn_draw_cash).performClick();
        assertEquals("银行名称中不能含有数字", ShadowToast.getTextOfLatestToast());
        fill(w, "6222000011112222", "招商银行", "801", PASSWORD);
        w.findViewById(R.id.btn_draw_cash).performClick();
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提现金额超出余额").call());
        fill(w, "6222000011112222", "招商银行", "800", "abc");
        w.findViewById(R.id.btn_draw_cash).performClick();
        assertEquals("密码长度不对", ShadowToast.getTextOfLatestToast());
        // A password of the right length that is not the login password: the server refuses.
        fill(w, "6222000011112222", "招商银行", "800", "abc1234");
        w.findViewById(R.id.btn_draw_cash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitUntil(toast("提现失败"));
        assertNull(nextStarted());
        assertEquals(80000, balance());
        // An operator stops withdrawals: the finance home toasts the reason instead.
        call("admin/withdrawFlag", "cellphone", PHONE, "flag", "false");
        FinanceManagerActivity home = open(FinanceManagerActivity.class, new Intent());
        waitText(home, R.id.tv_show_balance, "￥800");
        home.findViewById(R.id.tv_withdraw_deposit).performClick();
        assertEquals("账户暂不可提现，请联系客服", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void j36WithdrawalHistoryAndDetail() throws Exception {
        signIn();
        CashDrawHistoryActivity empty = open(CashDrawHistoryActivity.class, new Intent());
        waitUntil(visibleText(empty, "暂无提现记录哦"));
        appCall("cash/withdraw", "bankCode", "6222000011112222", "bankName", "招商银行", "money", "10000", "loginPwd", PASSWORD);
        appCall("cash/withdraw", "bankCode", "6222000033334444", "bankName", "工商银行", "money", "20000", "loginPwd", PASSWORD);
        BalanceActivity balance = open(BalanceActivity.class, new Intent());
        waitText(balance, R.id.tv_account_banlance, "￥500");
        balance.findViewById(R.id.ll_cash_draw_history).performClick();
        CashDrawHistoryActivity h = open(CashDrawHistoryActivity.class, nextStarted());
        waitUntil(visibleText(h, "-200元"));
        assertTrue(visibleText(h, "-100元").call());
        assertTrue(visibleText(h, "提现中").call());
        row(withText(h.getWindow().getDecorView(), "-200元")).performClick();
        CashDrawDetailsActivity d = open(CashDrawDetailsActivity.class, nextStarted());
        assertEquals("-200元", text(d, R.id.tv_current_money));
        assertEquals("工商银行", text(d, R.id.tv_back_name));
        assertEquals("6222000033334444", text(d, R.id.tv_back_code));
        assertEquals("测试经纪人", text(d, R.id.tv_account_name));
        assertEquals(View.GONE, d.findViewById(R.id.ll_last_item).getVisibility());
    }

    @Test
    public void j37StatisticsOfTheTappedDay() throws Exception {
        signIn();
        buyerOrder("EXPRESS", 30000, true);
        buyerOrder("EXPRESS", 20000, true);
        faceDeliver(buyerOrder("FACETOFACE", 50000, true));
        String refunded = buyerOrder("FACETOFACE", 40000, true);
        call("admin/order/applyDrawback", "orderSid", refunded);
        appCall("order/agreeDrawback", "orderSid", refunded);
        BusinessStatisticActivity a = open(BusinessStatisticActivity.class, new Intent());
        waitText(a, R.id.tv_day_number, "3单");
        assertEquals("￥1000", text(a, R.id.tv_day_price));
        assertEquals("2单", text(a, R.id.tv_express_number));
        assertEquals("￥500", text(a, R.id.tv_express_price));
        assertEquals("占66.7%", text(a, R.id.tv_rate_express_number));
        assertEquals("占50.0%", text(a, R.id.tv_rate_face_price));
        // Back to the seed's month: 2026-11-18, the day both seed orders were paid.
        int back = (Calendar.getInstance().get(Calendar.YEAR) - 2026) * 12 + Calendar.getInstance().get(Calendar.MONTH) - 10;
        for (int i = 0; i < back; i++) a.findViewById(R.id.leftBtn).performClick();
        assertEquals("2026-11", text(a, R.id.monthText));
        tapDay(a, "2026-11-18");
        waitText(a, R.id.tv_day_number, "2单");
        assertEquals("￥800", text(a, R.id.tv_day_price));
        assertEquals("1单", text(a, R.id.tv_face_number));
        assertEquals("占25.0%", text(a, R.id.tv_rate_face_price));
        tapDay(a, "2026-11-19");
        waitText(a, R.id.tv_day_number, "0单");
        assertEquals("占0%", text(a, R.id.tv_rate_express_number));
    }

    @Test
    public void j38FinanceCentreBalanceBillsAndAccountFlow() throws Exception {
        signIn();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        buyerOrder("EXPRESS", 30000, true);
        String received = buyerOrder("FACETOFACE", 50000, true);
        faceDeliver(received);
        appCall("order/confirmFaceDelivered", "orderSid", received);
        call("admin/order/receive", "orderSid", received);
        appCall("cash/withdraw", "bankCode", "6222000011112222", "bankName", "招商银行", "money", "10000", "loginPwd", PASSWORD);
        FinanceCenterActivity c = open(FinanceCenterActivity.class, new Intent());
        waitText(c, R.id.tv_account_banlance, "￥1200");
        c.findViewById(R.id.ll_order_account).performClick();
        OrderBillActivity bill = open(OrderBillActivity.class, nextStarted());
        waitUntil(visibleText(bill, today));
        assertTrue(visibleText(bill, "￥800").call());
        c.findViewById(R.id.ll_account_banlance).performClick();
        BalanceActivity b = open(BalanceActivity.class, nextStarted());
        waitText(b, R.id.tv_account_banlance, "￥1200");
        b.findViewById(R.id.ll_account_banlance).performClick();
        WriteUserInfoActivity w = open(WriteUserInfoActivity.class, nextStarted());
        assertEquals("最多可提现￥1200", ((EditText) w.findViewById(R.id.et_draw_cash_money)).getHint().toString());
        b.findViewById(R.id.tv_running_water).performClick();
        final FlowFundActivity f = open(FlowFundActivity.class, nextStarted());
        // Today: the income and the withdrawal; the withdrawals page only the withdrawal.
        settle(1000);
        waitUntil(visibleText(f, "+500元"));
        assertTrue(visibleText(f, "-100元").call());
        assertTrue(visibleText(f, "订单收入").call());
        // 60 days: the seed's income too.
        f.findViewById(R.id.layout_type).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rb4).performClick();
        assertEquals("最近60日", text(f, R.id.tv_type));
        final JSONObject all = JSON.parseObject(appCall("cash/listAll", "days", "60"));
        waitUntil(visibleText(f, "+" + all.getJSONArray("data").getJSONObject(all.getJSONArray("data").size() - 1)
                .getIntValue("money") / 100 + "元"));
        // A withdrawal row opens its detail.
        row(withText(f.getWindow().getDecorView(), "-100元")).performClick();
        assertEquals(CashDrawDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // --- helpers ---

    /** The broker sets the paid face-to-face order's handover (FACE_DELIVERING), as the remark screen does. */
    private void faceDeliver(String sid) throws Exception {
        appCall("order/confirmDeliverying", "orderSid", sid, "subPostTicketJson", "[{\"seatNo\":\"1排1号\"}]",
                "faceTime", "2030-06-01 18:00", "faceAddress", "南门");
    }

    /** A call with the app's session: the reply body. */
    private String appCall(String path, String... nameValues) throws Exception {
        final String[] body = new String[1];
        HttpClient client = new HttpClient(app, "http://api.example:81/broker-api/" + path) {
            @Override
            protected void onSuccess(Response res) {
                body[0] = res.getString();
            }
        };
        for (int i = 0; i < nameValues.length; i += 2) client.addParameter(nameValues[i], nameValues[i + 1]);
        client.post();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        return body[0];
    }

    private int balance() throws Exception {
        return JSON.parseObject(appCall("cash/viewBalance")).getJSONObject("data").getIntValue("balance");
    }

    private void fill(Activity a, String card, String bank, String yuan, String pwd) {
        ((EditText) a.findViewById(R.id.et_card_number)).setText(card);
        ((EditText) a.findViewById(R.id.et_open_card_name)).setText(bank);
        ((EditText) a.findViewById(R.id.et_draw_cash_money)).setText(yuan);
        ((EditText) a.findViewById(R.id.et_input_user_pwd)).setText(pwd);
    }

    private void tapDay(BusinessStatisticActivity a, String date) {
        com.ab.view.calendar.CalendarView calendar = (com.ab.view.calendar.CalendarView) a.findViewById(R.id.view_calendar);
        for (int i = 0; i < 42; i++)
            if (calendar.getStrDateAtPosition(i).equals(date))
                ((ViewGroup) calendar.getChildAt(i / 7 + 1)).getChildAt(i % 7).performClick();
    }

    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private void waitText(final Activity a, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(a, id));
            }
        });
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Callable<Boolean> visibleText(Activity a, String text) {
        return visibleText(a.getWindow().getDecorView(), text);
    }

    /** Whether a shown TextView (it and its parents visible) has this text. */
    static Callable<Boolean> visibleText(final View root, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = withText(root, text);
                for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                    if (v.getVisibility() != View.VISIBLE) return false;
                return withText(root, text) != null;
            }
        };
    }

    /** The list row that holds the view. */
    static View row(View v) {
        while (!(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
        return v;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
