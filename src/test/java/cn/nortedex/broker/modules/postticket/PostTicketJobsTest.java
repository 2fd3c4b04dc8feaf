/*
 * Exercises the ticket-posting screens end to end: the posting tab and search screen, the seat
 * form, the older posting manager with its detail and modification screens, the show detail with
 * its photo viewer and share popup, and recreation and failure cases. Each test signs in, drives
 * views by clicks and typing, and waits for rows, text, toasts or dialogs. It then checks what was
 * posted, read back as JSON through postings() and posting(sid). State is arranged with call on
 * admin paths and with copies, and request failures come from a silentServer closed around a
 * request, with reconnect restoring the connection. Prices are typed in yuan and appear in the
 * records as a hundred times that figure.
 */
package cn.nortedex.broker.modules.postticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.main.fragment.PostTicketFragment;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.pendingorder.activity.ManagerActivity;
import cn.nortedex.broker.modules.pendingorder.activity.PostTicketActivity;
import cn.nortedex.broker.modules.postticket.activity.ManagerPostTicketActivity;
import cn.nortedex.broker.modules.postticket.activity.ModificationPostTicketActivity;
import cn.nortedex.broker.modules.postticket.activity.PostTicketDetailActivity;
import cn.nortedex.broker.modules.postticket.activity.PostTicketSearchActivity;
import cn.nortedex.broker.modules.postticket.activity.ShowDetailActivity;
import cn.nortedex.broker.modules.postticket.activity.ShowPhotoActivity;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;
import cn.nortedex.broker.modules.postticket.activity.WritePostTicketActivity;
import cn.nortedex.broker.ui.BrokerEditText;
import ru.truba.touchgallery.TouchView.TouchImageView;

/** Shows open for posting, posting with seats, show detail, the older manager. */
public class PostTicketJobsTest extends PostingScreens {

    private static String title(View row) {
        return textOf(row, R.id.tv_title);
    }

    @Test
    public void theTabListsShowsOpenForPostingAndSearches() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        // Read by reflection under this exact field name, so renaming that field breaks the test.
        PostTicketFragment tab = ReflectionHelpers.getField(main, "postTicketFragment");
        ListView list = (ListView) tab.getView().findViewById(R.id.listview);
        waitForRows(list, 3);
        assertEquals("春日交响音乐会", title(row(list, 0)));
        assertEquals("2", textOf(row(list, 1), R.id.tv_ticket_count));
        // A show not on sale is listed, but posting for it is refused with the reason.
        while (nextStarted() != null) ;
        // The drain just above empties every start recorded so far, so the nextStarted after the
        // next click can only be the one that click caused. Row 2 is the show not on sale: its
        // click only shows the refusal toast.
        row(list, 2).performClick();
        assertEquals(app.getString(R.string.identity_on_approve), ShadowToast.getTextOfLatestToast());
        row(list, 0).performClick();
        Intent next = nextStarted();
        assertEquals(PostTicketActivity.class.getName(), next.getComponent().getClassName());
        // The chosen show travels in the extra named title as a ShowsEntity; its sid ties the row
        // to S001.
        assertEquals("S001", ((PostTicket.DataEntity.ShowsEntity) next.getSerializableExtra("title")).sid);
        BrokerEditText keyword = (BrokerEditText) tab.getView().findViewById(R.id.et_search_input);
        keyword.setText("话剧");
        // The search runs from the keyboard's search action on the inner edit text, not from a
        // button.
        keyword.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, 1);
        assertEquals("城市话剧《雷雨》", title(row(list, 0)));

        // The search screen: each search replaces the rows of the one before.
        PostTicketSearchActivity search = open(PostTicketSearchActivity.class, new Intent());
        ListView found = (ListView) search.findViewById(R.id.listview);
        type(search, R.id.et_search_input, "音乐");
        search.findViewById(R.id.tv_search_pop).performClick();
        waitForRows(found, 1);
        type(search, R.id.et_search_input, "剧");
        search.findViewById(R.id.tv_search_pop).performClick();
        settle(500);
        // Two rows, not three: had the second search appended to the first search's one row, the
        // count would be 1 + 2 = 3.
        assertEquals(2, rows(found));
        assertEquals("城市话剧《雷雨》", title(row(found, 0)));
        row(found, 1).performClick();
        assertEquals(app.getString(R.string.identity_on_approve), ShadowToast.getTextOfLatestToast());
        row(found, 0).performClick();
        // Row 0 of the search list opens the write screen directly.
        started(WritePostTicketActivity.class);
        type(search, R.id.et_search_input, "没有这个演出");
        search.findViewById(R.id.tv_search_pop).performClick();
        // An empty result shows the no-data text and leaves the list with no rows.
        waitForText(search, "木有数据");
        assertTrue(rows(found) == 0);
    }

    private static void seat(View group, int row, String seatNo) {
        // row indexes a seat line inside the group's seat container; each line has its own
        // seat-number field.
        type(((ViewGroup) group.findViewById(R.id.ll_seat)).getChildAt(row), R.id.clean_edit_seat_number, seatNo);
    }

    @Test
    public void postWithSeatNumbers() throws Exception {
        signIn();
        // The way in: the search mark of 我的挂单, then a show found by name.
        ManagerActivity manager = open(ManagerActivity.class, new Intent());
        View mark = manager.findViewById(R.id.iv_title_right);
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        // started checks the class of the next start and gives its intent, so the screen is opened
        // with exactly what the click sent.
        PostTicketSearchActivity search = open(PostTicketSearchActivity.class, started(PostTicketSearchActivity.class));
        ListView found = (ListView) search.findViewById(R.id.listview);
        type(search, R.id.et_search_input, "音乐");
        search.findViewById(R.id.tv_search_pop).performClick();
        waitForRows(found, 1);
        row(found, 0).performClick();
        WritePostTicketActivity screen = open(WritePostTicketActivity.class, started(WritePostTicketActivity.class));
        waitForText(screen, "春日交响音乐会");
        // The title's right text is the submit action; it is tapped after each missing field to
        // see the next check in turn: session, then seat groups, then empty seats.
        View submit = screen.findViewById(R.id.tv_title_right);
        submit.performClick();
        assertEquals("请选择场次", ShadowToast.getTextOfLatestToast());
        // The first session, then its second face price.
        choose(screen, R.id.ll_choose_session, 0);
        choose(screen, R.id.ll_choose_ticket_price, 1);
        // Index 1 of the price wheel shows 280; the posted price below is the typed 300, not this
        // face price.
        assertEquals("￥280", textOf(screen, R.id.tv_show_ticket_price_result));
        // Another price scrolled to, then cancelled: the price shown is the one posted.
        screen.findViewById(R.id.ll_choose_ticket_price).performClick();
        settle(200);
        pickWheel(2);
        popup().findViewById(R.id.tv_cancel).performClick();
        settle(200);
        assertEquals("￥280", textOf(screen, R.id.tv_show_ticket_price_result));
        type(screen, R.id.et_input_price, "300");
        submit.performClick();
        assertEquals("请添加连座票或非连座票", ShadowToast.getTextOfLatestToast());

        // A continuous group of three and one separate seat; a seat left empty is asked for.
        screen.findViewById(R.id.btn_plus_continous_seat).performClick();
        screen.findViewById(R.id.btn_plus_uncontinous_seat).performClick();
        ViewGroup groups = (ViewGroup) screen.findViewById(R.id.ll_show_ticket);
        View continuous = groups.getChildAt(0), separate = groups.getChildAt(1);
        // One plus takes the continuous group to ×3, so it starts with two seats; the separate
        // group starts with one, filled at seat index 0 below.
        continuous.findViewById(R.id.tv_plus_uncontinuous).performClick();
        assertEquals("连座×3", textOf(continuous, R.id.tv_continous_id));
        // Seats are named 1排1座 to 1排3座 for r = 0, 1, 2.
        for (int r = 0; r < 3; r++) seat(continuous, r, "1排" + (r + 1) + "座");
        submit.performClick();
        // The separate group's seat is still empty here, so the whole post is refused.
        assertTrue(dialogShows("请完整填写全部座位号"));
        tapDialog("知道了");
        seat(separate, 0, "5排8座");

        // Leaving with edits asks first; staying keeps the form.
        screen.findViewById(R.id.layout_title_left).performClick();
        tapDialog("取消");
        assertFalse(screen.isFinishing());
        // The count before submitting lets the two new entries be found at before and before + 1,
        // one per group in form order.
        int before = postings().size();
        submit.performClick();
        waitForFinish(screen);
        JSONObject sequential = postings().getJSONObject(before), single = postings().getJSONObject(before + 1);
        assertEquals("T0112", sequential.getString("ticketSid"));
        // Typed 300 is stored as 30000.
        assertEquals(30000, sequential.getIntValue("postingPrice"));
        assertEquals(1500, sequential.getIntValue("deliveryFee"));
        assertTrue(sequential.getBooleanValue("isSequential") && sequential.getBooleanValue("isSpot"));
        // Index 2 is the third seat, typed at r = 2 as 1排3座.
        assertEquals("1排3座", sequential.getJSONArray("subPostTickets").getJSONObject(2).getString("seatNo"));
        // Quantity equals the group's three seat lines.
        assertEquals(3, sequential.getIntValue("quantity"));
        assertEquals("APPLYING", single.getString("status"));
        assertFalse(single.getBooleanValue("isSequential"));
        assertEquals("5排8座", single.getJSONArray("subPostTickets").getJSONObject(0).getString("seatNo"));
    }

    /** The seat form's rules: ten seats at most, price and seat checks, and the mode without seats. */
    @Test
    public void seatFormRules() throws Exception {
        signIn();
        // show builds the show extra for S002 directly, skipping the tab and search screens.
        WritePostTicketActivity screen = open(WritePostTicketActivity.class, new Intent().putExtra("title", show("S002")));
        waitForText(screen, "城市话剧《雷雨》");
        choose(screen, R.id.ll_choose_session, 0);
        choose(screen, R.id.ll_choose_ticket_price, 0);
        // Zero is typed now so that, once every seat is filled, the first refusal is the
        // zero-price toast.
        type(screen, R.id.et_input_price, "0");
        View submit = screen.findViewById(R.id.tv_title_right);
        View continuous = screen.findViewById(R.id.btn_plus_continous_seat);
        View separate = screen.findViewById(R.id.btn_plus_uncontinous_seat);
        ViewGroup groups = (ViewGroup) screen.findViewById(R.id.ll_show_ticket);
        // Five pairs make ten seats; no group and no seat is added past that.
        for (int i = 0; i < 5; i++) continuous.performClick();
        // A sixth continuous group would pass ten seats, so it is refused with a dialog; the same
        // holds for a separate group and for one more seat in group 0.
        continuous.performClick();
        tapDialog("知道了");
        separate.performClick();
        tapDialog("知道了");
        groups.getChildAt(0).findViewById(R.id.tv_plus_uncontinuous).performClick();
        tapDialog("知道了");
        // Still five groups of two seats each.
        assertEquals(5, groups.getChildCount());
        // A deleted group frees its seats for one separate group, which then grows to the limit.
        groups.getChildAt(4).findViewById(R.id.tv_delete_continous).performClick();
        tapDialog("确定");
        separate.performClick();
        View single = groups.getChildAt(4);
        single.findViewById(R.id.tv_plus_uncontinuous).performClick();
        single.findViewById(R.id.tv_plus_uncontinuous).performClick();
        tapDialog("知道了");
        // Every group now has exactly two seat lines, rows 0 and 1, named A followed by group and
        // row.
        for (int g = 0; g < 5; g++) for (int r = 0; r < 2; r++) seat(groups.getChildAt(g), r, "A" + g + r);
        submit.performClick();
        assertEquals("挂单价不能为零", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_input_price, "400");
        // With the price now 400, a seat number holding a semicolon is refused with its own
        // dialog.
        seat(single, 1, "8排1座;8排2座");
        submit.performClick();
        assertTrue(dialogShows("请不要在座位号中输入\";\""));
        tapDialog("知道了");

        // Not spot: a count instead of seats, which must not be 0.
        tap(screen.findViewById(R.id.ptcb_is_have_ticket), "否");
        assertEquals(View.GONE, groups.getVisibility());
        submit.performClick();
        assertEquals("请添加连座票或非连座票", ShadowToast.getTextOfLatestToast());
        View count = screen.findViewById(R.id.cc_count);
        // Two plus taps set the count to 2, which becomes the posted quantity.
        count.findViewById(R.id.btn_plus).performClick();
        count.findViewById(R.id.btn_plus).performClick();
        int before = postings().size();
        submit.performClick();
        waitForToast("挂单成功，请等待审核");
        assertTrue(screen.isFinishing());
        JSONObject posted = postings().getJSONObject(before);
        assertEquals(2, posted.getIntValue("quantity"));
        assertFalse(posted.getBooleanValue("isSpot"));
    }

    @Test
    public void theOlderManager() throws Exception {
        signIn();
        // Built through a controller so the same screen can be paused and resumed later to reload
        // its lists.
        ActivityController<ManagerPostTicketActivity> controller = Robolectric.buildActivity(
                ManagerPostTicketActivity.class, new Intent(app, ManagerPostTicketActivity.class)).setup();
        ManagerPostTicketActivity manager = controller.get();
        // List indexes 0, 1 and 2 are held as applying, approved and published.
        ListView applying = list(manager, 0), approved = list(manager, 1), published = list(manager, 2);
        waitForRows(applying, 2);
        waitForRows(published, 1);
        // Nothing is approved yet; PT001 is approved only near the end.
        assertEquals(0, rows(approved));
        // The posting under review, read only.
        tap(row(applying, 1), "查看");
        PostTicketDetailActivity detail = open(PostTicketDetailActivity.class, started(PostTicketDetailActivity.class));
        waitForText(detail, "非现票");
        assertEquals("2", textOf(detail, R.id.tv_ticket_count));
        // The failed one, not spot (no seat rows): a new price keeps its three tickets.
        tap(row(applying, 0), "修改");
        ModificationPostTicketActivity failed = open(ModificationPostTicketActivity.class, started(ModificationPostTicketActivity.class));
        waitForText(failed, "非现票");
        type(failed, R.id.et_value, "260");
        // Saving asks for confirmation first; the screen finishes only after the change is
        // accepted.
        failed.findViewById(R.id.layout_title_right).performClick();
        tapDialog("确定");
        waitForFinish(failed);
        // 260 typed becomes 26000; quantity stays 3 because this entry has no seat rows to remove.
        assertEquals(26000, posting("PT002").getIntValue("postingPrice"));
        assertEquals(3, posting("PT002").getIntValue("quantity"));

        // The published one: a seat still on sale is taken off, the price left as it was shown ("￥400").
        tap(row(published, 0), "修改");
        Intent modify = started(ModificationPostTicketActivity.class);
        ModificationPostTicketActivity screen = open(ModificationPostTicketActivity.class, modify);
        // Once ￥400 shows, the third seat row (child 2) is deleted, leaving two of three seats, so
        // quantity becomes 2 while the price stays 40000 from the untouched ￥400.
        waitForText(screen, "￥400");
        ((ViewGroup) screen.findViewById(R.id.ll_ticket_info)).getChildAt(2).findViewById(R.id.iv_delete_item).performClick();
        screen.findViewById(R.id.layout_title_right).performClick();
        tapDialog("确定");
        waitForFinish(screen);
        assertEquals(2, posting("PT003").getIntValue("quantity"));
        assertEquals(40000, posting("PT003").getIntValue("postingPrice"));
        // The seat at index 1 is still 3排6座 after the third was removed.
        assertEquals("3排6座", posting("PT003").getJSONArray("subPostTickets").getJSONObject(1).getString("seatNo"));
        // A published price under 10 yuan is refused on the screen.
        screen = open(ModificationPostTicketActivity.class, modify);
        waitForText(screen, "￥400");
        type(screen, R.id.et_value, "5");
        screen.findViewById(R.id.layout_title_right).performClick();
        assertTrue(dialogShows("请填写大于10元的价格"));

        // Back on the manager every list is fresh: the approved one shows, and is deleted there.
        call("admin/postTicket/review", "postTicketSid", "PT001", "status", "APPROVED");
        controller.pause().resume();
        waitForRows(approved, 1);
        tap(row(approved, 0), "刪除");
        tapDialog("确定");
        waitForRows(approved, 0);
        // Deleting from the approved list removes the posting, so a lookup by its sid gives null.
        assertEquals(null, posting("PT001"));
    }

    @Test
    public void showDetailAndPhotos() throws Exception {
        signIn();
        // Only showSid is set; the screen loads the rest by that sid.
        ShowPostTicketData data = new ShowPostTicketData();
        data.showSid = "S001";
        ShowDetailActivity detail = open(ShowDetailActivity.class, new Intent().putExtra("data", data));
        waitForText(detail, "春日交响音乐会");
        assertEquals("上海市人民大道 100 号", textOf(detail, R.id.tv_address));
        detail.findViewById(R.id.iv_cover).performClick();
        ShowPhotoActivity viewer = open(ShowPhotoActivity.class, started(ShowPhotoActivity.class));
        // The viewer's title counts pictures from 1.
        assertTrue(textOf(viewer, R.id.tv_title).startsWith("1/"));
        // The cover itself (the server's 8x8 picture of it), not the viewer's failure image.
        final ImageView photo = find(viewer.findViewById(R.id.gallery_photo), TouchImageView.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a decoded bitmap 8 pixels wide passes; any other drawable or size keeps the
                // wait going.
                return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 8;
            }
        });
        // Sharing: WeChat (its stand-in) takes the show; Weibo's answer comes back as a new intent.
        detail.findViewById(R.id.layout_title_right).performClick();
        View share = popup();
        share.findViewById(R.id.layout_freind).performClick();
        // Each share choice closes the popup, so it is reopened before the second entry.
        assertFalse(share.isAttachedToWindow());
        detail.findViewById(R.id.layout_title_right).performClick();
        share = popup();
        share.findViewById(R.id.layout_weibo).performClick();
        assertFalse(share.isAttachedToWindow());
        // onNewIntent is called by reflection with errCode 0, the value that leads to the success
        // toast.
        ReflectionHelpers.callInstanceMethod(detail, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("errCode", 0)));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A venue without an address says so.
        data.showSid = "S002";
        detail = open(ShowDetailActivity.class, new Intent().putExtra("data", data));
        waitForText(detail, "暂无场馆的地址信息");
    }

    /** The older manager's approved list pages on after the reload of each return, and stays quiet when left loading. */
    @Test
    public void approvedListReloadedAfterPaging() throws Exception {
        signIn();
        // 25 approved copies of PT001 make a first page of 20 rows and a second of 5.
        copies("PT001", 25, "APPROVED");
        ActivityController<ManagerPostTicketActivity> controller = Robolectric.buildActivity(
                ManagerPostTicketActivity.class, new Intent(app, ManagerPostTicketActivity.class)).setup();
        ListView approved = list(controller.get(), 1);
        // Round 0 pages the fresh list; round 1 repeats after a pause and resume reload, which
        // must show 20 rows again and then reach 25.
        for (int round = 0; round < 2; round++) {
            if (round == 1) controller.pause().resume();
            waitForRows(approved, 20);
            settle(300);
            // Selecting row 19, the last of the first page, leads to the remaining 5 rows being
            // loaded.
            approved.setSelection(19);
            waitForRows(approved, 25);
            // Back to the top so the next round starts from the first row.
            approved.setSelection(0);
        }
        leaveWhileLoading(ManagerPostTicketActivity.class);
    }

    /** Screens recreated keep what they show; a screen without its data, refused or frozen stays usable. */
    @Test
    public void screensRecreatedOrWithoutData() throws Exception {
        signIn();
        // setup then recreate before get: the recreated instance is the one checked, so the shown
        // data must survive recreation.
        WritePostTicketActivity write = Robolectric.buildActivity(WritePostTicketActivity.class, new Intent(app,
                WritePostTicketActivity.class).putExtra("title", show("S002"))).setup().recreate().get();
        waitForText(write, "城市话剧《雷雨》");
        // entry gives a stored posting as the data extra; PT002 is the one without seats.
        ModificationPostTicketActivity modify = Robolectric.buildActivity(ModificationPostTicketActivity.class,
                new Intent(app, ModificationPostTicketActivity.class).putExtra("data", entry("PT002"))).setup().recreate().get();
        waitForText(modify, "非现票");
        PostTicketDetailActivity detail = Robolectric.buildActivity(PostTicketDetailActivity.class, new Intent(app,
                PostTicketDetailActivity.class).putExtra("data", entry("PT001"))).setup().recreate().get();
        waitForText(detail, "非现票");

        // The show failing to load, then a post without seats failing: the loading dialog goes each time.
        ServerSocket silent = silentServer();
        final WritePostTicketActivity failed = open(WritePostTicketActivity.class, new Intent().putExtra("title", show("S002")));
        silent.close();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showing reads the dialog by its field name on the activity; the wait ends once
                // that dialog is no longer shown.
                return !showing(failed, "mLoadDialog");
            }
        });
        reconnect();
        // write was opened before the silence and must still show its show after reconnect.
        waitForText(write, "城市话剧《雷雨》");
        choose(write, R.id.ll_choose_session, 0);
        choose(write, R.id.ll_choose_ticket_price, 0);
        type(write, R.id.et_input_price, "400");
        tap(write.findViewById(R.id.ptcb_is_have_ticket), "否");
        write.findViewById(R.id.cc_count).findViewById(R.id.btn_plus).performClick();
        // A silent server opened and closed at once makes the next request fail.
        silentServer().close();
        write.findViewById(R.id.tv_title_right).performClick();
        waitForToast("服务器开小差去了");
        // The loading dialog must be gone after the failure toast.
        assertFalse(showing(write, "mLoadDialog"));
        reconnect();

        // A show that is not there: its time, cover and share do nothing.
        ShowPostTicketData data = new ShowPostTicketData();
        data.showSid = "S999";
        ShowDetailActivity show = open(ShowDetailActivity.class, new Intent().putExtra("data", data));
        waitForToast("没有这个演出");
        show.findViewById(R.id.layout_time).performClick();
        show.findViewById(R.id.iv_cover).performClick();
        show.findViewById(R.id.layout_title_right).performClick();
        // For a missing show the share popup has no friend entry, so the lookup gives null.
        assertEquals(null, popup().findViewById(R.id.layout_freind));

        // A change refused (a buyer has just ordered) is told, and the screen stays until it is read.
        PostTicketManager.DataEntity published = entry("PT003");
        // Both status fields are set to PUBLISHED so the entry opens as a published one.
        published.status = published.currentStatus = "PUBLISHED";
        modify = open(ModificationPostTicketActivity.class, new Intent().putExtra("data", published));
        waitForText(modify, "￥400");
        // A buy recorded after the screen loaded is what makes the later save refused.
        call("admin/postTicket/buy", "postTicketSid", "PT003");
        type(modify, R.id.et_value, "450");
        modify.findViewById(R.id.layout_title_right).performClick();
        tapDialog("确定");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogShows("已有用户下单，暂不可修改");
            }
        });
        // The refusal dialog keeps the screen open; only acknowledging it finishes the screen.
        assertFalse(modify.isFinishing());
        tapDialog("知道了");
        assertTrue(modify.isFinishing());

        // A frozen account: the loading dialogs go.
        call("admin/freeze", "cellphone", PHONE);
        data.showSid = "S001";
        final ShowDetailActivity frozen = open(ShowDetailActivity.class, new Intent().putExtra("data", data));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This screen keeps its loading dialog in a field named dialog, the next screen in
                // one named mldialog; each is checked by its own name.
                return !showing(frozen, "dialog");
            }
        });
        detail = open(PostTicketDetailActivity.class, new Intent().putExtra("data", entry("PT001")));
        waitForText(detail, "您的账号已被冻结，请联系客服");
        assertFalse(showing(detail, "mldialog"));
    }
}
