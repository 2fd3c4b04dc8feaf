/*
 * Drives the main screen's manager tab through one long scenario against the harness's admin
 * endpoints. It signs in, seeds buyer orders, opens the tab and polls until the profile and
 * today's figures load, then leaves and re-enters the tab to see them recomputed. It then works
 * the avatar popup: the camera with no SD card, and a gallery pick followed by a crop result and
 * an upload. It also checks that each menu row starts its screen and that rebuilding the tab's
 * view keeps its row count. Polling with waitUntil is needed because every figure and the upload
 * arrive asynchronously.
 */
package cn.nortedex.broker.modules.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;

/** The manager tab's profile, today's figures, the avatar and the menu rows. */
public class ManagerFragmentTest extends AppHarness {

    @Test
    public void profileTodaysFiguresAvatarAndMenu() throws Exception {
        // The three orders drive today's figures: only the two paid ones count, so the valid count
        // is 2 and the amount is 30000 + 20000 = 50000 fen, shown as ￥500. The unpaid 50000 adds
        // nothing.
        signIn();
        buyerOrder("EXPRESS", 30000, true);
        buyerOrder("EXPRESS", 20000, true);
        buyerOrder("EXPRESS", 50000, false);
        final MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.radioButtonFour).performClick();
        // The profile loads asynchronously, so the field asserts below only hold once the name has
        // arrived.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "测试经纪人".equals(text(main, R.id.tv_name));
            }
        });
        assertEquals("138****0000", text(main, R.id.tv_phone));
        assertEquals("交易次数：12次", text(main, R.id.tv_deal_count));
        assertEquals("2", text(main, R.id.tv_valid_count));
        assertEquals("￥500", text(main, R.id.tv_deal_amount));

        // Coming back to the tab shows the figures anew.
        buyerOrder("EXPRESS", 10000, true);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        main.findViewById(R.id.radioButtonFour).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(text(main, R.id.tv_valid_count));
            }
        });

        // The camera needs the SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main.findViewById(R.id.iv_head).performClick();
        popup().getContentView().findViewById(R.id.layout_take_photo).performClick();
        assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());

        // From the gallery: the chosen picture is cropped (into the app's folder, made for it) and uploaded.
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        main.findViewById(R.id.iv_head).performClick();
        popup().getContentView().findViewById(R.id.layout_pick_photo).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent gallery = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("cn.nortedex.broker.modules.photo.activity.GalerryActivity", gallery.getComponent().getClassName());
        // The gallery is asked for a single picture through the "number" extra.
        assertEquals(1, gallery.getIntExtra("number", 0));
        // Builds the result the gallery would return: one bucket holding one selected item that
        // points at the written picture. The list is put in an ArrayList and cast to Serializable
        // so that putExtra accepts it under "result".
        ImageItem item = new ImageItem();
        item.imagePath = picture.getPath();
        item.isSelected = true;
        ImageBucket bucket = new ImageBucket();
        bucket.imageList = Collections.singletonList(item);
        List<ImageBucket> buckets = new ArrayList<>(Collections.singletonList(bucket));
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("result", (Serializable) buckets));
        Intent crop = shadow.peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File folder = new File(ManagerFragment.ROOT_PATH);
        // The folder must not exist before the crop comes back, so the following assert proves
        // that handling the crop result creates it.
        assertFalse("a new device has no app folder yet", folder.exists());
        // The crop result carries its bitmap under "data", as the crop action returns it.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // The upload runs asynchronously, so this polls the broker account until avatarImage is
        // set.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return account().getString("avatarImage") != null; // uploaded (the seed's avatarUrl is already set)
            }
        });
        assertTrue("the crop is written into the app's folder", new File(folder, "cropped.jpg").exists());
        assertNotNull(account().getString("avatarImage"));

        // The menu rows open their screens.
        String[][] rows = {{"财务中心", "FinanceManagerActivity"}, {"营业统计", "BusinessStatisticActivity"},
                {"设置", "SettingCenterActvity"}};
        while (nextStarted() != null) ;
        // The ListView is reached by going up three parents from the text view, which relies on
        // the menu row's layout nesting.
        ListView list = (ListView) withText(main.getWindow().getDecorView(), "财务中心").getParent().getParent().getParent();
        for (String[] row : rows) {
            // Starts past the header views, and builds each row fresh from the adapter so that its
            // click listener can be invoked directly.
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                View menu = list.getAdapter().getView(i, null, list);
                if (row[0].equals(text(menu, R.id.tv_tag))) menu.performClick();
            }
            Intent next = nextStarted();
            assertTrue(row[0], next.getComponent().getClassName().endsWith(row[1]));
        }

        // The tab's view made anew (detached, attached again): its six rows once.
        ManagerFragment manager = ReflectionHelpers.getField(main, "managerFragment");
        // Detaching and reattaching the fragment destroys and recreates its view. Counting only
        // adapter rows, without headers and footers, shows whether the menu rows were added a
        // second time.
        main.getSupportFragmentManager().beginTransaction().detach(manager).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(manager).commitNow();
        ListView again = (ListView) manager.getView().findViewById(R.id.listview);
        assertEquals(6, again.getAdapter().getCount() - again.getHeaderViewsCount() - again.getFooterViewsCount());
    }

    /**
     * Reads the popup most recently shown by the app, which the avatar click opens.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Reads the signed-in broker's account from the admin endpoint, keyed by the harness's phone
     * number.
     */
    private JSONObject account() throws Exception {
        return call("admin/account", "cellphone", PHONE).getJSONObject("data");
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if it is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
