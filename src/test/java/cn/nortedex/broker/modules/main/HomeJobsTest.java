/*
 * Drives the broker app's home screens end to end under Robolectric: each test signs in, opens an
 * activity, clicks its views, lets queued work run with settle, and checks the widgets against
 * server records read back through admin calls. Lists and dialogs fill only after delayed work, so
 * the polling helpers until, untilRows and dialog retry a condition in 100 ms settle steps and
 * fail when the time runs out. The view walkers lists, collect, texts and clickText search the
 * view tree depth first, so a position such as lists(...)[4] depends on layout order. Tests change
 * server state with call, so each count assumes the data as the test found it.
 */
package cn.nortedex.broker.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import zrc.widget.ZrcListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.GrapTicketDetailActivity;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.main.activity.SearchActivity;
import cn.nortedex.broker.modules.main.fragment.MainFragment;
import cn.nortedex.broker.modules.main.fragment.PostTicketFragment;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.message.activity.MessageActivity;
import cn.nortedex.broker.modules.order.activity.OrderDetailActivity;
import cn.nortedex.broker.ui.BrokerEditText;

/** Home: the main shell, buyers' requests (list, detail, search, grab), messages. */
public class HomeJobsTest extends AppHarness {

    /** Tabs, the order badge from the marks, the message dot, the push alias, back once. */
    @Test
    public void mainShell() throws Exception {
        // openMain returns only after the home list has at least one row, so the badge checks
        // below see loaded data.
        MainActivity main = openMain();
        // The account record read back from the server must carry the push registration id once
        // the shell has started.
        assertEquals("stand-in-registration-id", broker().getString("registrationId"));
        // Seed orders O1001/O1002 are paid and unviewed; seed messages are newer than no refresh time.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_label_order).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_tag_left).getVisibility());
        // The bottom tabs (the order tab has tabs with the same ids inside).
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(2).findViewById(R.id.radioButtonThree).performClick();
        // Clicking the third button moves the pager at child 0 to page 2 (pages count from zero).
        assertEquals(2, ((android.support.v4.view.ViewPager) root.getChildAt(0)).getCurrentItem());
        // Returns to the first tab so the home page is showing for the steps below.
        root.getChildAt(2).findViewById(R.id.radioButtonOne).performClick();

        // The bell opens the messages; seeing them clears the dot when home reloads.
        main.findViewById(R.id.layout_title_left).performClick();
        // The click only records the start intent; the activity is then built from it here, and
        // viewing it is what marks the messages seen.
        Intent next = nextStarted();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        open(MessageActivity.class, next);
        // Only a reload of home reads the new message state; settle(1500) gives that request time
        // to finish.
        requestsList(main).refresh();
        settle(1500);
        assertEquals(View.GONE, main.findViewById(R.id.view_tag_left).getVisibility());

        // The shell's receiver takes only broadcasts sent with the app's own signature permission.
        int registered = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.getBroadcastReceiver() instanceof MainActivity.NotificationReceiver) {
                assertEquals("cn.nortedex.broker.permission.JPUSH_MESSAGE", w.broadcastPermission);
                registered++;
            }
        // Counting every NotificationReceiver, rather than stopping at the first, makes the loop's
        // permission check cover all five registrations.
        assertEquals(5, registered);

        // The home tab's view made anew (detached, attached again): its two tabs, on the pages it holds.
        MainFragment home = ReflectionHelpers.getField(main, "mainFragment");
        // commitNow runs the detach and then the attach at once, so getView below returns the
        // newly built view.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) home.getView().findViewById(R.id.viewpager)).getAdapter();
        assertEquals(2, pages.getCount());
        // Each page the adapter hands out must be a fragment already held by the child manager,
        // not a new one left unattached.
        assertTrue(home.getChildFragmentManager().getFragments().contains(pages.getItem(0)));
        assertTrue(home.getChildFragmentManager().getFragments().contains(pages.getItem(1)));

        // One back press only warns with a toast; the activity must stay open.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Once O1001/O1002 have left 新订单 (their buyers ask for refunds), a new start lights no order
        // badge: the other orders, finished or not, don't count.
        call("admin/order/applyDrawback", "orderSid", "O1001");
        call("admin/order/applyDrawback", "orderSid", "O1002");
        // A freshly opened shell works out the badge again at start.
        MainActivity again = openMain();
        settle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.tv_label_order).getVisibility());
    }

    /** Open requests newest first, paging, grab (twice: the second fails), then frozen. */
    @Test
    public void browseAndGrab() throws Exception {
        MainActivity main = openMain();
        ZrcListView list = requestsList(main);
        // Three open requests at start, with row 0 the newest.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("城市话剧《雷雨》", text(row(list, 0), R.id.tv_show_name));
        assertEquals("加价：￥20", text(row(list, 1), R.id.tv_competitive_price));
        // 20 new requests plus the 3 already there make 23; a refresh loads only the first page of
        // 20.
        for (int i = 0; i < 20; i++) call("admin/request", "showName", "新演出" + i);
        list.refresh();
        settle(1500);
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last loaded row (index 19) loads the next page, which holds the remaining
        // 3, giving 23.
        list.setSelection(19);
        settle(1500);
        assertEquals(23, list.getAdapter().getCount());

        // The refresh starts again from page one, so row 0 is the newest request added above.
        list.refresh();
        settle(1500);
        View first = row(list, 0);
        // The Order is captured before the grab because its sid and prices are compared against
        // the server afterwards.
        final Order order = (Order) list.getAdapter().getItem(0);
        first.findViewById(R.id.tv_grabasingle).performClick();
        assertTrue(dialog("抢单成功").contains("新订单可在订单"));
        JSONObject taken = find(order.sid);
        assertEquals("B0001", taken.getString("brokerSid"));
        assertEquals(order.totalPrice, taken.getIntValue("acceptablePrice"));
        // The grab's refresh broadcast brings it into the order tab's 处理中 list, with no pull.
        final ListView processing = lists(main.getWindow().getDecorView())[4];
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < processing.getAdapter().getCount(); i++)
                    if (order.sid.equals(((Order) processing.getAdapter().getItem(i)).sid)) return true;
                return false;
            }
        });
        // Its detail there shows the bid per ticket.
        for (int i = 0; i < processing.getAdapter().getCount(); i++)
            if (order.sid.equals(((Order) processing.getAdapter().getItem(i)).sid)) row(processing, i).performClick();
        final OrderDetailActivity taking = open(OrderDetailActivity.class, nextStarted());
        until(new Callable<Boolean>() {
            public Boolean call() {
                // Integer division on each step: for example totalPrice 36000 over 3 tickets gives
                // 12000, then 120, expected as 挂单价：￥120.
                return ("挂单价：￥" + order.totalPrice / order.ticketQuantity / 100)
                        .equals(text(taking.getWindow().getDecorView(), R.id.tv_tag_left_two));
            }
        });
        // first is the row built before the grab, so this click grabs the same request again; it
        // is taken now and the server refuses.
        first.findViewById(R.id.tv_grabasingle).performClick();
        assertTrue(dialog("抢单失败").contains("抢单失败"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        settle(1500);
        // Confirming the failure dialog reloads the list; with one of the 23 taken, 22 rows
        // remain.
        assertEquals(22, list.getAdapter().getCount());

        call("admin/freeze", "cellphone", PHONE, "message", "账号已冻结");
        list.refresh();
        settle(1500);
        // After a refresh the frozen account's message replaces the normal text in
        // tv_cope_writer_type.
        assertEquals("账号已冻结", ((TextView) main.findViewById(R.id.tv_cope_writer_type)).getText().toString());
    }

    /** A row opens the detail; grab there, and again from a stale detail (fails). */
    @Test
    public void detailAndGrab() throws Exception {
        MainActivity main = openMain();
        // Row 1 is the request R0001, as the later find confirms.
        row(requestsList(main), 1).performClick();
        Intent intent = nextStarted();
        assertEquals(GrapTicketDetailActivity.class.getName(), intent.getComponent().getClassName());
        GrapTicketDetailActivity detail = open(GrapTicketDetailActivity.class, intent);
        // A copy of the same intent opens a second detail of the request that is not updated by
        // the first grab.
        GrapTicketDetailActivity stale = open(GrapTicketDetailActivity.class, new Intent(intent));
        assertTrue(detail.findViewById(R.id.btn_grab).isEnabled());
        detail.findViewById(R.id.btn_grab).performClick();
        assertTrue(dialog("抢单成功").contains("新订单可在订单"));
        assertEquals("B0001", find("R0001").getString("brokerSid"));
        // Confirming the success dialog closes the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(detail.isFinishing());
        // The stale screen's button is still enabled, but the server refuses the already taken
        // request.
        stale.findViewById(R.id.btn_grab).performClick();
        assertTrue(dialog("抢单失败").contains("抢单失败"));
    }

    /** An empty keyword asks for one; a keyword finds its requests, cleared with it; grab from the results. */
    @Test
    public void searchRequests() throws Exception {
        signIn();
        final SearchActivity search = open(SearchActivity.class, new Intent());
        final ListView list = (ListView) search.findViewById(R.id.list_search);
        TextView empty = (TextView) search.findViewById(R.id.tv_data_size_void);
        // Searching with an empty keyword fetches nothing and shows a prompt in the empty-state
        // view.
        search.findViewById(R.id.layout_title_right).performClick();
        settle(800);
        assertEquals("请输入关键词进行搜索", empty.getText().toString());
        ((EditText) search.findViewById(R.id.edit_search)).setText("春日");
        search.findViewById(R.id.layout_title_right).performClick();
        // Two requests match this keyword.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Clearing the field and searching again must drop the earlier rows and show the prompt
        // again.
        search.findViewById(R.id.iv_clear_et_content).performClick();
        search.findViewById(R.id.layout_title_right).performClick();
        settle(800);
        assertEquals("clearing the keyword clears the rows", 0, list.getAdapter().getCount());
        assertEquals("请输入关键词进行搜索", empty.getText().toString());
        ((EditText) search.findViewById(R.id.edit_search)).setText("没有的演出");
        search.findViewById(R.id.layout_title_right).performClick();
        settle(1500);
        assertEquals(0, list.getAdapter().getCount());
        // A keyword with no matches shows a different empty-state text from the blank-keyword
        // case.
        assertEquals("没有搜索到相关订单", empty.getText().toString());

        ((EditText) search.findViewById(R.id.edit_search)).setText("雷雨");
        search.findViewById(R.id.layout_title_right).performClick();
        settle(1500);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        // A search row opens OrderDetailActivity, whereas a home row opens
        // GrapTicketDetailActivity.
        assertEquals(OrderDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        row.findViewById(R.id.tv_grabasingle).performClick();
        assertTrue(dialog("抢单成功").contains("新订单可在订单"));
        // R0002 is the one request matching this keyword, now assigned to this broker.
        assertEquals("B0001", find("R0002").getString("brokerSid"));
    }

    /** Grab messages newest first (a grab adds one), clearing them, the notices tab. */
    @Test
    public void messagesAndNotices() throws Exception {
        MainActivity main = openMain();
        // Grabbing the newest request adds a grab message, so it must lead the message list.
        row(requestsList(main), 0).findViewById(R.id.tv_grabasingle).performClick();
        settle(500);
        MessageActivity messages = open(MessageActivity.class, new Intent());
        settle(1500);
        // By layout order, lists[0] holds the grab messages and lists[1] the notices.
        ListView[] lists = lists(messages.getWindow().getDecorView());
        assertEquals(3, lists[0].getAdapter().getCount());
        assertTrue(text(lists[0].getAdapter().getView(0, null, lists[0]), R.id.tv_title).startsWith("抢单成功：城市话剧"));
        assertEquals(2, lists[1].getAdapter().getCount());
        assertEquals("平台将于本周六凌晨维护两小时", text(lists[1].getAdapter().getView(0, null, lists[1]), R.id.tv_title));

        // The title button clears only the grab messages; with none left it is disabled, and the
        // two notices stay.
        messages.findViewById(R.id.layout_title_right).performClick();
        settle(1500);
        assertEquals(0, lists[0].getAdapter().getCount());
        assertFalse(messages.findViewById(R.id.layout_title_right).isEnabled());
        assertEquals(2, lists[1].getAdapter().getCount());
    }

    /** The posting tab's shows: a search after paging to the end pages its own results from the first. */
    @Test
    public void postingShowsSearchAfterPaging() throws Exception {
        // The server's state is reached by reflection so that 45 extra shows with status "1" exist
        // before sign-in.
        JSONArray shows = ((JSONObject) ReflectionHelpers.getField(server, "state")).getJSONArray("shows");
        for (int i = 0; i < 45; i++)
            shows.add(new JSONObject().fluentPut("sid", "S9" + i).fluentPut("name", "演出" + i).fluentPut("status", "1"));
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        PostTicketFragment tab = ReflectionHelpers.getField(main, "postTicketFragment");
        ListView list = (ListView) tab.getView().findViewById(R.id.listview);
        // Pages hold 20 rows: after each page loads, selecting its last row asks for the next.
        for (int rows : new int[]{20, 40}) {
            untilRows(list, rows);
            list.setSelection(rows - 1);
        }
        // 20 + 20 + 8 rows; the last page is short, so paging ends at 48.
        untilRows(list, 48);
        list.setSelection(0); // back at the top, so the search's first page does not load more at once
        BrokerEditText keyword = (BrokerEditText) tab.getView().findViewById(R.id.et_search_input);
        keyword.setText("演出");
        // The IME search action starts the search; the next steps expect its results to begin
        // again at 20 rows and page on to 40, not to continue from the old page count.
        keyword.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        untilRows(list, 20);
        list.setSelection(19);
        untilRows(list, 40);
    }

    // ---- helpers

    private void untilRows(final ListView list, final int rows) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null because the list has none until its first load.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Like waitUntil, but lets the app's delayed posts (list refreshes) run too. */
    void until(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of settle(100), about 10 s; the condition is checked once more after
        // the loop, so the final settle also counts.
        for (int i = 0; i < 100 && !condition.call(); i++) settle(100);
        assertTrue("timed out", condition.call());
    }

    private MainActivity openMain() throws Exception {
        signIn();
        final MainActivity main = open(MainActivity.class, new Intent());
        until(new Callable<Boolean>() {
            public Boolean call() {
                // The first non-empty load is the point where a test can rely on home rows.
                return requestsList(main).getAdapter() != null && requestsList(main).getAdapter().getCount() > 0;
            }
        });
        settle(500);
        return main;
    }

    /** The home "常规" list (the first ZrcListView of the main screen). */
    static ZrcListView requestsList(MainActivity main) {
        // The cast holds because collect only gathers ListView instances and the first one found
        // here is the ZrcListView.
        return (ZrcListView) lists(main.getWindow().getDecorView())[0];
    }

    static ListView[] lists(View root) {
        java.util.List<ListView> found = new java.util.ArrayList<>();
        collect(root, found);
        return found.toArray(new ListView[0]);
    }

    private static void collect(View v, java.util.List<ListView> found) {
        // A ListView's own children are not searched, so only the outermost lists are collected.
        if (v instanceof ListView) found.add((ListView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), found);
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, detached from the list; clicks
        // on it still reach the row's own listeners.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the latest dialog once one holding the text shows (up to 5 s). */
    String dialog(String text) throws Exception {
        // Waits up to 50 × 100 ms, about 5 s, for the latest dialog to hold the text; it returns
        // the texts even on timeout, so the caller's contains check fails instead.
        for (int i = 0; i < 50 && (ShadowDialog.getLatestDialog() == null || !dialogText().contains(text)); i++)
            settle(100);
        return dialogText();
    }

    /** All texts of the latest dialog, joined. */
    static String dialogText() throws Exception {
        // A dialog must already have been shown, because getWindow is called on the result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder all = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    static void texts(View v, StringBuilder all) {
        // The '|' separator keeps texts of neighbouring views from running together, giving for
        // example "抢单成功|…|确定|".
        if (v instanceof TextView) all.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), all);
    }

    static boolean clickText(View v, String text) {
        // Only a shown TextView whose whole text matches is clicked, so a hidden or merely
        // containing view is skipped; buttons count as they extend TextView.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private JSONObject broker() throws Exception {
        // Reads this broker's account record by its cellphone from the response's data object.
        return call("admin/account", "cellphone", PHONE).getJSONObject("data");
    }

    private JSONObject find(String sid) throws Exception {
        // Reads the server's current record of an order or request by its sid, so the tests check
        // server state rather than the screen.
        return call("admin/order/view", "orderSid", sid).getJSONObject("data");
    }
}
