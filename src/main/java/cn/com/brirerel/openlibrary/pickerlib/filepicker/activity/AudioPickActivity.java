/*
 * Fills in the base picker's hooks for audio: its title, the result extra "ResultPickAudio", the
 * media store's external audio table as the source, and AudioFile as the item type. accept is not
 * overridden, so every row with a path is kept.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.activity;

import android.net.Uri;
import android.provider.MediaStore;

import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.AudioFile;

/**
 * Picks audio files of the device's media store. Result: "ResultPickAudio".
 */
public class AudioPickActivity extends BaseFilePickActivity<AudioFile> {

    @Override
    protected String getPickTitle() {
        return "选择音频";
    }

    @Override
    protected String getResultKey() {
        return "ResultPickAudio";
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected AudioFile createFile(String path, long size) {
        return new AudioFile(path, size);
    }
}
