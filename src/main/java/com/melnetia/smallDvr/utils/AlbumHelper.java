/*
 * A lazily created singleton that, on demand, reads the thumbnail table into a map from image id
 * to thumbnail path. It then walks the image table by modification date and puts each existing
 * file into the album of its bucket id, keeping albums in first-seen order. init must be called
 * with a context before any read, because both queries use the stored ContentResolver. Albums are
 * cached after the first build and rebuilt only on refresh. Callers get new album objects and new
 * item lists, while the ImageItem objects themselves are shared.
 */
package com.melnetia.smallDvr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melnetia.smallDvr.bean.ImageBucket;
import com.melnetia.smallDvr.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's pictures from MediaStore and groups them into albums (one ImageBucket per
 * folder), with the thumbnail path of each picture where MediaStore has one.
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private ContentResolver cr;
    /**
     * Image id as a string mapped to thumbnail file path, refilled by getThumbnail on each build.
     */
    private final HashMap<String, String> thumbnailList = new HashMap<>();
    /**
     * Keyed by bucket id; the linked map keeps albums in the order their first picture was read.
     */
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<>();
    /**
     * Marks that the cache was built at least once, even if it came out empty.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first call stores a resolver. It comes from the application context, so passing
        // an activity does not keep that activity alive.
        if (cr == null) {
            cr = context.getApplicationContext().getContentResolver();
        }
    }

    @SuppressWarnings("deprecation")
    private void getThumbnail() {
        // Cleared first, so thumbnails of pictures removed since the last build do not linger.
        thumbnailList.clear();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // The integer id is stored as a string so keys match the string _ID read later; id
                // 42 becomes "42".
                thumbnailList.put(String.valueOf(cursor.getInt(0)), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("deprecation")
    private synchronized void buildImagesBucketList() {
        bucketList.clear();
        getThumbnail();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // The ORDER BY has no DESC, so rows come oldest-modified first and each album's list runs
        // oldest to newest.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String path = cursor.getString(1);
                    String bucketId = cursor.getString(2);
                    String bucketName = cursor.getString(3);
                    // Rows whose path is null or whose file no longer exists are skipped and not
                    // counted in any album.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        // The first picture seen in a bucket creates its album, named from that
                        // row's display name.
                        bucket = new ImageBucket();
                        bucket.imageList = new ArrayList<ImageItem>();
                        bucket.bucketName = bucketName;
                        bucketList.put(bucketId, bucket);
                    }
                    bucket.count++;
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = id;
                    imageItem.imagePath = path;
                    // Null when the thumbnail table has no entry for this id.
                    imageItem.thumbnailPath = thumbnailList.get(id);
                    bucket.imageList.add(imageItem);
                }
            } finally {
                cursor.close();
            }
        }
        // Set even when the query returned no cursor, so an empty result stays cached until a
        // refresh.
        hasBuildImagesBucketList = true;
    }

    /**
     * @param refresh read MediaStore again even if the albums were read before
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // The returned list follows the cached first-seen album order.
        List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        for (ImageBucket bucket : bucketList.values()) {
            // a copy of the item list: the album screen reverses and clears its lists
            ImageBucket copy = new ImageBucket();
            copy.count = bucket.count;
            copy.bucketName = bucket.bucketName;
            copy.imageList = new ArrayList<ImageItem>(bucket.imageList);
            tmpList.add(copy);
        }
        return tmpList;
    }
}
