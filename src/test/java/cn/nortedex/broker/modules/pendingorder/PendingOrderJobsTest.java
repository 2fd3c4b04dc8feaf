/*
 * UI tests for the pending-order screens, covering posting tickets by count, managing postings,
 * paging and reloading both manager lists, and screens that are recreated or get no data. They
 * drive the real activities through Robolectric and inherited PostingScreens helpers. Each test
 * signs in first, then opens screens with intents and polls until the expected text, rows, toasts
 * or dialogs appear. After saves, tests read the stored postings back to check the amounts that
 * reached the backend. Results are handed back to the manager by hand, so its lists refresh the
 * way they would after returning from another screen.
 */
package cn.nortedex.broker.modules.pendingorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.pendingorder.activity.ManagerActivity;
import cn.nortedex.broker.modules.pendingorder.activity.ModifiedPostingActivity;
import cn.nortedex.broker.modules.pendingorder.activity.PostTicketActivity;
import cn.nortedex.broker.modules.pendingorder.activity.PostTicketDetailsActivity;
import cn.nortedex.broker.modules.pendingorder.fragment.PostingFragment;
import cn.nortedex.broker.modules.pendingorder.fragment.ReleaseFragment;
import cn.nortedex.broker.modules.postticket.activity.ModificationPostTicketActivity;
import cn.nortedex.broker.modules.postticket.activity.PostTicketSearchActivity;
import cn.nortedex.broker.modules.postticket.activity.SoldOutCommodityActivity;
import cn.nortedex.broker.ui.BrokerEditText;
import cn.nortedex.broker.modules.postticket.PostingScreens;

/** Posting by count and managing postings in the quantity-based flow. */
public class PendingOrderJobsTest extends PostingScreens {

    /**
     * Taps the title's right button (confirm) and waits for the given toast. Calling it once per
     * missing field checks that validation reports the session first, then the price, then the
     * count.
     */
    private void submit(PostTicketActivity screen, String toast) throws Exception {
        screen.findViewById(R.id.layout_title_right).performClick();
        waitForToast(toast);
    }

    /** Waits for row i of a list to show this text. */
    private void waitForText(final ListView list, final int i, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row count is checked before row(list, i) is read, so the condition stays
                // false while the list has fewer than i + 1 rows and the row is never asked for
                // too early.
                return rows(list) > i && withText(row(list, i), text) != null;
            }
        });
    }

    @Test
    public void postByCount() throws Exception {
        signIn();
        // The show passed as the "title" extra decides which show the form loads; its name
        // appearing is the signal that loading has finished.
        PostTicketActivity screen = open(PostTicketActivity.class, new Intent().putExtra("title", show("S001")));
        waitForText(screen, "春日交响音乐会");
        submit(screen, "请选择演出场次");
        // Session and face price: the middle session (the second of two) with its one price.
        screen.findViewById(R.id.price_session_ll).performClick();
        // Settling gives the session popup time to appear before popup() is read; confirming it
        // without a change keeps the default selection.
        settle(300);
        popup().findViewById(R.id.tv_sure).performClick();
        assertEquals("￥180", textOf(screen, R.id.tv_price));
        submit(screen, "请填写挂单价");
        // A price of 200 entered in yuan is stored as 20000 (200 × 100), as asserted below.
        screen.<BrokerEditText>findViewById(R.id.post_price_et).setText("200");
        submit(screen, "请选择挂单张数");
        // Option index 2 of the continuous count shows "3", and option index 3 of delivery shows
        // "10", which is stored as a deliveryFee of 1000.
        choose(screen, R.id.ll_choose_continuous_count, 2);
        choose(screen, R.id.ll_choose_discontinuous_count, 1);
        choose(screen, R.id.ll_express_type, 3);
        assertEquals("3", textOf(screen, R.id.continuous_count_tv));
        assertEquals("10", textOf(screen, R.id.express_type_tv));
        submit(screen, "挂单成功，请等待审核");
        assertTrue(screen.isFinishing());
        // One submit produces two postings at indices 4 and 5: the continuous tickets become a
        // single sequential posting with quantity 3, and the discontinuous ticket becomes a
        // separate non-sequential posting with quantity 1.
        JSONObject sequential = postings().getJSONObject(4), single = postings().getJSONObject(5);
        assertEquals("T0121", sequential.getString("ticketSid"));
        assertEquals(20000, sequential.getIntValue("postingPrice"));
        assertEquals(1000, sequential.getIntValue("deliveryFee"));
        assertEquals(3, sequential.getIntValue("quantity"));
        assertTrue(sequential.getBooleanValue("isSequential"));
        assertEquals(1, single.getIntValue("quantity"));
        assertFalse(single.getBooleanValue("isSequential"));
        assertEquals("APPLYING", single.getString("status"));
    }

    @Test
    public void managePostings() throws Exception {
        signIn();
        // Approval is done before the manager opens, so the first load already reflects it; PT001
        // still appears in the applying list as row 1.
        call("admin/postTicket/review", "postTicketSid", "PT001", "status", "APPROVED");
        ManagerActivity manager = open(ManagerActivity.class, new Intent());
        ListView applying = list(manager, 0), published = list(manager, 1);
        // The applying list holds two postings and the published list one. The paging test relies
        // on these base counts.
        waitForRows(applying, 2);
        waitForRows(published, 1);
        // The title leads to the taken-down list (its text) and to the search (the rest of the right side).
        manager.findViewById(R.id.tv_title_right).performClick();
        started(SoldOutCommodityActivity.class);
        manager.findViewById(R.id.layout_title_right).performClick();
        started(PostTicketSearchActivity.class);

        // A failed posting is modified (back without edits leaves at once), and goes back to review;
        // a new price alone keeps its count, and the list shows the new price at once.
        View failed = row(applying, 0);
        assertEquals("审核失败", textOf(failed, R.id.tv_post_ticket_status));
        tap(failed, "修改");
        // started returns the intent the manager fired. The same intent is used again to reopen
        // the screen and later to deliver the result back.
        Intent modify = started(ModifiedPostingActivity.class);
        ModifiedPostingActivity screen = open(ModifiedPostingActivity.class, modify);
        waitForText(screen, "挂单号码：GDPT002");
        // Backing out with no edits must finish the screen straight away, without asking first.
        screen.findViewById(R.id.layout_title_left).performClick();
        assertTrue(screen.isFinishing());
        screen = open(ModifiedPostingActivity.class, modify);
        waitForText(screen, "挂单号码：GDPT002");
        // Clearing the price must show a blocking dialog instead of submitting; the ticket count
        // shown stays at 3.
        screen.<BrokerEditText>findViewById(R.id.post_price_et).setText("");
        screen.findViewById(R.id.layout_title_right).performClick();
        assertTrue(dialogShows("请填写挂单价"));
        tapDialog("知道了");
        assertEquals("3", textOf(screen, R.id.wait_sell_count_tv));
        screen.<BrokerEditText>findViewById(R.id.post_price_et).setText("350");
        screen.findViewById(R.id.layout_title_right).performClick();
        waitForFinish(screen);
        assertEquals(35000, posting("PT002").getIntValue("postingPrice"));
        assertEquals(3, posting("PT002").getIntValue("quantity"));
        assertEquals("APPLYING", posting("PT002").getString("status"));
        // The modify screen's result code is sent to the manager by hand, as the manager would
        // receive it on return. That refresh is what puts the new price into row 0.
        shadowOf(manager).receiveResult(modify, shadowOf(screen).getResultCode(), null);
        waitForText(applying, 0, "挂单价：￥350");

        // An approved posting: a new price keeps its count too.
        tap(row(applying, 1), "修改");
        modify = started(ModifiedPostingActivity.class);
        screen = open(ModifiedPostingActivity.class, modify);
        waitForText(screen, "挂单号码：GDPT001");
        // For an already approved posting, the ll_con_view section is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_con_view).getVisibility());
        assertEquals("2", textOf(screen, R.id.wait_sell_count_tv));
        screen.<BrokerEditText>findViewById(R.id.post_price_et).setText("");
        screen.findViewById(R.id.layout_title_right).performClick();
        assertTrue(dialogShows("请填写挂单价"));
        tapDialog("知道了");
        screen.<BrokerEditText>findViewById(R.id.post_price_et).setText("220");
        screen.findViewById(R.id.layout_title_right).performClick();
        waitForFinish(screen);
        assertEquals(22000, posting("PT001").getIntValue("postingPrice"));
        assertEquals(2, posting("PT001").getIntValue("quantity"));
        shadowOf(manager).receiveResult(modify, shadowOf(screen).getResultCode(), null);
        waitForText(applying, 1, "挂单价：￥220");

        // A published posting: one of its two unsold tickets is kept, at a new price shown at once.
        tap(row(published, 0), "修改");
        modify = started(ModifiedPostingActivity.class);
        screen = open(ModifiedPostingActivity.class, modify);
        waitForText(screen, "挂单号码：GDPT003");
        assertEquals("2", textOf(screen, R.id.wait_sell_count_tv));
        screen.<BrokerEditText>findViewById(R.id.post_price_et).setText("450");
        // Tapping the unsold-ticket area opens a popup, and it is confirmed after settling. The
        // saved posting still has quantity 2, now at 45000.
        screen.findViewById(R.id.wait_sell_rv).performClick();
        settle(200);
        popup().findViewById(R.id.tv_sure).performClick();
        screen.findViewById(R.id.layout_title_right).performClick();
        waitForFinish(screen);
        assertEquals(45000, posting("PT003").getIntValue("postingPrice"));
        assertEquals(2, posting("PT003").getIntValue("quantity"));
        shadowOf(manager).receiveResult(modify, shadowOf(screen).getResultCode(), null);
        waitForText(published, 0, "挂单价：￥450");
        // Once a buyer has ordered, the screen is read only and shows the posting's own price.
        call("admin/postTicket/buy", "postTicketSid", "PT003");
        tap(row(published, 0), "修改");
        screen = open(ModifiedPostingActivity.class, started(ModifiedPostingActivity.class));
        waitForText(screen, "挂单号码：GDPT003");
        assertEquals("￥450", textOf(screen, R.id.post_price_tv));

        // An applying posting is viewed, then deleted.
        tap(row(applying, 1), "查看");
        PostTicketDetailsActivity details = open(PostTicketDetailsActivity.class, started(PostTicketDetailsActivity.class));
        waitForText(details, "挂单号码：GDPT001");
        tap(row(applying, 1), "删除");
        tapDialog("确认");
        waitForRows(applying, 1);
        // After deletion the posting can no longer be found, and the applying list drops to one
        // row.
        assertEquals(null, posting("PT001"));

        // A published posting is taken down and appears in the taken-down list.
        tap(row(published, 0), "下架");
        tapDialog("确认");
        waitForRows(published, 0);
        // Taking the posting down leaves a record with isClosed set, rather than removing it.
        assertTrue(posting("PT003").getBooleanValue("isClosed"));
        SoldOutCommodityActivity soldOut = open(SoldOutCommodityActivity.class, new Intent());
        ListView closed = (ListView) soldOut.findViewById(R.id.zrclistview);
        // The taken-down list shows two rows, with PT004 first. Its "查看" button passes the row's
        // entry to ModificationPostTicketActivity as the "data" extra.
        waitForRows(closed, 2);
        tap(row(closed, 0), "查看");
        assertEquals("PT004", ((cn.nortedex.broker.modules.postticket.model.PostTicketManager.DataEntity)
                started(ModificationPostTicketActivity.class).getSerializableExtra("data")).sid);
        // The left button of the second row, once confirmed, removes that row and leaves one.
        row(closed, 1).findViewById(R.id.btn_left).performClick();
        tapDialog("确定");
        waitForRows(closed, 1);
    }

    /** Both lists page on after a reload from the first page, and a list left while loading stays quiet. */
    @Test
    public void listsReloadedAfterPaging() throws Exception {
        signIn();
        // Twenty-five copies are added to each list. Pages appear to hold 20 rows: the first load
        // shows 20, and scrolling to row 19 loads the rest. That gives 27 rows for applying (2 +
        // 25) and 26 for published (1 + 25).
        copies("PT001", 25, "APPLYING");
        copies("PT003", 25, "PUBLISHED");
        ManagerActivity manager = open(ManagerActivity.class, new Intent());
        ListView applying = list(manager, 0), published = list(manager, 1);
        for (ListView list : new ListView[]{applying, published}) {
            waitForRows(list, 20);
            list.setSelection(19);
            waitForRows(list, list == applying ? 27 : 26);
            list.setSelection(0);
        }
        // A modification saved (RESULT_OK) reloads the applying list; doRefresh the published one.
        ((PostingFragment) manager.getSupportFragmentManager().getFragments().get(0)).onActivityResult(0, Activity.RESULT_OK, null);
        ((ReleaseFragment) manager.getSupportFragmentManager().getFragments().get(1)).doRefresh();
        for (ListView list : new ListView[]{applying, published}) {
            waitForRows(list, 20);
            list.setSelection(19);
            waitForRows(list, list == applying ? 27 : 26);
        }
        // Leaves the manager while its lists are still loading; the test expects nothing to go
        // wrong once the screen is gone.
        leaveWhileLoading(ManagerActivity.class);
    }

    /** Screens recreated keep what they show; a screen without its data yet, or refused, stays usable. */
    @Test
    public void screensRecreatedOrWithoutData() throws Exception {
        signIn();
        // setup().recreate() destroys and rebuilds each activity, and the loaded text must still
        // appear after that.
        PostTicketActivity post = Robolectric.buildActivity(PostTicketActivity.class, new Intent(app,
                PostTicketActivity.class).putExtra("title", show("S001"))).setup().recreate().get();
        waitForText(post, "春日交响音乐会");
        ModifiedPostingActivity modify = Robolectric.buildActivity(ModifiedPostingActivity.class, new Intent(app,
                ModifiedPostingActivity.class).putExtra("data", entry("PT002"))).setup().recreate().get();
        waitForText(modify, "挂单号码：GDPT002");
        PostTicketDetailsActivity details = Robolectric.buildActivity(PostTicketDetailsActivity.class, new Intent(app,
                PostTicketDetailsActivity.class).putExtra("data", entry("PT001"))).setup().recreate().get();
        waitForText(details, "挂单号码：GDPT001");

        // Confirm tapped before the posting has loaded; the show failing to load frees the form, its session row inert.
        ServerSocket silent = silentServer();
        post = open(PostTicketActivity.class, new Intent().putExtra("title", show("S001")));
        modify = open(ModifiedPostingActivity.class, new Intent().putExtra("data", entry("PT002")));
        modify.findViewById(R.id.layout_title_right).performClick();
        silent.close();
        final PostTicketActivity failed = post;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !showing(failed, "mLoadDialog");
            }
        });
        // After the failed load, tapping the session row must do nothing harmful. reconnect
        // restores normal responses for the rest of the test.
        post.findViewById(R.id.price_session_ll).performClick();
        reconnect();

        // A change refused (a buyer has just ordered) is told, and the screen stays until it is read.
        modify = open(ModifiedPostingActivity.class, new Intent().putExtra("data", entry("PT003")));
        waitForText(modify, "挂单号码：GDPT003");
        // The buy happens after the screen has loaded, so the form is still editable while the
        // server refuses the change.
        call("admin/postTicket/buy", "postTicketSid", "PT003");
        modify.<BrokerEditText>findViewById(R.id.post_price_et).setText("450");
        modify.findViewById(R.id.layout_title_right).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogShows("已有用户下单，暂不可修改");
            }
        });
        // The refused screen stays open until "知道了" is tapped, and only then finishes.
        assertFalse(modify.isFinishing());
        tapDialog("知道了");
        assertTrue(modify.isFinishing());

        // A frozen account: the details screen's loading dialog goes.
        call("admin/freeze", "cellphone", PHONE);
        details = open(PostTicketDetailsActivity.class, new Intent().putExtra("data", entry("PT001")));
        waitForText(details, "您的账号已被冻结，请联系客服");
        assertFalse(showing(details, "mLoadDialog"));
    }
}
