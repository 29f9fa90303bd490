/*
 * Builds two video lists off the main thread and hands them to a Callback on the main thread: DIY
 * themes already in the database, and local MediaStore videos between 3 and 30 seconds long.
 * fetchVideos loads the DIY list first and passes it to getAlbumList, which uses its file paths to
 * leave those videos out of the album list. Each album video gets its thumbnail path from the
 * thumbnails table and its sound flags from the database, or from MediaUtil when the database has
 * no entry, in which case it is saved as a new DIY item. The callback receives a map keyed by
 * TYPE_ALBUM and TYPE_DIY, or null on error.
 */
package com.renrafen.callerlive.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renrafen.callerlive.bean.ThemeItem;
import com.renrafen.callerlive.constant.ThemeOrigin;
import com.renrafen.callerlive.db.util.ThemeHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 用来获取视频的相册列表 DIY列表
 */
public class VideoFetcher {

    private static final int MIN_DURATION = 3 * 1000; // in milliseconds.视频最短时长
    private static final int MAX_DURATION = 30 * 1000;// 视频最长时长

    public final static Integer TYPE_ALBUM = 1;// 相册列表 key
    public final static Integer TYPE_DIY = 2; // DIY列表key

    static Uri mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    static String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION};
    /**
     * Both bounds are inclusive: 3000 ms and 30000 ms videos pass, a 45000 ms video is filtered
     * out.
     */
    static String mediaSelection = String.format("%s>=? and %s<=?", MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DURATION);
    static String[] mediaSelectionArgs = {String.valueOf(MIN_DURATION), String.valueOf(MAX_DURATION)};

    static Uri thumbContentUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
    /**
     * Matches one thumbnail row by video id; the id is bound per query in getAlbumList.
     */
    static String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";


    /*
     * 获取本地相册和DIY列表
     */
    public void fetchVideos(final Context context, final Callback callback) {
        // A null context means nothing runs and the callback is never called.
        if (context == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Map<Integer, List<ThemeItem>>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<Integer, List<ThemeItem>>> e) throws Exception {
                // The DIY list has to come first because getAlbumList uses it to exclude paths
                // already used by DIY items.
                List<ThemeItem> mDIY = getDiyItems();
                List<ThemeItem> mAlbum = getAlbumList(context, mDIY);
                Map<Integer, List<ThemeItem>> map = new HashMap<>();
                map.put(TYPE_ALBUM, mAlbum);
                map.put(TYPE_DIY, mDIY);

                // Skips delivery if the subscriber has already disposed.
                if (!e.isDisposed()) {
                    e.onNext(map);
                    e.onComplete();
                }

            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<Integer, List<ThemeItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs on subscription, before the background work produces a result.
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onNext(Map<Integer, List<ThemeItem>> value) {
                        if (callback != null) {


                            callback.onDataGotten(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            // Errors reach the callback as a null map, so callers must handle null
                            // as the failure case.
                            callback.onDataGotten(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Both methods are called on the main thread: onStart when the work begins, onDataGotten with
     * the result map or null.
     */
    public interface Callback {
        void onStart();

        void onDataGotten(Map<Integer, List<ThemeItem>> map);
    }

    /**
     * @Description 从数据库获取已经有的DIY列表
     */
    private List<ThemeItem> getDiyItems() {

        return ThemeHelper.getDiyItems();
    }

    /**
     * @Description 获取本机媒体库的video资源
     */
    private List<ThemeItem> getAlbumList(Context context, List<ThemeItem> mDIY) {
        List<ThemeItem> mVideos = new ArrayList<>();
        // Rows come newest first by DATE_TAKEN and only within the duration range set by
        // mediaSelection.
        Cursor cursor = context.getContentResolver().query(mediaContentUri, mediaColumns, mediaSelection,
                mediaSelectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return mVideos;
        }
        // Collects non-empty DIY file paths so a video already in the DIY list is not repeated in
        // the album list.
        Set<String> diyUsePathSet = new HashSet<>();
        if (mDIY != null && mDIY.size() > 0) {
            for (ThemeItem themeItem : mDIY) {
                if (!TextUtils.isEmpty(themeItem.getFilePath())) {
                    diyUsePathSet.add(themeItem.getFilePath()); // 所有DIY的使用过的filePath
                }
            }
        }
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            if (TextUtils.isEmpty(filePath)) continue;
            if (!diyUsePathSet.contains(filePath)) {// DIY列表里面包括了本地filePath,就不加进相册列表了
                ThemeItem themeItem = new ThemeItem();
                int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                Cursor thumbCursor = context.getContentResolver().query(thumbContentUri,
                        thumbColumns, thumbSelection, new String[]{String.valueOf(videoId)}, null);

                // Leaves the thumbnail path unset when the video has no thumbnail row.
                if (thumbCursor.moveToFirst()) {
                    themeItem.setThumbPath(thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
                }
                thumbCursor.close();
                themeItem.setFilePath(filePath);
                themeItem.setResource(themeItem.getFilePath());
                themeItem.setRes_type(1);
                themeItem.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                themeItem.setAlbum(true);
                themeItem.setName("DIY");
                themeItem.setOrigin(ThemeOrigin.ALBUM);
                // 可以在数据库查询到的 就直接用，否则要重新分析
                ThemeItem item = ThemeHelper
                        .getDiyItemByPath(themeItem.getFilePath());
                if (item != null) {
                    themeItem.setHasSound(item.isHasSound());
                    themeItem.setHasAudioTrackSelector(item.isHasAudioTrackSelector());
                    themeItem.setDefault(item.isDefault());
                } else {
                    // Without a stored record the file is inspected for audio and the new item is
                    // saved; the saved result is added below.
                    boolean hasSound = MediaUtil.isMediaHasSound(themeItem.getFilePath());
                    themeItem.setHasSound(hasSound);
                    themeItem.setHasAudioTrackSelector(hasSound);

                    // Saving happens before the file check, so an item for a missing or empty file
                    // is still stored, just not listed.
                    item = ThemeHelper.saveDiyItem(themeItem);
                }
                File themeVideo = new File(themeItem.getFilePath());
                // An item is added only when the file exists and has a length above zero.
                if (themeVideo != null && themeVideo.exists() && themeVideo.length() > 0) {// 确定文件存在并且没有损坏，才添加
                    mVideos.add(item);
                }

            }
        }
        cursor.close();
        return mVideos;
    }

    /*
     * 根据视频id获取封面图片
     */
    public static String getVideoThumbnail(Context context, int id) {
        // Any exception, such as no matching row, ends in a null return. The cursor is closed
        // either way.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{String.valueOf(id)}, null);
            cursor.moveToFirst();
            return cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}
