/*
 * Fills in the base picker's hooks for video: its title, the result extra "ResultPickVideo", the
 * media store's external video table as the source, and VideoFile as the item type. accept is not
 * overridden, so every row with a path is kept.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.activity;

import android.net.Uri;
import android.provider.MediaStore;

import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.VideoFile;

/**
 * Picks video files of the device's media store. Result: "ResultPickVideo".
 */
public class VideoPickActivity extends BaseFilePickActivity<VideoFile> {

    @Override
    protected String getPickTitle() {
        return "选择视频";
    }

    @Override
    protected String getResultKey() {
        return "ResultPickVideo";
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected VideoFile createFile(String path, long size) {
        return new VideoFile(path, size);
    }
}
