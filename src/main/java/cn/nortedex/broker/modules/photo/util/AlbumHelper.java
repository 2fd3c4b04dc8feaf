/*
 * One shared helper reads the media store's images, newest first, and groups them by bucket id
 * into ImageBucket lists; init must supply a ContentResolver before the first getImagesBucketList.
 * The built list is cached in the singleton and returned again until a refresh is asked for.
 */
package cn.nortedex.broker.modules.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.nortedex.broker.modules.photo.model.ImageBucket;
import cn.nortedex.broker.modules.photo.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the images of the media store and groups them into buckets (albums), newest first. The
 * list is built once and kept; getImagesBucketList(true) reads the media store again.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private ContentResolver contentResolver;

    private ArrayList<ImageBucket> bucketList;

    private AlbumHelper() {
    }

    /**
     * Created on first call; every later call returns the same instance and so the same cached
     * list.
     */
    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        contentResolver = context.getContentResolver();
    }

    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // A refresh builds a new list object, so callers holding the old list keep it unchanged.
        if (refresh || bucketList == null) {
            buildImagesBucketList();
        }
        return bucketList;
    }

    private void buildImagesBucketList() {
        // Insertion order is kept and rows arrive sorted by DATE_ADDED descending, so buckets
        // appear in order of their newest image and each bucket's images are newest first.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the map empty, so the result is an empty list rather than null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    // The bucket name comes from the first, and so newest, row seen for that
                    // bucket.
                    bucket.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                bucket.imageList.add(item);
                // count grows by one with each image added to this bucket.
                bucket.count++;
            }
            cursor.close();
        }
        bucketList = new ArrayList<ImageBucket>(buckets.values());
    }
}
