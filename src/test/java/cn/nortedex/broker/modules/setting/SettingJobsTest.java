/*
 * Drives the app's settings area end to end under Robolectric against the AppHarness server: the
 * settings center, the feedback form, the evaluation list, the share screen and the web page
 * screen. Every test except the web page one signs in first. Each then seeds state through admin
 * calls or the Realm, opens a screen and clicks views or calls the screen's callbacks. Replies
 * arrive asynchronously, so checks wait with waitUntil on the small Callable conditions built at
 * the end of the class. Results are read from views, toasts, dialogs and started Intents, and from
 * what the server stored, via admin calls or the raw request in callAs.
 */
package cn.nortedex.broker.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.BrokerApplication;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.advice.AdviceActivity;
import cn.nortedex.broker.modules.login.activity.LoginActivity;
import cn.nortedex.broker.modules.login.model.UserInfo;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.push.model.Unread;
import cn.nortedex.broker.modules.setting.activity.SettingCenterActvity;
import cn.nortedex.broker.modules.setting.activity.ShareActivity;
import cn.nortedex.broker.modules.setting.activity.ShowEvaluateActivity;
import cn.nortedex.broker.modules.setting.activity.WebViewActivity;
import cn.nortedex.common.client.HttpClient;
import cn.nortedex.common.client.Session;
import io.realm.Realm;
import zrc.widget.ZrcListView;

/** Settings, feedback, evaluations, sharing and the web page screen, against the server. */
public class SettingJobsTest extends AppHarness {

    /**
     * The about-page address is shared by the settings test, which expects it in the Intent extra,
     * and by the web page test, which feeds it to the screen and expects it loaded.
     */
    private static final String ABOUT = "https://www.ticketapp.example/app/broker/about.html";

    /** The setting row (SettingView) whose title is the given one. */
    private static View row(Activity a, String title) {
        // Finds the title's text view inside layout_container and returns its parent, the whole
        // row. A title that is not shown gives a NullPointerException here rather than a failed
        // assertion.
        return (View) withText(a.findViewById(R.id.layout_container), title).getParent();
    }

    /**
     * One long flow on a single screen instance, so the steps depend on each other. The two Unread
     * rows seeded here must survive a cancelled logout and be gone after a confirmed one.
     */
    @Test
    public void settingsOpenAboutAndFeedbackClearTheCacheDialAndLogOut() throws Exception {
        signIn();
        Realm realm = ((BrokerApplication) app).mRealm;
        realm.beginTransaction();
        realm.createObject(Unread.class).setSid("O1");
        realm.createObject(Unread.class).setSid("O2");
        realm.commitTransaction();
        // A 2500-byte file in the image loader's disk cache, about 2.4 KB, is expected to show as
        // "2KB" on the cache row, then "0KB" after clearing.
        File cacheDir = BrokerApplication.getInstance().getImageLoader().getDiskCache().getDirectory();
        cacheDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cacheDir, "cached"));
        out.write(new byte[2500]);
        out.close();
        SettingCenterActvity a = open(SettingCenterActvity.class, new Intent());

        row(a, "关于我们").performClick();
        // Each row click is checked through the Intent the app asked to start, so no target screen
        // is really launched.
        Intent about = nextStarted();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("title"));
        assertEquals(ABOUT, about.getStringExtra("url"));
        assertEquals("js", about.getStringExtra("action"));
        row(a, "意见反馈").performClick();
        assertEquals(AdviceActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertNotNull(withText(row(a, "清理缓存"), "2KB"));
        row(a, "清理缓存").performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(withText(row(a, "清理缓存"), "0KB"));

        a.findViewById(R.id.tv_service_phone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-555-0100"), dial.getData());

        // The version row: up to date, then an optional release (may be put off), then a forced one.
        row(a, "版本检测").performClick();
        waitUntil(toast("您的版本已是最新"));
        // The first version check above ran with no release published and must report the app as
        // up to date. Publishing an unforced release here makes the next check show a dialog with
        // a cancel button.
        call("admin/release", "versionCode", "15", "versionName", "1.4.5", "forced", "false", "message", "新增分享");
        row(a, "版本检测").performClick();
        // A one-element array lets the anonymous Callable below hand the dialog it found back to
        // the test body.
        final Dialog[] update = new Dialog[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                update[0] = ShadowDialog.getLatestDialog();
                return update[0] != null && update[0].isShowing();
            }
        });
        assertEquals("新增分享", text(update[0].getWindow().getDecorView(), R.id.tv_bottom_str));
        update[0].findViewById(R.id.btn_cancel).performClick();
        assertFalse(update[0].isShowing());
        call("admin/release", "versionCode", "16", "versionName", "1.4.6", "forced", "true", "message", "必须更新");
        row(a, "版本检测").performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The optional dialog stays the latest until another appears, so this waits for a
                // different dialog instance that is showing.
                return ShadowDialog.getLatestDialog() != update[0] && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        update[0] = ShadowDialog.getLatestDialog();
        assertEquals("必须更新", text(update[0].getWindow().getDecorView(), R.id.tv_bottom_str));
        // The forced release must leave no way to dismiss, so its cancel button is hidden. The
        // test dismisses the dialog directly so the logout steps can reach the screen.
        assertEquals(View.GONE, update[0].findViewById(R.id.btn_cancel).getVisibility());
        update[0].dismiss();

        // Cancelling the confirmation keeps the broker signed in.
        a.findViewById(R.id.tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "取消").performClick();
        settle(300);
        assertTrue(new UserInfo(app).isLogin());
        assertEquals(2, realm.where(Unread.class).findAll().size());

        // The session id is read before logout so it can be replayed afterwards.
        String session = new Session(app).getSessionId();
        a.findViewById(R.id.tv_logout).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new UserInfo(app).isLogin();
            }
        });
        assertEquals(0, realm.where(Unread.class).findAll().size());
        assertEquals("", new UserInfo(app).getPassword());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Replays the old session straight to the server, bypassing the app. The expected code
        // 5001 shows how the server treats that session once the logout call has gone through.
        assertEquals("5001", callAs(session, "orderComments/listByBroker"));
    }

    @Test
    public void feedbackNeedsFiveToFourHundredCharactersAndIsStored() throws Exception {
        signIn();
        AdviceActivity a = open(AdviceActivity.class, new Intent());
        EditText field = (EditText) a.findViewById(R.id.et_advice);
        View submit = a.findViewById(R.id.layout_title_right);
        // After trimming, "abcd" has four characters, one short of five. The title button must be
        // disabled, and clicking it must neither close the screen nor store anything.
        field.setText("  abcd  ");
        assertFalse(a.findViewById(R.id.tv_title_right).isEnabled());
        submit.performClick();
        settle(500);
        assertFalse(a.isFinishing());
        assertEquals(0, call("admin/feedback").getJSONArray("data").size());

        field.setText("  出票速度可以再快一些  ");
        assertTrue(a.findViewById(R.id.tv_title_right).isEnabled());
        submit.performClick();
        waitUntil(finishing(a));
        assertEquals("提交成功", toastText());

        a = open(AdviceActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.et_advice)).setText(new String(new char[400]).replace('\0', '好'));
        a.findViewById(R.id.layout_title_right).performClick();
        waitUntil(finishing(a));
        JSONArray stored = call("admin/feedback").getJSONArray("data");
        assertEquals(2, stored.size());
        assertEquals("出票速度可以再快一些", stored.getJSONObject(0).getString("content"));
        assertEquals(400, stored.getJSONObject(1).getString("content").length());
        // The stored broker sid is expected to be B0001, the broker that signIn logs in with.
        assertEquals("B0001", stored.getJSONObject(1).getString("brokerSid"));

        // A frozen account gets the error page with the operator's message, and the screen stays.
        call("admin/freeze", "cellphone", PHONE, "message", "账号已冻结");
        // A fresh screen opened after the freeze call, so the submit runs against the frozen
        // account.
        final AdviceActivity frozen = open(AdviceActivity.class, new Intent());
        ((EditText) frozen.findViewById(R.id.et_advice)).setText("还有一条意见");
        frozen.findViewById(R.id.layout_title_right).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The error page is detected by the appearance of a view only it has. findViewById
                // returns null until then.
                return frozen.findViewById(R.id.tv_cope_writer_type) != null;
            }
        });
        assertEquals("账号已冻结", ((TextView) frozen.findViewById(R.id.tv_cope_writer_type)).getText().toString());
        assertFalse(frozen.isFinishing());
        // The frozen submit must not add a third stored feedback.
        assertEquals(2, call("admin/feedback").getJSONArray("data").size());
    }

    @Test
    public void evaluationsShowTotalsRowsTagsAndPages() throws Exception {
        signIn();
        call("admin/comment", "brokerSid", "B0001", "userName", "王", "stars", "3", "content", "一般",
                "tags", "准时,热情,座位好");
        // Six stars is out of range. The server answers code 4000 and stores nothing, which keeps
        // the count at three.
        assertEquals("4000", call("admin/comment", "brokerSid", "B0001", "userName", "赵", "stars", "6").getString("code"));
        ShowEvaluateActivity a = open(ShowEvaluateActivity.class, new Intent());
        final ListView list = (ListView) a.findViewById(R.id.zrclistview);
        waitUntil(rows(list, 3));
        // Worked example: one five-star, one four-star (its bar at 33, one of three) and the new
        // three-star give (5+4+3)/3 = 4.0.
        assertEquals("4.0", text(a, R.id.tv_stars_count));
        assertEquals("3人评价", text(a, R.id.tv_evaluate_count));
        assertEquals("1", text(a, R.id.tv_five_count));
        assertEquals("1", text(a, R.id.tv_three_count));
        assertEquals("0", text(a, R.id.tv_two_count));
        assertEquals(33, ((android.widget.ProgressBar) a.findViewById(R.id.pb_four_bar)).getProgress());
        // Newest first; a one-character name is shown as it is, longer ones masked.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("王", text(newest, R.id.tv_show_evaluate_name_of_item));
        ViewGroup tags = (ViewGroup) newest.findViewById(R.id.layout_flow);
        assertEquals(3, tags.getChildCount());
        assertEquals("热情", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_hot)).getText().toString());
        View oldest = list.getAdapter().getView(3, null, list);
        assertEquals("张***", text(oldest, R.id.tv_show_evaluate_name_of_item));
        assertEquals("出票很快，服务周到", text(oldest, R.id.tv_eveluate_content_of_item));
        // The middle row has no tags, and its tag layout must be hidden rather than left empty.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.layout_flow).getVisibility());

        // 23 evaluations: a page of 20, then the rest when the list reaches its end.
        for (int i = 0; i < 20; i++)
            call("admin/comment", "brokerSid", "B0001", "userName", "买家" + i, "stars", "5", "content", "好");
        a = open(ShowEvaluateActivity.class, new Intent());
        final ListView paged = (ListView) a.findViewById(R.id.zrclistview);
        // 3 existing plus 20 new make 23. Only a first page of 20 rows loads, while the header
        // already reports the total of 23.
        waitUntil(rows(paged, 20));
        assertEquals("23人评价", text(a, R.id.tv_evaluate_count));
        // Selecting the last position stands in for scrolling to the end, which should trigger the
        // next page request.
        paged.setSelection(paged.getCount() - 1);
        waitUntil(rows(paged, 23));
        settle(300);
        // 23 rows plus the header give an adapter count of 24. Position 23 is then the oldest
        // evaluation.
        assertEquals(23, paged.getAdapter().getCount() - 1);
        assertEquals("张***", text(paged.getAdapter().getView(23, null, paged), R.id.tv_show_evaluate_name_of_item));

        // Another broker signs in on the device: a refresh brings no evaluations, and the list is told so.
        final boolean[] in = new boolean[1];
        // Logs in as a different broker through the app's own HttpClient, outside any screen. The
        // boolean array carries the success flag out of the callback.
        new HttpClient(app, "https://api.example:81/broker-api/broker/login", false) {
            @Override
            protected void onSuccess(Response res) {
                in[0] = true;
            }
        }.addParameter("cellphone", "13800000001").addParameter("password", "abc456").post();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return in[0];
            }
        });
        final boolean[] told = new boolean[1];
        // The observer is registered before the refresh, so the flag can only be set by the
        // refresh's own change notification.
        paged.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        ((ZrcListView) paged).refresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told[0];
            }
        });
        assertEquals("0人评价", text(a, R.id.tv_evaluate_count));
        // A count of 1 is the header alone, meaning the refresh emptied the list rather than
        // keeping the old rows.
        assertEquals(1, paged.getCount());
    }

    @Test
    public void shareThroughWeChatAndWeiboCancelsAndReportsTheResult() throws Exception {
        signIn();
        // A controller is kept so the test can later deliver new Intents to the same screen
        // instance.
        ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class)).setup();
        ShareActivity a = c.get();
        assertEquals("https://www.ticketapp.example/app/share/broker-app.html",
                shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        a.findViewById(R.id.layout_title_right).performClick();
        // The popup is fetched once and reused below. The checks rely on the screen showing this
        // same PopupWindow each time the title button is clicked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.isShowing());
        // WeChat chat and Moments (through its stand-in) take the page.
        a.findViewById(R.id.layout_title_right).performClick();
        popup.getContentView().findViewById(R.id.layout_freind).performClick();
        assertFalse(popup.isShowing());
        a.findViewById(R.id.layout_title_right).performClick();
        popup.getContentView().findViewById(R.id.layout_circle).performClick();
        assertFalse(popup.isShowing());

        a.findViewById(R.id.layout_title_right).performClick();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.layout_weibo).performClick();
        assertFalse(popup.isShowing());

        // Weibo hands the result back to the screen as a new Intent.
        c.newIntent(new Intent().putExtra("errCode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        c.newIntent(new Intent().putExtra("errCode", 1));
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        c.newIntent(new Intent().putExtra("errCode", 2).putExtra("errMsg", "token expired"));
        assertEquals("分享失败,Error Message: token expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageLoadsItsUrlFollowsLinksAndGoesBackInHistory() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent().putExtra("title", "关于我们")
                .putExtra("url", ABOUT).putExtra("action", "js"));
        assertEquals("关于我们", text(a, R.id.tv_title));
        assertEquals("设置", text(a, R.id.tv_function_name));
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals(ABOUT, shadowOf(web).getLastLoadedUrl());
        // The page-finished callback is invoked by hand. The screen then loads a javascript: URL
        // that passes "V" plus the local version name to the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, ABOUT);
        assertEquals("javascript:updateVersion('V" + BrokerApplication.getInstance().getLocalVersionName() + "')",
                shadowOf(web).getLastLoadedUrl());
        // A link opens in place, a tel: link is left to the system; back walks the history first.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.ticketapp.example/team.html"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400-555-0100"));
        assertEquals("https://www.ticketapp.example/team.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // With history available, back goes back one page instead of finishing. Once history is
        // gone, the title's left button finishes the screen.
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(web).setCanGoBack(false);
        a.findViewById(R.id.layout_title_left).performClick();
        assertTrue(a.isFinishing());

        // The agreement link of the login screen opens this screen through its self:// address.
        LoginActivity login = open(LoginActivity.class, new Intent());
        TextView check = (TextView) login.findViewById(R.id.tv_check);
        Spanned spanned = (Spanned) check.getText();
        spanned.getSpans(0, spanned.length(), URLSpan.class)[0].onClick(check);
        Intent link = null;
        // Drains every Intent queued by the click and keeps the last ACTION_VIEW one, skipping any
        // others started along the way.
        for (Intent i; (i = nextStarted()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) link = i;
        assertEquals(WebViewActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebViewActivity agreement = open(WebViewActivity.class, link);
        assertEquals("协议", text(agreement, R.id.tv_title));
        assertEquals("https://www.example/app/broker/aggrement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // An address with no title after "?" opens too.
        WebViewActivity untitled = open(WebViewActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("self://www.example/app/broker/aggrement.html")));
        assertEquals("https://www.example/app/broker/aggrement.html",
                shadowOf((WebView) untitled.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list shows this many evaluation rows (its header aside). */
    private static Callable<Boolean> rows(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount() includes the list header, hence the minus 1. A null adapter means the
                // screen has not set up its list yet.
                return list.getAdapter() != null && list.getAdapter().getCount() - 1 == n;
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** The text of the latest toast, plain or CustomToast's own view. */
    private static String toastText() {
        // A toast with its own view is read through tv_msg; a plain toast is read through its
        // text.
        Toast t = ShadowToast.getLatestToast();
        return t.getView() != null ? ((TextView) t.getView().findViewById(R.id.tv_msg)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Calls the server as the app does with the given session: the reply's code. */
    private String callAs(String session, String path) throws Exception {
        // NO_PROXY sends the request straight to the local test server, so no system proxy can
        // take it. The paging parameters mirror what a list request sends.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + server.port() + "/broker-api/" + path + "?start=0&pageSize=20").openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        // The "\A" delimiter makes the Scanner return the whole response body as a single token
        // for the JSON parser.
        java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return com.alibaba.fastjson.JSON.parseObject(s.next()).getString("code");
    }
}
