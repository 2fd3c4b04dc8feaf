package cn.nortedex.broker.modules.main;

import static cn.nortedex.broker.modules.main.HomeJobsTest.clickText;
import static cn.nortedex.broker.modules.main.HomeJobsTest.dialogText;
import static cn.nortedex.broker.modules.main.HomeJobsTest.lists;
import static cn.nortedex.broker.modules.main.HomeJobsTest.row;
import static cn.nortedex.broker.modules.main.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.launch.LaunchActivity;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.main.model.Locale;
import cn.nortedex.broker.modules.main.service.ReportService;
import cn.nortedex.broker.modules.push.model.RefundTag;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.broker.ui.BrokerEditText;

/** Live grab and quote, quote history, push receipt: pushes arrive as the push SDK's broadcasts. */
public class PushJobsTest extends AppHarness {

    /** Open the stall, a live request pops up, grab it, quote, the history, accept, cancel, close. */
    @Test
    public void liveGrabQuoteAndHistory() throws Exception {
        // Frames at their times: the stall's endless pulse animation would otherwise never let a frame end.
        ShadowChoreographer.setPaused(true);
        MainActivity main = openMain();
        // The OS binds the service: Robolectric hands the service's own binder to the fragment.
        ReportService service = Robolectric.setupService(ReportService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReportService.class),
                service.onBind(new Intent()));
        View live = main.findViewById(R.id.ll_all);
        clickText(main.findViewById(R.id.layout_container), "现场");
        assertTrue(dialogText().contains("请确认您已到场馆附近"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        live.findViewById(R.id.ll_btn_center).performClick();
        settle(500);
        assertEquals(ReportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
        assertEquals("开始接单了", shadowOf(tts).getLastSpokenText());

        String sid = call("admin/request", "live", "true", "showName", "现场演出", "ticketPrice", "38000",
                "ticketQuantity", "2", "userSid", "U7").getJSONObject("data").getString("sid");
        deliverPushes();
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_order_details_view).getVisibility());
        assertEquals("现场演出", text(live, R.id.tv_title));
        assertEquals("买家求购，现场演出，票面价，380元，数量，2张，请抢单", shadowOf(tts).getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS); // the read countdown, then the grab window
        live.findViewById(R.id.ll_btn_center).performClick();
        settle(1000);
        View quote = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(dialogText().contains("￥380"));
        quote.findViewById(R.id.tv_sure_qoute).performClick();
        assertEquals("请填写票价", toastText());
        ((BrokerEditText) quote.findViewById(R.id.clean_able_single_qoute)).getEditText().setText("400");
        quote.findViewById(R.id.tv_sure_qoute).performClick();
        assertEquals("请填写座位号", ShadowToast.getTextOfLatestToast());
        ((BrokerEditText) quote.findViewById(R.id.clean_able_edit_seat)).getEditText().setText("5排6座");
        quote.findViewById(R.id.tv_sure_qoute).performClick();
        settle(1000);
        assertEquals("已报价，请等待用户选择", toastText());
        JSONObject request = call("admin/order/view", "orderSid", sid).getJSONObject("data");
        assertEquals(40000, request.getJSONArray("quotes").getJSONObject(0).getIntValue("quotePrice"));

        // The quote comes back as a push and is kept; the buyer's acceptance lights it up.
        deliverPushes();
        ListView history = lists(live)[0];
        assertEquals(1, localeRows());
        View item = row(history, 0);
        assertEquals("报价：￥400×2", text(item, R.id.quote_price_tv));
        assertEquals("等待买家选择", text(item, R.id.content_tv));
        assertEquals(40000, call("admin/acceptQuote", "userSid", "U7", "ticketSid", sid)
                .getJSONObject("data").getIntValue("bidding"));
        deliverPushes();
        item = row(history, 0);
        assertEquals("买家已选择您的报价", text(item, R.id.content_tv));
        assertEquals(main.getResources().getColor(R.color.rangle_nomal), ((TextView) item.findViewById(R.id.content_tv)).getCurrentTextColor());

        // A request the buyer withdraws while it shows: the red cancel panel.
        String second = call("admin/request", "live", "true", "showName", "另一场", "userSid", "U8")
                .getJSONObject("data").getString("sid");
        deliverPushes();
        assertEquals("另一场", text(live, R.id.tv_title));
        call("admin/cancelLive", "userSid", "U8", "ticketSid", second);
        deliverPushes();
        assertEquals("买家已取消求购", text(live, R.id.tv_title));
        settle(1500);
        assertEquals(View.GONE, live.findViewById(R.id.rl_order_details_view).getVisibility());

        // Sound off mutes the system stream and is remembered; delete the history row; close the stall.
        live.findViewById(R.id.iv_sound_switch).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals("0", BrokerApplication.getInstance().getSharepReferences().getString("volume_preference", ""));
        row(history, 0).findViewById(R.id.delete_item_iv).performClick();
        assertEquals(0, localeRows());
        live.findViewById(R.id.iv_shut_shop).performClick();
        assertEquals("停止接单了", shadowOf(tts).getLastSpokenText());
        shadowOf(tts).getUtteranceProgressListener().onDone("停止接单了");
        settle(300);
        assertEquals("出摊", text(live, R.id.tv_status));
        assertEquals(View.GONE, live.findViewById(R.id.iv_shut_shop).getVisibility());
        assertEquals(ReportService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Unread marks for new orders (consumed from the order list), refund marks, refreshes, opening. */
    @Test
    public void pushReceipt() throws Exception {
        MainActivity main = openMain();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"orderSid\":\"O1001\",\"orderStatus\":\"PAID\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"orderSid\":\"O1001\",\"orderStatus\":\"PAID\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"orderSid\":\"O1002\",\"orderStatus\":\"PAID\"}");
        assertEquals(1, realm().where(Unread.class).equalTo("sid", "O1001").findAll().size());

        // The new-orders list (order tab) consumes the mark of the order tapped.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(2).findViewById(R.id.radioButtonThree).performClick();
        settle(1500);
        ListView newOrders = lists(main.getWindow().getDecorView())[3];
        row(newOrders, 0).performClick();
        assertEquals(0, realm().where(Unread.class).equalTo("sid", "O1001").findAll().size());
        assertEquals(1, realm().where(Unread.class).equalTo("sid", "O1002").findAll().size());

        // A refund request, pushed by the server: the mark moves to a refund tag and the refund dot shows.
        call("admin/order/applyDrawback", "orderSid", "O1002");
        deliverPushes();
        settle(1000);
        assertEquals(0, realm().where(Unread.class).equalTo("sid", "O1002").findAll().size());
        assertEquals(1, realm().where(RefundTag.class).findAll().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_tag_right).getVisibility());
        // A buyer pays, pushed by the server: the order gets its mark; its refund request then takes it away.
        String paid = buyerOrder("EXPRESS", 38000, true);
        deliverPushes();
        assertEquals(1, realm().where(Unread.class).equalTo("sid", paid).findAll().size());
        call("admin/order/applyDrawback", "orderSid", paid);
        deliverPushes();
        assertEquals(0, realm().where(Unread.class).equalTo("sid", paid).findAll().size());
        assertEquals(2, realm().where(RefundTag.class).findAll().size());

        // A new buyer's request (TAKING) reloads the home list; a push with no JSON is ignored.
        call("admin/request", "showName", "新求购");
        deliverPushes();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "not json");
        settle(1500);
        assertEquals(4, HomeJobsTest.requestsList(main).getAdapter().getCount());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"orderSid\":\"O1003\",\"orderStatus\":\"TAKING\"}");
        Intent launch = nextStarted();
        while (launch != null && !LaunchActivity.class.getName().equals(launch.getComponent().getClassName()))
            launch = nextStarted();
        assertNotNull(launch);
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Live requests that come while one shows wait their turn, and each shows once: after a grab
     * window ends unused, after a quote the server refuses, after the shown request is withdrawn.
     */
    @Test
    public void queuedLiveRequestsShowInTurn() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = openMain();
        ReportService service = Robolectric.setupService(ReportService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReportService.class),
                service.onBind(new Intent()));
        View live = main.findViewById(R.id.ll_all);
        clickText(main.findViewById(R.id.layout_container), "现场");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        live.findViewById(R.id.ll_btn_center).performClick();
        settle(500);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        liveRequest("甲场", "U1");
        String second = liveRequest("乙场", "U2");
        deliverPushes();
        assertEquals("甲场", text(live, R.id.tv_title));
        for (int i = 0; i < 20; i++) // 甲's grab window ends untouched, a second at a time
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_order_details_view).getVisibility());
        assertEquals("乙场", text(live, R.id.tv_title));

        // 乙 grabbed, its quote open while 丙 and 丁 come; its buyer withdraws first, so the quote fails.
        View quote = grab(live);
        String third = liveRequest("丙场", "U3");
        liveRequest("丁场", "U4");
        deliverPushes();
        call("admin/cancelLive", "userSid", "U2", "ticketSid", second);
        call("admin/pushes"); // its cancel push comes after the quote
        ((BrokerEditText) quote.findViewById(R.id.clean_able_single_qoute)).getEditText().setText("400");
        ((BrokerEditText) quote.findViewById(R.id.clean_able_edit_seat)).getEditText().setText("5排6座");
        quote.findViewById(R.id.tv_sure_qoute).performClick();
        settle(1000);
        assertEquals("丙场", text(live, R.id.tv_title));

        // 丙 grabbed, its quote open while 戊 comes; its buyer withdraws: after the cancel panel, 丁.
        grab(live);
        liveRequest("戊场", "U5");
        deliverPushes();
        call("admin/cancelLive", "userSid", "U3", "ticketSid", third);
        deliverPushes();
        settle(1500);
        assertEquals("丁场", text(live, R.id.tv_title));
    }

    // ---- helpers

    /** A buyer's live request at the venue: its sid. */
    private String liveRequest(String show, String user) throws Exception {
        return call("admin/request", "live", "true", "showName", show, "userSid", user)
                .getJSONObject("data").getString("sid");
    }

    /** Lets the shown request's read countdown run, grabs it: the quote dialog's view. */
    private View grab(View live) throws Exception {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        live.findViewById(R.id.ll_btn_center).performClick();
        settle(1000);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private MainActivity openMain() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        settle(2500);
        call("admin/pushes");
        return main;
    }

    private io.realm.Realm realm() {
        return BrokerApplication.getInstance().mRealm;
    }

    private int localeRows() {
        return realm().where(Locale.class).findAll().size();
    }

    /** Sends the push broadcast the SDK would send, with the extras PushReceiver reads. */
    private void push(String action, String extras) throws Exception {
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra(JPushInterface.EXTRA_ALERT, "通知"));
        settle(300);
    }

    /** Delivers the pushes the server has sent the seed broker since the last call, oldest first. */
    private void deliverPushes() throws Exception {
        List<JSONObject> pushes = call("admin/pushes").getJSONArray("data").toJavaList(JSONObject.class);
        for (JSONObject p : pushes) {
            if (!"B0001".equals(p.getString("brokerSid"))) continue;
            boolean custom = JPushInterface.ACTION_MESSAGE_RECEIVED.equals(p.getString("action"));
            app.sendBroadcast(new Intent(p.getString("action")).putExtra(JPushInterface.EXTRA_EXTRA, p.getString("extras"))
                    .putExtra(custom ? JPushInterface.EXTRA_MESSAGE : JPushInterface.EXTRA_ALERT, p.getString("text")));
            settle(300);
        }
    }

    /** The text of the latest toast, a custom-view one too. */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        if (view == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) view.findViewById(R.id.tv_msg)).getText().toString();
    }
}
