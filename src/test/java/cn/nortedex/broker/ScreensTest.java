/*
 * Robolectric tests over the whole app. One test opens every activity declared in the manifest,
 * using the extras built by extras(). It collects failures so that every screen is tried in one
 * run. The other tests check the launch screen's route to the guide and the clearing of messages.
 * Every test runs against the server that AppHarness starts, and those needing a session call
 * signIn first.
 */
package cn.nortedex.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.nortedex.broker.modules.finance.model.blance.CashDrawData;
import cn.nortedex.broker.modules.finance.model.blance.CashDrawHistory;
import cn.nortedex.broker.modules.launch.LaunchActivity;
import cn.nortedex.broker.modules.main.model.Order;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.message.activity.MessageActivity;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.modules.postticket.model.ShowPostTicketData;

/** Every screen of the manifest opens, with the extras its callers pass, against the server. */
public class ScreensTest extends AppHarness {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        // Signing in first gives screens that load account data on start a session.
        signIn();
        Map<String, Intent> extras = extras();
        // The activity list comes from the package manager, so a screen added to the manifest is
        // opened here without changing the test.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // The simple class name, such as FacedActivity, is the key into extras(). Names
            // without an entry get an empty Intent.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            Intent intent = extras.containsKey(name) ? extras.get(name) : new Intent();
            // Any Throwable, assertion errors included, is recorded instead of stopping the loop,
            // so one broken screen does not hide the rest.
            try {
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                // setup() runs create, start and resume, then makes the window visible, as a real
                // launch would.
                Activity activity = Robolectric.buildActivity(cls, intent.setClassName(app, info.name)).setup().get();
                // This gives the screen's network answers and delayed posts time to arrive, so a
                // crash in those callbacks is caught and recorded too.
                settle(300);
                // A positive decor height shows the window was laid out.
                assertTrue(name, activity.getWindow().getDecorView().getHeight() > 0);
            } catch (Throwable e) {
                failed.add(name + ": " + e);
            }
        }
        // The count pins the manifest: adding or removing a screen fails here until the number,
        // and extras() where needed, match the manifest.
        assertEquals(52, activities.length);
        // Joining the failures gives one message that lists every failed screen with its
        // exception.
        assertEquals("", String.join("\n", failed));
    }

    @Test
    public void firstStartReachesTheGuide() throws Exception {
        // There is no signIn here, so the app starts with no saved account.
        open(LaunchActivity.class, new Intent());
        // Moving the main looper clock forward 1.5 s lets the launch screen's delayed post start
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        assertEquals("cn.nortedex.broker.modules.guide.activity.GuideActivity",
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void messagesClearFromTheTitleText() throws Exception {
        signIn();
        MessageActivity messages = open(MessageActivity.class, new Intent());
        final ListView list = (ListView) messages.findViewById(R.id.zrclistview);
        // The list must fill from the server before clearing. Otherwise an empty list afterwards
        // could be an unfinished load rather than a clear.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // The text of the title bar's clear button takes the tap itself.
        messages.findViewById(R.id.tv_title_right).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is known to be non-null here because of the first wait.
                return list.getAdapter().getCount() == 0;
            }
        });
    }

    /** The extras each screen's callers put, with items shaped as the server sends them. */
    private Map<String, Intent> extras() {
        // Keys are activity simple names. Each Intent holds extras under the names those screens
        // read, such as data, title and reportData.
        Map<String, Intent> m = new HashMap<>();
        // fastjson parses the models from JSON with unquoted keys and single-quoted strings, so
        // they are shaped as the server's replies are.
        PostTicketManager.DataEntity posting = JSON.parseObject("{data:[{sid:'P1',showName:'演出',showSid:'S1',"
                + "status:'PUBLISHED',quantity:2,postingPrice:10000,standardPrice:18000}]}", PostTicketManager.class).data.get(0);
        PostTicket.DataEntity.ShowsEntity show = JSON.parseObject("{data:{shows:[{sid:'S1',showName:'演出',"
                + "showaAbleFlag:true}]}}", PostTicket.class).data.shows.get(0);
        Order order = JSON.parseObject("{sid:'O1',code:'C1',showName:'演出',orderStatus:'PAID',ticketQuantity:2,"
                + "tradeType:'EXPRESS',orderType:'REQUEST'}", Order.class);
        m.put("PostTicketDetailsActivity", new Intent().putExtra("data", posting));
        m.put("ModifiedPostingActivity", new Intent().putExtra("data", posting));
        m.put("ModificationPostTicketActivity", new Intent().putExtra("data", posting));
        m.put("PostTicketDetailActivity", new Intent().putExtra("data", posting));
        m.put("PostTicketActivity", new Intent().putExtra("title", show));
        m.put("WritePostTicketActivity", new Intent().putExtra("title", show));
        // The cast selects the Serializable overload of putExtra.
        m.put("ShowDetailActivity", new Intent().putExtra("data",
                (Serializable) JSON.parseObject("{showSid:'S1'}", ShowPostTicketData.class)));
        // The web screen reads an ACTION_VIEW Uri rather than an extra.
        m.put("WebViewActivity", new Intent(Intent.ACTION_VIEW,
                Uri.parse("self://www.example/app/broker/aggrement.html?协议")));
        m.put("CashDrawDetailsActivity", new Intent().putExtra("title", JSON.parseObject(
                "{data:[{sid:'W1',bankName:'银行',status:'APPLYING'}]}", CashDrawHistory.class).data.get(0)));
        m.put("WriteUserInfoActivity", new Intent().putExtra("reportData", "100.00"));
        m.put("CashDrawSuccessActivity", new Intent().putExtra("reportData",
                JSON.parseObject("{accountName:'测试',cashDrawAcount:'6222',cashDrawAmount:'1.00',cahsSid:'W1'}", CashDrawData.class)));
        m.put("RegisterActivity", new Intent().putExtra("step", 0).putExtra("cellphone", ""));
        // All eight order screens take the same paid express Order under reportData.
        for (String s : Arrays.asList("ExpressActivity", "ExpressedActivity", "ExpressingActivity", "FacedActivity",
                "FacingActivity", "OrderDetailActivity", "RemarkActivity", "GrapTicketDetailActivity"))
            m.put(s, new Intent().putExtra("reportData", order));
        m.put("GalerryActivity", new Intent().putExtra("number", 1).putExtra("reportData", new ArrayList<ImageBucket>()));
        // An album with a name and no images is enough for the gallery screen to open.
        ImageBucket bucket = new ImageBucket();
        bucket.bucketName = "相册";
        bucket.imageList = new ArrayList<>();
        m.put("ChooseInGalleryActivity", new Intent().putExtra("data", bucket).putExtra("number", 1));
        // The reset screen gets the seed account's phone number.
        m.put("ResetActivity", new Intent().putExtra("data", PHONE));
        m.put("ShowPhotoActivity", new Intent().putStringArrayListExtra("reportData",
                new ArrayList<>(Arrays.asList("https://api.sample-host.example:81/broker-api/cover/S1.png"))).putExtra("position", 0));
        return m;
    }
}
