/*
 * Drives the avatar pick from the main screen's head image through the album list and the photo
 * grid to the crop request. A content provider registered under the media store authority feeds
 * the album helper three fixed images in two buckets. Each screen is opened from the intent the
 * screen before it started. Results are handed back by hand with the shadow's receiveResult, child
 * first, then parent. The second half rebuilds and recreates both screens to check that the
 * one-photo limit and the earlier choice survive recreation.
 */
package cn.nortedex.broker.modules.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.broker.AppHarness;
import cn.nortedex.broker.R;
import cn.nortedex.broker.modules.main.activity.MainActivity;
import cn.nortedex.broker.modules.photo.activity.ChooseInGalleryActivity;
import cn.nortedex.broker.modules.photo.activity.GalerryActivity;
import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;
import cn.nortedex.broker.modules.photo.util.AlbumHelper;

/** The avatar of the manager tab chosen in the album (buckets, choice, limit); ManagerFragmentTest has the camera. */
public class PhotoJobsTest extends AppHarness {

    /** The media store of the device: two albums, newest image first. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, arguments and sort are ignored, so every query gets the same three rows
            // in this order. Each row has four values, so the projection asked for must have four
            // columns in matching order, or MatrixCursor.addRow throws IllegalArgumentException.
            // Rows 1 and 3 share bucket 11, giving Camera two images and Screenshots one; the
            // counts of 2 asserted below rely on that.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"3", "/sdcard/DCIM/Camera/c.jpg", "11", "Camera"});
            c.addRow(new Object[]{"2", "/sdcard/Pictures/Screenshots/s.png", "22", "Screenshots"});
            c.addRow(new Object[]{"1", "/sdcard/DCIM/Camera/a.jpg", "11", "Camera"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarChosenInTheAlbumComesBackToTheManagerTab() throws Exception {
        // Registers Media for the media store authority before the helper is set up, so the
        // helper's queries reach Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        AlbumHelper.getHelper().init(app);
        // Runs only after the provider is registered, so the bucket scan sees Media's three rows.
        AlbumHelper.getHelper().getImagesBucketList(true);
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        settle(500);

        main.findViewById(R.id.iv_head).performClick();
        // The popup read right after the head image click is the photo-source chooser; cancel must
        // close it without starting a screen.
        PopupWindow select = shadowOf(app).getLatestPopupWindow();
        select.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(select.isShowing());
        main.findViewById(R.id.iv_head).performClick();
        select.getContentView().findViewById(R.id.layout_pick_photo).performClick();
        assertFalse(select.isShowing());
        // next consumes the recorded start, so each started intent can be read only once and is
        // kept here for the later receiveResult.
        IntentForResult toGallery = next(main, GalerryActivity.class);

        GalerryActivity gallery = open(GalerryActivity.class, toGallery.intent);
        GridView buckets = (GridView) gallery.findViewById(R.id.grid_gallery);
        assertEquals(2, buckets.getAdapter().getCount());
        assertEquals("Camera", cellText(buckets.getAdapter(), 0, R.id.tv_gallery));
        assertEquals("Screenshots", cellText(buckets.getAdapter(), 1, R.id.tv_gallery));
        // Position 0 is the Camera bucket, the one holding two images.
        buckets.performItemClick(null, 0, 0);
        IntentForResult toChoose = next(gallery, ChooseInGalleryActivity.class);

        ChooseInGalleryActivity choose = open(ChooseInGalleryActivity.class, toChoose.intent);
        GridView photos = (GridView) choose.findViewById(R.id.grid_gallery);
        assertEquals(2, photos.getAdapter().getCount());
        photos.getAdapter().getView(1, null, photos).performClick();
        // One photo at most: a second choice is refused until the first is taken back.
        photos.getAdapter().getView(0, null, photos).performClick();
        assertEquals("已达到可选最大数量", ShadowToast.getTextOfLatestToast());
        // Tapping position 1 again deselects it and frees the single slot, so position 0 (c.jpg,
        // newest first in Media) is then accepted; that is why the crop request below carries
        // c.jpg.
        photos.getAdapter().getView(1, null, photos).performClick();
        photos.getAdapter().getView(0, null, photos).performClick();
        choose.findViewById(R.id.btn_sure).performClick();
        assertTrue(choose.isFinishing());

        // Results are delivered by hand: the code and intent the choose screen set are replayed
        // into the gallery with the original request intent. The gallery then finishes with
        // RESULT_OK, and its result is replayed into the main screen the same way.
        shadowOf(gallery).receiveResult(toChoose.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        shadowOf(main).receiveResult(toGallery.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // The main screen answers the chosen photo by starting the crop action on that file's URI.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.parse("file:///sdcard/DCIM/Camera/c.jpg"), crop.getData());

        // Both screens recreated (turned) on the way: the limit stays one, the tapped album takes the choice.
        ActivityController<GalerryActivity> album = Robolectric.buildActivity(GalerryActivity.class,
                toGallery.intent).setup();
        ((GridView) album.get().findViewById(R.id.grid_gallery)).performItemClick(null, 0, 0);
        // A fresh gallery from the same intent; tapping Camera again starts a new choose screen.
        toChoose = next(album.get(), ChooseInGalleryActivity.class);
        ActivityController<ChooseInGalleryActivity> grid = Robolectric.buildActivity(ChooseInGalleryActivity.class,
                toChoose.intent).setup();
        photos = (GridView) grid.get().findViewById(R.id.grid_gallery);
        // Position 1 is chosen before recreate; after recreate, position 0 must stay unselected,
        // which shows both the kept limit of one and the kept choice.
        photos.getAdapter().getView(1, null, photos).performClick();
        photos = (GridView) grid.recreate().get().findViewById(R.id.grid_gallery);
        photos.getAdapter().getView(0, null, photos).performClick();
        assertFalse(((ImageItem) photos.getAdapter().getItem(0)).isSelected);
        grid.get().findViewById(R.id.btn_sure).performClick();
        // The album is recreated while the choose screen's result is pending, and only then
        // receives it.
        album.recreate();
        shadowOf(album.get()).receiveResult(toChoose.intent, Activity.RESULT_OK, shadowOf(grid.get()).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(album.get()).getResultCode());
        List<?> chosen = (List<?>) shadowOf(album.get()).getResultIntent().getSerializableExtra("result");
        // imageList index 1 is a.jpg, the photo chosen before the grid was recreated.
        assertTrue(((ImageBucket) chosen.get(0)).imageList.get(1).isSelected);
    }

    private static IntentForResult next(Activity from, Class<?> to) {
        // If no start was recorded this is null and the next line throws NullPointerException,
        // failing the test at the step that should have navigated.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(to.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static String cellText(ListAdapter adapter, int position, int id) {
        // A null convertView and parent make the adapter build a fresh cell for the position, read
        // outside any list.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }
}
