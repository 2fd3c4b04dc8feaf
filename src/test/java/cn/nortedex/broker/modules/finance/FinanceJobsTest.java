/*
 * Robolectric tests of the broker's finance screens against the server that AppHarness starts.
 * Each test signs in and shapes data through the buyer-side call and the app-session appCall. It
 * opens screens with open, or with the Intent that a tapped control started, and waits on texts,
 * toasts and list counts. Amounts go to the server in fen and show in yuan, so 80000 shows as
 * ￥800. Failure paths are driven by replacing server endpoints through reflection, pointing the
 * proxy at a closed or silent port, or dropping the network.
 */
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
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.response.Response;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
import cn.nortedex.broker.modules.finance.ui.SwitchTabView;
import cn.nortedex.broker.modules.order.activity.RefundManagerActivity;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.stub.server.StubServer;
import zrc.widget.ZrcListView;

/** Finance home, withdrawing, its history, statistics, and the screens started by an Intent. */
public class FinanceJobsTest extends AppHarness {

    @Test
    public void financeHomeShowsBalanceAndMonthsThroughThePicker() throws Exception {
        signIn();
        FinanceManagerActivity a = open(FinanceManagerActivity.class, new Intent());
        // The seed account's balance is 80000 fen, shown as ￥800.
        waitText(a, R.id.tv_show_balance, "￥800");
        waitUntil(visibleText(a, "暂无收入记录哦"));
        // The picker starts on the current year and month.
        a.findViewById(R.id.ll_choose_month_year).performClick();
        // The month picker is the latest dialog. views finds its NumberPickers depth first, the
        // year wheel before the month wheel.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), wheels.get(0).getValue());
        // This chooses 2026-11, the month of the seed's incomes.
        wheels.get(0).setValue(2026);
        wheels.get(1).setValue(11);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen year and month reach the header only after the positive button is clicked.
        waitText(a, R.id.tv_year, "2026年");
        assertEquals("11", text(a, R.id.tv_month));
        waitText(a, R.id.tv_show_month_income, "￥800");
        waitUntil(visibleText(a, "2026-11-25"));
        assertTrue(visibleText(a, "2026-11-20").call());
        // Tapping the date row makes that day's income entries visible.
        row(withText(a.getWindow().getDecorView(), "2026-11-25")).performClick();
        assertTrue(visibleText(a, "话剧《茶馆》").call());
        // An income opens its order.
        ((View) withText(a.getWindow().getDecorView(), "话剧《茶馆》").getParent()).performClick();
        final Intent[] order = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The assignment inside the condition keeps the started Intent, because
                // nextStarted removes it from Robolectric's queue.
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
    public void withdrawLowersTheBalanceByTheAmount() throws Exception {
        signIn();
        FinanceManagerActivity home = open(FinanceManagerActivity.class, new Intent());
        waitText(home, R.id.tv_show_balance, "￥800");
        home.findViewById(R.id.tv_withdraw_deposit).performClick();
        // The withdraw button passes the balance in fen, as a string.
        Intent next = nextStarted();
        assertEquals("80000", next.getStringExtra("reportData"));
        WriteUserInfoActivity w = open(WriteUserInfoActivity.class, next);
        assertEquals("最多可提现￥800", ((EditText) w.findViewById(R.id.et_draw_cash_money)).getHint().toString());
        assertEquals("测试经纪人", text(w, R.id.et_user_name));
        // No field is filled yet, so the submit button starts disabled.
        assertFalse(w.findViewById(R.id.btn_draw_cash).isEnabled());
        // the amount is whole yuan: the field takes no decimal point
        EditText amount = (EditText) w.findViewById(R.id.et_draw_cash_money);
        // The input type lacks the decimal flag, so typed dots are dropped: the key events for
        // "100.5" leave "1005".
        assertEquals(0, amount.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL);
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("100.5".toCharArray()))
            amount.dispatchKeyEvent(key);
        assertEquals("1005", amount.getText().toString());
        // Three fields are filled; the empty password alone keeps the button disabled.
        fill(w, "6222000011112222", "招商银行", "300", "");
        assertFalse(w.findViewById(R.id.btn_draw_cash).isEnabled());
        fill(w, "6222000011112222", "招商银行", "300", PASSWORD);
        assertTrue(w.findViewById(R.id.btn_draw_cash).isEnabled());
        w.findViewById(R.id.btn_draw_cash).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog repeats the amount and the card number before anything is sent.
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
        // The success screen shows the amount as a decimal in yuan, hence the trailing .0.
        assertEquals("￥300.0", text(s, R.id.tv_cash_draw_money));
        // The seed has no withdrawals, so the first row of listWithdraw type 0 is this one. Its
        // code is the number the success screen shows.
        JSONObject rec = JSON.parseObject(appCall("cash/listWithdraw", "type", "0")).getJSONArray("data").getJSONObject(0);
        waitText(s, R.id.tv_cash_draw_number, rec.getString("code"));
        // Withdrawals are stored as negative fen: 300 yuan is -30000.
        assertEquals(-30000, rec.getIntValue("money"));
        assertEquals("招商银行", rec.getString("bankName"));
        // 800 - 300 leaves ￥500 on a newly opened home screen.
        waitText(open(FinanceManagerActivity.class, new Intent()), R.id.tv_show_balance, "￥500");
    }

    @Test
    public void withdrawChecksTheBankNameTheBalanceAndThePassword() throws Exception {
        signIn();
        // The form is opened directly with the balance extra of 80000 fen, as the home screen
        // passes it.
        WriteUserInfoActivity w = open(WriteUserInfoActivity.class, new Intent().putExtra("reportData", "80000"));
        // The failing cases are checked in turn: a digit in the bank name, an amount over the
        // balance, a short password, then a wrong password.
        fill(w, "6222000011112222", "招商银行1", "300", PASSWORD);
        w.findViewById(R.id.btn_draw_cash).performClick();
        assertEquals("银行名称中不能含有数字", ShadowToast.getTextOfLatestToast());
        // 801 yuan exceeds the 800 balance, and this brings up a dialog rather than a toast.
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
        // The wrong password reaches the server only after confirming. The server refuses it, so
        // no screen starts and the balance stays at 80000 fen.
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
    public void withdrawalHistoryAndDetail() throws Exception {
        signIn();
        CashDrawHistoryActivity empty = open(CashDrawHistoryActivity.class, new Intent());
        waitUntil(visibleText(empty, "暂无提现记录哦"));
        // Two withdrawals through the app session, of 100 and 200 yuan, leave 800 - 300 = ￥500.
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
        // The last detail item stays hidden while the withdrawal is still applying.
        assertEquals(View.GONE, d.findViewById(R.id.ll_last_item).getVisibility());
    }

    @Test
    public void statisticsOfTheTappedDay() throws Exception {
        signIn();
        // Today gets two paid express orders of 300 and 200 yuan and one delivered face-to-face
        // order of 500. A fourth, face-to-face order of 400 is refunded after the buyer asks.
        buyerOrder("EXPRESS", 30000, true);
        buyerOrder("EXPRESS", 20000, true);
        faceDeliver(buyerOrder("FACETOFACE", 50000, true));
        String refunded = buyerOrder("FACETOFACE", 40000, true);
        call("admin/order/applyDrawback", "orderSid", refunded);
        appCall("order/agreeDrawback", "orderSid", refunded);
        BusinessStatisticActivity a = open(BusinessStatisticActivity.class, new Intent());
        // The refunded order is not counted: 3 orders, and 300 + 200 + 500 = ￥1000.
        waitText(a, R.id.tv_day_number, "3单");
        assertEquals("￥1000", text(a, R.id.tv_day_price));
        assertEquals("2单", text(a, R.id.tv_express_number));
        assertEquals("￥500", text(a, R.id.tv_express_price));
        // Two of the 3 orders are express, which is 66.7%, and face-to-face orders make up 500 of
        // the 1000 yuan, which is 50.0%.
        assertEquals("占66.7%", text(a, R.id.tv_rate_express_number));
        assertEquals("占50.0%", text(a, R.id.tv_rate_face_price));
        // Back to the seed's month: 2026-11-18, the day both seed orders were paid.
        int back = (Calendar.getInstance().get(Calendar.YEAR) - 2026) * 12 + Calendar.getInstance().get(Calendar.MONTH) - 10;
        for (int i = 0; i < back; i++) a.findViewById(R.id.leftBtn).performClick();
        assertEquals("2026-11", text(a, R.id.monthText));
        // The seed day has 2 orders worth ￥800. One is face-to-face, and its price is 25.0% of the
        // day's total, 200 of 800.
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
    public void financeCentreBalanceBillsAndAccountFlow() throws Exception {
        signIn();
        // Today's date in yyyy-MM-dd, the text the bill list is expected to show.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        buyerOrder("EXPRESS", 30000, true);
        // The face-to-face order is delivered, confirmed by the broker and received by the buyer;
        // the express order is only paid.
        String received = buyerOrder("FACETOFACE", 50000, true);
        faceDeliver(received);
        appCall("order/confirmFaceDelivered", "orderSid", received);
        call("admin/order/receive", "orderSid", received);
        appCall("cash/withdraw", "bankCode", "6222000011112222", "bankName", "招商银行", "money", "10000", "loginPwd", PASSWORD);
        FinanceCenterActivity c = open(FinanceCenterActivity.class, new Intent());
        // 800 from the seed + 500 received - 100 withdrawn = ￥1200. The paid express order adds
        // nothing to the balance.
        waitText(c, R.id.tv_account_banlance, "￥1200");
        c.findViewById(R.id.ll_order_account).performClick();
        OrderBillActivity bill = open(OrderBillActivity.class, nextStarted());
        waitUntil(visibleText(bill, today));
        assertTrue(visibleText(bill, "￥800").call());
        c.findViewById(R.id.ll_account_banlance).performClick();
        BalanceActivity b = open(BalanceActivity.class, nextStarted());
        waitText(b, R.id.tv_account_banlance, "￥1200");
        b.findViewById(R.id.ll_account_banlance).performClick();
        // The balance row on the balance screen opens the withdrawal form with the full ￥1200 as
        // its limit.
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
        // The expected text comes from the server's own 60-day list: the last row's money in fen,
        // divided by 100 in integer arithmetic.
        waitUntil(visibleText(f, "+" + all.getJSONArray("data").getJSONObject(all.getJSONArray("data").size() - 1)
                .getIntValue("money") / 100 + "元"));
        // A withdrawal row opens its detail.
        row(withText(f.getWindow().getDecorView(), "-100元")).performClick();
        assertEquals(CashDrawDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void amountsKeepTheirCentsAndTheBalanceLoadsAfterARecreation() throws Exception {
        signIn();
        // 12850 fen is 128.50 yuan, so every screen must show 128.5 and not a rounded 128.
        String sid = buyerOrder("FACETOFACE", 12850, true);
        faceDeliver(sid);
        appCall("order/confirmFaceDelivered", "orderSid", sid);
        call("admin/order/receive", "orderSid", sid);
        // 800 + 128.5 = ￥928.5.
        waitText(open(FinanceCenterActivity.class, new Intent()), R.id.tv_account_banlance, "￥928.5");
        FinanceManagerActivity home = open(FinanceManagerActivity.class, new Intent());
        waitText(home, R.id.tv_show_balance, "￥928.5");
        waitText(home, R.id.tv_show_month_income, "￥128.5");
        assertTrue(visibleText(home, "128.5").call());
        row(withText(home.getWindow().getDecorView(), "128.5")).performClick();
        assertEquals("128.5", text(home, R.id.tv_show_price));
        waitUntil(visibleText(open(OrderBillActivity.class, new Intent()), "￥128.5"));
        FlowFundActivity f = open(FlowFundActivity.class, new Intent());
        waitUntil(visibleText(f, "+128.5元"));
        waitUntil(visibleText(list(f, "incomeFragment"), "+128.5元"));
        // The balance screen turned (recreated) while its first request is still out: the new one loads.
        ServerSocket silent = silentServer(); // takes the call and never answers
        ActivityController<BalanceActivity> balance =
                Robolectric.buildActivity(BalanceActivity.class, new Intent(app, BalanceActivity.class)).setup();
        // Reconnecting before recreate sends the new instance's request to the normal server.
        reconnect();
        balance.recreate();
        waitText(balance.get(), R.id.tv_account_banlance, "￥928.5");
        // The loading dialog is closed once the new instance has loaded.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing the silent socket now fails the first, stale request.
        silent.close();
        // A frozen account: the finance centre shows why, and its loading dialog goes.
        call("admin/freeze", "cellphone", PHONE);
        FinanceCenterActivity frozen = open(FinanceCenterActivity.class, new Intent());
        waitUntil(visibleText(frozen, "您的账号已被冻结，请联系客服"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void financeHomeEmptiesAMonthWithoutRowsAndEndsAFailedRefresh() throws Exception {
        signIn();
        appCall("cash/withdraw", "bankCode", "6222000011112222", "bankName", "招商银行", "money", "10000", "loginPwd", PASSWORD);
        FinanceManagerActivity a = open(FinanceManagerActivity.class, new Intent());
        // This is the 100-yuan withdrawal made this month.
        waitUntil(visibleText(a, "-100"));
        // From this month (a withdrawal) to the seed's (incomes, no withdrawal), then to one with neither.
        chooseMonth(a, 2026, 11);
        waitUntil(visibleText(a, "2026-11-25"));
        waitUntil(visibleText(a, "暂无提现记录哦"));
        assertFalse(visibleText(a, "-100").call());
        // A pull-to-refresh that fails keeps the rows and ends, on the withdrawals too.
        ZrcListView incomes = (ZrcListView) a.findViewById(R.id.listview);
        // Income loads now fail with code 4000, and kept holds the replaced endpoint so it can be
        // restored.
        Map<String, StubServer.Endpoint> kept = failing("cash/viewIncome");
        incomes.refresh();
        waitUntil(toast("服务器繁忙"));
        // settle gives the list time to finish ending its refresh.
        settle(300);
        assertFalse(incomes.isRefreshing());
        assertTrue(visibleText(a, "2026-11-25").call());
        // Putting the kept endpoints back restores normal answers.
        endpoints().putAll(kept);
        ZrcListView withdrawals = (ZrcListView) ((Fragment) field(a, "withdrawDepositFragment")).getView().findViewById(R.id.listview);
        // The withdrawals page refreshes against a port where nothing listens, which gives a
        // network error.
        closedProxy();
        withdrawals.refresh();
        waitUntil(notRefreshing(withdrawals));
        reconnect();
        // October 2026 has neither incomes nor withdrawals, so the previous month's rows must be
        // cleared rather than left in place.
        chooseMonth(a, 2026, 10);
        waitUntil(visibleText(a, "暂无收入记录哦"));
        assertEquals(0, incomes.getAdapter().getCount());
        assertFalse(visibleText(a, "2026-11-25").call());
    }

    @Test
    public void accountFlowKeepsItsRowsWhenARefreshFails() throws Exception {
        signIn();
        String sid = buyerOrder("FACETOFACE", 50000, true);
        faceDeliver(sid);
        appCall("order/confirmFaceDelivered", "orderSid", sid);
        call("admin/order/receive", "orderSid", sid);
        appCall("cash/withdraw", "bankCode", "6222000011112222", "bankName", "招商银行", "money", "10000", "loginPwd", PASSWORD);
        FlowFundActivity f = open(FlowFundActivity.class, new Intent());
        // The three pages are today, incomes and withdrawals.
        final ZrcListView[] lists = {list(f, "todayFragment"), list(f, "incomeFragment"), list(f, "withDrawFragment")};
        // Today holds both the income and the withdrawal, so two rows; the other pages hold one
        // row each.
        for (ZrcListView l : lists) waitRows(l, l == lists[0] ? 2 : 1);
        // These failing endpoints are not restored, because nothing later in the test calls them.
        failing("cash/listAll", "cash/listIncome", "cash/listWithdraw");
        for (ZrcListView l : lists) l.refresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !lists[0].isRefreshing() && !lists[1].isRefreshing() && !lists[2].isRefreshing();
            }
        });
        for (ZrcListView l : lists) assertEquals(View.VISIBLE, l.getVisibility());
        assertTrue(visibleText(f, "-100元").call());
    }

    @Test
    public void refundListsShowTheBuyerOfARecycledRowAndEndAFailedLoad() throws Exception {
        signIn();
        // One face-to-face order has empty receiver fields; one express order has 王五 as its
        // receiver.
        String plain = refundRequest("FACETOFACE", "receiver", "", "receiverAddress", "");
        String full = refundRequest("EXPRESS", "receiver", "王五");
        RefundManagerActivity r = open(RefundManagerActivity.class, new Intent());
        final ZrcListView waiting = (ZrcListView) field(field(r, "waitRefundFragment"), "zrclistview");
        final ZrcListView history = (ZrcListView) field(field(r, "refundHistoryFragment"), "zrclistview");
        waitRows(waiting, 4);
        // The check runs on the waiting list here, and again on the history once both refunds are
        // agreed.
        assertRecycledRowShowsTheBuyer(waiting, plain, full);
        appCall("order/agreeDrawback", "orderSid", plain);
        appCall("order/agreeDrawback", "orderSid", full);
        history.refresh();
        waitRows(history, 3);
        assertFalse(history.isRefreshing()); // the pull-to-refresh of the history ends
        assertRecycledRowShowsTheBuyer(history, plain, full);
        // The user scrolls the history while its refresh is still out.
        ServerSocket silent = silentServer();
        history.refresh();
        settle(200);
        history.scrollListBy(history.getHeight());
        settle(200);
        silent.close();
        waitUntil(notRefreshing(history));
        reconnect();
        // Loading the waiting list fails: on a failure reply, a network error and no network, it ends with the toast.
        Map<String, StubServer.Endpoint> kept = failing("order/listDrawbackApplyingOrder");
        waiting.refresh();
        waitUntil(notRefreshing(waiting));
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
        endpoints().putAll(kept);
        closedProxy();
        waiting.refresh();
        waitUntil(notRefreshing(waiting));
        reconnect();
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow now reports no active network.
        org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        waiting.refresh();
        waitUntil(notRefreshing(waiting));
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        // After three failed refreshes, the waiting list still holds its four rows.
        assertEquals(4, waiting.getAdapter().getCount());
    }

    @Test
    public void switchTabViewSwitchesBothWays() throws Exception {
        // A bare Activity hosts the tab view, so no app screen and no server are involved.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchTabView tabs = new SwitchTabView(a);
        a.setContentView(tabs);
        final List<Integer> switched = new ArrayList<>();
        tabs.setOnSwitchListener(new SwitchTabView.onSwitchListener() {
            @Override
            public void onSwitch(int tab) {
                switched.add(tab);
            }
        });
        // Tapping income, history, then income again checks both directions, and that switching
        // back reports 0 again.
        for (int id : new int[]{R.id.tv_income, R.id.tv_withdraw_deposit_history, R.id.tv_income})
            org.robolectric.shadows.ShadowView.clickOn(tabs.findViewById(id));
        assertEquals(java.util.Arrays.asList(0, 1, 0), switched);
    }

    // --- helpers ---

    /** The broker sets the paid face-to-face order's handover (FACE_DELIVERING), as the remark screen does. */
    private void faceDeliver(String sid) throws Exception {
        // The seat list is a JSON array string with one seat, matching the single ticket of
        // buyerOrder.
        appCall("order/confirmDeliverying", "orderSid", sid, "subPostTicketJson", "[{\"seatNo\":\"1排1号\"}]",
                "faceTime", "2030-06-01 18:00", "faceAddress", "南门");
    }

    /** A buyer's paid order of 200 yuan with these receiver fields, whose refund the buyer asks for: its sid. */
    private String refundRequest(String tradeType, String... receiver) throws Exception {
        // The fixed fields come first and the receiver name/value pairs are appended after them: 6
        // fixed strings plus 4 receiver strings give 10.
        String[] params = {"tradeType", tradeType, "ticketPrice", "20000", "ticketQuantity", "1"};
        String[] all = java.util.Arrays.copyOf(params, params.length + receiver.length);
        System.arraycopy(receiver, 0, all, params.length, receiver.length);
        // choose, pay, then applyDrawback, in that order, put the order on the broker's
        // waiting-refund list.
        String sid = call("admin/request", all).getJSONObject("data").getString("sid");
        call("admin/order/choose", "orderSid", sid, "brokerSid", "B0001");
        call("admin/order/pay", "orderSid", sid);
        call("admin/order/applyDrawback", "orderSid", sid);
        return sid;
    }

    /** The row view of the order without a receiver, reused for the order with one, shows its buyer and address. */
    private void assertRecycledRowShowsTheBuyer(ListView list, String plain, String full) {
        // Positions of the two orders in the adapter's current order.
        int at = -1, fullAt = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String sid = ((cn.nortedex.broker.modules.main.model.Order) list.getAdapter().getItem(i)).sid;
            if (sid.equals(plain)) at = i;
            if (sid.equals(full)) fullAt = i;
        }
        // A fresh row for the order without a receiver hides the buyer line. The same view is then
        // passed as convertView for the order with a receiver. The adapter must reuse it and show
        // the buyer and the address again.
        View row = list.getAdapter().getView(at, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_user_info).getVisibility());
        assertTrue(row == list.getAdapter().getView(fullAt, row, list));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_user_info).getVisibility());
        assertTrue(text(row, R.id.tv_user_info).startsWith("王五"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.take_address_tv).getVisibility());
    }

    /** The stand-in's endpoints by path. */
    @SuppressWarnings("unchecked")
    private Map<String, StubServer.Endpoint> endpoints() throws Exception {
        // Reads StubServer's private endpoints map by reflection. It is the live map, so changes
        // to it affect the next calls.
        return (Map<String, StubServer.Endpoint>) field(server, "endpoints");
    }

    /** Makes the stand-in answer these paths with a failure (code 4000, "服务器繁忙"): their own endpoints. */
    private Map<String, StubServer.Endpoint> failing(String... paths) throws Exception {
        Map<String, StubServer.Endpoint> kept = new HashMap<>();
        for (String path : paths)
            kept.put(path, endpoints().put(path, new StubServer.Endpoint() {
                @Override
                public JSONObject answer(StubServer.Call call) {
                    // Throwing Fail makes the server reply with this code and message.
                    throw new StubServer.Fail("4000", "服务器繁忙");
                }
            }));
        return kept;
    }

    private void chooseMonth(FinanceManagerActivity a, int year, int month) {
        a.findViewById(R.id.ll_choose_month_year).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        // Wheel 0 is the year and wheel 1 the month as displayed, so 11 is November.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The list of the account flow's page held in this field. */
    private static ZrcListView list(FlowFundActivity f, String fragment) throws Exception {
        // The fragment is read from the activity by reflection, and it must already have its view.
        return (ZrcListView) ((Fragment) field(f, fragment)).getView().findViewById(R.id.all_listview);
    }

    private void waitRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so extra rows keep the wait going until it times
                // out.
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    private static Callable<Boolean> notRefreshing(final ZrcListView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing();
            }
        };
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the class chain until the field is found. When no class up to the top has it,
        // the last NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** A call with the app's session: the reply body. */
    private String appCall(String path, String... nameValues) throws Exception {
        final String[] body = new String[1];
        // Uses the app's HttpClient, so the session from signIn goes along. Only onSuccess fills
        // body, so a failed call ends in waitUntil's 10-second timeout.
        HttpClient client = new HttpClient(app, "https://api.example:81/broker-api/" + path) {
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
        // The balance in fen, for example 80000 for ￥800.
        return JSON.parseObject(appCall("cash/viewBalance")).getJSONObject("data").getIntValue("balance");
    }

    /**
     * Each setText fires the field's TextWatchers, as typing would.
     */
    private void fill(Activity a, String card, String bank, String yuan, String pwd) {
        ((EditText) a.findViewById(R.id.et_card_number)).setText(card);
        ((EditText) a.findViewById(R.id.et_open_card_name)).setText(bank);
        ((EditText) a.findViewById(R.id.et_draw_cash_money)).setText(yuan);
        ((EditText) a.findViewById(R.id.et_input_user_pwd)).setText(pwd);
    }

    private void tapDay(BusinessStatisticActivity a, String date) {
        com.ab.view.calendar.CalendarView calendar = (com.ab.view.calendar.CalendarView) a.findViewById(R.id.view_calendar);
        // The calendar grid has 42 cells. Cell i sits in child row i / 7 + 1 at column i % 7; for
        // example, cell 9 is in row 2, column 2.
        for (int i = 0; i < 42; i++)
            if (calendar.getStrDateAtPosition(i).equals(date))
                ((ViewGroup) calendar.getChildAt(i / 7 + 1)).getChildAt(i % 7).performClick();
    }

    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any toast the latest text is null, which never matches.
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
                // Only the first match in depth-first order is checked. If it or any ancestor up
                // to the view root is not VISIBLE, the result is false.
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
        // Climbs parents until v is the direct child of a ListView, so v must be inside one.
        return v;
    }

    /**
     * Depth first with the root included, so views come in layout order; chooseMonth relies on the
     * year wheel coming first.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }
}
