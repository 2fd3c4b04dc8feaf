package cn.nortedex.broker.modules.postticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.model.PostTicket;
import cn.nortedex.broker.modules.postticket.model.PostTicketManager;
import cn.nortedex.broker.ui.WheelView;

/** Steps the posting-ticket tests share: find and tap texts, popups, wheels, list rows. */
public abstract class PostingScreens extends AppHarness {

    /** The text view (or edit text) of this id in a screen or a view. */
    protected static TextView view(Object root, int id) {
        return (TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id));
    }

    protected static String textOf(Object root, int id) {
        return view(root, id).getText().toString();
    }

    protected static void type(Object root, int id, String text) {
        view(root, id).setText(text);
    }

    protected static void tap(View root, String text) {
        TextView view = withText(root, text);
        assertNotNull(text, view);
        view.performClick();
    }

    /** Taps a button of the dialog shown last. */
    protected void tapDialog(String text) throws Exception {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        settle(300);
    }

    protected static boolean dialogShows(String text) {
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                AppHarness.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        return views.get(views.size() - 1);
    }

    /** Scrolls the popup's wheel to the item at index and lets go, as a finger does. */
    protected void pickWheel(int index) throws Exception {
        WheelView wheel = find(popup(), WheelView.class);
        int itemHeight = ReflectionHelpers.getField(wheel, "itemHeight");
        wheel.scrollTo(0, index * itemHeight);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(300);
    }

    /** Opens a wheel of the form by its row, picks the item at index and confirms. */
    protected void choose(Activity screen, int row, int index) throws Exception {
        screen.findViewById(row).performClick();
        settle(200);
        if (index > 0) pickWheel(index);
        popup().findViewById(R.id.tv_sure).performClick();
        settle(200);
    }

    protected static PostTicket.DataEntity.ShowsEntity show(String sid) {
        return JSON.parseObject("{data:{shows:[{sid:'" + sid + "',showaAbleFlag:true}]}}", PostTicket.class).data.shows.get(0);
    }

    /** The screen the app asked to start next, checked to be of this class. */
    protected Intent started(Class<?> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The list of page i of a tabbed screen. */
    protected static ListView list(FragmentActivity screen, int page) {
        return (ListView) screen.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.zrclistview);
    }

    /** Row i of a list as its adapter makes it (with the row's listeners). */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected void waitForRows(final ListView list, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == n;
            }
        });
    }

    protected void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected void waitForText(final Activity activity, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return withText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    protected void waitForFinish(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The postings held by the server, oldest first. */
    protected JSONArray postings() {
        JSONObject state = ReflectionHelpers.getField(server, "state");
        return state.getJSONArray("postings");
    }

    protected JSONObject posting(String sid) {
        for (Object o : postings()) if (sid.equals(((JSONObject) o).getString("sid"))) return (JSONObject) o;
        return null;
    }

    /** Gives the server n more postings like this one of the seed, in this status. */
    protected void copies(String sid, int n, String status) {
        for (int i = 0; i < n; i++)
            postings().add(((JSONObject) posting(sid).clone()).fluentPut("sid", sid + "-" + i).fluentPut("status", status));
    }

    /** A posting of the server as the screens take it from a list. */
    protected static PostTicketManager.DataEntity entry(String sid) {
        return JSON.parseObject("{data:[{sid:'" + sid + "'}]}", PostTicketManager.class).data.get(0);
    }

    /** Opens a screen and leaves it before its requests fail. */
    protected void leaveWhileLoading(Class<? extends Activity> cls) throws Exception {
        ServerSocket silent = silentServer();
        Robolectric.buildActivity(cls, new Intent(app, cls)).setup().pause().stop().destroy();
        silent.close();
        settle(1000);
        reconnect();
    }

    /** Whether the dialog a screen keeps in this field shows. */
    protected static boolean showing(Activity screen, String field) {
        return ReflectionHelpers.<android.app.Dialog>getField(screen, field).isShowing();
    }
}
