package cn.com.brirerel.openlibrary.picker.lib.model;

import java.util.List;

import cn.com.brirerel.openlibrary.picker.ucrop.entity.LocalMedia;

/**
 * The media picker's settings and its result callback.
 */
public class PictureConfig {

    /** Receives the media the user picked. */
    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> selectedMedias);
    }
}
